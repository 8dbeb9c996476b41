/*
 * Creates a new contact or edits an existing, compound or stranger contact passed in the "item"
 * extra. initData fills the name, email and phone fields and the account selector from that
 * contact, and shows its stored notification sound or the system default. Tapping the sound row
 * opens the system ringtone picker, and onActivityResult records the choice in pickedUri and
 * soundPicked. The Done action calls commit. commit copies the form into one contact per selected
 * account through updateContactModel, stores each one's sound with saveRingTone, hands them to
 * ContactApi and then finishes the screen.
 */
package com.belrador.letterchat.ui.activities.contact.contactdetail;

import android.content.Intent;
import android.content.IntentFilter;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import com.common.lib.dialog.AlertDialog;
import com.common.lib.navigation.NavBarMenu;
import com.common.lib.navigation.NavBarMenuInflater;
import com.common.lib.navigation.NavBarMenuItem;
import com.common.lib.navigation.NavBarView;
import com.common.lib.navigation.OnNavBarMenuListener;
import com.common.lib.ui.BaseActivity;
import com.common.lib.utils.DipPixUtil;
import com.common.lib.utils.InputMethodUtil;
import com.common.lib.utils.ToastUtils;
import com.belrador.letterchat.R;
import com.belrador.letterchat.api.ContactApi;
import com.belrador.letterchat.application.AppConfig;
import com.belrador.letterchat.application.AppContext;
import com.belrador.letterchat.center.AccountCenter;
import com.belrador.letterchat.data.CMAccount;
import com.belrador.letterchat.data.CMContact;
import com.belrador.letterchat.data.CompoundContact;
import com.belrador.letterchat.manager.AnalyticsManager;
import com.belrador.letterchat.ui.activities.me.SoundItem;
import com.belrador.letterchat.ui.activities.me.layout.SettingItemLayout;
import com.belrador.letterchat.ui.layout.AccountSelectorLayout;
import com.belrador.letterchat.ui.layout.PortraitView;
import com.belrador.letterchat.ui.layout.ValidateInputView;
import com.belrador.letterchat.utils.MD5Util;

import java.util.ArrayList;
import java.util.List;

public class ContactDetailEditActivity extends BaseActivity {

	/**
	 * Request code that lets onActivityResult recognise the ringtone picker's result.
	 */
	private static final int SMS_RINGTONE_PICKED = 1125;

	/**
	 * Sound returned by the picker. It is null when Silent was chosen or when nothing has been
	 * picked yet.
	 */
	Uri pickedUri;
	/**
	 * Set once the picker returns RESULT_OK, even for Silent, so saveRingTone can tell "picked
	 * Silent" apart from "never picked".
	 */
	boolean soundPicked;

	AccountSelectorLayout selectorLayout;
	ValidateInputView emailView,firstNameView,lastNameView;
	LinearLayout phoneContainerLayout;
	Button addPhoneView;
	PortraitView roundedLetterView ;
	SettingItemLayout mLayoutSound;

	CMContact contact;

	@Override
	protected int getLayoutId() {
		return R.layout.layout_contact_detail_edit;
	}

	@Override
	protected void initBundleExtra() {
		// Null when the screen creates a contact. Later branches test this to choose between
		// create and edit.
		contact = (CMContact) getIntent().getSerializableExtra("item");
	}

	@Override
	protected void initTitle(NavBarView toolbar) {
		if (contact == null) {
			toolbar.setTitle(getString(R.string.create_contact));
		}else {
			toolbar.setTitle(getString(R.string.edit_contact));
		}
		setBackPressed();
		toolbar.setOnNavBarMenuListener(new OnNavBarMenuListener() {
			@Override
			public void onCreateOptionsMenu(NavBarMenu menu) {
				NavBarMenuInflater.inflate(ContactDetailEditActivity.this, R.menu.menu_contact_detail_edit, menu);
				// An existing contact gets Done enabled only if it already has an email. Otherwise
				// the item keeps the state from the menu resource. A new contact starts with Done
				// disabled until the email watcher sees text.
				if (contact != null){
					if (!TextUtils.isEmpty(contact.email)){
						menu.getMenuItem(R.id.action_done).setEnable(true);
					}
				}else {
					menu.getMenuItem(R.id.action_done).setEnable(false);
				}

			}

			@Override
			public void onPrepareOptionsMenu(NavBarMenu menu) {

			}

			@Override
			public boolean onOptionsItemSelected(NavBarMenuItem item) {
				if (item.getItemId() == R.id.action_done){
					InputMethodUtil.hideInputMethod(ContactDetailEditActivity.this);
					commit();
				}
				// Returns false for every item, including Done after the keyboard is hidden and
				// commit has run.
				return false;
			}
		});
	}

