/*
 * Filters the contact list as the user types and shows the matches in a ContactsModelFragment. A
 * background thread converts ContactCenter's contacts into view models, gives them to
 * SearchSupport as the source list and shows them. Each text change calls SearchSupport.search,
 * whose listener posts the result to the UI thread, and an empty query brings back the full source
 * list. onAttachFragment stores the fragment reference that the result callbacks and the click
 * listener set in onStart depend on.
 */
package com.belrador.letterchat.ui.activities.contact;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.inputmethod.InputMethodManager;

import com.common.lib.navigation.NavBarView;
import com.common.lib.ui.BaseActivity;
import com.common.widgets.recycler.nrw.listener.OnItemClickListener;
import com.belrador.letterchat.R;
import com.belrador.letterchat.center.ContactCenter;
import com.belrador.letterchat.common.ActivityGuide;
import com.belrador.letterchat.manager.AnalyticsManager;
import com.belrador.letterchat.ui.activities.contact.search.ContactItemViewModel;
import com.belrador.letterchat.ui.activities.contact.search.KeyboardSearchListener;
import com.belrador.letterchat.ui.activities.contact.search.SearchSupport;
import com.belrador.letterchat.ui.activities.contact.search.ViewModelConvertUtil;
import com.belrador.letterchat.ui.layout.CustomSearchView;

import java.util.List;

public class SearchContactsActivity extends BaseActivity{

    CustomSearchView searchView;
    ContactsModelFragment contactsFragment;

    /**
     * onQueryTextChange calls this field, so it must be created in initData before the first text
     * change arrives.
     */
    SearchSupport searchSupport;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_contact_search;
    }

    @Override
    protected void initBundleExtra() {

    }

    @Override
    protected void initTitle(NavBarView toolbar) {
        setBackPressed();
    }

    @Override
    public boolean showToolbar() {
        // No toolbar is shown, but initTitle still registers the back action.
        return false;
    }

    @Override
    protected void findViewById() {
        searchView = (CustomSearchView) findViewById(R.id.layout_search_contact_searchView);
        searchView.setHintTextColor(getResources().getColor(R.color.color_g1));
        searchView.setOnQueryTextListener(new CustomSearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Every text change starts a new search and posts one "search.contacts_search"
                // analytics event with value 1, so typing five letters sends five events.
                searchSupport.search(newText);
                AnalyticsManager.getInstance().postEvent("search.contacts_search", 1);
                return false;
            }
        });
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // The soft keyboard for the query field is requested 200 ms later, through a runnable
        // posted on that same view.
        searchView.getmQueryTextView().postDelayed(new Runnable() {
            @Override
            public void run() {
                inputManager.showSoftInput(searchView.getmQueryTextView(), 0);
            }
        }, 200);
        searchSupport = new SearchSupport();
        searchSupport.setListener(new KeyboardSearchListener() {
            @Override
            public void onSearchResult(final List<ContactItemViewModel> data, boolean noResult, final String content) {
                // Results are applied through runOnUiThread, so the fragment is always updated on
                // the main thread, whatever thread calls this listener.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // TextUtils.isEmpty treats both null and "" as empty; clearing the field
                        // therefore shows the whole source list instead of an empty result.
                        if (!TextUtils.isEmpty(content)) {
                            contactsFragment.setData(data);
                        }else{
                            contactsFragment.setData(searchSupport.getSourceList());
                        }
                    }
                });
            }
        });
        // The conversion runs off the main thread. The source list is set before the display is
        // posted, so searches run after this point filter the loaded contacts.
        new Thread(new Runnable() {
            @Override
            public void run() {
                final List<ContactItemViewModel> list = ViewModelConvertUtil.convert(ContactCenter.getInstance().getContactList());
                searchSupport.setSourceList(list);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // This needs contactsFragment to have been stored by onAttachFragment
                        // before the runnable runs.
                        contactsFragment.setData(list);
                    }
                });
            }
        }).start();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Set in onStart because contactsFragment is only known after the fragment is attached; a
        // tap opens the contact detail with 0 as the last argument.
        contactsFragment.setOnItemClickListener(new OnItemClickListener<ContactItemViewModel>() {
            @Override
            public void onItemClick(ContactItemViewModel item, int position) {
                ActivityGuide.jump2ContactDetailByContactModel(SearchContactsActivity.this, item, 0);
            }
        });
    }

    @Override
    public void onAttachFragment(Fragment fragment) {
        super.onAttachFragment(fragment);
        // Only a ContactsModelFragment is kept, and when several are attached the last one
        // replaces the earlier one.
        if (fragment instanceof ContactsModelFragment) {
            contactsFragment = (ContactsModelFragment) fragment;
        }
    }



}
