/*
 * A row view that inflates layout_provider_item into itself and shows an icon next to a label.
 * When the view is inflated from XML, both values come from the ProviderItem attributes; in code,
 * they are set with setIcon and setText.
 */
package com.belrador.letterchat.ui.activities.addaccount;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belrador.letterchat.R;

public class ProviderItemLayout extends RelativeLayout {

    ImageView iconView;
    TextView textView;

    /**
     * Built without attributes, init skips attribute reading, so the icon and text stay as the
     * inflated layout defines them.
     */
    public ProviderItemLayout(Context context) {
        super(context);
        init(null);
    }

    public ProviderItemLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    public ProviderItemLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(attrs);
    }

    int iconRes;
    CharSequence text;

    public void init(AttributeSet attrs) {
        LayoutInflater.from(getContext()).inflate(R.layout.layout_provider_item, this);
        //find view
        iconView = (ImageView) findViewById(R.id.img_provider_item);
        textView = (TextView) findViewById(R.id.tv_provider_item);
        if (attrs != null) {
            TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.ProviderItem);
            // Reads the first styleable entry as the icon resource, falling back to
            // icon_list_google, and the second as the text. The values are copied out before
            // recycle(), so they stay usable afterwards.
            iconRes = typedArray.getResourceId(0, R.mipmap.icon_list_google);
            text = typedArray.getText(1);
            typedArray.recycle();
            //设置icon
            setIcon(iconRes);
            //设置TEXT
            if (text != null) {
                setText(text.toString());
            }
        }
    }

    /**
     * An id of 0 hides the icon with GONE, so it takes no space; any other id shows that image.
     */
    public void setIcon(int id) {
        if (id != 0) {
            iconView.setVisibility(View.VISIBLE);
            iconView.setImageResource(id);
        } else {
            iconView.setVisibility(View.GONE);
        }
    }

    public void setText(String text) {
        textView.setText(text);
    }
}
