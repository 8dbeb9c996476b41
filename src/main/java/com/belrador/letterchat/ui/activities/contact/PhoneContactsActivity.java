/*
 * Shows every phone contact in one scrolling list with letter headers and opens a detail screen
 * for the tapped contact. The layout id, the title with a person count and the back action come
 * from the activity hooks, and findViewById stores the RecyclerView that initData then relies on.
 * initData builds a ContactsAdapter, fills it with view models converted from PhoneContactCenter,
 * and sets the click listener that starts PhoneContactDetailActivity.
 */
package com.belrador.letterchat.ui.activities.contact;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.common.lib.navigation.NavBarView;
import com.common.lib.ui.BaseActivity;
import com.common.widgets.recycler.nrw.IRecyclerItem;
import com.common.widgets.recycler.nrw.listener.OnItemClickListener;
import com.belrador.letterchat.R;
import com.belrador.letterchat.center.PhoneContactCenter;
import com.belrador.letterchat.data.PhoneContactsDao;
import com.belrador.letterchat.model.PhoneContact;
import com.belrador.letterchat.ui.activities.contact.adapter.ContactsAdapter;
import com.belrador.letterchat.ui.activities.contact.search.ContactItemViewModel;
import com.belrador.letterchat.ui.activities.contact.search.ViewModelConvertUtil;

import java.util.ArrayList;
import java.util.List;

public class PhoneContactsActivity extends BaseActivity {

    RecyclerView recyclerView;
    ContactsAdapter adapter;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_phone_contacts;
    }

    @Override
    protected void initBundleExtra() {

    }

    @Override
    protected void initTitle(NavBarView navBarView) {
        // The count in the title is read from PhoneContactsDao, apart from the PhoneContactCenter
        // data that fills the list.
        int count = PhoneContactsDao.getCount();
        navBarView.setTitle("Phone Contacts (" + count + " persons)");
        setBackPressed();
    }

    @Override
    protected void findViewById() {
        recyclerView = (RecyclerView) findViewById(R.id.layout_phone_contacts_recycler);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        adapter = new ContactsAdapter(this);
        // With this on, onBindViewHolder in the adapter puts a letter header above a phone contact
        // row when LetterWrapper marks that index.
        adapter.setShownLetter(true);

        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());

        recyclerView.setAdapter(adapter);
        // The converted models are copied into a list typed as IRecyclerItem, which is the type
        // setItems takes; setItems also recounts the letter data from this list.
        List<IRecyclerItem> itemList = new ArrayList<IRecyclerItem>();
        itemList.addAll(ViewModelConvertUtil.convert(PhoneContactCenter.getInstance().getAll()));
        adapter.setItems(itemList);
        adapter.setOnItemClickListener(new OnItemClickListener<ContactItemViewModel>() {
            @Override
            public void onItemClick(ContactItemViewModel item, int position) {
                Intent intent = new Intent(PhoneContactsActivity.this, PhoneContactDetailActivity.class);
                // The cast expects every clicked row's model to be a PhoneContact; it is passed to
                // the detail screen under the key "item".
                intent.putExtra("item", (PhoneContact) item.model);
                startActivity(intent);
            }
        });
    }
}
