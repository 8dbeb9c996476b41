/*
 * Shows and edits one mail account's profile. The account is looked up from the "email" intent
 * extra, its names, description and signature fill four input views, and the avatar comes from the
 * matching contact. Saving runs as a chain of broadcasts: the done menu item calls commitPhoto(),
 * an ACTION_PUT_PHOTO_PROFILE broadcast makes onReceive call commit(), and an ACTION_PUT_PROFILE
 * broadcast closes the screen. The screen can also make the account the default, open notification
 * settings, pick a new avatar through the crop activity and delete the account.
 */
package com.belrador.letterchat.ui.activities.addaccount;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baijiahulian.cropper.CropImageActivity;
import com.baijiahulian.cropper.CropItem;
import com.common.lib.dialog.AlertDialog;
import com.common.lib.dialog.ListDialog;
import com.common.lib.navigation.NavBarMenu;
import com.common.lib.navigation.NavBarMenuInflater;
import com.common.lib.navigation.NavBarMenuItem;
import com.common.lib.navigation.NavBarView;
import com.common.lib.navigation.OnNavBarMenuListener;
import com.common.lib.ui.BaseActivity;
import com.common.lib.utils.DipPixUtil;
import com.common.lib.utils.ToastUtils;
import com.belrador.letterchat.R;
import com.belrador.letterchat.api.ProfileApi;
import com.belrador.letterchat.application.AppContext;
import com.belrador.letterchat.center.AccountCenter;
import com.belrador.letterchat.center.ContactCenter;
import com.belrador.letterchat.data.CMAccount;
import com.belrador.letterchat.data.CMContact;
import com.belrador.letterchat.manager.AnalyticsManager;
import com.belrador.letterchat.model.NotificationModel;
import com.belrador.letterchat.ui.activities.me.New2NotificationSettingActivity;
import com.belrador.letterchat.ui.activities.me.layout.SettingItemLayout;
import com.belrador.letterchat.ui.layout.PortraitView;
import com.belrador.letterchat.ui.layout.ValidateInputView;

import java.io.File;
import java.util.ArrayList;

public class EmailAccountDetailActivity extends BaseActivity {
    /**
     * Account being shown. It stays null when no account matches the extra, and in that case
     * initData finishes the activity.
     */
    CMAccount account;
    Button mBtnEdit;
    PortraitView avatarView;
    SettingItemLayout mLayoutSetting;
    ValidateInputView desView;
    ValidateInputView firstNameView;
    ValidateInputView lastNameView;
    ValidateInputView signatureView;
    NotificationModel model;
    /**
     * Request code used when opening the notification settings screen.
     */
    public static final int NOTIFY_SEETING = 1001;
    /**
     * Shown either as a plain label or as a button, depending on account.defaultAccount;
     * setAccountDefault switches between the two.
     */
    TextView accountDefault;

