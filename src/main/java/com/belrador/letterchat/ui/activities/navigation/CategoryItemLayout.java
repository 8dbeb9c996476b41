/*
 * Shows a fixed three-column grid of mail categories and opens a screen when one is tapped. Every
 * constructor calls init, which inflates the layout, finds the RecyclerView and then wires the
 * grid manager, animator and CategoryAdapter. The layout registers itself as the adapter's click
 * listener, so onItemClick runs by default. Position 0 is special in two places that must stay in
 * step: the view holder gives it the local attachments icon, and onItemClick sends it to the
 * attachments screen instead of a category list.
 */
package com.belrador.letterchat.ui.activities.navigation;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.common.lib.imagecache.ImageCache;
import com.common.widgets.recycler.nrw.BaseRecyclerAdapter;
import com.common.widgets.recycler.nrw.BaseViewHolder;
import com.common.widgets.recycler.nrw.listener.OnItemClickListener;
import com.belrador.letterchat.R;
import com.belrador.letterchat.common.UrlContainer;
import com.belrador.letterchat.manager.AnalyticsManager;
import com.belrador.letterchat.model.EmailFolderModel;
import com.belrador.letterchat.ui.activities.assistant.AssistantMessageListActivity;
import com.belrador.letterchat.ui.activities.attachments.NewAttachmentActivity;

import java.util.List;

public class CategoryItemLayout extends FrameLayout implements OnItemClickListener<EmailFolderModel> {


    RecyclerView     recyclerView;
    BaseRecyclerAdapter adapter;

    public CategoryItemLayout(Context context) {
        super(context);
        init();
    }

    public CategoryItemLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CategoryItemLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * Order matters: the layout must be inflated before findViewById can find the recycler, and
     * setAdapter dereferences recyclerView.
     */
    public void init() {
        LayoutInflater.from(getContext()).inflate(R.layout.layout_nav_category, this);
        recyclerView = (RecyclerView) findViewById(R.id.layout_nav_category_recycler);
        setAdapter();
    }

    public void setAdapter() {
        // Three columns laid out vertically; both scroll checks return false, so the grid itself
        // never scrolls in either direction.
        GridLayoutManager manager = new GridLayoutManager(getContext(), 3, RecyclerView.VERTICAL, false) {
            @Override
            public boolean canScrollVertically() {
                return false;
            }

            @Override
            public boolean canScrollHorizontally() {
                return false;
            }
        };
        recyclerView.setLayoutManager(manager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        adapter = new CategoryAdapter(getContext());
        recyclerView.setAdapter(adapter);
        // Makes onItemClick below the default handler; setOnItemClickListener passes a different
        // listener to this same adapter.
        adapter.setOnItemClickListener(this);
    }

    /**
     * Safe to call right after construction, because every constructor runs init, which creates
     * adapter.
     */
    public void  setOnItemClickListener(OnItemClickListener l){
        adapter.setOnItemClickListener(l);
    }

    public void setItems(List<EmailFolderModel> list) {
        adapter.setItems(list);
    }

    @Override
    public void onItemClick(EmailFolderModel item, int position) {
        if(position != 0){

            Intent in = new Intent(getContext(),AssistantMessageListActivity.class);
            in.putExtra("category",item.id);
            in.putExtra("from",true);
            getContext().startActivity(in);
            AnalyticsManager.getInstance().postEvent("category.Entrance", 1);
        }
        else {
            NewAttachmentActivity.start(getContext(),true);
            AnalyticsManager.getInstance().postEvent("attachments.Entrance", 1);
        }
    }




    /**
     * Supplies only view creation; binding is done by CategoryViewHolder.onBindView for each
     * position.
     */
    public class CategoryAdapter extends BaseRecyclerAdapter<FolderItemModel, BaseViewHolder> {

        public CategoryAdapter(Context context) {
            super(context);
        }


        @Override
        public BaseViewHolder getViewHolder(ViewGroup parent, int viewType) {
            // attachToRoot is false because the RecyclerView adds the row view to itself.
            View v = LayoutInflater.from(parent.getContext()).inflate(CategoryViewHolder.layoutId, parent, false);
            return new CategoryViewHolder(v);
        }
    }

    class CategoryViewHolder extends BaseViewHolder<EmailFolderModel> {
        public static final int layoutId = R.layout.layout_nav_category_item;
        TextView  textView;
        ImageView iconView;

        protected CategoryViewHolder(View mView) {
            super(mView);
            textView =  (TextView) mView.findViewById(R.id.layout_nav_category_text);
            iconView =  (ImageView) mView.findViewById(R.id.layout_nav_category_icon);
        }

        @Override
        public void onBindView(EmailFolderModel item, int position) {
            textView.setText(item.folder);
            // This index check mirrors the one in onItemClick, so the cell that shows the
            // attachments icon is the one that opens attachments.
            if(position == 0){

                iconView.setImageResource(R.mipmap.icon_category_attachmnet);
            }else {

                // Requests a 150 by 150 thumbnail for the category id, drawn as a circle, with the
                // promo icon resource passed as the default image.
                ImageCache.setCircleImageView(iconView, UrlContainer.getPublicThumbnailUrl("category_icon", item.id, 150, 150), R.mipmap.icon_category_promo);
            }
        }

    }
}
