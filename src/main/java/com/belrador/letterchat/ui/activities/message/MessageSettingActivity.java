/*
 * Shows per-message settings. It reads a serialized message from the launching intent and finds
 * that message's thread, building one from the message if the list center has none. It then shows
 * the subject, the participants and a set of action rows, and routes every click through one
 * onClick dispatcher. That dispatcher opens member screens, flags the message, starts a search or
 * overlays the snooze fragment. Member edits come back through onActivityResult under request code
 * 1001 and rewrite the message's recipients. Snooze changes arrive as a broadcast that refreshes
 * the remind icon, and on back the possibly changed message is handed to the caller as the result.
 */
package com.belrador.letterchat.ui.activities.message;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.common.lib.dialog.ListDialog;
import com.common.lib.navigation.NavBarView;
import com.common.lib.ui.BaseActivity;
import com.common.lib.utils.DipPixUtil;
import com.common.lib.utils.ToastUtils;
import com.common.widgets.recycler.nrw.listener.OnItemClickListener;
import com.belrador.letterchat.R;
import com.belrador.letterchat.application.AppContext;
import com.belrador.letterchat.center.MessageOperations;
import com.belrador.letterchat.center.ThreadAssembler;
import com.belrador.letterchat.center.ThreadListCenter;
import com.belrador.letterchat.data.CMContact;
import com.belrador.letterchat.data.CMMessage;
import com.belrador.letterchat.data.CMThread;
import com.belrador.letterchat.model.EmailFolderModel;
import com.belrador.letterchat.ui.activities.contact.ContactGuide;
import com.belrador.letterchat.ui.activities.group.layout.GroupDetailItemLayout;
import com.belrador.letterchat.ui.activities.me.layout.NotificationItemLayout;
import com.belrador.letterchat.ui.activities.me.layout.SettingItemLayout;
import com.belrador.letterchat.ui.activities.search.SearchActivity;
import com.belrador.letterchat.ui.activities.snooze.SnoozeFragment;
import com.belrador.letterchat.ui.activities.snooze.SnoozeManager;
import com.belrador.letterchat.ui.layout.ToggleView;
import com.belrador.letterchat.ui.widgets.GroupPortrait;

import java.util.ArrayList;
import java.util.List;

/**
 * Listens for row clicks and for the mute toggle; initBundleExtra must run before findViewById and
 * initData, since both read message.
 */
public class MessageSettingActivity extends BaseActivity implements View.OnClickListener, ToggleView.OnToggleCheckedListener{
    private TextView textView;
    private TextView titleView;
    private TextView groupmatesView;
    private GroupPortrait groupPortrait;
    private View groupView;
    private GroupDetailItemLayout contactsLayout;
    private ImageView addView;
    private ImageView removeView;

    SettingItemLayout flaggedView;
    SettingItemLayout attachmentsView;
    SettingItemLayout searchView;
    NotificationItemLayout muteLayout;
    SettingItemLayout remindView;
    SettingItemLayout archiveView;
    SettingItemLayout moveToView;
    SettingItemLayout trashView;

