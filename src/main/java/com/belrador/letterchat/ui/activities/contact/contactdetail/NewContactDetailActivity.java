/*
 * Shows a contact's profile: avatar, name, and copyable email, plus entries to save the contact,
 * open recent emails or attachments, and compose a message. The contact comes from the "item"
 * extra in initBundleExtra, which also picks the status bar color. The header colors in initTitle
 * and findViewById read contact.portraitHex, so they rely on the contact already being set. The
 * star, edit and block menu appears only for contacts that are not strangers; star and block mark
 * the contact with state 1 in ContactCenter and send it through ContactApi.updateContact.
 * "ACTION_CONTACT" broadcasts refresh the shown contact or close the page.
 */
package com.belrador.letterchat.ui.activities.contact.contactdetail;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.Layout;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.common.lib.navigation.NavBarMenu;
import com.common.lib.navigation.NavBarMenuInflater;
import com.common.lib.navigation.NavBarMenuItem;
import com.common.lib.navigation.NavBarView;
import com.common.lib.navigation.OnNavBarMenuListener;
import com.common.lib.ui.BaseActivity;
import com.common.lib.utils.StatusBarUtil;
import com.common.lib.utils.ToastUtils;
import com.belrador.letterchat.R;
import com.belrador.letterchat.api.ContactApi;
import com.belrador.letterchat.application.AppContext;
import com.belrador.letterchat.center.ContactCenter;
import com.belrador.letterchat.common.HeaderPortraitResource;
import com.belrador.letterchat.data.CMContact;
import com.belrador.letterchat.data.CompoundContact;
import com.belrador.letterchat.manager.AnalyticsManager;
import com.belrador.letterchat.ui.activities.attachments.NewAttachmentActivity;
import com.belrador.letterchat.ui.activities.contact.ContactGuide;
import com.belrador.letterchat.ui.activities.me.layout.SettingItemLayout;
import com.belrador.letterchat.ui.activities.send.EmailEditActivity;
import com.belrador.letterchat.ui.layout.PortraitView;
import com.belrador.letterchat.utils.Utils;

import java.util.ArrayList;

public class NewContactDetailActivity extends BaseActivity implements View.OnClickListener {

    private CMContact contact;

    private PortraitView portraitAvatar;
    private TextView txtName;

    private SettingItemLayout txtEmailAddress;

    private SettingItemLayout itemSaveContact;

    private SettingItemLayout itemRecentEmails;

