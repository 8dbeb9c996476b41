/*
 * Wraps one named preference store as the app-wide settings, using AbstractSetting's typed
 * put/get/delete helpers: account IDs, tokens, UI switches, purchase state, drafts, signatures,
 * per-mail attachment lists and search history. Each accessor pair reads and writes one key from
 * the constants below, and each getter supplies the default used when nothing is stored. Object
 * values go through putModel and putModelList, while search history is turned into a JSON string
 * with fastjson directly. Some keys are built at call time from a caller's time string, URL or
 * mail ID, so those entries sit beside the fixed keys in the same store. A few getters also write:
 * getGUID creates an ID and getSignatureList seeds a default signature.
 */
package com.belrador.letterchat.settings;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.common.lib.setting.AbstractSetting;
import com.belrador.letterchat.R;
import com.belrador.letterchat.ad.config.ADConfig;
import com.belrador.letterchat.application.AppConfig;
import com.belrador.letterchat.application.AppContext;
import com.belrador.letterchat.data.SignatureModel;
import com.belrador.letterchat.manager.tracker.S3EventReportBody;
import com.belrador.letterchat.model.EditEmailDraft;
import com.belrador.letterchat.model.EmailDraft;
import com.belrador.letterchat.ui.activities.attachments.model.NewAttachmentModel;
import com.belrador.letterchat.ui.activities.search.SearchResultHistoryModel;
import com.belrador.letterchat.ui.activities.snooze.SnoozeItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Common setting
 */
public class CommonSetting extends AbstractSetting {

    /**
     * Each value is the name a setting is stored under, so changing a value leaves data saved
     * under the old name unreachable.
     */
    public static final String GUID = "GUID";
    public static final String GCM_TOKEN = "GCMTOKEN";
    public static final String USER_ACCOUNT = "USER_ACCOUNT";
    public static final String FIRST_OPEN = "FIRST_OPEN";
    public static final String NOTIFICATION_MAIN_ACTION = "NOTIFICATION_MAIN_ACTION";
    public static final String NOTIFICATION_SUB_ACTION = "NOTIFICATION_SUB_ACTION";
    public static final String MAIL_EDIT_TIP = "MAIL_EDIT_TIP";
    public static final String THEME_NIGHT_DAY = "THEME_NIGHT_DAY";
    public static final String CHARGE_SETTING = "CHARGE_SETTING";
    public static final String VIP_CACHE = "VIP_CACHE";
    public static final String VIP_CHECK = "VIP_CHECK";
    public static final String VIP_INFO = "VIP_INFO";
    public static final String UNREAD_SWITCH = "UNREAD_SWITCH";
    public static final String UNREAD_TYPE = "UNREAD_TYPE";
    public static final String SWIPE_L_TO_R = "SWIPE_L_TO_R";
    public static final String SWIPE_R_TO_L = "SWIPE_R_TO_L";
    public static final String DRAFT_EDIT = "DRAFT_EDIT";
    public static final String DRAFT_LIST = "DRAFT_LIST";
    public static final String SIGNATURE_LIST = "SIGNATURE_LIST";
    public static final String SIGNATURE_DEFAULT = "SIGNATURE_DEFAULT";
    /**
     * ATTACHMENT_FILE and ATTACHMENT_PIC are prefixes: the mail ID is appended at call time, so
     * each mail gets its own pair of entries.
     */
    public static final String ATTACHMENT_FILE = "ATTACHMENT_FILE";
    public static final String ATTACHMENT_PIC = "ATTACHMENT_PIC";
    public static final String LANGUAGE_CODE = "LANGUAGE_CODE";
    /**
     * setGuideCode stores this string under itself as the key, and isShowGuidePage only checks
     * whether anything non-empty is stored there.
     */
    public static final String GUIDE_CODE = "GUIDE_CODE_1.0";
    public static final String VOICE_MODE = "VOICE_MODE";
    public static final String SENT_MAIL_SETTING = "SENT_MAIL_SETTING";

    public static final String VERSION_CODE = "VERSION_CODE";
    public static final String SNOOZE_LATER = "SNOOZE_LATER";
    public static final String SEARCH_HISTORY = "SEARCH_HISTORY";
    public static final String AUTH_TOKEN = "AUTH_TOKEN";
    public static final String LAST_LOGON_PHONE = "LAST_LOGON_PHONE";
    public static final String DEVICEID="DEVICEID";
    public static final String UUID="UUID";
    public static final String UID="UID";
    /**
     * The stored name is this string's exact spelling, which differs from the constant's name;
     * existing heights are found only under this spelling.
     */
    public static final String SOFT_KEYBOARD_HEIGHT = "SOFT_KEYBOARY_HEIGHT";
    public static final String AD_UNITS_CONFIG = "AD_UNITS_CONFIG";
    public static final String RECORD_VOICE_GUIDEVIEW_FLAG = "RECORD_VOICE_GUIDEVIEW_FLAG";

