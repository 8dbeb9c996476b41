/*
 * Builds and runs the contacts tab, whose list holds header rows, an optional phone-contacts row,
 * an optional ad row and the converted account contacts. init starts the account fetch, builds the
 * header rows once, loads the list on a worker thread, routes row clicks, asks for the contacts
 * permission and watches the ad row on scroll. Broadcasts either reload the whole list or patch
 * one row. loadGeneration lets only the newest load publish its list. The ad row is refreshed on
 * resume while tab 1 is current, and whenever the tab is shown.
 */
package com.belrador.letterchat.ui.activities.main;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.common.lib.navigation.NavBarMenu;
import com.common.lib.navigation.NavBarMenuInflater;
import com.common.lib.navigation.NavBarMenuItem;
import com.common.lib.navigation.NavBarView;
import com.common.lib.navigation.OnNavBarMenuListener;
import com.common.lib.utils.ToastUtils;
import com.common.widgets.recycler.nrw.IRecyclerItem;
import com.common.widgets.recycler.nrw.listener.OnItemClickListener;
import com.belrador.letterchat.R;
import com.belrador.letterchat.ad.ADManager;
import com.belrador.letterchat.ad.ADUnitEnum;
import com.belrador.letterchat.center.ContactCenter;
import com.belrador.letterchat.center.PhoneContactCenter;
import com.belrador.letterchat.common.ActivityGuide;
import com.belrador.letterchat.common.RecyclerItemFactory;
import com.belrador.letterchat.manager.AnalyticsManager;
import com.belrador.letterchat.ui.activities.contact.ContactGuide;
import com.belrador.letterchat.ui.activities.contact.PhoneContactsActivity;
import com.belrador.letterchat.ui.activities.contact.SearchContactsActivity;
import com.belrador.letterchat.ui.activities.contact.adapter.holder.ContactAdItem;
import com.belrador.letterchat.ui.activities.contact.contactdetail.ContactDetailEditActivity;
import com.belrador.letterchat.ui.activities.contact.layout.ContactListLayout;
import com.belrador.letterchat.ui.activities.contact.model.NormalItem;
import com.belrador.letterchat.ui.activities.contact.search.ContactItemViewModel;
import com.belrador.letterchat.ui.activities.contact.search.ViewModelConvertUtil;

import java.util.ArrayList;
import java.util.List;

import kr.co.namee.permissiongen.PermissionFail;
import kr.co.namee.permissiongen.PermissionGen;
import kr.co.namee.permissiongen.PermissionSuccess;

public class ContactsTabFragment extends MainTabFragment {
    /**
     * Assigned in createView, so every method that reads it needs createView to have run first.
     */
    ContactListLayout contactRecycler;
    /**
     * Built once in init and copied into each list that loadData publishes, so it is never rebuilt
     * afterwards.
     */
    List<IRecyclerItem> headerList;
    /**
     * The same instance is kept so that updateItem on ACTION_CONTACT_RECENT can find this row in
     * the adapter.
     */
    NormalItem recentItem;
    /**
     * One instance is reused for every list, so indexOf and removeItem can match it; whenever it
     * is shown, it sits at index 2.
     */
    NormalItem phoneContactsItem;
    /**
     * Each loadData call takes the next number. A worker whose number is no longer current drops
     * its result, so after calls 1 and 2 only the list from call 2 is published, whatever order
     * the threads finish in.
     */
    private int loadGeneration;

