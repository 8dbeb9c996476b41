/*
 * A placeholder for attachment lists that switches between a message panel and a loading spinner
 * inside one frame. The constructor inflates the layout into itself and may seed the message from
 * the first styleable attribute. After that, callers pick a state by calling showEmpty,
 * showProgress or showStrokeButtonLoadMore, each of which sets the visibility of the panels and
 * the click behaviour of the message text.
 */
package com.belrador.letterchat.ui.activities.attachments.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.PorterDuff;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belrador.letterchat.R;

public class AttachmentEmptyView extends FrameLayout {


    private ImageView img;
    private String tips;
    private View view;
    private LinearLayout llEmpty;
    private TextView txtEmpty;
    private ProgressBar progressBar;
    private RelativeLayout rlLoading;

    public AttachmentEmptyView(Context context) {
        this(context, null);
    }

    public AttachmentEmptyView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AttachmentEmptyView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Index 0 of the AttachmentEmptyView styleable holds the default message; when it is
        // absent or empty, the layout's own text stays.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.AttachmentEmptyView);
        tips = typedArray.getString(0);
        typedArray.recycle();
        // Passing this as the root attaches the inflated layout to the frame, so view is the frame
        // itself.
        view = LayoutInflater.from(context).inflate(R.layout.view_empty_attachment, this);
        img = (ImageView)view.findViewById(R.id.view_empty_attachment_img);
        llEmpty = (LinearLayout)view.findViewById(R.id.view_empty_attachment_ll_empty);
        txtEmpty = (TextView)view.findViewById(R.id.view_empty_attachment_txt);
        progressBar = (ProgressBar)view.findViewById(R.id.view_empty_attachment_progressbar);
        rlLoading = (RelativeLayout)view.findViewById(R.id.view_empty_attachment_layout);
        if (progressBar != null) {
            progressBar.setIndeterminate(true);
            progressBar.getIndeterminateDrawable().setColorFilter(0xFF4792FF, PorterDuff.Mode.MULTIPLY);
        }
        if (!TextUtils.isEmpty(tips)) {
            txtEmpty.setText(tips);
        }
    }


    public void showEmpty(String tips){
        txtEmpty.setText(tips);
        llEmpty.setVisibility(VISIBLE);
        rlLoading.setVisibility(GONE);
        // Clears any button background and listener left by showStrokeButtonLoadMore, so the text
        // is plain again.
        txtEmpty.setBackgroundResource(0);
        txtEmpty.setOnClickListener(null);
    }
    public void showProgress(){
        rlLoading.setVisibility(VISIBLE);
        llEmpty.setVisibility(GONE);
        txtEmpty.setOnClickListener(null);
    }

    /**
     * Turns the message into a bordered, clickable button; it does not change rlLoading's
     * visibility.
     */
    public void showStrokeButtonLoadMore(String tips, OnClickListener listener) {
        llEmpty.setVisibility(VISIBLE);
        txtEmpty.setBackgroundResource(R.drawable.shape_bg_w_stroke1_b2);
        txtEmpty.setText(tips);
        txtEmpty.setOnClickListener(listener);
    }
}