    /**
     * The context, file name and mode are handed unchanged to AbstractSetting.
     */
    public CommonSetting(Context context, String settingFileName, int mode) {
        super(context, settingFileName, mode);
    }

    /**
     * Returns null, not an empty string, when no UID has been saved.
     */
    public String getUID() {
        return getString(UID, null);
    }

    public void setUID(String UID) {
        putString(CommonSetting.UID, UID);
    }

    public String getUUID() {
        return getString(UUID, null);
    }

    public void setUUID(String UUID){
        putString(CommonSetting.UUID,UUID);
    }

    public String getAuthToken() {
        return getString(AUTH_TOKEN, null);
    }

    public void setAuthToken(String token) {
        putString(AUTH_TOKEN, token);
    }

    public String getLastLogonPhone(){
        return getString(LAST_LOGON_PHONE,null);
    }

    public void setLastLogonPhone(String phone){
    }

    /**
     * Appends keyWord as the newest entry of the JSON list under SEARCH_HISTORY, and creates a
     * one-element list when nothing is stored yet.
     */
    public void saveSearchKeyWord(String keyWord){
        String result = getString(SEARCH_HISTORY, null);
        if(result == null){
            List<SearchResultHistoryModel> modelList = new ArrayList<>();
            SearchResultHistoryModel model = new SearchResultHistoryModel(keyWord);
            modelList.add(model);
            putString(SEARCH_HISTORY, JSON.toJSONString(modelList));
        }else{
            List<SearchResultHistoryModel> modelList = JSON.parseArray(result,SearchResultHistoryModel.class);
            // Drops an existing entry with the same keyword, so a repeated search moves to the end
            // instead of appearing twice.
            for(int i=0;i<modelList.size();i++){
                if (modelList.get(i).keyword.equals(keyWord)){
                    modelList.remove(i);
                }
            }
            // Caps the history at 20: with 20 saved keywords and a new one, index 0 (the oldest)
            // is removed and the new one appended, which leaves 20.
            if (modelList.size() >= 20){
                modelList.remove(0);
                SearchResultHistoryModel model = new SearchResultHistoryModel(keyWord);
                modelList.add(model);
            }else{
                SearchResultHistoryModel model = new SearchResultHistoryModel(keyWord);
                modelList.add(model);
            }
            putString(SEARCH_HISTORY, JSON.toJSONString(modelList));
        }
    }

    public void clearSearchHistoryKeyWord(){
        delete(SEARCH_HISTORY);
    }

    /**
     * Entries are stored oldest first, so the list is reversed to put the latest search first;
     * returns null, not an empty list, when nothing was saved or after clearSearchHistoryKeyWord.
     */
    public List<SearchResultHistoryModel> getSearchHistoryKeyword(){
        String result = getString(SEARCH_HISTORY, null);
        if (result != null){
            List<SearchResultHistoryModel> modelList = JSON.parseArray(result,SearchResultHistoryModel.class);
            Collections.reverse(modelList);
            return modelList;
        }
        return null;
    }

    public void setGuideCode(){
        putString(GUIDE_CODE,GUIDE_CODE);
    }

    /**
     * True until setGuideCode has written its marker; TextUtils.isEmpty treats a missing (null)
     * value as empty.
     */
    public boolean isShowGuidePage(){
        return TextUtils.isEmpty(getString(GUIDE_CODE, null));
    }

    /**
     * getVoiceGuideFlag returns null until this has been called once.
     */
    public void setVoiceGuideFlag(){
        putString(RECORD_VOICE_GUIDEVIEW_FLAG,"voice_guide");
    }

    public String getVoiceGuideFlag(){
        return getString(RECORD_VOICE_GUIDEVIEW_FLAG,null);
    }

    public  void setDeviceID(String deviceID){
        putString(DEVICEID,deviceID);
    }

    public String getDeviceID(){
        return getString(DEVICEID,null);
    }

    /**
     * Overwrites the value under the GUID key; getGUID also calls this to save an ID it generates.
     */
    public void setGUID(String deviceID){
        putString(GUID,deviceID);
    }

    /**
     * Creates the ID on demand: when none (or an empty one) is stored, a random UUID is saved
     * first and the stored value is then read back, so repeated calls return the same ID.
     */
    public String getGUID(){
        if (TextUtils.isEmpty(getString(GUID,null))){
            setGUID(java.util.UUID.randomUUID().toString());
        }
        return getString(GUID,null);
    }

    public void setGcmToken(String gcmToken){
        putString(GCM_TOKEN,gcmToken);
    }

    public String getGcmToken(){
        return getString(GCM_TOKEN,null);
    }

