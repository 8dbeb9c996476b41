/*
 * Shows the settings of one message thread: its participants as a count, a portrait strip and a
 * sorted contact list, plus a mute toggle. setMessage collects the thread's sender and its to, cc
 * and bcc recipients into one list. The add and remove buttons send that list to
 * EmailMemberEditActivity. The returned list replaces it and is written back into the thread as
 * its to recipients. init must have built the adapter and the toggle before setMessage or a result
 * updates them.
 */
package com.belrador.letterchat.ui.activities.message;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.common.lib.common.SystemBarTintManager;
import com.common.lib.ui.BaseFragment;
import com.common.lib.utils.DipPixUtil;
import com.common.widgets.recycler.EmptyRecyclerView;
import com.common.widgets.recycler.nrw.IRecyclerItem;
import com.common.widgets.recycler.nrw.listener.OnItemClickListener;
import com.belrador.letterchat.R;
import com.belrador.letterchat.application.AppContext;
import com.belrador.letterchat.center.ContactCenter;
import com.belrador.letterchat.data.CMContact;
import com.belrador.letterchat.data.CMThread;
import com.belrador.letterchat.ui.activities.contact.ContactGuide;
import com.belrador.letterchat.ui.activities.contact.adapter.ContactsAdapter;
import com.belrador.letterchat.ui.activities.contact.search.ContactItemViewModel;
import com.belrador.letterchat.ui.activities.contact.search.ViewModelConvertUtil;
import com.belrador.letterchat.ui.activities.contact.util.ContactUtil;
import com.belrador.letterchat.ui.activities.me.layout.NotificationItemLayout;
import com.belrador.letterchat.ui.layout.ToggleView;
import com.belrador.letterchat.ui.widgets.GroupPortrait;

import java.util.ArrayList;
import java.util.List;

