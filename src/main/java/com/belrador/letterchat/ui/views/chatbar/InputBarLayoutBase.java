/*
 * Abstract base for chat input bars. Every constructor caches the host Activity and the
 * InputMethodManager, and hideKeyboard uses them. Subclasses supply the edit text and text
 * insertion, and report their events through InputBarLayoutBaseListener.
 */
package com.belrador.letterchat.ui.views.chatbar;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RelativeLayout;

public abstract class InputBarLayoutBase extends RelativeLayout {
    protected InputMethodManager inputManager;
    protected Activity activity;

    public InputBarLayoutBase(Context context, AttributeSet attrs,
                              int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    public InputBarLayoutBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public InputBarLayoutBase(Context context) {
        super(context);
        init(context);
    }

    private void init(Context context) {
        // The view must be created with an Activity context; any other Context, including a
        // wrapper around an Activity, makes this cast throw ClassCastException.
        activity = (Activity) context;
        inputManager = (InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE);
    }

    public void hideKeyboard() {
        // Skipped when the window's soft input state is SOFT_INPUT_STATE_HIDDEN, whatever adjust
        // flags go with it.
        if ((activity.getWindow().getAttributes().softInputMode & WindowManager.LayoutParams.SOFT_INPUT_MASK_STATE) != WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN) {
            // The keyboard is hidden through the focused view's window token, so with nothing
            // focused the call does nothing; HIDE_NOT_ALWAYS leaves open a keyboard that was shown
            // with SHOW_FORCED.
            if (activity.getCurrentFocus() != null)
                inputManager.hideSoftInputFromWindow(activity.getCurrentFocus()
                        .getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * Get chat primary EditText
     */
    public abstract EditText getEditText();

    /**
     * Implemented by subclasses to put text into the bar; ChatInputToolBar.insertText reaches it
     * through getPrimaryMenu.
     */
    public abstract void onTextInsert(CharSequence text);


    /**
     * Bar events for the owner; onBackClick returns true when the back key was consumed.
     */
    public interface InputBarLayoutBaseListener {
        void onSendBtnClicked(String content);
        void onToggleVoiceBtnClicked();
        void onToggleEmojiconClicked();
        void onEditTextClicked();
        void onChoosePicFromAlblum();
        void onChoosePicFromCamera();
        void onVoiceRecorderSuccess(String path,int time);
        void onAttachment();
        void onFirstRecordeVoiceMessage();

        void onClickEditView();

        void onClickReply(String replyType,boolean isReplayAll);
        void onClickForward(String domainName);
        void onClickExpandAddAttachment();

        /**
         * on back key clicked
        **/

        boolean onBackClick();
    }

}
