/*
 * Lists a message's participants, sorted, with each row opening that contact's detail page, plus
 * buttons to add or remove people. The caller passes the list under "list". Add and remove launch
 * EmailMemberEditActivity with a copy of the list and a mode flag, and any RESULT_OK reply
 * replaces the list, the rows and the count in the title. Pressing back always returns RESULT_OK
 * with the current list, so the caller receives it whether or not anything changed.
 */
package com.belrador.letterchat.ui.activities.message;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.common.lib.navigation.NavBarView;
import com.common.lib.ui.BaseActivity;
import com.common.widgets.recycler.nrw.IRecyclerItem;
import com.common.widgets.recycler.nrw.listener.OnItemClickListener;
import com.belrador.letterchat.R;
import com.belrador.letterchat.center.ContactCenter;
import com.belrador.letterchat.data.CMContact;
import com.belrador.letterchat.ui.activities.contact.ContactGuide;
import com.belrador.letterchat.ui.activities.contact.layout.ContactListLayout;
import com.belrador.letterchat.ui.activities.contact.search.ContactItemViewModel;
import com.belrador.letterchat.ui.activities.contact.search.ViewModelConvertUtil;
import com.belrador.letterchat.ui.activities.contact.util.ContactUtil;

import java.util.ArrayList;
import java.util.List;

public class MessageMemberActivity extends BaseActivity implements View.OnClickListener {
    private ImageView addView;
    private ImageView removeView;
    //人
    private ContactListLayout recyclerView;
    ArrayList<CMContact> contactlist;


    @Override
    protected int getLayoutId() {
        return R.layout.activity_group_member;
    }

    @Override
    protected void initBundleExtra() {

        // A missing list becomes empty, so the title shows People(0) and the list shows no rows.
        contactlist = (ArrayList<CMContact>) getIntent().getSerializableExtra("list");
        if (contactlist == null) {
            contactlist = new ArrayList<>();
        }
    }

    @Override
    protected void initTitle(NavBarView navBarView) {

        navBarView.setTitle("People(" + (contactlist != null ? contactlist.size() : 0) + ")");
        setBackPressed();
    }

    @Override
    protected void findViewById() {
        addView = (ImageView) findViewById(R.id.layout_group_member_add);
        removeView = (ImageView) findViewById(R.id.layout_group_member_remove);
        recyclerView = (ContactListLayout) findView(R.id.layout_group_member_recycler);
        addView.setOnClickListener(this);
        removeView.setOnClickListener(this);


    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        List<IRecyclerItem> l = new ArrayList<>();
        // ContactUtil's result replaces the field before sorting, so the sorted list is what
        // onClick and onBackPressed later pass on.
        contactlist = ContactUtil.getList(contactlist);
        ContactCenter.getInstance().sortContacts(contactlist);
        List<ContactItemViewModel> models = ViewModelConvertUtil.convert(contactlist);
        l.addAll(models);
        recyclerView.getAdapter().setItems(l);
        recyclerView.getAdapter().setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(Object o, final int i) {
          // Rows are ContactItemViewModel wrappers of CMContact, built as above, so the casts
          // match.
          CMContact contact= (CMContact) ((ContactItemViewModel)o).model;
                ContactGuide.gotDetailPageOfContact(contact, MessageMemberActivity.this, 0);
            }
        });
    }

    @Override
    public void onClick(View view) {
        if (view.equals(addView)) {
            Intent intent = new Intent(MessageMemberActivity.this, EmailMemberEditActivity.class);
            // A new ArrayList holding the same contacts is sent, so the edit activity gets its own
            // list object rather than this field.
            ArrayList<CMContact> l = new ArrayList<>();
            l.addAll(contactlist);
            intent.putExtra("list", l);
            intent.putExtra("add", true);
            startActivityForResult(intent, 1001);
        } else if (view.equals(removeView)) {
            Intent intent = new Intent(MessageMemberActivity.this, EmailMemberEditActivity.class);
            ArrayList<CMContact> l = new ArrayList<>();
            l.addAll(contactlist);
            intent.putExtra("list", l);
            intent.putExtra("add", false);
            startActivityForResult(intent, 1001);
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the result code is checked. The reply goes through the same getList, sort and
        // convert steps as initData.
        if (resultCode == RESULT_OK) {
            contactlist = (ArrayList<CMContact>) data.getSerializableExtra("list");
            contactlist = ContactUtil.getList(contactlist);
            List<IRecyclerItem> l = new ArrayList<>();
            ContactCenter.getInstance().sortContacts(contactlist);
            List<ContactItemViewModel> models = ViewModelConvertUtil.convert(contactlist);
            l.addAll(models);
            recyclerView.getAdapter().setItems(l);
            // navBarLayout is inherited from BaseActivity, and the count comes from the rebuilt
            // rows.
            navBarLayout.setTitle("People(" + l.size() + ")");
        }


    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed is not called; finish closes the screen once the result is set.
        Intent intent = new Intent();
        intent.putExtra("list", contactlist);
        setResult(RESULT_OK, intent);
        finish();
    }
}
