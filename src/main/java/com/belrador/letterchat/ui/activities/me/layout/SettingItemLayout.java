/*
 * Generic settings row with an image icon, a title, optional divider lines, a trailing text item,
 * a right arrow and a slot for one caller-supplied view. Inflation from XML reads the SettingItem
 * styleable and applies icon, title and dividers; rows built in code start blank. setFontTextView
 * can switch the icon slot from an image to an icon-font glyph. It creates the glyph view on first
 * use and keeps it for later calls.
 */
package com.belrador.letterchat.ui.activities.me.layout;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.chatmail.resource.view.FontTextView;
import com.belrador.letterchat.R;

public class SettingItemLayout extends FrameLayout {

    ImageView iconView;
    FontTextView fontIconView;
    TextView textView;
    View topLineView;
    TextView switchView;
    View bottomLineView;
    View arrowRight;
    LinearLayout customContainer;

    int iconRes;
    CharSequence text;
    boolean topline;
    boolean bottomline;

    public SettingItemLayout(Context context) {
        super(context);
        init(null);
    }

    public SettingItemLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    public SettingItemLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(attrs);
    }

    public void init(AttributeSet attrs){
        LayoutInflater.from(getContext()).inflate(R.layout.layout_setting_item, this);
        iconView = (ImageView) findViewById(R.id.layout_setting_item_icon);
        textView = (TextView) findViewById(R.id.layout_setting_item_title);
        topLineView = findViewById(R.id.layout_setting_item_top_line);
        switchView = (TextView) findViewById(R.id.tv_switch);
        bottomLineView = findViewById(R.id.layout_setting_item_bottom_line);
        customContainer = (LinearLayout) findViewById(R.id.layout_setting_item_custom_container);
        arrowRight = findViewById(R.id.arrow_right);
        // Indexes 0 to 3 follow the generated SettingItem styleable array. A missing icon falls
        // back to icon_flag and missing line flags to false. Values are copied to fields before
        // recycle, because the array must not be read afterwards.
        if(attrs != null){
            TypedArray ta = getContext().obtainStyledAttributes(attrs, R.styleable.SettingItem);
            iconRes = ta.getResourceId(0, R.mipmap.icon_flag);
            text = ta.getText(1);
            topline = ta.getBoolean(2, false);
            bottomline = ta.getBoolean(3, false);
            ta.recycle();
            setContent(iconRes, text);
            showTopLine(topline);
            showBottomLine(bottomline);
        }
    }

    /**
     * Replaces whatever custom view was there, so the container holds at most one view. The view
     * must not already have a parent, or addView throws IllegalStateException.
     */
    public void setCustomView(View view){
        customContainer.removeAllViews();
        customContainer.addView(view);
    }

    /**
     * Unlike setIcon, a zero res here keeps the current image and visibility instead of hiding the
     * icon.
     */
    public void setContent(int res, CharSequence str){
        if(res != 0)
            iconView.setImageResource(res);
        textView.setText(str);
    }

    public void setText(String text){
        textView.setText(text);
    }
    public void setContentColor(int color){
        textView.setTextColor(color);

    }

    /**
     * Zero hides the icon entirely; any other id shows it with that image.
     */
    public void setIcon(int res){
        if(res != 0){
            iconView.setVisibility(View.VISIBLE);
            iconView.setImageResource(res);
        }else{
            iconView.setVisibility(View.GONE);
        }

    }

    /**
     * Shows an icon-font glyph in the given colour in place of the image icon.
     */
    public void setFontTextView(String glyph, int color){
        // On the first call only, the glyph view is inserted at iconView's index in the same
        // parent, with iconView's own LayoutParams. It therefore takes the icon's place and size,
        // and iconView moves one slot later. Later calls reuse the same view.
        if(fontIconView == null){
            fontIconView = new FontTextView(getContext());
            fontIconView.setGravity(Gravity.CENTER);
            ViewGroup parent = (ViewGroup) iconView.getParent();
            parent.addView(fontIconView, parent.indexOfChild(iconView), iconView.getLayoutParams());
        }
        iconView.setVisibility(View.GONE);
        fontIconView.setVisibility(View.VISIBLE);
        fontIconView.setText(glyph);
        fontIconView.setTextColor(color);
    }

    public void showTopLine(boolean show){
        if(show){
            topLineView.setVisibility(View.VISIBLE);
        }else {
            topLineView.setVisibility(View.GONE);
        }
    }

    /**
     * Sets the trailing text and shows it; nothing in this class hides it again afterwards.
     */
    public void showItem(String isEncrypt){
        switchView.setVisibility(View.VISIBLE);
        switchView.setText(isEncrypt);
    }

    public void showBottomLine(boolean show){
        if(show){
            bottomLineView.setVisibility(View.VISIBLE);
        }else {
            bottomLineView.setVisibility(View.GONE);
        }
    }

    public void showArrowRight(boolean show){
        if(show){
            arrowRight.setVisibility(View.VISIBLE);
        }else {
            arrowRight.setVisibility(View.GONE);
        }
    }
}