    /**
     * Taken from the "item" extra and never null afterwards; flagging and member edits change it
     * in place, and onBackPressed returns it to the caller.
     */
    CMMessage message;
    /**
     * Used only as the snooze target when the screen was not opened from a detail page.
     */
    CMThread thread;
    /**
     * Participants with duplicates removed, built once in initData; search reads this list, and
     * onActivityResult does not replace it.
     */
    List<CMContact> contactList;
    /**
     * From the "flag" extra: true hides the mute row and makes snooze act on the message instead
     * of the thread.
     */
    boolean fromDetail;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_message_setting;
    }

    @Override
    protected void initBundleExtra() {
        // The message extra is required, because the next line and all later setup dereference it.
        message = (CMMessage)getIntent().getSerializableExtra("item");
        fromDetail = getIntent().getBooleanExtra("flag", false);
        // The thread is looked up in the list center for the message's account and folder; a
        // thread assembled from the message alone is the fallback.
        thread = ThreadListCenter.obtainThreadListCenter(message.accountId, message.folder).getThreadById(message.threadId);
        if(thread == null){
            thread = ThreadAssembler.createThreadByMessage(message.accountId, message);
        }
    }

    @Override
    protected void initTitle(NavBarView navBarView) {
        setBackPressed();
    }

    @Override
    protected void findViewById() {
        textView = (TextView)findViewById(R.id.layout_message_setting_subject);
        titleView = (TextView)findViewById(R.id.layout_message_setting_title);
        groupmatesView = (TextView)findViewById(R.id.layout_message_setting_groupmates);
        groupPortrait = (GroupPortrait)findViewById(R.id.layout_message_setting_group_portrait);
        groupView = findViewById(R.id.layout_message_setting_group);
        contactsLayout = (GroupDetailItemLayout)findView(R.id.layout_group_detail_recycler);
        addView = (ImageView)findViewById(R.id.layout_group_detail_add);
        removeView = (ImageView)findViewById(R.id.layout_group_detail_remove);
        addView.setOnClickListener(this);
        removeView.setOnClickListener(this);
        groupView.setOnClickListener(this);

        flaggedView = (SettingItemLayout)findView(R.id.layout_message_setting_flagged);
        attachmentsView = (SettingItemLayout)findView(R.id.layout_message_setting_attachments);
        searchView = (SettingItemLayout)findView(R.id.layout_message_setting_search);
        muteLayout = (NotificationItemLayout)findView(R.id.layout_message_setting_mute);
        remindView = (SettingItemLayout)findView(R.id.layout_message_setting_remind);
        archiveView = (SettingItemLayout)findView(R.id.layout_message_setting_archive);
        moveToView = (SettingItemLayout)findView(R.id.layout_message_setting_move_to);
        trashView = (SettingItemLayout)findView(R.id.layout_message_setting_trash);
        flaggedView.setOnClickListener(this);
        attachmentsView.setOnClickListener(this);
        searchView.setOnClickListener(this);
        muteLayout.setOnToggleCheckedListener(this);
        muteLayout.setToggleResId(R.mipmap.toggle_on, R.mipmap.toggle_off);
        muteLayout.setLabel(getString(R.string.mute));
        remindView.setOnClickListener(this);
        archiveView.setOnClickListener(this);
        moveToView.setOnClickListener(this);
        trashView.setOnClickListener(this);

        // A starred message shows the flagged icon with the unflag label, and an unstarred one
        // shows the plain icon with the flag label.
        flaggedView.setContent(message.starred ? R.mipmap.icon_flaged : R.mipmap.icon_flag, message.starred ? getResources().getString(R.string.message_UnFlagged) : getResources().getString(R.string.others_Flagged));
    }

    @Override
    public void setBroadcastFilter(IntentFilter filter) {
        super.setBroadcastFilter(filter);
        // Keeps the base class actions and adds the snooze broadcast that onReceive handles.
        filter.addAction("ACTION_SET_SNOOZE_MESSAGE");
    }

    @Override
    public void onReceive(String action, int type, Bundle args) {
        super.onReceive(action, type, args);
        if(action.equals("ACTION_SET_SNOOZE_MESSAGE")){
            // Stores the snooze time under the broadcast's "id" first, so the check that follows
            // sees the new state for this message.
            SnoozeManager.getInstance().setMessageTime(args.getString("id"), args.getLong("item"));
            if(SnoozeManager.getInstance().isSnoozeMessage(message)){
                remindView.setIcon(R.mipmap.icon_reminds);
            }else{
                remindView.setIcon(R.mipmap.remind_later);
            }
        }
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        // Mute is per thread, so the row is hidden when the screen comes from a single-message
        // detail.
        if(fromDetail){
            muteLayout.setVisibility(View.GONE);
        }
        // Sets the toggle from the stored mute state before any user change.
        updateNotification();
        remindView.setIcon(SnoozeManager.getInstance().isSnoozeMessage(message) ? R.mipmap.icon_reminds : R.mipmap.remind_later);
        String subject = TextUtils.isEmpty(message.subject) ? getResources().getString(R.string.message_No_subject) : message.subject;
        textView.setText(subject);
        titleView.setText(subject);

        // Removing before adding keeps one copy of each contact, judged by equals, at its latest
        // position: from A and to [B, A] give [A], then an empty list after removeAll, then [B,
        // A].
        contactList = new ArrayList<>();
        if(message.from != null){
            contactList.remove(message.from);
            contactList.add(message.from);
        }
        if(message.to != null){
            contactList.removeAll(message.to);
            contactList.addAll(message.to);
        }
        if(message.cc != null){
            contactList.removeAll(message.cc);
            contactList.addAll(message.cc);
        }
        if(message.bcc != null){
            contactList.removeAll(message.bcc);
            contactList.addAll(message.bcc);
        }
        contactsLayout.setSource(contactList);
        // The people count comes from the deduplicated list, not from the raw recipient fields.
        groupmatesView.setText(String.format(getResources().getString(R.string.message_People), contactList.size()));

        // The portrait width is 42dp, converted to pixels for this screen's density.
        groupPortrait.setPortraitViewWidth(DipPixUtil.dip2px(this, 42));
        groupPortrait.setPortrait(contactList);

        contactsLayout.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(Object item, int position) {
                // A String item opens the full member list with a copy of the current source; any
                // other item is cast to CMContact and opens that contact's detail page.
                if(item instanceof String){
                    Intent gotoDetail = new Intent(MessageSettingActivity.this, MessageMemberActivity.class);
                    ArrayList<CMContact> list = new ArrayList<CMContact>();
                    list.addAll(contactsLayout.getSource());
                    gotoDetail.putExtra("list", list);
                    startActivityForResult(gotoDetail, 1001);
                }else {
                    CMContact cmContact = (CMContact) item;
                    ContactGuide.gotDetailPageOfContact(cmContact, MessageSettingActivity.this, 0);
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Each member screen gets a fresh copy of the current source, so the other activity never
        // holds the layout's own list.
        if(v.equals(groupView)){
            Intent gotoDetail = new Intent(this, MessageMemberActivity.class);
            ArrayList<CMContact> list = new ArrayList<CMContact>();
            if(contactsLayout.getSource() != null)
                list.addAll(contactsLayout.getSource());
            gotoDetail.putExtra("list", list);
            startActivityForResult(gotoDetail, 1001);
        }else if(v.equals(addView)){
            Intent edit = new Intent(this, EmailMemberEditActivity.class);
            ArrayList<CMContact> list = new ArrayList<>();
            if(contactsLayout.getSource() != null)
                list.addAll(contactsLayout.getSource());
            edit.putExtra("list", list);
            // Adding and removing share the same screen and request code, and this flag selects
            // the mode, so onActivityResult treats both results the same way.
            edit.putExtra("add", true);
            startActivityForResult(edit, 1001);
        }else if(v.equals(removeView)){
            Intent edit = new Intent(this, EmailMemberEditActivity.class);
            ArrayList<CMContact> list = new ArrayList<>();
            list.addAll(contactsLayout.getSource());
            edit.putExtra("list", list);
            edit.putExtra("add", false);
            startActivityForResult(edit, 1001);
        }else if(v.equals(flaggedView)){
            List<CMMessage> list = new ArrayList<>();
            list.add(message);
            // Passes the inverted starred value; the next line rebuilds the icon and label from
            // message.starred as it stands after the call.
            MessageOperations.flagMessages(message.getAccount(), list, !message.starred);
            flaggedView.setContent(message.starred ? R.mipmap.icon_flaged : R.mipmap.icon_flag, message.starred ? getResources().getString(R.string.message_UnFlagged) : getResources().getString(R.string.others_Flagged));
        }else if(v.equals(attachmentsView)){

        }else if(v.equals(searchView)){
            // Collects one email per participant, in list order, for the search screen.
            String[] emails = new String[contactList.size()];
            for(int i=0;i<contactList.size();i++){
                emails[i] = contactList.get(i).email;
            }
            SearchActivity.start(this, emails, true);
        }else if(v.equals(remindView)){
            SnoozeFragment fragment = new SnoozeFragment();
            // From a detail page the snooze targets the message (type 0); otherwise it targets the
            // thread (type 1). setCancel receives whether that target is already snoozed.
            if(fromDetail){
                fragment.setType(0);
                fragment.setMsgId(message);
                fragment.setCancel(SnoozeManager.getInstance().isSnoozeMessage(message));
            }else {
                fragment.setThreadId(thread);
                fragment.setType(1);
                fragment.setCancel(SnoozeManager.getInstance().isSnoozeThread(thread));
            }
            FragmentManager manager = getSupportFragmentManager();
            FragmentTransaction transaction = manager.beginTransaction();
            // The fragment is overlaid on the base layout; commitAllowingStateLoss avoids the
            // exception a plain commit throws once state is saved.
            transaction.add(R.id.activity_base_layout, fragment);
            transaction.commitAllowingStateLoss();
        }else if(v.equals(archiveView)){
            message.getAccount();
            List<CMMessage> list = new ArrayList<>();
            list.add(message);
            ToastUtils.showShortToast(this, getResources().getString(R.string.message_Archived));
        }else if(v.equals(moveToView)){
            // Works on a copy of the account's folders minus the current one, and builds names in
            // the same order, so the dialog position indexes folders directly.
            final List<EmailFolderModel> folders = new ArrayList<>(message.getAccount().folders);
            folders.remove(message.getAccount().getFolderByTag(message.folder));
            String[] names = new String[folders.size()];
            for(int i=0;i<names.length;i++){
                EmailFolderModel folder = folders.get(i);
                names[i] = folder.folder;
            }
            final List<CMMessage> list = new ArrayList<>();
            list.add(message);
            new ListDialog(this, 0).setList(names).setConfirmClickListener(new ListDialog.OnClickListener() {
                @Override
                public void onClick(ListDialog dialog, int position, String name) {
                    final EmailFolderModel folder = folders.get(position);
                }
            }).show();

        }else if(v.equals(trashView)){
            message.getAccount();
            List<CMMessage> list = new ArrayList<>();
            list.add(message);
            ToastUtils.showShortToast(this, getResources().getString(R.string.message_Move_to_Trash));
        }else if(v.equals(groupView)){

        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Other request codes and cancelled results leave the contacts and the message unchanged.
        if(requestCode == 1001 && resultCode == Activity.RESULT_OK){
            List<CMContact> resultList = (List<CMContact>)data.getSerializableExtra("list");
            contactsLayout.setSource(resultList);
            groupmatesView.setText(String.format(getResources().getString(R.string.message_People), resultList.size()));
            groupPortrait.setPortrait(resultList);
            // The edited list replaces every recipient field: cc and bcc are emptied and all
            // contacts go to to. For example, to [B] and cc [C] with result [B, C, D] end as to
            // [B, C, D] and an empty cc.
            if(message.cc != null)
                message.cc.clear();
            if(message.bcc != null)
                message.bcc.clear();
            if(message.to != null)
                message.to.clear();
            else message.to = new ArrayList<>();
            message.to.addAll(resultList);
        }
    }

    @Override
    public void onBackPressed() {
        // Back always reports RESULT_OK with the message under "item", so the caller receives flag
        // and member changes without an explicit save.
        Intent intent = new Intent();
        intent.putExtra("item", message);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    @Override
    public void onChecked(View v, boolean selected) {
        // Passes the message's thread id to the thread setting's muteThread.
        AppContext.getInstance().threadSetting.muteThread(message.threadId);
    }

    /**
     * The second argument to setChecked is false in both branches, which is how initData sets the
     * toggle to the stored state.
     */
    private void updateNotification(){
        if(AppContext.getInstance().threadSetting.isThreadMuted(message.threadId)){
            this.muteLayout.setChecked(true, false);
        }else{
            this.muteLayout.setChecked(false, false);
        }
    }
}
