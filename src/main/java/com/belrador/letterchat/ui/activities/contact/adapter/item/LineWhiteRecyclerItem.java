/*
 * Builds a white spacer row that carries no data: one 9 dp tall view with background color_w, made
 * in code by the static createViewHolder. Binding and clicks add nothing to the base class.
 */
package com.belrador.letterchat.ui.activities.contact.adapter.item;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.common.lib.utils.DipPixUtil;
import com.common.widgets.recycler.nrw.BaseRecyclerItem;
import com.common.widgets.recycler.nrw.BaseViewHolder;
import com.belrador.letterchat.R;

public class LineWhiteRecyclerItem extends BaseRecyclerItem<LineWhiteRecyclerItem.LineHolder> {


	@Override
	public int getRecyclerItemType() {
		// Differs from the 257 that LineRecyclerItem returns, so the two separators report
		// different types.
		return 258;
	}

	@Override
	public void onBindViewHolder(LineHolder holder) {
		super.onBindViewHolder(holder);
	}

	public static LineHolder createViewHolder(ViewGroup parent) {
		TextView textView = new TextView(parent.getContext());
		textView.setBackgroundColor(parent.getResources().getColor(R.color.color_w));
		textView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				DipPixUtil.dip2px(parent.getContext(),9)));
		return new LineHolder(textView);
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
