/*
 * Wraps a label, an edit field and an error line from an inflated layout, and checks the field's
 * text when it loses focus or an editor action fires. The check depends on the validate type:
 * email and phone use Android's pattern matchers, while the default type asks the OnValidListener.
 * A failed check shows the error line and a passing one hides it; the label is hidden while the
 * field is empty.
 */
package com.belrador.letterchat.ui.layout;

import android.content.Context;
import android.support.annotation.IntDef;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.Patterns;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.belrador.letterchat.R;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Description: ValidateInputView
 *
 */

public class ValidateInputView extends FrameLayout {

    private static final String TAG = ValidateInputView.class.getSimpleName();
    public enum ValidateType {
        type_email,
        type_phone,
        type_default
    }

    /**
     * Limits setLabelVisibility to the three View visibility constants at compile time.
     */
    @IntDef({View.VISIBLE, View.GONE, View.INVISIBLE})
    @Retention(RetentionPolicy.SOURCE)
    public @interface Visibility {
    }

    private OnValidListener listener;
    public ValidateInputView(Context context) {
        super(context);
        initialize();
    }

    public ValidateInputView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize();
    }

    public ValidateInputView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initialize();
    }

    /**
     * Views must be found after inflating into this frame; the error line starts hidden but keeps
     * its space.
     */
    private void initialize() {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        inflater.inflate(R.layout.layout_validate_input_view, this);

        labelView = (TextView) findViewById(R.id.layout_validate_input_view_label);
        editText = (EditText) findViewById(R.id.layout_validate_input_view_text);
        errorView = (TextView) findViewById(R.id.layout_validate_input_view_error);
        errorView.setVisibility(View.INVISIBLE);
        editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Validates only when focus leaves, not when it arrives.
                if(!hasFocus){
                    validateContent();
                }
            }
        });
        editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Returns false so the editor's own action, such as moving focus, still happens.
                validateContent();
                return false;
            }
        });
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // INVISIBLE keeps the label's space, so the field does not shift when the first
                // character is typed.
                if(TextUtils.isEmpty(s.toString())) {
                    setLabelVisibility(INVISIBLE);
                } else {
                    setLabelVisibility(VISIBLE);
                }

            }
        });
    }


    /**
     * setText fires the text watcher, so the label's visibility follows the new content; no
     * validation runs here.
     */
    public void setContent(String label, String hint, String content, ValidateType type){
        labelView.setText(label);
        editText.setHint(hint);
        editText.setText(content);
        this.type = type;
    }

    /**
     * Also resets the validate type to type_default.
     */
    public void setContent(String label, String hint, String content){
        setContent(label, hint, content, ValidateType.type_default);
    }

    public void setLabelVisibility(@Visibility int visibility){
        labelView.setVisibility(visibility);
    }

    /**
     * Only sets the text; the error line is shown or hidden by the validation.
     */
    public void setError(String text){
        errorView.setText(text);
    }

    public EditText getEditText() {
        return editText;
    }

    private TextView labelView;
    public EditText editText;
    private TextView errorView;


    private ValidateType type = ValidateType.type_default;


    public void setValidateType(ValidateType type){
        this.type = type;
    }

    public void setOnValidListener(OnValidListener l){
        this.listener = l;
    }


    public interface OnValidListener{
        boolean onValid(CharSequence content);
    }


    /**
     * Returns the same result as isValid and also shows or hides the error line.
     */
    private boolean validateContent(){
        boolean isTrue = isValid(editText.getText());
        if(!isTrue){
            errorView.setVisibility(VISIBLE);
        }else{
            errorView.setVisibility(INVISIBLE);
        }

        return isTrue;
    }

    private boolean isValid(CharSequence content){
        return filterType(type, content);
    }

    private boolean filterType(ValidateType type, CharSequence content){
        boolean isOK = true;
        switch (type){
            case type_default:{
                if(listener != null){
                    isOK = listener.onValid(content);
                }
                break;
            }
            case type_email: {
                if(!(!TextUtils.isEmpty(content) && Patterns.EMAIL_ADDRESS.matcher(content).matches())) {
                    isOK = false;
                }
                break;
            }
            case type_phone:{
                if(!(!TextUtils.isEmpty(content) && Patterns.PHONE.matcher(content).matches())) {
                    isOK = false;
                }
                break;
            }
        }

        return isOK;
    }

    public CharSequence getText(){
        return editText.getText();
    }

    public void setText(CharSequence content){
            editText.setText(content);
    }

    /**
     * Checks without touching the error line.
     */
    public boolean isValid(){
        return isValid(editText.getText());
    }

    public boolean isValidAndHint(){
        return validateContent();
    }

}
