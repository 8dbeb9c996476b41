/*
 * Offers email completions by joining each configured domain to the part typed before the first
 * '@'. setAdapterString stores the domains and builds the first list. The text watcher rebuilds
 * the adapter only when that typed name changes, and localPart caches the name the current list
 * was built from.
 */
package com.belrador.letterchat.ui.widgets;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;

/**
 * Email field that completes the domain. The suggested domains ("@example.com") are joined to the
 * typed name, so "bob@ex" offers "bob@example.com".
 */
public class EmailAutoCompleteTextView extends AutoCompleteTextView {

    private String[] domains;
    private String localPart;

    public EmailAutoCompleteTextView(Context context) {
        super(context);
        init();
    }

    public EmailAutoCompleteTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        // With a threshold of 1, the dropdown can open after one typed character.
        setThreshold(1);
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // a new name needs new suggestions
                if (domains != null && !getLocalPart(s.toString()).equals(localPart)) {
                    updateSuggestions();
                }
            }
        });
    }

    /**
     * Domains to suggest, each starting with "@".
     */
    public void setAdapterString(String[] domains) {
        this.domains = domains;
        updateSuggestions();
    }

    private void updateSuggestions() {
        String text = getText().toString();
        localPart = getLocalPart(text);
        String[] items = new String[domains.length];
        for (int i = 0; i < domains.length; i++) {
            String domain = domains[i].startsWith("@") ? domains[i] : "@" + domains[i];
            items[i] = localPart + domain;
        }
        setAdapter(new ArrayAdapter<>(getContext(), android.R.layout.simple_dropdown_item_1line, items));
        // The list is refiltered only when the field is focused, attached to a window and holds at
        // least the threshold of characters, so a hidden field opens no dropdown.
        if (hasFocus() && getWindowToken() != null && enoughToFilter()) {
            performFiltering(getText(), 0);
        }
    }

    private static String getLocalPart(String text) {
        // Only the first '@' splits the text, so "a@b@c" gives "a", and text without '@' is kept
        // whole.
        int index = text.indexOf('@');
        return index >= 0 ? text.substring(0, index) : text;
    }
}
