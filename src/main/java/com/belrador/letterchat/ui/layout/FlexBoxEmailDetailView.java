package com.belrador.letterchat.ui.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.common.lib.utils.DipPixUtil;
import com.google.android.flexbox.FlexWrap;
import com.google.android.flexbox.FlexboxLayout;
import com.belrador.letterchat.R;
import com.belrador.letterchat.data.CMContact;
import com.belrador.letterchat.ui.activities.contact.ContactGuide;

import java.util.ArrayList;
import java.util.List;

/**
 * Read-only recipient line of a message: a label ("To:") and one chip per contact, wrapping over
 * as many lines as needed. Tapping a chip with a valid address opens the contact.
 */
public class FlexBoxEmailDetailView extends LinearLayout {

    private TextView labelView;
    private FlexboxLayout containerLayout;
    private List<CMContact> contactList = new ArrayList<>();

    public FlexBoxEmailDetailView(Context context) {
        super(context);
        init();
    }

    public FlexBoxEmailDetailView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        setOrientation(HORIZONTAL);
        int dp4 = DipPixUtil.dip2px(getContext(), 4);
        labelView = new TextView(getContext());
        labelView.setTextColor(getResources().getColor(R.color.color_g1));
        labelView.setPadding(0, dp4 * 2, dp4, 0);
        addView(labelView, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        containerLayout = new FlexboxLayout(getContext());
        containerLayout.setFlexWrap(FlexWrap.WRAP);
        addView(containerLayout, new LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
    }

    public void setLabel(String label) {
        labelView.setText(label);
    }

    public void putItem(CMContact contact) {
        if (contact != null && !contactList.contains(contact)) {
            contactList.add(contact);
            containerLayout.addView(getEmailItemView(contact));
            setVisibility(VISIBLE);
        }
    }

    public void putItem(List<CMContact> list) {
        if (list != null) {
            for (CMContact contact : list) {
                putItem(contact);
            }
        }
    }

    public void removeAll() {
        contactList.clear();
        containerLayout.removeAllViews();
    }

    private EmailFlexBoxViewItem getEmailItemView(CMContact contact) {
        EmailFlexBoxViewItem itemView = new EmailFlexBoxViewItem(getContext());
        itemView.setTag(contact);
        itemView.setItemText(contact.name);
        if (contact.availableEmail()) {
            itemView.setItemBackground(R.drawable.shape_bg_flexbox_item_stroke_blue);
            itemView.setItemTextColor(getResources().getColor(R.color.color_b));
        } else {
            itemView.setItemBackground(R.drawable.shape_bg_flexbox_item_stroke_red);
            itemView.setItemTextColor(getResources().getColor(R.color.color_r));
        }
        itemView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                CMContact c = (CMContact) v.getTag();
                if (c.availableEmail()) {
                    ContactGuide.gotDetailPageOfContact(c, getContext(), 0);
                }
            }
        });
        return itemView;
    }
}