    View deleteView;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_email_account_detail;
    }

    @Override
    protected void initBundleExtra() {
        // If no account is found for this mailbox, account stays null; the later steps check for
        // that rather than failing here.
        String email = getIntent().getStringExtra("email");
        account = AccountCenter.getInstance().getAccountByMailbox(email);
    }

    @Override
    protected void initTitle(NavBarView toolbar) {
        // The title is the mailbox address, and it is left unset when no account was found.
        if (null != account) {
            toolbar.setTitle(account.mailbox);
        }
        setBackPressed();
        toolbar.setOnNavBarMenuListener(new OnNavBarMenuListener() {
            @Override
            public void onCreateOptionsMenu(NavBarMenu menu) {
                NavBarMenuInflater.inflate(EmailAccountDetailActivity.this, R.menu.menu_account_detail_setting, menu);
                // The done item is enabled from the start, so the user can save without editing
                // anything.
                menu.getMenuItem(R.id.action_done).setEnable(true);
            }

            @Override
            public void onPrepareOptionsMenu(NavBarMenu menu) {

            }

            @Override
            public boolean onOptionsItemSelected(NavBarMenuItem item) {
                // Saving starts with the photo step. The field values are sent later, when the
                // photo broadcast reaches onReceive.
                if (item.getItemId() == R.id.action_done) {
                    AnalyticsManager.getInstance().postEvent("Personal_information.modify_information", 1);
                    commitPhoto();
                }
                return false;
            }
        });

    }

    @Override
    protected void findViewById() {
        mBtnEdit = (Button) findView(R.id.btn_edit);
        avatarView = (PortraitView) findViewById(R.id.layout_email_account_detail_img);
        desView = (ValidateInputView) findViewById(R.id.layout_email_account_detail_email_view);
        firstNameView = (ValidateInputView) findViewById(R.id.layout_email_account_detail_first_name_view);
        lastNameView = (ValidateInputView) findViewById(R.id.layout_email_account_detail_last_name_view);
        signatureView = (ValidateInputView) findViewById(R.id.layout_email_account_detail_signature_view);
        deleteView = findViewById(R.id.layout_email_account_detail_delete);
        mLayoutSetting = (SettingItemLayout) findViewById(R.id.layout_notifications);
        accountDefault = (TextView) findViewById(R.id.layout_default);
        // The whole account is passed as the "item" extra, and NOTIFY_SEETING tags the result.
        mLayoutSetting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(EmailAccountDetailActivity.this, New2NotificationSettingActivity.class);
                intent.putExtra("item", account);
                startActivityForResult(intent, NOTIFY_SEETING);
            }
        });
        // Sets all four inputs to the plain text class, with no email, number or password
        // variation.
        desView.getEditText().setInputType(InputType.TYPE_CLASS_TEXT);
        firstNameView.getEditText().setInputType(InputType.TYPE_CLASS_TEXT);
        lastNameView.getEditText().setInputType(InputType.TYPE_CLASS_TEXT);
        signatureView.getEditText().setInputType(InputType.TYPE_CLASS_TEXT);
        if (null != account) {
            setAccountDefault();
        }
    }

    /**
     * Redraws accountDefault from the current flag. A default account gets a full-width label in
     * color_g1 with no background that does nothing when tapped. A non-default account gets a
     * 240dp button in color_a on btn_white. Tapping that button sets the flag, saves it through
     * updateAccountDefault, and calls this method again, so the button becomes the label. Nothing
     * on this screen turns the flag back off.
     */
    public void setAccountDefault() {
        if (account.defaultAccount) {
            accountDefault.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            // Removes any listener set by the other branch, so the label no longer reacts to taps.
            accountDefault.setOnClickListener(null);
            accountDefault.setText("Has been set as the default account");
            accountDefault.setTextColor(getResources().getColor(R.color.color_g1));
            accountDefault.setBackgroundDrawable(null);
        } else {
            accountDefault.setLayoutParams(new LinearLayout.LayoutParams(DipPixUtil.dip2px(this, 240.0F), LinearLayout.LayoutParams.WRAP_CONTENT));
            accountDefault.setText("SET AS DEFAULT ACCOUNT");
            accountDefault.setTextColor(getResources().getColor(R.color.color_a));
            accountDefault.setBackgroundResource(R.drawable.btn_white);
            accountDefault.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The flag is set in memory first, so that updateAccountDefault receives the
                    // new value and the call below draws the default state.
                    account.defaultAccount = true;
                    AccountCenter.getInstance().updateAccountDefault(account);
                    setAccountDefault();
                }
            });
        }
    }

    /**
     * 初始化数据
     */
    @Override
    protected void initData(Bundle savedInstanceState) {
        // There is nothing to show without an account, so the screen closes.
        if (account == null) {
            finish();
        } else {
            refreshView();
            // Asks ProfileApi for the profile. onReceive handles ACTION_GET_PROFILE by redrawing
            // from account and storing it.
            ProfileApi.getProfile(account);
            setPortrait();
            // Both the edit button and the avatar open the same two-item picker. Position 0 starts
            // the crop activity with the camera as the source, and position 1 starts it with the
            // photo album.
            mBtnEdit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ArrayList<String> item = new ArrayList<>();
                    item.add("Camera");
                    item.add("Photo Album");
                    new ListDialog(EmailAccountDetailActivity.this, 0)
                            .setList(item)
                            .setConfirmClickListener(new ListDialog.OnClickListener() {
                                @Override
                                public void onClick(ListDialog listDialog, int position) {
                                    if (position == 0) {
                                        CropImageActivity.crop(EmailAccountDetailActivity.this,
                                                CropImageActivity.ChooseImageType.TYPE_CHOOSE_FROM_CAMERA, CropImageActivity.CropImageType.TYPE_CROP_IMAGE_FIX, 100, 100);
                                    } else if (position == 1) {
                                        CropImageActivity.crop(EmailAccountDetailActivity.this,
                                                CropImageActivity.ChooseImageType.TYPE_CHOOSE_FROM_ALBUM, CropImageActivity.CropImageType.TYPE_CROP_IMAGE_FIX, 100, 100);
                                    }
                                }
                            }).show();

                }
            });
            // Same picker as the edit button, opened by tapping the avatar.
            avatarView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ArrayList<String> item = new ArrayList<>();
                    item.add("Camera");
                    item.add("Photo Album");
                    new ListDialog(EmailAccountDetailActivity.this, 0)
                            .setList(item)
                            .setConfirmClickListener(new ListDialog.OnClickListener() {
                                @Override
                                public void onClick(ListDialog listDialog, int position) {
                                    if (position == 0) {
                                        CropImageActivity.crop(EmailAccountDetailActivity.this,
                                                CropImageActivity.ChooseImageType.TYPE_CHOOSE_FROM_CAMERA, CropImageActivity.CropImageType.TYPE_CROP_IMAGE_FIX, 100, 100);
                                    } else if (position == 1) {
                                        CropImageActivity.crop(EmailAccountDetailActivity.this,
                                                CropImageActivity.ChooseImageType.TYPE_CHOOSE_FROM_ALBUM, CropImageActivity.CropImageType.TYPE_CROP_IMAGE_FIX, 100, 100);
                                    }
                                }
                            }).show();
                }
            });
            deleteView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AlertDialog dialog = new AlertDialog(v.getContext())
                            .setContentText("Are you sure that you want to delete the Account?")
                            .setCancelText(getResources().getString(R.string.cancel))
                            .setConfirmText("Delete")
                            .setConfirmClickListener(new AlertDialog.OnClickListener() {
                                @Override
                                public void onClick(AlertDialog alertDialog) {
                                    // A progress view covers the screen while the deletion runs.
                                    emptyView.showProgress();

                                    AnalyticsManager.getInstance().postEvent("delete.account");
                                    // The deletion is posted to workHandler. The UI steps then
                                    // come back through runOnUiThread, because views may only be
                                    // changed on the main thread.
                                    AppContext.getInstance().workHandler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            AccountCenter.getInstance().deleteAccount(account);
                                            runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    emptyView.hideView();
                                                    // After deletion the activity closes without setting
                                                    // a result.
                                                    finish();
                                                }
                                            });
                                        }
                                    });

                                }
                            });
                    dialog.changeAlertType(3);
                    dialog.show();
                }
            });
        }
    }

    /**
     * Handles the actions registered in setBroadcastFilter. With mark 1048580:
     * ACTION_PUT_PHOTO_PROFILE continues the save by calling commit(), ACTION_PUT_PROFILE ends it,
     * and ACTION_GET_PROFILE redraws the views and stores the account. With mark 1048581, each of
     * the three write actions hides the progress view and toasts the bundle's "message".
     */
    @Override
    public void onReceive(String action, int mark, Bundle bundle) {
        super.onReceive(action, mark, bundle);
        if (mark == 1048580) {
            if ("ACTION_PUT_PROFILE".equals(action)) {
                emptyView.hideView();
                // Writes the saved names onto the contact returned by ContactCenter; no save call
                // for the contact follows here.
                CMContact contact = ContactCenter.getInstance().getAccountContact(account.mailbox);
                contact.lastName = account.last_name;
                contact.firstName = account.first_name;
                setResult(RESULT_OK);
                finish();
            } else if ("ACTION_GET_PROFILE".equals(action)) {
                refreshView();
                // The account is stored after the views have been refreshed from it.
                AccountCenter.getInstance().updateAccount(account);
            } else if ("ACTION_PUT_PHOTO_PROFILE".equals(action)) {
                // The photo step has finished or was skipped, so the text fields are sent next.
                commit();
            } else if (action.equals("ACTION_REMOVEACCOUNT")) {
            }
        } else if (mark == 1048581) {
            if ("ACTION_PUT_PROFILE".equals(action)) {
                emptyView.hideView();
                ToastUtils.showShortToast(this, bundle.getString("message"));
            } else if ("ACTION_PUT_PHOTO_PROFILE".equals(action)) {
                emptyView.hideView();
                ToastUtils.showShortToast(this, bundle.getString("message"));
            } else if (action.equals("ACTION_REMOVEACCOUNT")) {
                emptyView.hideView();
                ToastUtils.showShortToast(this, bundle.getString("message"));
            }
        }
    }

    /**
     * Adds the four actions this screen reacts to, on top of the filter built by the base class.
     * An action left out here is not delivered to onReceive through this filter.
     */
    @Override
    public void setBroadcastFilter(IntentFilter filter) {
        super.setBroadcastFilter(filter);
        filter.addAction("ACTION_PUT_PROFILE");
        filter.addAction("ACTION_GET_PROFILE");
        filter.addAction("ACTION_PUT_PHOTO_PROFILE");
        filter.addAction("ACTION_REMOVEACCOUNT");
    }

    /**
     * Path and File of the last cropped image. file stays null until a crop succeeds, and
     * commitPhoto uploads a photo only when file is set.
     */
    String filepath;
    File file;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 9999: result of the image cropper
        if (9999 == requestCode && resultCode == RESULT_OK) {
            AnalyticsManager.getInstance().postEvent("Personal_information.modify_avatar", 1);
            // The crop result arrives as a serializable CropItem under the KEY_CROP_ITEM extra.
            CropItem cropItem = (CropItem) data.getSerializableExtra("KEY_CROP_ITEM");
            filepath = cropItem.file;
            // The avatar shows the local crop right away, before anything is uploaded.
            avatarView.setPath(filepath);
            try {
                file = new File(filepath);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Fills the notification row and the four inputs from the account's current fields, then
     * reloads the avatar. Called at start and again after ACTION_GET_PROFILE.
     */
    private void refreshView() {
        mLayoutSetting.setContent(R.mipmap.icon_notification_setting, "Notification & Sound");
        firstNameView.setContent(getString(R.string.first_name), getString(R.string.first_name_hint), this.account.first_name);

        lastNameView.setContent(getString(R.string.last_name), getString(R.string.last_name_hint), this.account.last_name);
        desView.setContent(getString(R.string.description), getString(R.string.description_hint), this.account.description);
        signatureView.setContent(getString(R.string.signature), getString(R.string.signature_hint), this.account.signature);
        setPortrait();
    }


    /**
     * First save step. If a new cropped image exists, it uploads the photo. Otherwise it sends
     * ACTION_PUT_PHOTO_PROFILE with mark 1048580 itself, so onReceive goes straight on to
     * commit(). The progress view shown here is hidden by the ACTION_PUT_PROFILE or error
     * handlers.
     */
    public void commitPhoto() {
        emptyView.showProgress();
        if (file != null) {
            ProfileApi.sendProfilePhoto(account.mailbox, file);
        } else {
            AppContext.getBroadcast().sendBroadcast("ACTION_PUT_PHOTO_PROFILE", 1048580);
        }
    }

    /**
     * Second save step. It runs only when all four inputs pass isValidAndHint. It then copies
     * their text into account and sends the first name, last name, description and signature for
     * the mailbox. The ACTION_PUT_PROFILE handler closes the screen afterwards.
     */
    public void commit() {
        if (firstNameView.isValidAndHint() && signatureView.isValidAndHint()
                && lastNameView.isValidAndHint() && desView.isValidAndHint()) {
            account.first_name = firstNameView.getText().toString();
            account.signature = signatureView.getText().toString();
            account.last_name = lastNameView.getText().toString();
            account.description = desView.getText().toString();
            ProfileApi.sendProfile(account.mailbox, account.first_name, account.last_name,
                    account.description, account.signature);
        }
    }


    /**
     * The avatar comes from the contact entry for this mailbox, not from the account object
     * itself.
     */
    public void setPortrait() {
        CMContact contact = ContactCenter.getInstance().getAccountContact(account.mailbox);
        avatarView.setContact(contact);
    }


}
