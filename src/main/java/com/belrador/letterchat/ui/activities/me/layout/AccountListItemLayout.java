/*
 * A single row in an account list. It shows a portrait, a title, optional divider lines, a
 * 'default' badge, a lock indicator and a right arrow. When inflated from XML, it reads icon,
 * title and both divider flags from the SettingItem styleable and applies them at once. When built
 * in code, those fields keep their Java defaults and the caller sets each part through the
 * setters. setContent with an account replaces the portrait with the contact that ContactCenter
 * maps to the account's mailbox.
 */
package com.belrador.letterchat.ui.activities.me.layout;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.belrador.letterchat.R;
import com.belrador.letterchat.center.ContactCenter;
import com.belrador.letterchat.data.CMAccount;
import com.belrador.letterchat.data.CMContact;
import com.belrador.letterchat.ui.layout.PortraitView;

public class AccountListItemLayout extends FrameLayout {

    PortraitView iconView;
    TextView textView;
    View topLineView;
    TextView defaultView;
    TextView switchView;
    View bottomLineView;
    View arrowRight;

    int iconRes;
    CharSequence text;
    boolean topline;
    boolean bottomline;

    public AccountListItemLayout(Context context) {
        super(context);
        init(null);
    }

    public AccountListItemLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    public AccountListItemLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(attrs);
    }

    /**
     * attrs is null only for the code-only constructor, which skips the styleable reading
     * entirely.
     */
    public void init(AttributeSet attrs){
        LayoutInflater.from(getContext()).inflate(R.layout.layout_account_list_item, this);
        iconView = (PortraitView) findViewById(R.id.layout_account_list_item_icon);
        textView = (TextView) findViewById(R.id.layout_account_list_item_title);
        topLineView = findViewById(R.id.layout_account_list_item_top_line);
        defaultView = (TextView) findViewById(R.id.layout_account_list_item_default);
        switchView = (TextView) findViewById(R.id.tv_switch);
        bottomLineView = findViewById(R.id.layout_account_list_item_bottom_line);
        arrowRight = findViewById(R.id.arrow_right);
        if(attrs != null){
            // Indexes 0 to 3 are positions in the generated R.styleable.SettingItem array. A
            // missing icon attribute falls back to icon_flag, a missing title gives null text, and
            // missing line flags give false. recycle returns the array to the shared pool, so
            // every value is copied into a field before it.
            TypedArray ta = getContext().obtainStyledAttributes(attrs, R.styleable.SettingItem);
            iconRes = ta.getResourceId(0, R.mipmap.icon_flag);
            text = ta.getText(1);
            topline = ta.getBoolean(2, false);
            bottomline = ta.getBoolean(3, false);
            ta.recycle();
            setContent(null, text);
            setIcon(iconRes);
            showTopLine(topline);
            showBottomLine(bottomline);
        }
    }

    /**
     * A null account leaves the portrait unchanged and only sets the title.
     */
    public void setContent(CMAccount account, CharSequence str){
        // init passes no account when inflated from XML
        if(account != null){
            CMContact cmContact = ContactCenter.getInstance().getAccountContact(account.mailbox);
            iconView.setContact(cmContact);
        }
        textView.setText(str);
    }

    public void setContentColor(int color){
        textView.setTextColor(color);
    }

    /**
     * A zero resource id is ignored, so the current image stays.
     */
    public void setIcon(int res){
        if(res != 0)
            iconView.setImageResource(res);
    }

    public void showTopLine(boolean show){
        if(show){
            topLineView.setVisibility(View.VISIBLE);
        }else {
            topLineView.setVisibility(View.GONE);
        }
    }

    /**
     * Shows the lock background only when isEncrypt is true; otherwise the indicator ends up
     * hidden with GONE.
     */
    public void showSwitch(boolean isEncrypt){
        switchView.setVisibility(View.VISIBLE);
        if(isEncrypt){
            switchView.setBackgroundResource(R.mipmap.icon_lock);
            switchView.setVisibility(View.VISIBLE);
        }else{
            switchView.setVisibility(View.GONE);
        }
    }

    /**
     * Takes a View visibility constant (VISIBLE, INVISIBLE or GONE) and applies it to the badge as
     * given.
     */
    public void showDefault(int visibility){
        defaultView.setVisibility(visibility);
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