    @Override
    public void init(Bundle savedInstanceState) {
        super.init(savedInstanceState);
        // loadData below reads whatever getContactList holds at that moment; an ACTION_CONTACT
        // broadcast later runs loadData again.
        ContactCenter.getInstance().fetchAllAccountContacts();
        // Must be set before loadData, because the publishing runnable copies headerList.
        headerList = getHeaderList();
        loadData();
        // Dispatches on the row type; types other than 3, 4, 5 and 8 do nothing. Type 3 is cast to
        // ContactItemViewModel, so only converted contact rows may carry it.
        contactRecycler.getAdapter().setOnItemClickListener(new OnItemClickListener<IRecyclerItem>() {
            @Override
            public void onItemClick(IRecyclerItem item, int position) {
                switch (item.getRecyclerItemType()) {
                    case 3:
                        ContactItemViewModel contact = (ContactItemViewModel) item;
                        ActivityGuide.jump2ContactDetailByContactModel(getActivity(), contact, 8);
                        break;
                    case 4:
                        ContactGuide.gotoEmailGroupsPage(getContext());
                        break;
                    case 5:
                        ContactGuide.gotoFavoriteContactsPage(getContext());
                        break;
                    case 8:
                        Intent intent = new Intent(getActivity(), PhoneContactsActivity.class);
                        startActivity(intent);
                        break;
                }
            }
        });

        //请求读取手机通讯录权限
        PermissionGen.needPermission(this, 1008, new String[]{"android.permission.READ_CONTACTS"});

        // When scrolling stops, the ad row's adFlag is set and the row rebound, but only when the
        // ad has just come into view.
        contactRecycler.setOnScrollListener(new RecyclerView.OnScrollListener() {
            // Whether the ad row was in the visible range at the previous idle state; starts
            // false.
            public boolean flag;

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // 0 is RecyclerView.SCROLL_STATE_IDLE, so the range is checked once per stop and
                // not on every frame.
                if (newState == 0) {
                    LinearLayoutManager linearManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                    int lastVisibleItem = linearManager
                            .findLastVisibleItemPosition();
                    int firstVisibleItem = linearManager
                            .findFirstVisibleItemPosition();

                    boolean containItem = false;
                    // findFirstVisibleItemPosition gives -1 when nothing is laid out; a last
                    // position of 0 means only the first row shows, so both cases skip the scan.
                    if (firstVisibleItem >= 0 && lastVisibleItem != 0) {
                        for (int i = firstVisibleItem; i <= lastVisibleItem; i++) {
                            IRecyclerItem item = contactRecycler.getAdapter().getItem(i);
                            if (item.getRecyclerItemType() == 4101) {
                                ContactAdItem normalAdItem = (ContactAdItem) item;
                                // Example: the ad is visible at an idle state while flag is false,
                                // so it is rebound. At the next idle it is still visible, flag is
                                // true and it is not rebound. After it is scrolled away, flag goes
                                // back to false.
                                containItem = true;
                                // 检测广告条目的显示隐藏
                                if (containItem && !flag && contactRecycler.getAdapter().getItemCount() > 0
                                        && i >= 0
                                        && i < contactRecycler.getAdapter().getItemCount()) {
                                    normalAdItem.adFlag = true;
                                    contactRecycler.getAdapter().notifyItemChanged(i);
                                }
                                // Stops at the first ad row in range.
                                break;
                            }
                        }
                    }
                    // Runs at every idle state, so flag becomes false whenever no ad row was
                    // found.
                    flag = containItem;
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }
        });

    }

    /**
     * PermissionGen calls this when request 1008 is granted; the code must match the one passed to
     * needPermission in init.
     */
    @PermissionSuccess(requestCode = 1008)
    private void doFatchPhoneContactsSuccess() {
        //获取权限成功后加载手机通讯录联系人
        PhoneContactCenter.getInstance().loadSysContacts();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Passes the result to PermissionGen; without this, neither annotated method is ever
        // called.
        PermissionGen.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
    }

    /**
     * Called by PermissionGen when request 1008 is denied.
     */
    @PermissionFail(requestCode = 1008)
    private void doFatchPhoneContactsFailed() {
        ToastUtils.showShortToast(getActivity(), getString(R.string.permission_no_contacts));
    }