public class MessageListSettingFragment extends BaseFragment implements ToggleView.OnToggleCheckedListener, View.OnClickListener {
    private ImageView addView;
    private ImageView removeView;
    private TextView groupmatesView;
    NotificationItemLayout muteLayout;
    protected ContactsAdapter adapter;
    EmptyRecyclerView recyclerView;
    LinearLayoutManager layoutManager;
    /**
     * The current participant list, shared by the count label, the portrait strip, the recycler
     * and the edit activity launches.
     */
    ArrayList<CMContact> contactList;
    CMThread thread;
    private GroupPortrait groupPortrait;
    private View groupView, memberContainer;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_message_list_setting;
    }

    //如果是KitKat设置窗口的padding
    @TargetApi(Build.VERSION_CODES.KITKAT)
    public void setPadding(View rootView) {
        //API LEVEL 19,设置layout的padding
        if (Build.VERSION.SDK_INT == 19) {
            // Only on exactly API 19, pads the root by the status bar height at the top and by the
            // navigation bar insets at the right and bottom, as SystemBarTintManager reports them.
            // The false argument leaves the action bar out of the top inset.
            SystemBarTintManager tintManager = new SystemBarTintManager(getActivity());
            SystemBarTintManager.SystemBarConfig config = tintManager.getConfig();
           // 设置好padding就给状态栏留出了空间
            rootView.setPadding(0, config.getPixelInsetTop(false), config.getPixelInsetRight(), config.getPixelInsetBottom());
        }
    }
    @Override
    public void createView(LayoutInflater inflater, ViewGroup container, View view, Bundle savedInstanceState) {
        addView = (ImageView) view.findViewById(R.id.layout_message_list_setting_groupmates_member_add);
        removeView = (ImageView) view.findViewById(R.id.layout_message_list_setting_groupmates_member_remove);
        groupmatesView = (TextView) view.findViewById(R.id.layout_message_list_setting_groupmates);
        groupPortrait = (GroupPortrait) view.findViewById(R.id.layout_message_list_setting_group_portrait);
        groupView = view.findViewById(R.id.layout_message_list_setting_group);
        muteLayout = (NotificationItemLayout) view.findViewById(R.id.layout_message_list_setting_mute);
         recyclerView = (EmptyRecyclerView) view.findViewById(R.id.layout_message_list_setting_recycler);
        memberContainer = view.findViewById(R.id.layout_message_list_setting_groupmates_member_container);

        addView.setOnClickListener(this);
        removeView.setOnClickListener(this);
        groupView.setOnClickListener(this);
        setPadding(view);

    }

    @Override
    public void init(Bundle savedInstanceState) {
        // Keeps initPeople below from failing when no message has been set yet; the label then
        // reads People(0).
        if (contactList == null) {
            contactList = new ArrayList<>();
        }
        initPeople();

        muteLayout.setOnToggleCheckedListener(this);
        muteLayout.setToggleResId(R.mipmap.toggle_on, R.mipmap.toggle_off);
        muteLayout.setLabel(getString(R.string.mute));
        adapter = new ContactsAdapter(getContext());
        layoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(adapter);
        // Turns off letter section headers for this list.
        adapter.setShownLetter(false);
        adapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(Object o, final int i) {
                // Items here come only from setContacts, which wraps each CMContact in a
                // ContactItemViewModel, so both casts match.
                CMContact contact = (CMContact) ((ContactItemViewModel) o).model;
                ContactGuide.gotDetailPageOfContact(contact, getContext(), 0);
            }
        });


    }

    public void initPeople() {
        groupmatesView.setText("People(" + contactList.size() + ")");
        // The portrait width is 42dp converted to pixels for the device's density.
        groupPortrait.setPortraitViewWidth(DipPixUtil.dip2px(getContext(), 42));
        groupPortrait.setPortrait(contactList);
    }

    public void setMessage(CMThread message) {
        // Does nothing unless the fragment is attached, so an early call does not even store the
        // thread.
        if (isAdded()) {
            this.thread = message;
            contactList = new ArrayList<>();
            if (message != null) {
                if (message.from != null) {
                    // Each source is removed before it is added, so a contact named in several
                    // fields appears once, at the place of its last field. For example, from A, to
                    // [B] and cc [A] give [B, A].
                    contactList.remove(message.from);
                    contactList.add(message.from);
                }

                if (message.to != null) {
                    contactList.removeAll(message.to);
                    contactList.addAll(message.to);
                }
                if (message.cc != null) {
                    contactList.removeAll(message.cc);
                    contactList.addAll(message.cc);
                }
                if (message.bcc != null) {
                    contactList.removeAll(message.bcc);
                    contactList.addAll(message.bcc);
                }
                updateNotification();
                setContacts();
            }
            // With a null message the list stays empty, and only the count and the portraits are
            // reset; the recycler keeps its old rows.
            initPeople();
        }

    }

    public void setContacts() {
        // The field is replaced by ContactUtil's result before sorting, so later reads of
        // contactList see that returned list.
        contactList = ContactUtil.getList(contactList);
        ContactCenter.getInstance().sortContacts(contactList);
        List<IRecyclerItem> l = new ArrayList<>();
        List<ContactItemViewModel> models = ViewModelConvertUtil.convert(contactList);
        l.addAll(models);
        adapter.setItems(l);
        models.clear();
        l.clear();
    }

    private void updateNotification() {
        if (thread != null) {
            // Sets the toggle from the stored mute state for this thread id.
            if (AppContext.getInstance().threadSetting.isThreadMuted(thread.id)) {
                muteLayout.setChecked(true, false);
            } else {
                muteLayout.setChecked(false, false);
            }
        }
    }

    @Override
    public void onChecked(View v, boolean checked) {
        if (thread != null) {
            // Each toggle is forwarded to the thread setting by id. Until setMessage has set a
            // thread, toggling stores nothing.
            AppContext.getInstance().threadSetting.muteThread(thread.id);
        }

    }

    @Override
    public void onClick(View view) {
        if (view.equals(addView)) {
            Intent intent = new Intent(getContext(), EmailMemberEditActivity.class);
            // Request code 1001 is matched in onActivityResult, and the add flag picks the edit
            // mode.
            intent.putExtra("list", contactList);
            intent.putExtra("add", true);
            startActivityForResult(intent, 1001);
        } else if (view.equals(removeView)) {
            Intent intent = new Intent(getContext(), EmailMemberEditActivity.class);
            intent.putExtra("list", contactList);
            intent.putExtra("add", false);
            startActivityForResult(intent, 1001);
        } else if (view.equals(groupView)) {


        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1001 && resultCode == Activity.RESULT_OK) {
            // The returned list replaces the local one and refreshes the recycler, the label and
            // the portraits.
            contactList = (ArrayList<CMContact>) data.getSerializableExtra("list");
            setContacts();
            groupmatesView.setText("People(" + contactList.size() + ")");
            groupPortrait.setPortrait(contactList);
            // The thread's recipients are rewritten: cc and bcc are emptied, and to is set to the
            // whole edited list. Afterwards every member, including one first taken from the
            // sender field, sits in to.
            if (thread.cc != null) {
                thread.cc.clear();
            }
            if (thread.bcc != null) {
                thread.bcc.clear();
            }
            if (thread.to != null) {
                thread.to.clear();
            } else {
                thread.to = new ArrayList<>();
            }
            thread.to.addAll(contactList);
        }
    }
}
