/*
 * Single category row for the navigation drawer with a round icon, a title and an optional header.
 * Each constructor calls init, which inflates the layout, finds the three child views and installs
 * a click handler. setItem stores the model and fills the title and icon. A click opens the
 * category message list for the stored model's id, so a model must be set before the row is
 * tapped.
 */
package com.belrador.letterchat.ui.activities.navigation;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.common.lib.imagecache.ImageCache;
import com.belrador.letterchat.R;
import com.belrador.letterchat.common.UrlContainer;
import com.belrador.letterchat.manager.AnalyticsManager;
import com.belrador.letterchat.model.EmailFolderModel;
import com.belrador.letterchat.ui.activities.assistant.AssistantMessageListActivity;

public class NavFolderLayout extends RelativeLayout {

    private ImageView iconView;
    private TextView titleView;
    private FrameLayout headerView;
    private EmailFolderModel model;

    public NavFolderLayout(Context context) {
        super(context);
        init();
    }

    /**
     * setItem already stores a non-null model; the later assignment also stores a null one.
     */
    public NavFolderLayout(Context context,EmailFolderModel model) {
        super(context);
        init();
        setItem(model);
        this.model = model;
    }
    public NavFolderLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public NavFolderLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }


    private void init(){

        LayoutInflater.from(getContext()).inflate(R.layout.layout_folder_nav,this);
        iconView = (ImageView) findViewById(R.id.layout_nav_folder_icon);
        titleView = (TextView) findViewById(R.id.layout_nav_folder_title);
        headerView = (FrameLayout) findViewById(R.id.layout_nav_folder_header);

        // The handler reads the model field when clicked, not when installed, so later setItem
        // calls change which category opens.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent in = new Intent(getContext(),AssistantMessageListActivity.class);
                // model.id throws NullPointerException if no model was set through setItem or the
                // model constructor.
                in.putExtra("category",model.id);
                in.putExtra("from",true);
                getContext().startActivity(in);
                AnalyticsManager.getInstance().postEvent("category.Entrance", 1);
            }
        });

    }
    /**
     * A null model is ignored and leaves the previous title, icon and model in place.
     */
    public void  setItem(EmailFolderModel model){
        if(model != null){
            this.model = model;

            titleView.setText(model.folder);
            // Same 150 by 150 circular category thumbnail and promo default as the category grid
            // uses.
            ImageCache.setCircleImageView(iconView, UrlContainer.getPublicThumbnailUrl("category_icon",model.id,150,150),R.mipmap.icon_category_promo);
        }
    }


    /**
     * Only shows the header; passing false leaves its current visibility unchanged.
     */
    public void setHeaderVisible(boolean headerVisible) {
        if(headerVisible){
            headerView.setVisibility(View.VISIBLE);
        }
    }
}
