/*
 * Lets the user pick contacts or contact groups in an embedded search fragment and returns an
 * edited recipient list to the caller. The caller passes the current list under "list" and a mode
 * flag under "add". In add mode the picker offers every group and contact; in remove mode it
 * offers only the current members. Tapping the single menu item expands selected groups into
 * contacts, merges them into the list or removes them from it, and finishes with RESULT_OK
 * carrying the new list under "list".
 */
package com.belrador.letterchat.ui.activities.message;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;

import com.common.lib.navigation.NavBarMenu;
import com.common.lib.navigation.NavBarMenuItem;
import com.common.lib.navigation.NavBarView;
import com.common.lib.navigation.OnNavBarMenuListener;
import com.common.lib.ui.BaseActivity;
import com.common.widgets.recycler.nrw.IRecyclerItem;
import com.belrador.letterchat.R;
import com.belrador.letterchat.center.ContactCenter;
import com.belrador.letterchat.center.GroupCenter;
import com.belrador.letterchat.common.RecyclerItemFactory;
import com.belrador.letterchat.data.CMContact;
import com.belrador.letterchat.data.CMContactGroup;
import com.belrador.letterchat.data.StrangerContact;
import com.belrador.letterchat.ui.activities.contact.ContactSearchFragment;
import com.belrador.letterchat.ui.activities.contact.search.ContactItemViewModel;
import com.belrador.letterchat.ui.activities.contact.search.ViewModelConvertUtil;

import java.util.ArrayList;
import java.util.List;

public class EmailMemberEditActivity extends BaseActivity {
    private boolean isAdd;
    private String title;
    ArrayList<CMContact> contactArrayList;
    private ContactSearchFragment searchFragment;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_message_member_edit;
    }

    @Override
    protected void initBundleExtra() {
        // Defaults to add mode when the caller omits the flag. A missing list becomes empty, so
        // the later removeAll and addAll calls always have a target.
        isAdd = getIntent().getBooleanExtra("add", true);
        title = getIntent().getStringExtra("title");
        contactArrayList = (ArrayList<CMContact>) getIntent().getSerializableExtra("list");
        if(contactArrayList == null){
            contactArrayList = new ArrayList<>();
        }
    }

    @Override
    protected void initTitle(NavBarView navBarView) {
        // An explicit title wins; otherwise the default title follows the mode.
        if(TextUtils.isEmpty(title)) {
            if (isAdd) {
                navBarView.setTitle("Add People");
            } else {
                navBarView.setTitle("Remove People");
            }
        }else{
            navBarView.setTitle(title);
        }

        setBackPressed();
        navBarView.setOnNavBarMenuListener(new OnNavBarMenuListener() {
            @Override
            public void onCreateOptionsMenu(NavBarMenu navBarMenu) {
                // The item id encodes the mode (1 add, 2 remove), and onOptionsItemSelected
                // branches on it, so the two must stay in step.
                if (isAdd) {
                    navBarMenu.addItem(1, 0, "ADD", true);
                } else {
                    navBarMenu.addItem(2, 0, "REMOVE", true);
                }
            }

            @Override
            public void onPrepareOptionsMenu(NavBarMenu navBarMenu) {

            }

            @Override
            public boolean onOptionsItemSelected(NavBarMenuItem navBarMenuItem) {
                // searchFragment is set in onAttachFragment. Every checked item is cast to
                // ContactItemViewModel, so the fragment may only return such items.
                List<IRecyclerItem> l = searchFragment.getCheckedList();
                ArrayList<CMContact> contacts = new ArrayList<>();
                for (IRecyclerItem o : l) {
                    ContactItemViewModel model = (ContactItemViewModel) o;
                    // type 7: a contact group, expanded into its members
                    if (o.getRecyclerItemType() == 7) {
                        CMContactGroup group = (CMContactGroup) model.model;
                        ArrayList<CMContact> temp = new ArrayList<>();
                        // Each member email is resolved to a known contact. An email with no match
                        // becomes a StrangerContact, so it can still be a recipient.
                        for (String mail : group.memberList) {
                            CMContact contact = ContactCenter.getInstance().getContactByEmail(mail);
                            if (contact == null) {
                                contact = new StrangerContact(mail);
                            }
                            temp.add(contact);
                        }
                        // Removing before adding stops a contact that was picked both alone and
                        // through a group from appearing twice, given CMContact equality. For
                        // example, [A,B] plus group {B,C} gives [A,B,C].
                        contacts.removeAll(temp);
                        contacts.addAll(temp);
                    } else {
                        CMContact contact = (CMContact) model.model;
                        if (!contacts.contains(contact)) {
                            contacts.add(contact);
                        }
                    }
                }

                Intent intent = new Intent();
                if (navBarMenuItem.getItemId() == 1) {
                    //添加联系人
                    contactArrayList.removeAll(contacts);
                    contactArrayList.addAll(contacts);
                    intent.putExtra("list", contactArrayList);
                    EmailMemberEditActivity.this.setResult(RESULT_OK, intent);
                } else if (navBarMenuItem.getItemId() == 2) {
                    //删除联系人
                    contactArrayList.removeAll(contacts);
                    intent.putExtra("list", contactArrayList);
                    EmailMemberEditActivity.this.setResult(RESULT_OK, intent);
                }
                // Either menu item finishes the activity, so one tap ends the edit.
                EmailMemberEditActivity.this.finish();

                return false;
            }
        });


    }

    @Override
    protected void findViewById() {

    }

    @Override
    protected void initData(Bundle savedInstanceState) {

    }

    @Override
    public void onAttachFragment(Fragment fragment) {
        super.onAttachFragment(fragment);
        if (fragment instanceof ContactSearchFragment) {
            searchFragment = (ContactSearchFragment) fragment;
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs on every start, so the shown list is rebuilt from the current data each time the
        // activity returns to the front.
        if (!isAdd) {
            ContactCenter.getInstance().sortContacts(contactArrayList);
            List<ContactItemViewModel> models = ViewModelConvertUtil.convert(contactArrayList);
            searchFragment.setData(models,null);
            searchFragment.setHintText("There will be a email sent to receivers, when you done removing.");
        } else {
            // Groups come before contacts, and the header item passed to setData sits above them.
            List<ContactItemViewModel> allList = new ArrayList<>();
            List<ContactItemViewModel> groupList = ViewModelConvertUtil.convert(GroupCenter.getInstance().getList());
            List<ContactItemViewModel> contactList = ViewModelConvertUtil.convert(ContactCenter.getInstance().getContactList());
            allList.addAll(groupList);
            allList.addAll(contactList);
            searchFragment.setData(allList, RecyclerItemFactory.createNormalItem(6,"Recent",0));
            searchFragment.setHintText("There will be a email sent to receivers, when you done adding.");
        }

    }
}