    /**
     * Returns 0 when no version code has been recorded yet.
     */
    public int getVersionCode(){
        return getInt(VERSION_CODE,0);
    }

    public void setVersionCode(int versionCode){
        putInt(VERSION_CODE,versionCode);
    }

    public void setSoftKeyBoardHeight(int softKeyBoardHeight){
        putInt(SOFT_KEYBOARD_HEIGHT, softKeyBoardHeight);
    }

    /**
     * Falls back to a third of AppConfig.screenHeight, read at call time; for example a screen
     * height of 1920 gives 640 until a real height is saved.
     */
    public int getSoftKeyBoardHeight(){
        return getInt(SOFT_KEYBOARD_HEIGHT, AppConfig.screenHeight/3);
    }

    /**
     * The caller's time string is itself the key, with no prefix, so it shares the store's key
     * space with the fixed constants.
     */
    public void setSnoozeItem(String time,SnoozeItem snoozeItem){
        putModel(time,snoozeItem);
    }

    public SnoozeItem getSnoozeItem(String time){
        return getModel(time, SnoozeItem.class);
    }

    public void setSnoozeLater(int time){
        putInt(SNOOZE_LATER,time);
    }

    /**
     * Despite its name, returns the SNOOZE_LATER int written by setSnoozeLater, and 1 when it is
     * unset.
     */
    public int getSnoozeItem(){
        return getInt(SNOOZE_LATER,1);
    }

    /**
     * The URL string is the key, so one body is kept per URL and a later save for the same URL
     * replaces it.
     */
    public void setS3EventBody(String url,S3EventReportBody s3EventReportBody){
        putModel(url,s3EventReportBody);
    }

    public S3EventReportBody getS3EventReportBodyItem(String url){
        return getModel(url, S3EventReportBody.class);
    }

    public void setSpeakerMode(boolean speakerMode){
        putBoolean(VOICE_MODE, speakerMode);
    }

    public boolean getSpeakerMode(){
        return getBoolean(VOICE_MODE, true);
    }

    public void setSentMailSetting(boolean sentMailSetting){
        putBoolean(SENT_MAIL_SETTING, sentMailSetting);
    }

    public boolean getSentMailSetting(){
        return getBoolean(SENT_MAIL_SETTING, true);
    }

    public void setFirstOpen(boolean isFirstOpen){//首次打开liveMail
        putBoolean(FIRST_OPEN,isFirstOpen);
    }

    public boolean getFirstOpen(){
        return getBoolean(FIRST_OPEN,true);
    }

    public void setNotificationMainAction(String action){
        putString(NOTIFICATION_MAIN_ACTION,action);
    }

    /**
     * The default is the localized others_reply string, resolved through AppContext on each call,
     * so it follows the current resources until an action is saved.
     */
    public String getNotificationMainAction(){
        return getString(NOTIFICATION_MAIN_ACTION,AppContext.getInstance().getResources().getString(R.string.others_reply));
    }

    public void setNotificationSubAction(String action){
        putString(NOTIFICATION_SUB_ACTION,action);
    }

    public String getNotificationSubAction(){
        return getString(NOTIFICATION_SUB_ACTION,AppContext.getInstance().getResources().getString(R.string.others_Archive));
    }

    public void setEditTip(boolean isEditTip){
        putBoolean(MAIL_EDIT_TIP,isEditTip);
    }

    public boolean getEditTip(){
        return getBoolean(MAIL_EDIT_TIP,true);
    }

    public void setNightMode(boolean nightDay){
        putBoolean(THEME_NIGHT_DAY,nightDay);
    }

    public boolean getNightMode(){
        return getBoolean(THEME_NIGHT_DAY,false);
    }

    public void setUnreadSwitch(boolean unreadSwitch){
        putBoolean(UNREAD_SWITCH,unreadSwitch);
    }

    public boolean getUnreadSwitch(){
        return getBoolean(UNREAD_SWITCH,true);
    }

    public void setUnreadType(int unreadType){
        putInt(UNREAD_TYPE,unreadType);
    }

    public int getUnreadType(){
        return getInt(UNREAD_TYPE,1);
    }

    public void setSwipeLToR(String action){
        putString(SWIPE_L_TO_R,action);
    }

    /**
     * The default is the localized others_Snooze string, resolved at call time; the opposite swipe
     * below defaults to others_Archive.
     */
    public String getSwipeLToR(){
        return getString(SWIPE_L_TO_R,AppContext.getInstance().getResources().getString(R.string.others_Snooze));
    }

    public void setSwipeRToL(String action){
        putString(SWIPE_R_TO_L,action);
    }

    public String getSwipeRToL(){
        return getString(SWIPE_R_TO_L,AppContext.getInstance().getResources().getString(R.string.others_Archive));
    }

