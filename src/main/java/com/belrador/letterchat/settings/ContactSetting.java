/*
 * Stores contact preferences through AbstractSetting: a list of recent contacts, a phone-contacts
 * flag that defaults to false, and a per-contact sound saved as a SoundItem model.
 */
package com.belrador.letterchat.settings;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.common.lib.setting.AbstractSetting;
import com.belrador.letterchat.data.CMContact;
import com.belrador.letterchat.ui.activities.me.SoundItem;

import java.util.List;

public class ContactSetting extends AbstractSetting {

	public static final String RECENTS = "RECENTS";
	public static final String PHONE_CONTACTS_FLAG = "PHONE_CONTACTS_FLAG";

	public ContactSetting(Context context, String settingFileName, int mode) {
		super(context, settingFileName, mode);
	}

	public void setRecents(List<CMContact> recents){
		putModelList(RECENTS, recents);
	}
	
	public List<CMContact> getRecents(){
		return getModelList(RECENTS, CMContact.class);
	}

	public void setPhoneContactsFlag(boolean flag){
		putBoolean(PHONE_CONTACTS_FLAG, flag);
	}

	public boolean getPhoneContactsFlag(){
		return getBoolean(PHONE_CONTACTS_FLAG, false);
	}

	/**
	 * Builds a fresh SoundItem, setting uri only when it is non-null and title only when it is
	 * non-empty, and stores it under "contact_sound_" + accountKey + contactKey; it replaces any
	 * earlier item, so fields left unset are not carried over from it.
	 */
	public void setContactSound(String accountKey, String contactKey, String title, Uri uri){
		SoundItem soundItem = new SoundItem();

		if(uri != null){
			soundItem.setUri(uri.toString());
		}

		if(!TextUtils.isEmpty(title)){
			soundItem.setTitle(title);
		}

		putModel("contact_sound_" +accountKey + contactKey, soundItem);
	}

	/**
	 * Reads the same concatenated key that setContactSound writes.
	 */
	public SoundItem getContactSound(String accountKey, String contactKey){
		return getModel("contact_sound_" +accountKey + contactKey, SoundItem.class);
	}

}
