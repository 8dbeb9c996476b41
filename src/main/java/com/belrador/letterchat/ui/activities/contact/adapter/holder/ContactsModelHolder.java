/*
 * Binds a contact row: portrait, name, email, and a star when the contact is starred, then
 * highlights the matched text. When the view model carries indexs, each name character listed in
 * nameIndexs is colored. When it has no indexs but has a group string, the first case-insensitive
 * occurrence of that string in the email is colored. Finished spans are cached on the view model
 * as nameSpan and emailSpan, so later binds of the same model reuse them. Views are looked up once
 * in doFindView, which both constructors call.
 */
package com.belrador.letterchat.ui.activities.contact.adapter.holder;

import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.common.widgets.recycler.nrw.CheckedHolder;
import com.common.widgets.recycler.wrapper.AbsRecyclerAdapter;
import com.belrador.letterchat.R;
import com.belrador.letterchat.data.CMContact;
import com.belrador.letterchat.ui.activities.contact.layout.LetterLayout;
import com.belrador.letterchat.ui.activities.contact.search.ContactItemViewModel;
import com.belrador.letterchat.ui.layout.PortraitView;

public class ContactsModelHolder extends CheckedHolder<ContactItemViewModel> {


    public PortraitView iconLetterView;
    public TextView nameView;
    public TextView emailView;
    public ImageView starView;

    public LetterLayout letterView;

    public ContactsModelHolder(View itemView) {
        super(itemView);
        doFindView();
    }

    public ContactsModelHolder(View itemView, AbsRecyclerAdapter adapter) {
        super(itemView, adapter);
        doFindView();
    }

    public void doFindView() {
        iconLetterView = (PortraitView) itemView.findViewById(R.id.layout_contact_item_icon_letter);
        nameView = (TextView) itemView.findViewById(R.id.layout_contact_item_name);
        emailView = (TextView) itemView.findViewById(R.id.layout_contact_item_email);
        starView = (ImageView) itemView.findViewById(R.id.layout_contact_item_star);
        letterView = (LetterLayout) itemView.findViewById(R.id.layout_contact_item_letter);
    }

    @Override
    public void onBindView(ContactItemViewModel dataModel, int position) {
        // The model must be a CMContact, or the cast throws ClassCastException.
        CMContact contact = (CMContact) dataModel.model;
        iconLetterView.setContact(contact);
        // Plain text is set first, so a row with no highlight, or one that returns early, still
        // shows the name and email.
        nameView.setText(dataModel.name);
        emailView.setText(dataModel.email);
        if (contact.starred) {
            starView.setImageResource(R.mipmap.icon_contact_star);
        } else {
            // Holders are reused, so the star has to be cleared explicitly or a recycled row would
            // keep a previous contact's star.
            starView.setImageDrawable(null);
        }
        if (dataModel.indexs != null) {
            // If there are indexs but no nameIndexs, the name stays as plain text.
            if (dataModel.nameIndexs == null) {
                return;
            }
            if (dataModel.nameSpan != null) {
                nameView.setText(dataModel.nameSpan);
            } else {
                if (!TextUtils.isEmpty(dataModel.name)) {
                    SpannableStringBuilder nameSpan = new SpannableStringBuilder(
                            dataModel.name);
                    // Each index colors exactly one character, from i to i+1. For example,
                    // nameIndexs [0, 2] on "Anna" colors the 'A' and the second 'n'. Every index
                    // must lie inside the name.
                    for (int j = 0; j < dataModel.nameIndexs.size(); j++) {
                        int iii = dataModel.nameIndexs.get(j);
                        nameSpan.setSpan(new ForegroundColorSpan(itemView.getResources()
                                        .getColor(R.color.color_o)), iii,
                                iii + 1,
                                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                    dataModel.nameSpan = nameSpan;
                }
                // When the name is empty, nameSpan stays null and the name view is cleared.
                nameView.setText(dataModel.nameSpan);
            }
        } else if (dataModel.group != null) {
            if (dataModel.emailSpan != null) {
                emailView.setText(dataModel.emailSpan);
            } else {
                if (!TextUtils.isEmpty(dataModel.email) ) {
                    SpannableStringBuilder highLightSpan = new SpannableStringBuilder(
                            dataModel.email);
                    int starPos = dataModel.email.toUpperCase()
                            .indexOf(dataModel.group.toUpperCase());
                    int endPos = starPos + dataModel.group.length();
                    highLightSpan.setSpan(new ForegroundColorSpan(itemView.getResources()
                                    .getColor(R.color.color_o)), starPos, endPos,
                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    // The span is cached so the search does not run again on rebinds of this
                    // model.
                    dataModel.emailSpan = highLightSpan;
                }
                emailView.setText(dataModel.emailSpan);
            }
        }
    }

}