    public void loadData() {
        // Captured for the worker so it can compare it against the counter once it is back on the
        // UI thread.
        final int generation = ++loadGeneration;
        new Thread(new Runnable() {

            @Override
            public void run() {
                // The conversion runs off the UI thread, and modelList is handed to the UI
                // runnable below.
                final List<ContactItemViewModel> modelList = ViewModelConvertUtil.convert(ContactCenter.getInstance().getContactList());

                final Activity activity = getActivity();
                // The fragment may have been detached during the conversion, in which case there
                // is no activity to post to.
                if (!isAdded() || activity == null) return;

                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // A newer loadData call has started, so this result is stale and is
                        // dropped.
                        if (generation != loadGeneration) return;
                        List<IRecyclerItem> list = new ArrayList<>();
                        list.addAll(headerList);
                        // headerList shows the phone count from when it was built. Removing the
                        // row and inserting it again reflects the current count; for example, a
                        // count of 0 at init and 5 now puts the row at index 2.
                        list.remove(phoneContactsItem);
                        if (PhoneContactCenter.getInstance().count() > 0) {
                            list.add(2, phoneContactsItem);
                        }
                        // Contacts always come after all header rows, including the ad row.
                        list.addAll(modelList);
                        contactRecycler.getAdapter().setItems(list);
                    }
                });
            }
        }).start();
    }

    @Override
    public boolean needInvokeToolbar() {
        return false;
    }

    /**
     * Row order: a type 258 item, favourites, phone contacts (only when the count is above 0),
     * another 258, a 257, recent, and the ad row when its unit is available.
     */
    public List<IRecyclerItem> getHeaderList() {
        recentItem = RecyclerItemFactory.createNormalItem(2, 6, getString(R.string.recent), 0);
        List<IRecyclerItem> list = new ArrayList<>();
        list.add(RecyclerItemFactory.createNormalItem(258));
        list.add(RecyclerItemFactory.createNormalItem(5, getString(R.string.contact_favorate), R.mipmap.icon_contact_favorate));
        // Created on every call even when it is not added, so loadData and onReceive can insert it
        // later.
        phoneContactsItem = RecyclerItemFactory.createNormalItem(1, 8, getString(R.string.phone_contacts), R.mipmap.icon_phone_contacts);
        if (PhoneContactCenter.getInstance().count() > 0) {
            list.add(phoneContactsItem);
        }

        list.add(RecyclerItemFactory.createNormalItem(258));
        list.add(RecyclerItemFactory.createNormalItem(257));
        list.add(recentItem);
        // Checked only here; because headerList is not rebuilt, an ad unit that becomes available
        // later adds no row.
        if (ADManager.getInstance().adUnitAvailable(ADUnitEnum.ADUnit_Contact_List)) {
            ContactAdItem adItem = new ContactAdItem();
            adItem.type = 4101;
            // resetAd is set again by updateAd, and adFlag by the scroll listener.
            adItem.resetAd = true;
            adItem.adFlag = false; //初始化标记
            list.add(adItem);
        }
        return list;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The cast requires the host activity to be MainActivity.
        int tabIndex = ((MainActivity) getActivity()).getCurrentTab();
        if (isAdded() && isVisible() && tabIndex == 1) {
            updateAd();
        }
    }

    @Override
    public void showCurrentTab() {
        super.showCurrentTab();
        updateAd();
    }

    /**
     * Finds the first ad row in the visible range, sets its resetAd and rebinds it. Unlike the
     * scroll listener, it does this every time it is called. The null checks cover a call made
     * before the view exists.
     */
    public void updateAd() {
        if (contactRecycler == null) return;
        RecyclerView.LayoutManager layoutManager = contactRecycler.getLayoutManager();
        if (layoutManager == null) return;
        LinearLayoutManager linearManager = (LinearLayoutManager) layoutManager;
        int lastVisibleItem = linearManager
                .findLastVisibleItemPosition();
        int firstVisibleItem = linearManager
                .findFirstVisibleItemPosition();

        // Same skip rule as the scroll listener: an empty layout, or only the first row on screen.
        if (firstVisibleItem < 0 || lastVisibleItem == 0) return;
        for (int i = firstVisibleItem; i <= lastVisibleItem; i++) {
            IRecyclerItem item = contactRecycler.getAdapter().getItem(i);
            if (item.getRecyclerItemType() == 4101) {
                ContactAdItem normalAdItem = (ContactAdItem) item;
                // 检测广告条目的显示隐藏
                if (contactRecycler.getAdapter().getItemCount() > 0
                        && i >= 0
                        && i < contactRecycler.getAdapter().getItemCount()) {
                    normalAdItem.resetAd = true;
                    contactRecycler.getAdapter().notifyItemChanged(i);
                }
                break;
            }
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_contacts;
    }

    @Override
    public void createView(LayoutInflater inflater, ViewGroup container, View parentView, Bundle savedInstanceState) {
        contactRecycler = (ContactListLayout) parentView.findViewById(R.id.layout_contacts_recycler);
    }

    @Override
    public void initTitle(NavBarView toolbar) {
        super.initTitle(toolbar);
        toolbar.setTypeFaceFontA();
        toolbar.setTitle(getString(R.string.title_contacts));
        toolbar.setSubtitle(null);
        toolbar.setHomeIcon(0);
        // Returns true only for the search and add items, so any other menu id is reported as not
        // handled.
        toolbar.setOnNavBarMenuListener(new OnNavBarMenuListener() {
            @Override
            public void onCreateOptionsMenu(NavBarMenu menu) {
                NavBarMenuInflater.inflate(getContext(), R.menu.menu_contacts, menu);
            }

            @Override
            public void onPrepareOptionsMenu(NavBarMenu menu) {

            }

            @Override
            public boolean onOptionsItemSelected(NavBarMenuItem item) {
                boolean value = false;
                int id = item.getItemId();
                if (id == R.id.action_contacts_search) {
                    // Only the search action posts an analytics event.
                    AnalyticsManager.getInstance().postEvent("search.contacts_search_button");
                    Intent intent = new Intent(getContext(), SearchContactsActivity.class);
                    startActivity(intent);
                    value = true;
                } else if (id == R.id.action_contacts_add) {
                    Intent intent = new Intent(getContext(), ContactDetailEditActivity.class);
                    startActivity(intent);
                    value = true;
                }
                return value;
            }
        });

        // Clears the title's drawables and click handler.
        toolbar.getTitleView().setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
        toolbar.getTitleView().setOnClickListener(null);
        if (drawerController != null) {
            drawerController.disableDrawer(true);
        }
    }


    @Override
    public void setBroadcastFilter(IntentFilter filter) {
        super.setBroadcastFilter(filter);
        // These three actions are the ones onReceive handles.
        filter.addAction("ACTION_CONTACT");
        filter.addAction("ACTION_CONTACT_RECENT");
        filter.addAction("ACTION_PHONE_CONTACTS");
    }

    @Override
    public void onReceive(String action, int code, Bundle data) {
        super.onReceive(action, code, data);
        // equals is called on action, so action must be non-null.
        if (action.equals("ACTION_CONTACT")) {
            loadData();
        } else if (action.equals("ACTION_CONTACT_RECENT")) {
            // Refreshes the recent row without rebuilding the list.
            contactRecycler.getAdapter().updateItem(recentItem);
        } else if (action.equals("ACTION_PHONE_CONTACTS")) {
            //显示隐藏电话联系人
            if (PhoneContactCenter.getInstance().count() > 0) {
                // Checked first so that repeated broadcasts do not add the row twice; index 2
                // matches loadData.
                if (contactRecycler.getAdapter().getItems().indexOf(phoneContactsItem) < 0) {
                    contactRecycler.getAdapter().addItem(phoneContactsItem, 2);
                }
            } else {
                // Removes the row when there are no phone contacts.
                contactRecycler.getAdapter().removeItem(phoneContactsItem);
            }
        }
    }


    @Override
    public void scrollToTop() {
        contactRecycler.scrollToTop();
    }
}