    private SettingItemLayout itemAttachments;
    private NavBarMenu menu;
    private NavBarMenuItem starItem;
    private RelativeLayout rlBg;
    private TextView txtSendEmail;
    /**
     * Analytics source from the "from" extra; 0 means no "sent.entrance" event is posted.
     */
    private int from;
    /**
     * Color resource id, not a color value; statusBarWhite resolves it.
     */
    int statusBarColor;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_contact_detail_new;
    }

    @Override
    protected void initBundleExtra() {
        contact = (CMContact) getIntent().getSerializableExtra("item");
        from = getIntent().getIntExtra("from", 0);

        // Night mode always uses color_d0. Otherwise the color comes from portraitHex, with "0"
        // used when there is no contact.
        if (AppContext.getInstance().commonSetting.getNightMode()) {
            statusBarColor = R.color.color_d0;
        } else {
            if (contact != null) {
                statusBarColor = HeaderPortraitResource.getInstance().getStatusBarColorRes(contact.portraitHex);
            } else {
                statusBarColor = HeaderPortraitResource.getInstance().getStatusBarColorRes("0");
            }

        }


    }

    /**
     * Tints the status bar with the header color chosen in initBundleExtra instead of white.
     */
    @Override
    public void statusBarWhite() {
        StatusBarUtil.setStatusBarColor(this, getResources().getColor(statusBarColor));
    }

    @Override
    protected void initTitle(NavBarView mainNavBar) {
        mainNavBar.setTitle("");
        mainNavBar.setBottomLineVisibility(View.GONE);
        setBackPressed(R.mipmap.ic_back_white);
        mainNavBar.setMoreDefaultResId(R.mipmap.ic_contact_more);
        if (AppContext.getInstance().commonSetting.getNightMode()) {
            mainNavBar.setNavBarBackgroundResource(R.color.color_d0);
        } else {
            // Uses the same portraitHex background as rlBg in findViewById, so the nav bar and
            // header look like one block.
            mainNavBar.setNavBarBackgroundResource(HeaderPortraitResource.getInstance().getBackgroundRes(contact.portraitHex));
        }


        mainNavBar.setOnNavBarMenuListener(new OnNavBarMenuListener() {
            @Override
            public void onCreateOptionsMenu(NavBarMenu menu) {
                // The menu is saved so inflaterMenu can fill it; starItem is set only during that
                // inflation.
                NewContactDetailActivity.this.menu = menu;
                inflaterMenu(contact);
            }

            @Override
            public void onPrepareOptionsMenu(NavBarMenu navifationBarMenu) {

            }

            @Override
            public boolean onOptionsItemSelected(NavBarMenuItem item) {

                if (item.getItemId() == R.id.action_contact_detail_starred) {
                    // Toggling updates the icon and any compound members. The favorite event is
                    // posted only when the contact becomes starred, and un-starring is saved the
                    // same way.
                    contact.starred = !contact.starred;
                    setMenuStarred(contact);
                    if (contact.starred) {
                        AnalyticsManager.getInstance().postEvent("contacts.favorite");
                    }
                    ContactCenter.getInstance().setState(contact, 1);
                    ContactApi.updateContact(contact);

                } else if (item.getItemId() == R.id.action_contact_detail_edit) {
                    if (contact != null) {
                        Intent intent = new Intent(NewContactDetailActivity.this, ContactDetailEditActivity.class);
                        intent.putExtra("item", contact);
                        startActivity(intent);
                    }
                } else if (item.getItemId() == R.id.action_contact_detail_block) {
                    // Blocking marks the contact unavailable, saves it through the same
                    // state-and-update path as starring, then closes the page.
                    contact.available = false;
                    ContactCenter.getInstance().setState(contact, 1);
                    ContactApi.updateContact(contact);
                    AnalyticsManager.getInstance().postEvent("contacts.delete");
                    NewContactDetailActivity.this.finish();
                }
                return false;
            }
        });
    }

    /**
     * Requires starItem to be set. For a compound contact, the new starred flag is copied to every
     * member so they stay in step with the whole.
     */
    public void setMenuStarred(CMContact contact) {
        if (contact.starred) {
            starItem.setIcon(R.mipmap.ic_contact_stared);
        } else {
            starItem.setIcon(R.mipmap.ic_contact_unstared);
        }
        if (contact.isCompound()) {
            CompoundContact cc = (CompoundContact) contact;
            for (CMContact c : cc.getContacts()) {
                c.starred = contact.starred;
            }
        }
    }

    @Override
    public void setBroadcastFilter(IntentFilter filter) {
        super.setBroadcastFilter(filter);
        // Adds the contact-change action to the broadcasts this activity receives through
        // onReceive.
        filter.addAction("ACTION_CONTACT");
    }

    private void inflaterMenu(final CMContact contact) {
        // Strangers get no menu, so starItem stays null for them.
        if (contact != null && !contact.isStranger()) {
            NavBarMenuInflater.inflate(this, R.menu.menu_contact_detail, menu, new NavBarMenuInflater.OnMenuItemCreatedListener() {
                @Override
                public void onMenuItem(NavBarMenuItem menuItem) {
                    if (menuItem.getItemId() == R.id.action_contact_detail_starred) {
                        starItem = menuItem;
                        setMenuStarred(contact);
                    }
                }
            });
        }

    }

    @Override
    public void onReceive(String action, int resultCode, Bundle data) {
        super.onReceive(action, resultCode, data);
        if (action.equals("ACTION_CONTACT")) {
            // Code 1048578 with an item replaces the shown contact when the emails match. Without
            // an item, the contact is reloaded by id from ContactCenter, and the page closes if it
            // is gone. Code 1048579 closes the page when its item equals the shown contact.
            if (resultCode == 1048578) {
                CMContact cmContact = (CMContact) data.get("item");
                if (cmContact != null) {
                    // The star icon and header are only refreshed when the broadcast contact has
                    // the same email as the shown one.
                    if(cmContact.email.equals(contact.email))
                    {
                        contact = cmContact;
                        // starItem is null for strangers, whose menu was never inflated.
                        if (starItem != null) {

                            setMenuStarred(cmContact);
                        }
                        updateInfo(cmContact);
                    }

                } else {
                    if (this.contact != null) {
                        this.contact = ContactCenter.getInstance().getContactById(this.contact.id);
                    }
                    if (this.contact != null) {
                        updateInfo(this.contact);
                    } else {
                        finish();
                    }


                }

            } else if (resultCode == 1048579) {
                CMContact cmContact = (CMContact) data.get("item");
                if (cmContact.equals(contact)) {
                    finish();
                }
            }
        }
    }

    @Override
    protected void findViewById() {
        portraitAvatar = (PortraitView) findViewById(R.id.activity_contact_detail_new_img_avatar);
        txtName = (TextView) findViewById(R.id.activity_contact_detail_new_txt_name);
        itemSaveContact = (SettingItemLayout) findViewById(R.id.activity_contact_detail_new_item_saveToContacts);
        itemRecentEmails = (SettingItemLayout) findViewById(R.id.activity_contact_detail_new_item_recentEmails);
        itemAttachments = (SettingItemLayout) findViewById(R.id.activity_contact_detail_new_item_attachments);
        txtEmailAddress = (SettingItemLayout) findViewById(R.id.activity_contact_detail_new_item_copy);
        rlBg = (RelativeLayout) findViewById(R.id.activity_contact_detail_new_rl_bg);
        txtSendEmail = (TextView) findViewById(R.id.activity_contact_detail_new_txt_sendEmail);
        if (AppContext.getInstance().commonSetting.getNightMode()) {
            rlBg.setBackgroundColor(getResources().getColor(R.color.color_d0));
        } else {
            rlBg.setBackgroundColor(getResources().getColor(HeaderPortraitResource.getInstance().getBackgroundRes(contact.portraitHex)));
        }


    }

    /**
     * Refreshes avatar, email and name from the given contact. The save entry is shown only for
     * strangers.
     */
    private void updateInfo(CMContact cmContact) {
        portraitAvatar.setContact(cmContact);
        if (cmContact.isStranger()) {

        }
        txtEmailAddress.setText(cmContact.email);
        txtName.setText(cmContact.name);
        if (cmContact.isStranger()) {
            itemSaveContact.setVisibility(View.VISIBLE);
        } else {
            itemSaveContact.setVisibility(View.GONE);
        }
    }


    @Override
    protected void initData(Bundle savedInstanceState) {
        // Fills the views from the contact delivered in the intent before the listeners are
        // attached.
        updateInfo(contact);
        txtEmailAddress.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Utils.copy(contact.email, NewContactDetailActivity.this);
                ToastUtils.showShortToast(NewContactDetailActivity.this, "copy success");
            }
        });
        itemSaveContact.setOnClickListener(this);
        itemAttachments.setOnClickListener(this);
        itemRecentEmails.setOnClickListener(this);
        txtSendEmail.setOnClickListener(this);
        // After the first layout, the name becomes clickable only if its last line is cut off with
        // an ellipsis; a click opens ContactNameDetailActivity with the full name. The listener
        // removes itself, so later name changes from updateInfo are not checked again.
        ViewTreeObserver observer = txtName.getViewTreeObserver();
        observer.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                txtName.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                Layout layout = txtName.getLayout();
                if(layout != null) {

                    int lines = layout.getLineCount();
                    if (lines > 0) {
                        // A count above 0 means characters on the last visible line were replaced
                        // by the ellipsis.
                        int ellipsisCount = layout.getEllipsisCount(lines - 1);

                        if (ellipsisCount > 0) {
                            txtName.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    ContactNameDetailActivity.start(NewContactDetailActivity.this, txtName.getText().toString());
                                }
                            });
                        } else {
                            txtName.setOnClickListener(null);
                        }
                    }


                }
        }
        });



    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {

            case R.id.activity_contact_detail_new_item_saveToContacts:
                ContactGuide.gotoContactEdit(this, contact);
                break;

            case R.id.activity_contact_detail_new_item_recentEmails:
                AnalyticsManager.getInstance().postEvent("thread.entrance", "CONTACT_DETAIL");
                if (contact != null) {
                    // Recent emails are filtered by this contact's single address.
                    String[] emailsAddress = new String[]{contact.email};
                    RecentEmailsActivity.start(this, emailsAddress, contact, txtName.getText().toString());
                }
                break;
            case R.id.activity_contact_detail_new_item_attachments:
                NewAttachmentActivity.start(this, contact.email);
                AnalyticsManager.getInstance().postEvent("attachments.Entrance", 2);
                break;
            case R.id.activity_contact_detail_new_txt_sendEmail:
                if (from != 0) {
                    AnalyticsManager.getInstance().postEvent("sent.entrance", from);
                }
                if (contact != null) {
                    Intent intent = new Intent(this, EmailEditActivity.class);
                    // The contact is passed to the compose screen as the only recipient in
                    // "email_to".
                    ArrayList<CMContact> list = new ArrayList<>();
                    list.add(contact);
                    intent.putExtra("email_to", list);
                    startActivity(intent);
                }
                break;

        }
    }
}
