/*
 * Binds a device phone-contact row in a checkable list. The row shows the name, the first email
 * address if there is one, and a portrait built from the contact plus an optional photo Uri.
 * getView inflates layout_phone_contact_item and wraps it through CheckedHolder's getCheckedView
 * before returning it. Views are looked up once in doFindView from either constructor.
 */
package com.belrador.letterchat.ui.activities.contact.adapter.holder;

import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.common.widgets.recycler.nrw.CheckedHolder;
import com.common.widgets.recycler.wrapper.AbsRecyclerAdapter;
import com.belrador.letterchat.R;
import com.belrador.letterchat.model.PhoneContact;
import com.belrador.letterchat.ui.activities.contact.layout.LetterLayout;
import com.belrador.letterchat.ui.activities.contact.search.ContactItemViewModel;
import com.belrador.letterchat.ui.layout.PortraitView;

public class PhoneContactsHolder extends CheckedHolder<ContactItemViewModel> {

    public PortraitView iconLetterView;
    public TextView nameView;
    public TextView emailView;

    public LetterLayout letterView;

    public static View getView(ViewGroup parent) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.layout_phone_contact_item, parent, false);
        // The value returned is the view that getCheckedView produces, not the bare inflated row.
        return getCheckedView(parent, view);
    }

    public PhoneContactsHolder(View itemView) {
        super(itemView);
        doFindView();
    }

    public PhoneContactsHolder(View itemView, AbsRecyclerAdapter adapter) {
        super(itemView, adapter);
        doFindView();
    }

    public void doFindView() {
        iconLetterView = (PortraitView) itemView.findViewById(R.id.layout_phone_contact_item_icon_letter);
        nameView = (TextView) itemView.findViewById(R.id.layout_phone_contact_item_name);
        emailView = (TextView) itemView.findViewById(R.id.layout_phone_contact_item_email);
        letterView = (LetterLayout) itemView.findViewById(R.id.layout_phone_contact_item_letter);
    }

    @Override
    public void onBindView(ContactItemViewModel dataModel, int position) {
        // The model must be a PhoneContact, or the cast throws ClassCastException.
        final PhoneContact contact = (PhoneContact) dataModel.model;

        nameView.setText(dataModel.name);
        // Only the first address is shown. With no list, or an empty one, the email text is
        // cleared so a recycled row does not show stale text.
        if (contact.emailList != null && !contact.emailList.isEmpty()) {
            emailView.setText(contact.emailList.get(0));
        } else {
            emailView.setText(null);
        }

        Uri photoUri = null;
        // photoId is parsed as a Uri string. When it is absent, null is passed and the portrait
        // view works from the contact alone.
        if (contact.photoId != null) {
            photoUri = Uri.parse(contact.photoId);
        }
        iconLetterView.setContact(contact, photoUri);
    }

}
