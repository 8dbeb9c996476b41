/*
 * Shows one phone contact, received as a Serializable under "item", in an AccountInfoLayout and
 * lets the user write to it. The send button uses the single address directly or asks through a
 * list dialog when there are several. sendEmail then prefers an existing contact with that
 * address, falls back to a StrangerContact built from the phone contact's name, and opens the
 * compose screen with it as the sole recipient.
 */
package com.belrador.letterchat.ui.activities.contact;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.common.lib.dialog.ListDialog;
import com.common.lib.navigation.NavBarView;
import com.common.lib.ui.BaseActivity;
import com.belrador.letterchat.R;
import com.belrador.letterchat.center.ContactCenter;
import com.belrador.letterchat.data.CMContact;
import com.belrador.letterchat.data.StrangerContact;
import com.belrador.letterchat.model.PhoneContact;
import com.belrador.letterchat.ui.activities.me.layout.AccountInfoLayout;
import com.belrador.letterchat.ui.activities.send.EmailEditActivity;

import java.util.ArrayList;

public class PhoneContactDetailActivity extends BaseActivity implements View.OnClickListener {
    private AccountInfoLayout layout;
    private PhoneContact phoneContact;
    private Button sendBtn;
    private View bottomArea;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_phone_contact_detail;
    }

    @Override
    protected void initBundleExtra() {
        phoneContact = (PhoneContact) getIntent().getSerializableExtra("item");
    }

    @Override
    protected void initTitle(NavBarView navBarView) {
        setBackPressed();
    }

    @Override
    protected void findViewById() {
        layout = findView(R.id.layout_phone_contact_detail_card);
        sendBtn = findView(R.id.layout_phone_contact_detail_send);
        bottomArea = findView(R.id.layout_phone_contact_detail_bottom);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        layout.setPhoneContacts(phoneContact);
        sendBtn.setOnClickListener(this);
        // Without any e-mail address there is nothing to send to, so the bottom area is hidden.
        if (phoneContact.emailList == null || phoneContact.emailList.isEmpty()) {
            bottomArea.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.equals(sendBtn)) {
            // Exactly one address goes straight to compose; with two or more, the dialog's
            // selected index picks from the same list.
            if (phoneContact.emailList.size() == 1) {
                String email = phoneContact.emailList.get(0);
                sendEmail(email);
            } else {
                new ListDialog(this, 0).setList(phoneContact.emailList).setConfirmClickListener(new ListDialog.OnClickListener() {
                    @Override
                    public void onClick(ListDialog listDialog, int index) {
                        String email = phoneContact.emailList.get(index);
                        sendEmail(email);
                    }
                }).show();
            }
        }
    }

    public void sendEmail(String email) {
        // An address already known to ContactCenter reuses that contact; otherwise a
        // StrangerContact is built from the phone contact's name and the chosen address.
        CMContact contact = ContactCenter.getInstance().getContactByEmail(email);
        if (contact == null) {
            contact = new StrangerContact(phoneContact.name, null, email, false, null);
        }
        Intent intent = new Intent(this, EmailEditActivity.class);
        ArrayList<CMContact> list = new ArrayList<>();
        list.add(contact);
        // Recipients travel as an ArrayList under "email_to", even when there is only one address.
        intent.putExtra("email_to", list);
        startActivity(intent);
    }
}
