package com.common.lib.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.solsalix.lib.dialog.R;

/**
 * Message dialog with an optional title, a picture by type and up to two buttons. Types: 0 plain,
 * 1 error, 2 success, 3 warning (red confirm button), 4 custom image, 5 progress (no buttons).
 * Setters called before show are kept and applied when the views are created. Either button
 * calls its listener and then dismisses the dialog; without a cancel listener the cancel button
 * cancels it, so an OnCancelListener hears it like a Back press.
 */
public class AlertDialog extends Dialog implements View.OnClickListener {

    private static final int NORMAL_TYPE = 0;
    private static final int ERROR_TYPE = 1;
    private static final int SUCCESS_TYPE = 2;
    private static final int WARNING_TYPE = 3;
    private static final int CUSTOM_IMAGE_TYPE = 4;
    private static final int PROGRESS_TYPE = 5;

    private int mAlertType;
    private String mTitleText;
    private String mContentText;
    private String mConfirmText;
    private String mCancelText;
    private int mCustomImageResId;
    private Drawable mCustomImageDrawable;
    /**
     * 0 keeps the layout's gravity.
     */
    private int mContentGravity;
    private OnClickListener mConfirmClickListener;
    private OnClickListener mCancelClickListener;

    private TextView mTitleTextView;
    private TextView mContentTextView;
    private ImageView mCustomImage;
    private View mErrorFrame;
    private View mSuccessFrame;
    private View mWarningFrame;
    private View mProgressFrame;
    private Button mConfirmButton;
    private Button mCancelButton;
    private View mDialogView;

    public AlertDialog(Context context) {
        this(context, NORMAL_TYPE);
    }

    public AlertDialog(Context context, int alertType) {
        super(context, R.style.alert_dialog);
        setCancelable(true);
        setCanceledOnTouchOutside(false);
        mAlertType = alertType;
    }

    public static interface OnClickListener {
        void onClick(AlertDialog alertDialog);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_alert_dialog);

        mDialogView = getWindow().getDecorView().findViewById(android.R.id.content);
        mTitleTextView = (TextView) findViewById(R.id.title_text);
        mContentTextView = (TextView) findViewById(R.id.content_text);
        mCustomImage = (ImageView) findViewById(R.id.custom_image);
        mErrorFrame = findViewById(R.id.error_frame);
        mSuccessFrame = findViewById(R.id.success_frame);
        mWarningFrame = findViewById(R.id.warning_frame);
        mProgressFrame = findViewById(R.id.progress_dialog);
        mConfirmButton = (Button) findViewById(R.id.confirm_button);
        mCancelButton = (Button) findViewById(R.id.cancel_button);

        mConfirmButton.setOnClickListener(this);
        mCancelButton.setOnClickListener(this);

        setTitleText(mTitleText);
        setContentText(mContentText);
        setConfirmText(mConfirmText);
        setCancelText(mCancelText);
        if (mContentGravity != 0) {
            mContentTextView.setGravity(mContentGravity);
        }
        changeAlertType(mAlertType);
    }

    @Override
    protected void onStart() {
        super.onStart();
        mDialogView.startAnimation(OptAnimationLoader.loadAnimation(getContext(), R.anim.modal_in));
    }

    /**
     * Switches the picture and buttons to the type; works before and after show.
     */
    public void changeAlertType(int alertType) {
        mAlertType = alertType;
        if (mDialogView == null) {
            return;
        }
        mErrorFrame.setVisibility(View.GONE);
        mSuccessFrame.setVisibility(View.GONE);
        mWarningFrame.setVisibility(View.GONE);
        mProgressFrame.setVisibility(View.GONE);
        mCustomImage.setVisibility(View.GONE);
        mConfirmButton.setBackgroundResource(R.drawable.blue_button_background);
        mConfirmButton.setVisibility(View.VISIBLE);
        mCancelButton.setVisibility(mCancelText != null ? View.VISIBLE : View.GONE);

        switch (alertType) {
            case ERROR_TYPE:
                mErrorFrame.setVisibility(View.VISIBLE);
                break;
            case SUCCESS_TYPE:
                mSuccessFrame.setVisibility(View.VISIBLE);
                break;
            case WARNING_TYPE:
                mWarningFrame.setVisibility(View.VISIBLE);
                mConfirmButton.setBackgroundResource(R.drawable.red_button_background);
                break;
            case CUSTOM_IMAGE_TYPE:
                // Without an image set, nothing is shown above the text.
                if (mCustomImageDrawable != null) {
                    mCustomImage.setImageDrawable(mCustomImageDrawable);
                    mCustomImage.setVisibility(View.VISIBLE);
                } else if (mCustomImageResId != 0) {
                    mCustomImage.setImageResource(mCustomImageResId);
                    mCustomImage.setVisibility(View.VISIBLE);
                }
                break;
            case PROGRESS_TYPE:
                mProgressFrame.setVisibility(View.VISIBLE);
                mConfirmButton.setVisibility(View.GONE);
                mCancelButton.setVisibility(View.GONE);
                break;
            default:
                break;
        }
    }

    /**
     * Null or empty hides the title.
     */
    public AlertDialog setTitleText(String text) {
        mTitleText = text;
        if (mTitleTextView != null) {
            mTitleTextView.setText(text);
            mTitleTextView.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
        }
        return this;
    }

    /**
     * Null or empty hides the content.
     */
    public AlertDialog setContentText(String text) {
        mContentText = text;
        if (mContentTextView != null) {
            mContentTextView.setText(text);
            mContentTextView.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
        }
        return this;
    }

    public AlertDialog setContentTextViewGravity(int gravity) {
        mContentGravity = gravity;
        if (mContentTextView != null) {
            mContentTextView.setGravity(gravity);
        }
        return this;
    }

    /**
     * Null shows the default "OK" text.
     */
    public AlertDialog setConfirmText(String text) {
        mConfirmText = text;
        if (mConfirmButton != null) {
            mConfirmButton.setText(text != null ? text : getContext().getString(R.string.dialog_ok));
        }
        return this;
    }

    /**
     * The cancel button is shown only once it has a text.
     */
    public AlertDialog setCancelText(String text) {
        mCancelText = text;
        if (mCancelButton != null) {
            mCancelButton.setText(text);
            mCancelButton.setVisibility(text != null && mAlertType != PROGRESS_TYPE ? View.VISIBLE : View.GONE);
        }
        return this;
    }

    /**
     * Picture of the custom image type (4).
     */
    public AlertDialog setCustomImage(int resId) {
        mCustomImageResId = resId;
        mCustomImageDrawable = null;
        if (mDialogView != null) {
            changeAlertType(mAlertType);
        }
        return this;
    }

    public AlertDialog setCustomImage(Drawable drawable) {
        mCustomImageDrawable = drawable;
        mCustomImageResId = 0;
        if (mDialogView != null) {
            changeAlertType(mAlertType);
        }
        return this;
    }

    public AlertDialog setConfirmClickListener(OnClickListener listener) {
        mConfirmClickListener = listener;
        return this;
    }

    public AlertDialog setCancelClickListener(OnClickListener listener) {
        mCancelClickListener = listener;
        return this;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.confirm_button) {
            if (mConfirmClickListener != null) {
                mConfirmClickListener.onClick(AlertDialog.this);
            }
            dismiss();
        } else if (v.getId() == R.id.cancel_button) {
            if (mCancelClickListener != null) {
                mCancelClickListener.onClick(AlertDialog.this);
                dismiss();
            } else {
                cancel();
            }
        }
    }
}
