/*
 * A frame that inflates the category logo layout into itself and hands a contact to the portrait
 * view inside it, so callers can show a contact's portrait by calling setContact.
 */
package com.belrador.letterchat.ui.activities.thread.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import com.belrador.letterchat.R;
import com.belrador.letterchat.data.CMContact;
import com.belrador.letterchat.ui.layout.PortraitView;

public class CategoryLogoLayout extends FrameLayout
{
    public CategoryLogoLayout(Context context)
    {
        super(context);
        init();
    }

    public CategoryLogoLayout(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        init();
    }

    public CategoryLogoLayout(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        init();
    }

    public PortraitView logoView;

    void init()
    {
        // Passing this as the root attaches the inflated views to this frame, which is why
        // findViewById can find the portrait view on the next line. Every constructor runs init,
        // so logoView is set before setContact can be called.
        LayoutInflater.from(getContext()).inflate(R.layout.layout_category_logo, this);
        logoView = (PortraitView) findViewById(R.id.layout_category_logo);
    }

    public void setContact(CMContact contact)
    {
        logoView.setContact(contact);
    }
}
