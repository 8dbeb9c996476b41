/*
 * Inflates one layout with three panels: a progress spinner, an empty panel (icon, title, message,
 * button) and a sync panel. The public methods switch which panel shows. Only showProgress,
 * showEmpty and hideView change this view's own visibility. setEmpty fills the empty panel's
 * content and decides whether taps go to the button or to the whole view.
 */
package com.common.widgets.emptyview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class EmptyView extends FrameLayout {

    private ImageView mImageView;
    private Button mButton;
    private TextView mTextView;
    private TextView mTvTitle;
    private View emptyLayout;
    private View progressLayout;
    private RelativeLayout rlSync;
    private ProgressBar progressBar;

    public EmptyView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    public EmptyView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public EmptyView(Context context) {
        this(context, null);
    }

    /**
     * Inflating with this as the root attaches the children here, so the findViewById lookups
     * below search this view. The progress panel starts hidden. The spinner is tinted with a fixed
     * color using MULTIPLY.
     */
    private void init(Context context) {
        LayoutInflater.from(context).inflate(R.layout.layout_empty_view, this);

        mImageView = (ImageView) findViewById(R.id.layout_empty_pager_img);
        mButton = (Button) findViewById(R.id.layout_empty_pager_btn);
        mTextView = (TextView) findViewById(R.id.layout_empty_pager_txt);
        mTvTitle = (TextView) findViewById(R.id.layout_empty_pager_title);
        emptyLayout = findViewById(R.id.layout_empty);
        progressLayout = findViewById(R.id.layout_progress);
        rlSync = (RelativeLayout) findViewById(R.id.layout_empty_view_rl_emptySync);

        progressLayout.setVisibility(GONE);
        progressBar = (ProgressBar) findViewById(R.id.layout_progress_wheel);
        if (progressBar != null) {
            progressBar.setIndeterminate(true);
            progressBar.getIndeterminateDrawable().setColorFilter(0xff4792ff, PorterDuff.Mode.MULTIPLY);
        }
    }

    public void showProgress() {
       showProgress(null);
    }
    /**
     * A null or empty hint makes the hint INVISIBLE rather than GONE, so the spinner keeps its
     * place. Clearing the root listener stops taps during loading from re-running an earlier
     * empty-state action.
     */
    public void showProgress(String hint) {

        setVisibility(VISIBLE);
        progressLayout.setVisibility(VISIBLE);
        emptyLayout.setVisibility(GONE);
        rlSync.setVisibility(GONE);

        TextView view = (TextView) findViewById(R.id.layout_progress_hint);
        if (TextUtils.isEmpty(hint)){
            view.setVisibility(View.INVISIBLE);
        }else {
            view.setVisibility(View.VISIBLE);
            view.setText(hint);
        }

        setOnClickListener(null);
    }
    /**
     * Passing resource 0 to setImageResource leaves the icon with no drawable.
     */
    public void setEmptyWithoutIcon(String title, String hint, OnClickListener onClickListener) {
        setEmpty(0, title, hint, onClickListener);
    }

    public void setEmpty(String title, String hint, OnClickListener onClickListener) {
        setEmpty(R.drawable.icon_empty_view_all_inboxes, title, hint, onClickListener);
    }

    /**
     * The title is hidden explicitly; the three-argument variant shows it.
     */
    public void setEmpty(int img, String title) {
        setEmpty(img, title, null, null);
        setTitle(null);
    }

    /**
     * Arguments are shifted on purpose: text becomes the message, and title goes to setTitle
     * afterwards. That order matters because setEmpty hides the title whenever the message is
     * non-empty.
     */
    public void setEmpty(int img, String title, String text) {
        setEmpty(img, text, null, null);
        setTitle(title);
    }

    /**
     * Routes the listener by hint. With hint "Retry", the button shows "Retry" and owns the
     * listener, and the root listener is cleared. With an empty hint, the button hides and a
     * non-null listener goes on the whole view. A null listener leaves any earlier root listener
     * in place. This method does not make the view itself visible; call showEmpty for that.
     */
    public void setEmpty(int img, String msg, String hint, OnClickListener onClickListener) {
        emptyLayout.setVisibility(VISIBLE);
        rlSync.setVisibility(GONE);
        progressLayout.setVisibility(GONE);

        setIcon(img);

        if (TextUtils.isEmpty(msg)) {
            hideText();
        } else {
            showText();
            setText(msg);
            mTvTitle.setVisibility(View.GONE);
        }
        if (TextUtils.isEmpty(hint)) {
            hideButton();
            setButtonText("");
            if (onClickListener != null) {
                setOnClickListener(onClickListener);
            }
            setOnButtonClickListener(null);
        } else {
            showButton();
            setButtonText(hint);
            setOnClickListener(null);
            setOnButtonClickListener(onClickListener);
        }
    }

    /**
     * Only swaps panels; this view's own visibility is untouched.
     */
    public void setSyncEmpty() {
        rlSync.setVisibility(VISIBLE);
        emptyLayout.setVisibility(GONE);
        progressLayout.setVisibility(GONE);

    }

    /**
     * Re-shows the empty panel with whatever icon, text and button were set last.
     */
    public void showEmpty() {
        setVisibility(VISIBLE);
        progressLayout.setVisibility(GONE);
        emptyLayout.setVisibility(VISIBLE);
        rlSync.setVisibility(GONE);
    }

    /**
     * Null or empty hides the title with GONE, so the layout collapses its space.
     */
    public void setTitle(String title) {
        if (!TextUtils.isEmpty(title)) {
            mTvTitle.setVisibility(View.VISIBLE);
            mTvTitle.setText(title);
        }else {
            mTvTitle.setVisibility(View.GONE);
        }
    }

    public void hideView() {
        setVisibility(GONE);
    }

    public void setIcon(Drawable drawable) {
        mImageView.setImageDrawable(drawable);
    }

    public void setIcon(int id) {
        mImageView.setImageResource(id);
    }

    public void setIcon(Bitmap bitmap) {
        mImageView.setImageBitmap(bitmap);
    }

    public void setTextGravity(int gravity) {
        mTextView.setGravity(gravity);
    }

    public void setText(CharSequence msg) {
        mTextView.setText(msg);
    }

    public void setText(int id) {
        mTextView.setText(id);
    }

    public void showText() {
        mTextView.setVisibility(View.VISIBLE);
    }

    public void hideText() {
        mTextView.setVisibility(View.GONE);
    }

    public void setButtonText(CharSequence s) {
        mButton.setText(s);
    }

    public void setButtonText(int id) {
        mButton.setText(id);
    }

    public void showButton() {
        mButton.setVisibility(View.VISIBLE);
    }

    public void hideButton() {
        mButton.setVisibility(View.GONE);
    }

    public void setButtonTextColor(int color) {
        mButton.setTextColor(color);
    }

    public void setButtonBackgroundDrawable(Drawable background) {
        mButton.setBackgroundDrawable(background);
    }

    public void setButtonBackgroundColor(int color) {
        mButton.setBackgroundColor(color);
    }

    public void setButtonBackgroundResource(int resid) {
        mButton.setBackgroundResource(resid);
    }

    /**
     * Only the button gets this listener; the root view's listener is set separately in setEmpty.
     */
    public void setOnButtonClickListener(OnClickListener onClickListener) {
        mButton.setOnClickListener(onClickListener);
    }
}