    /**
     * Only one edit draft is kept: each save replaces the previous one under DRAFT_EDIT.
     */
    public void setDraft(EditEmailDraft draft){
        putModel(DRAFT_EDIT,draft);
    }

    public EditEmailDraft getDraft(){
        return getModel(DRAFT_EDIT,EditEmailDraft.class);
    }

    public void deleteDraft(){
        delete(DRAFT_EDIT);
    }

    public void setDraftList(List<EmailDraft> draftList){
        putModelList(DRAFT_LIST,draftList);
    }

    public List<EmailDraft> getDraftList(){
        return getModelList(DRAFT_LIST,EmailDraft.class);
    }

    public void deleteSignature(){
        delete(SIGNATURE_LIST);
    }

    public void setSignatureList(List<SignatureModel> signatureList){
        putModelList(SIGNATURE_LIST,signatureList);
    }

    /**
     * When getModelList yields null, a list holding only the default signature is created and
     * written back, so later reads return the stored list; the result is never null.
     */
    public List<SignatureModel> getSignatureList(){
        List<SignatureModel> signatureModelList = getModelList(SIGNATURE_LIST,SignatureModel.class);
        if(signatureModelList == null){
            signatureModelList = new ArrayList<SignatureModel>();
            SignatureModel model = getSignatureDefault();
            signatureModelList.add(model);
            setSignatureList(signatureModelList);
        }
        return signatureModelList;
    }

    /**
     * Builds a new model on every call, with the current time in milliseconds as its first
     * argument, so two calls differ there; the second argument is HTML markup.
     */
    public SignatureModel getSignatureDefault(){
        SignatureModel signatureModel = new SignatureModel(System.currentTimeMillis(),"Sent from <a href=\"https://play.google.com/store/apps/details?id=com.belrador.letterchat\"><font color=\"#4792ff\">LiveMail for Android</font></a>");
        return signatureModel;
    }

    /**
     * The key is the prefix plus mailID, so mail "42" is stored under "ATTACHMENT_FILE42";
     * pictures for the same mail are kept separately under the ATTACHMENT_PIC prefix.
     */
    public void setAttachmentFile(List<NewAttachmentModel> newAttachmentModel,String mailID){
        putModelList(ATTACHMENT_FILE + mailID,newAttachmentModel);
    }

    public List<NewAttachmentModel> getAttachmentFileList(String mailID){
        return getModelList(ATTACHMENT_FILE + mailID,NewAttachmentModel.class);
    }

    /**
     * Removes only this mail's file list; its picture list needs deleteAttachmentPic.
     */
    public void deleteAttachmentFile(String mailID){
        delete(ATTACHMENT_FILE + mailID);
    }

    public void setAttachmentPic(List<NewAttachmentModel> newAttachmentModel,String mailID){
        putModelList(ATTACHMENT_PIC + mailID,newAttachmentModel);
    }

    public List<NewAttachmentModel> getAttachmentPicList(String mailID){
        return getModelList(ATTACHMENT_PIC + mailID,NewAttachmentModel.class);
    }

    public void deleteAttachmentPic(String mailID){
        delete(ATTACHMENT_PIC + mailID);
    }

    public void setAdUnitsConfig(ADConfig config){
        putModel(AD_UNITS_CONFIG, config);
    }

    public ADConfig getAdUnitsConfig(){
        return getModel(AD_UNITS_CONFIG, ADConfig.class);
    }

    /**
     * Saved and read as an int index; getLanguageIndex returns 0 when nothing is stored.
     */
    public void setLanguageIndex(int languageCode){
        putInt(LANGUAGE_CODE, languageCode);
    }

    public int getLanguageIndex(){
        return getInt(LANGUAGE_CODE, 0);
    }

    public void setChargeSetting(boolean isSupportCharge){
        putBoolean(CHARGE_SETTING, isSupportCharge);
    }

    /**
     * Defaults to true, while getVIPStatus below defaults to false, so an empty store reads as
     * charging enabled with VIP status false.
     */
    public boolean getChargeSetting(){
        return getBoolean(CHARGE_SETTING, true);
    }

    /**
     * Stores the purchase data string as given; getVIPCache returns null until it is set.
     */
    public void setVIPCache(String purchaseData){
        putString(VIP_CACHE, purchaseData);
    }

    public String getVIPCache(){
        return getString(VIP_CACHE, null);
    }

    public void setVIPStatus(boolean success){
        putBoolean(VIP_CHECK, success);
    }

    public boolean getVIPStatus(){
        return getBoolean(VIP_CHECK, false);
    }

    public String getVIPInfo(){
        return getString(VIP_INFO, null);
    }

    public void setVIPInfo(String vipInfo){
        putString(VIP_INFO, vipInfo);
    }
}