	@Override
	protected void findViewById() {
		roundedLetterView = (PortraitView) findView(R.id.layout_contact_detail_edit_icon_letter);

		firstNameView = (ValidateInputView) findView(R.id.layout_contact_detail_edit_first_name);
		lastNameView = (ValidateInputView) findView(R.id.layout_contact_detail_edit_last_name);
		emailView = (ValidateInputView) findView(R.id.layout_contact_detail_edit_email);
		addPhoneView = (Button) findView(R.id.layout_contact_detail_edit_add_phone);
		phoneContainerLayout = (LinearLayout) findView(R.id.layout_contact_detail_edit_phone_container);
		selectorLayout = (AccountSelectorLayout) findView(R.id.layout_contact_detail_edit_account_selector);
		mLayoutSound = (SettingItemLayout) findView(R.id.layout_contact_detail_sound);
		mLayoutSound.setIcon(0);
		mLayoutSound.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				doPickSmsRingtone();
			}
		});
	}

	@Override
	protected void initData(Bundle savedInstanceState) {
		selectorLayout.setTvTitle(getString(R.string.save_contact));

		firstNameView.setContent("First Name",
				"Add First Name...",
				contact!=null?contact.firstName:null);
		lastNameView.setContent("Last Name",
				"Add Last Name...",
				contact!=null?contact.lastName:null);
		emailView.setContent("Email",
				"Add Email...",
				contact!=null?contact.email:null, ValidateInputView.ValidateType.type_email);
		emailView.setError("Please input right email address");
		emailView.getEditText().setSingleLine();
		emailView.editText.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void afterTextChanged(Editable editable) {
				String content = editable.toString();
				// Typing exactly "#cmd:info" clears the field after 500 ms and shows a dialog with
				// the app version, screen metrics, device ID and GUID. The Done toggling below
				// still runs for that text first.
				if (content.equals("#cmd:info")){
					emailView.postDelayed(new Runnable() {
						@Override
						public void run() {
							// Clearing the field fires afterTextChanged again with empty text, and
							// that call disables Done.
							emailView.editText.setText(null);
							StringBuffer buffer = new StringBuffer();
							buffer.append("app_version_name: ").append(AppConfig.APP_VERSION_NAME).append("\n");
							buffer.append("app_version_code: ").append(AppConfig.APP_VERSION_CODE).append("\n");
							buffer.append("screen_density: ").append(AppConfig.screenDensity).append("\n");
							buffer.append("screen_width: ").append(AppConfig.screenWidth).append("\n");
							buffer.append("screen_height: ").append(AppConfig.screenHeight).append("\n");

							String deviceId = AppContext.getInstance().commonSetting.getDeviceID();
							String guid = AppContext.getInstance().commonSetting.getGUID();
							buffer.append("\n").append("\n");
							buffer.append("device_id: ").append(deviceId).append("\n");
							buffer.append("guid: ").append(guid);
							AlertDialog dialog = new AlertDialog(ContactDetailEditActivity.this);
							dialog.setTitleText("App Basic Info");
							dialog.setContentText(buffer.toString());
							dialog.setConfirmText("Ok");
							dialog.setContentTextViewGravity(Gravity.LEFT|Gravity.CENTER_VERTICAL);
							dialog.show();

						}
					},500);
				}
				// Done follows the email field: any non-empty text enables it and empty text
				// disables it. The address is only validated later, in commit.
				if (!TextUtils.isEmpty(content)){
					navBarLayout.getMenuItem(R.id.action_done).setEnable(true);
				}else {
					navBarLayout.getMenuItem(R.id.action_done).setEnable(false);
				}
			}
		});
		firstNameView.getEditText().setInputType(InputType.TYPE_CLASS_TEXT);
		lastNameView.getEditText().setInputType(InputType.TYPE_CLASS_TEXT);

		if (contact != null) {
			roundedLetterView.setContact(contact);
		}


		// Each stored phone gets its own input row. With no contact or no phones, one empty row is
		// added, so the container always holds at least one field.
		if (contact!= null && contact.phoneList != null && contact.phoneList.size()>0){
			for (int i = 0; i < contact.phoneList.size(); i++) {
				String phone = contact.phoneList.get(i);
				addPhoneInputView(createPhoneNumberView(phone));
			}
		}else {
			addPhoneInputView(createPhoneNumberView(null));
		}

		if (contact != null){
			if (contact.isContact()){
				// A plain contact preselects its owning account in the selector and shows the
				// sound stored for that owner and email.
				selectorLayout.setAccountList(AccountCenter.getInstance().getAccountListWithoutInvalidToken(), contact.owner);

				getContactRingtone(contact);
			}else if (contact.isCompound()){
				CompoundContact compoundContact = (CompoundContact) contact;
				// A compound contact holds one child per account, and each child's owner becomes a
				// preselected account.
				String[] ownerArray = new String[compoundContact.getContacts().size()];
				for (int i = 0; i < ownerArray.length; i++) {
					//每个子联系人的account
					ownerArray[i]  = compoundContact.getContacts().get(i).owner;
					// The sound is looked up by the child's owner and the compound's email. Each
					// pass overwrites the shown title, so the last child's sound stays on screen.
					// A missing entry is filled with the system default notification sound.
					SoundItem item = AppContext.getInstance().contactSetting.getContactSound(ownerArray[i], contact.email);
					if (item == null){
						Uri defaultUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
						Ringtone ringtone = RingtoneManager.getRingtone(this, defaultUri);
						String strRingtone = ringtone.getTitle(this);
						mLayoutSound.showItem(strRingtone);
						//保存默认铃声到缓存
						AppContext.getInstance().contactSetting.setContactSound(ownerArray[i],contact.email,strRingtone,defaultUri);
					}else {
						mLayoutSound.showItem(item.getTitle());
					}
				}
				selectorLayout.setAccountList(AccountCenter.getInstance().getAccountListWithoutInvalidToken(), ownerArray);
			}else if (contact.isStranger()){
				// A stranger gets no preselected account. getContactRingtone still shows its
				// stored sound or the default.
				selectorLayout.setAccountList(AccountCenter.getInstance().getAccountListWithoutInvalidToken());
				getContactRingtone(contact);
			}
		}else {
			// New contact: no account is preselected, and getContactRingtone(null) only shows the
			// default sound title without storing it.
			selectorLayout.setAccountList(AccountCenter.getInstance().getAccountListWithoutInvalidToken());
			getContactRingtone(contact);
		}
	}

	/**
	 * Shows the sound stored for the contact's owner and email. If none is stored, it shows the
	 * default notification sound's title and saves that default, so later lookups and saveRingTone
	 * find an entry. With a null contact it only displays the default title.
	 */
	public void getContactRingtone(CMContact contact){
		if (contact != null){
			SoundItem item = AppContext.getInstance().contactSetting.getContactSound(contact.owner, contact.email);
			if (item == null){
				Uri defaultUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
				Ringtone ringtone = RingtoneManager.getRingtone(this, defaultUri);
				String strRingtone = ringtone.getTitle(this);
				mLayoutSound.showItem(strRingtone);
				//保存默认铃声到缓存
				AppContext.getInstance().contactSetting.setContactSound(contact.owner,contact.email,strRingtone,defaultUri);
			}else {
				mLayoutSound.showItem(item.getTitle());
			}
		}else {
			Uri defaultUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
			Ringtone ringtone = RingtoneManager.getRingtone(this, defaultUri);
			String strRingtone = ringtone.getTitle(this);
			mLayoutSound.showItem(strRingtone);
		}
	}

	/**
	 * Builds one phone field with phone validation and a phone keyboard, prefilled with phone
	 * (null leaves it empty). The caller must still attach it with addPhoneInputView.
	 */
	public ValidateInputView createPhoneNumberView(String phone){
		ValidateInputView phoneInputView = new ValidateInputView(ContactDetailEditActivity.this);
		phoneInputView.setContent("Phone Number",
				"Add Phone Number...",
				phone, ValidateInputView.ValidateType.type_phone);
		phoneInputView.getEditText().setInputType(InputType.TYPE_CLASS_PHONE);
		return phoneInputView;
	}

	public void addPhoneInputView(View view){
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		// 18 dp margins on both sides and 12 dp below each phone row.
		params.setMargins(DipPixUtil.dip2px(this,18),0,DipPixUtil.dip2px(this,18),DipPixUtil.dip2px(this,12));
		phoneContainerLayout.addView(view,params);
	}

	/**
	 * Joins the non-empty phone fields in screen order with commas. For example, rows "123", ""
	 * and "456" give "123,456". Returns null when every field is empty. Every child is cast to
	 * ValidateInputView, so the container may hold only rows built by createPhoneNumberView.
	 */
	public String getPhone(){
		StringBuffer buffer = new StringBuffer();
		for (int i = 0; i < phoneContainerLayout.getChildCount(); i++) {
			ValidateInputView phoneInputView = (ValidateInputView) phoneContainerLayout.getChildAt(i);
			String content = phoneInputView.getText().toString();
			if (!TextUtils.isEmpty(content)){
				if (buffer.length() != 0){
					buffer.append(",");
				}
				buffer.append(content);
			}
		}
		return buffer.length() > 0?buffer.toString():null;
	}

	/**
	 * Nothing is saved without at least one selected account, in which case a toast asks for one.
	 * Nothing is saved either if isValidAndHint rejects the email. The screen finishes only after
	 * a save.
	 */
	public void commit(){
		List<CMAccount> accountList = selectorLayout.getList();
		if (accountList.size()>0) {
			if (emailView.isValidAndHint()) {

				// Plain and compound contacts are updated. New contacts and strangers take the
				// create path below.
				if (contact != null && (contact.isContact()||contact.isCompound())) {
					// Copies the form into the edited contact. For a compound this also rewrites
					// every child, so each child's originalEmail now holds its email from before
					// the edit.
					updateContactModel(contact);
					List<CMContact> contactList = new ArrayList<>();
					if (contact.isContact()){
						for (CMAccount account : accountList) {
							if (account.mailbox.equals(contact.owner)){
								contactList.add(contact);
							}else {
								CMContact newContact = new CMContact();
								updateContactModel(newContact);
								newContact.newContact = true;
								newContact.modify = 1;
								newContact.owner = account.mailbox;
								newContact.id = MD5Util.encode(newContact.email + newContact.owner);
								contactList.add(newContact);
							}
						}
					}else {
						List<CMContact> compoundList = ((CompoundContact)contact).getContacts();
						for (int i = 0; i<accountList.size();i++) {
							CMAccount account = accountList.get(i);
							CMContact subContact = null;
							for (CMContact childContact : compoundList){
								if (account.mailbox.equals(childContact.owner)){
									subContact = childContact;
									// The child was already updated at the compound step, so a
									// second updateContactModel would set originalEmail to the new
									// email. Saving and restoring keeps the email from before the
									// edit.
									String originalEmail = subContact.originalEmail;
									updateContactModel(subContact);
									subContact.originalEmail = originalEmail;
									break;
								}
							}
							// A selected account with no matching child gets a fresh contact,
							// built the same way as the copies above.
							if (subContact == null){
								subContact = new CMContact();
								updateContactModel(subContact);
								subContact.newContact = true;
								subContact.modify = 1;
								subContact.owner = account.mailbox;
								subContact.id = MD5Util.encode(subContact.email + subContact.owner);
							}
							contactList.add(subContact);
						}
					}
					// Sounds are stored after the edits, so each entry is keyed by its owner and
					// the new email.
					for (CMContact item : contactList) {
						saveRingTone(item);
					}
					ContactApi.updateContacts(contactList);
				}else {
					CMContact newContact = new CMContact();
					updateContactModel(newContact);
					// Only a brand new contact posts "contacts.edit"; the stranger branch does
					// nothing. Both cases post "contacts.save" after creation.
					if (contact == null) {
						AnalyticsManager.getInstance().postEvent("contacts.edit");
					}else if (contact != null && contact.isStranger()) {

					}
					// The sound is stored for each contact that createNewContacts returns.
					List<CMContact> list = ContactApi.createNewContacts(accountList, newContact);
					for (CMContact item : list) {
						saveRingTone(item);
					}
					AnalyticsManager.getInstance().postEvent("contacts.save");
				}
				finish();
			}
		}else{
				ToastUtils.showShortToast(ContactDetailEditActivity.this,getString(R.string.toast_choice_email_account));
			}
	}

	public void updateContactModel(CMContact contact){
		contact.firstName = firstNameView.getText().toString();
		contact.lastName = lastNameView.getText().toString();
		contact.originalEmail = contact.email;
		contact.email = emailView.getText().toString().trim().toLowerCase();
		contact.setPhones(getPhone());

		if (contact.isCompound()) {
			List<CMContact> contacts = ((CompoundContact) contact).getContacts();
			for (CMContact cmContact : contacts) {
				updateContactModel(cmContact);
			}
		}
	}

	@Override
	public void setBroadcastFilter(IntentFilter filter) {
		super.setBroadcastFilter(filter);
	}

	@Override
	public void onReceive(String action, int what, Bundle extras) {
		super.onReceive(action, what, extras);
	}

	/**
	 * Opens the notification picker with the current sound preselected. A plain contact or
	 * stranger uses its own stored sound. A compound uses the first child whose owner has a stored
	 * sound. With nothing stored, or for a new contact, the default notification URI is
	 * preselected.
	 */
	private void doPickSmsRingtone(){
		SoundItem item = null;
		if (contact != null){
			if (contact.isContact()){
				item = AppContext.getInstance().contactSetting.getContactSound(contact.owner, contact.email);
			}else if (contact.isCompound()){
				CompoundContact compoundContact = (CompoundContact) contact;
				String[] ownerArray = new String[compoundContact.getContacts().size()];
				for (int i = 0; i < ownerArray.length; i++) {
					//每个子联系人的account
					ownerArray[i]  = compoundContact.getContacts().get(i).owner;
					item = AppContext.getInstance().contactSetting.getContactSound(ownerArray[i], compoundContact.email);
					if (item != null) break;
				}
			}else if (contact.isStranger()){
				item = AppContext.getInstance().contactSetting.getContactSound(contact.owner, contact.email);
			}
		}
		String notificationStr = null;
		if (item != null) notificationStr = item.getUri();


		// Launch pick-ringtone dialog
		Intent intent = new Intent(RingtoneManager.ACTION_RINGTONE_PICKER);
		// The picker also offers the Default and Silent entries. Choosing Silent returns a null
		// URI.
		intent.putExtra(RingtoneManager.EXTRA_RINGTONE_SHOW_DEFAULT, true);
		intent.putExtra(RingtoneManager.EXTRA_RINGTONE_TYPE, RingtoneManager.TYPE_NOTIFICATION);
		intent.putExtra(RingtoneManager.EXTRA_RINGTONE_DEFAULT_URI,
				RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
		intent.putExtra(RingtoneManager.EXTRA_RINGTONE_SHOW_SILENT, true);

		Uri notificationUri;
		if (!TextUtils.isEmpty(notificationStr)){
			notificationUri = Uri.parse(notificationStr);
			intent.putExtra(RingtoneManager.EXTRA_RINGTONE_EXISTING_URI, notificationUri);
		}else {
			notificationUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
			intent.putExtra(RingtoneManager.EXTRA_RINGTONE_EXISTING_URI, notificationUri);
		}



		startActivityForResult(intent, SMS_RINGTONE_PICKED);
	}

	public void saveRingTone(CMContact contact){
		// Without a pick on this screen a stored sound stays. Otherwise a null pickedUri (Silent, or
		// no pick and nothing stored) is stored as "Off" with no URI.
		if (!soundPicked && AppContext.getInstance().contactSetting.getContactSound(contact.owner, contact.email) != null){
			return;
		}
		if (pickedUri == null){
			AppContext.getInstance().contactSetting.setContactSound(contact.owner,contact.email,"Off",null);
		}else {
			Ringtone ringtone = RingtoneManager.getRingtone(this, pickedUri);
			// The stored title is the ringtone's title at save time, next to its URI.
			String strRingtone = ringtone.getTitle(this);
			AppContext.getInstance().contactSetting.setContactSound(contact.owner,contact.email,strRingtone,pickedUri);
		}
	}


	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled picker, or any other request, leaves pickedUri and soundPicked unchanged.
		if ((resultCode == ContactDetailEditActivity.RESULT_OK)
				&& (requestCode == SMS_RINGTONE_PICKED)){
			pickedUri = data
					.getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI);
			soundPicked = true;
			// A null result means Silent. It is shown as "Off", the same title saveRingTone stores
			// for it.
			if (pickedUri == null){
				mLayoutSound.showItem("Off");
			}else {
				Ringtone ringtone = RingtoneManager.getRingtone(this, pickedUri);
				String strRingtone = ringtone.getTitle(this);
				mLayoutSound.showItem(strRingtone);
			}
		}
	}
}
