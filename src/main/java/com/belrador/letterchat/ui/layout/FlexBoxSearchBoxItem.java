/*
 * Inflates one search-box item, a label inside a container view, and exposes setters so callers
 * can restyle it: the label's text and color and the container's background.
 */
package com.belrador.letterchat.ui.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.belrador.letterchat.R;

public class FlexBoxSearchBoxItem extends FrameLayout {
    /**
     * Label and its surrounding container, both looked up once in init right after inflation.
     */
    TextView emailView;
    View view;

    public FlexBoxSearchBoxItem(Context context) {
        super(context);

        init();
    }

    public FlexBoxSearchBoxItem(Context context, AttributeSet attrs) {
        super(context, attrs);

        init();
    }

    public FlexBoxSearchBoxItem(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        init();
    }

    private void init() {
        LayoutInflater.from(getContext()).inflate(R.layout.layout_flex_box_serach_box_item, this);
        emailView = (TextView) findViewById(R.id.layout_flex_box_search_box_item_label);
        view = findViewById(R.id.layout_flex_box_search_box_item_container);
    }

    public void setItemBackground(int res) {
        view.setBackgroundResource(res);
    }

    /**
     * Removes the container background entirely, whereas setItemBackground replaces it with a
     * drawable resource.
     */
    public void setItemBackgroundNull() {
        view.setBackground(null);
    }

    public void setItemText(String string) {
        emailView.setText(string);
    }

    public void setItemTextColor(int color) {
        emailView.setTextColor(color);
    }
}
