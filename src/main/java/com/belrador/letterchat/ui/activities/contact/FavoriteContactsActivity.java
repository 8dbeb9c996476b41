/*
 * Lists favourite groups followed by favourite contacts in a ContactListLayout and opens the
 * matching detail page on a tap. Favourite contacts are read and converted on a plain background
 * thread, then the list is built and set on the UI thread. The click listener and empty view are
 * set at once, before any data arrives. A contact opens its detail page with the favourites origin
 * code; a group goes to the group helper in ContactGuide.
 */
package com.belrador.letterchat.ui.activities.contact;

import android.os.Bundle;

import com.common.lib.navigation.NavBarView;
import com.common.lib.ui.BaseActivity;
import com.common.widgets.recycler.nrw.IRecyclerItem;
import com.common.widgets.recycler.nrw.listener.OnItemClickListener;
import com.belrador.letterchat.R;
import com.belrador.letterchat.center.ContactCenter;
import com.belrador.letterchat.center.GroupCenter;
import com.belrador.letterchat.common.ActivityGuide;
import com.belrador.letterchat.data.CMContactGroup;
import com.belrador.letterchat.ui.activities.contact.layout.ContactListLayout;
import com.belrador.letterchat.ui.activities.contact.search.ContactItemViewModel;
import com.belrador.letterchat.ui.activities.contact.search.ViewModelConvertUtil;

import java.util.ArrayList;
import java.util.List;

public class FavoriteContactsActivity extends BaseActivity {
    ContactListLayout recyclerLayout;
    @Override
    protected int getLayoutId() {
        return R.layout.layout_contacts_favorite;
    }

    @Override
    protected void initBundleExtra() {

    }

    @Override
    protected void initTitle(NavBarView toolbar) {
        toolbar.setTitle(getString(R.string.title_favorite_contacts));
        setBackPressed();
    }

    @Override
    protected void findViewById() {
        recyclerLayout = findView(R.id.layout_contacts_favorite_recycler);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                final List<ContactItemViewModel> modelList = ViewModelConvertUtil.convert(ContactCenter.getInstance().getFavoriteContacts());
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Groups are added before contacts, so any favourite groups head the list;
                        // GroupCenter is read here on the UI thread.
                        List<IRecyclerItem> list = new ArrayList<>();
                        list.addAll(GroupCenter.getInstance().getFavorite());
                        list.addAll(modelList);
                        recyclerLayout.getAdapter().setItems(list);
                    }
                });
            }
        }).start();

        recyclerLayout.getAdapter().setOnItemClickListener(new OnItemClickListener<IRecyclerItem>() {
            @Override
            public void onItemClick(IRecyclerItem item, int position) {
                // Types 3 and 2 are handled; a tap on any other item type does nothing.
                switch (item.getRecyclerItemType()) {
                    // contact item
                    case 3: {
                        ContactItemViewModel contact = (ContactItemViewModel) item;

                        ActivityGuide.jump2ContactDetailByContactModel(FavoriteContactsActivity.this, contact,
                                ContactGuide.CONTACT_DETAIL_FROM_STAR);
                        return;
                    }
                    // group item
                    case 2: {
                        // The cast assumes items of type 2 are CMContactGroup instances.
                        ContactGuide.gotoDetailPageOfGroup((CMContactGroup) item, FavoriteContactsActivity.this);
                        return;
                    }
                }
            }
        });

        // Sets the icon and text the empty view shows when the list has no items.
        recyclerLayout.getEmptyView().setEmpty(R.drawable.icon_empty_view_fav_contacts, getString(R.string.empty_contacts_fav));
    }
}
