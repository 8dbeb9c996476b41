/*
 * Builds a separator row that carries no data: a 7 dp strip filled with color_g5, with a shadow
 * drawable across its top 3 dp. The static createViewHolder builds the views in code. Binding and
 * clicks add nothing to the base class.
 */
package com.belrador.letterchat.ui.activities.contact.adapter.item;

import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.common.lib.utils.DipPixUtil;
import com.common.widgets.recycler.nrw.BaseRecyclerItem;
import com.common.widgets.recycler.nrw.BaseViewHolder;
import com.belrador.letterchat.R;

public class LineRecyclerItem extends BaseRecyclerItem<LineRecyclerItem.LineHolder> {


	@Override
	public int getRecyclerItemType() {
		// Fixed type code. The white separator returns 258, so the two separators report different
		// types.
		return 257;
	}

	@Override
	public void onBindViewHolder(LineHolder holder) {
		super.onBindViewHolder(holder);
	}

	public static LineHolder createViewHolder(ViewGroup parent) {
		FrameLayout layout = new FrameLayout(parent.getContext());
		TextView textView = new TextView(parent.getContext());
		// The inner view is 3 dp tall and sits at the top of the 7 dp FrameLayout. The lower 4 dp
		// show the layout's own background color.
		textView.setBackgroundResource(R.drawable.ic_shadow_header);
		textView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				DipPixUtil.dip2px(parent.getContext(),3)));
		layout.addView(textView);
		layout.setBackgroundColor(parent.getResources().getColor(R.color.color_g5));
		layout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				DipPixUtil.dip2px(parent.getContext(),7)));
		return new LineHolder(layout);
	}

	@Override
	public void onClick(View v) {

	}

	public static class LineHolder extends BaseViewHolder{

		public LineHolder(View itemView) {
			super(itemView);
		}

		@Override
		public void onBindView(Object item, int position) {

		}
	}
}
