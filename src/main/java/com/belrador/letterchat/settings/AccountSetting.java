package com.belrador.letterchat.settings;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.common.lib.setting.AbstractSetting;
import com.belrador.letterchat.center.AccountCenter;
import com.belrador.letterchat.data.CMAccount;
import com.belrador.letterchat.model.EmailFolderModel;
import com.belrador.letterchat.ui.activities.me.SoundItem;

import java.util.ArrayList;
import java.util.List;

public class AccountSetting extends AbstractSetting {

	public static final String ACCOUNT_LIST = "ACCOUNT_LIST";
	public static final String CATEGORY_LIST ="CATEGORY_LIST";
	public static final String AGGREGATED_LIST ="AGGREGATED_LIST";

	public AccountSetting(Context context, String settingFileName, int mode) {
		super(context, settingFileName, mode);
	}

	public void setAccounts(List<CMAccount> list){
		putModelList(ACCOUNT_LIST, list);
	}
	
	public List<CMAccount> getAccounts(){
		return getModelList(ACCOUNT_LIST, CMAccount.class);
	}

	public void setFolders(String accountKey, List<EmailFolderModel> folders){
		putModelList(accountKey, folders);
	}

	public void setCategories(List<EmailFolderModel> folders){
		putModelList(CATEGORY_LIST, folders);
	}

	public List<EmailFolderModel> getCategories(){
		return getModelList(CATEGORY_LIST, EmailFolderModel.class);
	}

	public void setAggregatedFolders(List<EmailFolderModel> folders){
		putModelList(AGGREGATED_LIST, folders);
	}

	public List<EmailFolderModel> getAggregatedFolders(){
		return getModelList(AGGREGATED_LIST, EmailFolderModel.class);
	}

	public List<EmailFolderModel> getFolders(String accountKey){
		return getModelList(accountKey, EmailFolderModel.class);
	}
	
	public void setContactsUpdateTs(String accountKey, long updateTs) {
	    putLong("contacts_update_ts_" + accountKey, updateTs);
	}
	
	public long getContactsUpdateTs(String accountKey) {
	    return getLong("contacts_update_ts_" + accountKey, 0);
	}
	
	public void cleanContactsUpdateTs(String accountKey) {
		delete("contacts_update_ts_" + accountKey);
	}
	
	public void setGroupsUpdateTs(String accountKey, long updateTs) {
	    putLong(accountKey, updateTs);
	}
	
	public long getGroupsUpdateTs(String accountKey) {
	    return getLong(accountKey, 0);
	}

	public void setAccountSound(String accountKey, String uriTitle, Uri uri){
		SoundItem soundItem = new SoundItem();
		if(uri != null) {
			soundItem.setUri(uri.toString());
		}

		if(!TextUtils.isEmpty(uriTitle)) {
			soundItem.setTitle(uriTitle);
		}

		putModel("account_sound_" +accountKey, soundItem);
	}

	public SoundItem getAccountSound(String accountKey){
		return getModel("account_sound_" +accountKey, SoundItem.class);
	}

	public void setAccountVibration(String accountKey, boolean isCheck){
		putBoolean("account_vibration_" +accountKey, isCheck);
	}

	public boolean getAccountVibration(String accountKey){
		return getBoolean("account_vibration_" +accountKey, true);
	}

	public List<String> getAccountUnreadNotification(String accountKey){
		List<String> list = getModelList("account_unread_notification" + accountKey, String.class);
		if(list != null){
			return list;
		}else{
			return new ArrayList<>();
		}

	}

	private void setAccountUnreadNotification(String accountKey, List<EmailFolderModel> notification){
		putModelList("account_unread_notification" + accountKey,notification);
	}

	public void clearAccountUnreadNotification(){
		if(AccountCenter.getInstance().getAccountList() != null){
			for(int i=0;i<AccountCenter.getInstance().getAccountList().size();i++){
				setAccountUnreadNotification(AccountCenter.getInstance().getAccountList().get(i).mailbox, null);
			}
		}
	}

	public void clearAccountUnreadNotification(String accountKey){
		setAccountUnreadNotification(accountKey, null);
	}

	public void addAccountUnreadNotification(String accountKey,String threadID,String personal, String email){
		List<String> emailFolderModelList = getAccountUnreadNotification(accountKey);
		if(emailFolderModelList == null){
			emailFolderModelList = new ArrayList<>();//如果账号的未通知邮件为空那就创建一个
		}
		if(!TextUtils.isEmpty(personal)){
			emailFolderModelList.add(personal+":"+threadID);
		}else{
			emailFolderModelList.add(email + ":" + threadID);
		}

		putModelList("account_unread_notification" + accountKey, emailFolderModelList);
	}

	public void setSignature(String signatureKey, String signature){
		putString("signature_" + signatureKey, signature);
	}

	public String getSignature(String signatureKey){
		return getString("signature_" + signatureKey, null);
	}

	public void deleteSignature(String signatureKey){
		delete("signature_" + signatureKey);
	}
}
