/*
 * A row of the snooze time picker: it inflates a label, an optional content text and a toggle, and
 * its setters pass values and listeners straight to those children. Callers style the label by
 * checked state and react separately to content clicks and toggle changes.
 */
package com.belrador.letterchat.ui.activities.snooze;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.belrador.letterchat.R;
import com.belrador.letterchat.ui.layout.ToggleView;

public class SnoozeTimeItemPickLayout extends FrameLayout {

    TextView labelView;
    TextView contentView;
    ToggleView toggleView;

    public SnoozeTimeItemPickLayout(Context context) {
        super(context);
        init();
    }

    public SnoozeTimeItemPickLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public SnoozeTimeItemPickLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        LayoutInflater.from(getContext()).inflate(R.layout.layout_timepick_item, this);
        labelView = (TextView) findViewById(R.id.layout_time_pick_item_label);
        contentView = (TextView) findViewById(R.id.layout_time_pick_item_content);
        toggleView = (ToggleView) findViewById(R.id.layout_time_pick_item_toggle);
        // The toggle gets this whole row as its anchor, so the toggle is tied to the row rather
        // than to its own small view.
        toggleView.setAnchorView(this);
    }

    public void setLabel(String text) {
        labelView.setText(text);
    }

    /**
     * Checked rows show the label in blue, and unchecked rows use color_b.
     */
    public void setLabelColor(boolean ischeck) {
        if (ischeck) {
            labelView.setTextColor(getResources().getColor(R.color.blue));
        } else {
            labelView.setTextColor(getResources().getColor(R.color.color_b));
        }
    }

    public void setContent(String text) {
        contentView.setText(text);
        // A null or empty text hides the content view with GONE, so it takes no space in the row.
        // Any non-empty text shows it again, which lets a reused row switch between the two
        // states.
        if (TextUtils.isEmpty(text)) {
            contentView.setVisibility(GONE);
        } else {
            contentView.setVisibility(VISIBLE);
        }
    }

    public void showToggle(boolean show) {
        if (show) {
            toggleView.setVisibility(View.VISIBLE);
        } else {
            toggleView.setVisibility(View.GONE);
        }
    }

    public void setToggleResId(int select, int unSelect) {
        toggleView.setResource(select, unSelect);
    }

    public void setChecked(boolean isChecked) {
        toggleView.setChecked(isChecked);
    }

    public void setChecked(boolean isChecked, boolean isListener) {
        toggleView.setChecked(isChecked, isListener);
    }

    /**
     * The listener is attached only to the content text, so taps on the label or elsewhere in the
     * row do not trigger it.
     */
    public void setOnDateClickListener(OnClickListener onClickListener) {
        contentView.setOnClickListener(onClickListener);
    }

    public void setOnToggleCheckedListener(ToggleView.OnToggleCheckedListener onToggleCheckedListener) {
        toggleView.setOnToggleCheckedListener(onToggleCheckedListener);
    }
}
