package com.belrador.letterchat.ui.layout;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.common.lib.utils.DipPixUtil;

/**
 * A search field: a search icon, the query text and a clear button that shows while there is
 * text. Text changes and the keyboard's search action go to the OnQueryTextListener.
 */
public class CustomSearchView extends LinearLayout {

    public interface OnQueryTextListener {
        boolean onQueryTextSubmit(String query);

        boolean onQueryTextChange(String newText);
    }

    private EditText mQueryTextView;
    private ImageView clearView;
    private OnQueryTextListener listener;

    public CustomSearchView(Context context) {
        super(context);
        init();
    }

    public CustomSearchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        int dp8 = DipPixUtil.dip2px(getContext(), 8);
        int dp24 = DipPixUtil.dip2px(getContext(), 24);

        ImageView searchIcon = new ImageView(getContext());
        searchIcon.setImageResource(android.R.drawable.ic_menu_search);
        addView(searchIcon, new LayoutParams(dp24, dp24));

        mQueryTextView = new EditText(getContext());
        mQueryTextView.setSingleLine(true);
        mQueryTextView.setBackground(null);
        mQueryTextView.setPadding(dp8, dp8, dp8, dp8);
        mQueryTextView.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        addView(mQueryTextView, new LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));

        clearView = new ImageView(getContext());
        clearView.setImageResource(android.R.drawable.ic_menu_close_clear_cancel);
        clearView.setVisibility(GONE);
        addView(clearView, new LayoutParams(dp24, dp24));

        clearView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mQueryTextView.setText("");
                mQueryTextView.requestFocus();
            }
        });
        mQueryTextView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                clearView.setVisibility(s.length() > 0 ? VISIBLE : GONE);
                if (listener != null) {
                    listener.onQueryTextChange(s.toString());
                }
            }
        });
        mQueryTextView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH && listener != null) {
                    return listener.onQueryTextSubmit(v.getText().toString());
                }
                return false;
            }
        });
    }

    public void setOnQueryTextListener(OnQueryTextListener listener) {
        this.listener = listener;
    }

    public void setHintTextColor(int color) {
        mQueryTextView.setHintTextColor(color);
    }

    public EditText getmQueryTextView() {
        return mQueryTextView;
    }
}
