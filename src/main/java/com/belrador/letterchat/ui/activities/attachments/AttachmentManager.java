/*
 * Builds the local attachment lists from AttachmentDao records: all of an account's attachments
 * when no address is given, otherwise that address's history. getPicList keeps photo types and
 * getFileList keeps the rest, mapping each record to an AttachmentModel with path, id, name, size
 * and the account's token. One shared instance holds one list per kind, and each call clears and
 * refills it, so a list returned earlier changes when the same getter runs again.
 */
package com.belrador.letterchat.ui.activities.attachments;

import android.text.TextUtils;

import com.common.lib.utils.FileUtils;
import com.belrador.letterchat.center.AccountCenter;
import com.belrador.letterchat.data.CMAttachment;
import com.belrador.letterchat.data.store.AttachmentDao;
import com.belrador.letterchat.ui.activities.attachments.model.AttachmentModel;
import com.belrador.letterchat.ui.utils.AttachmentUtil;

import java.util.ArrayList;
import java.util.List;

public class AttachmentManager {

    /**
     * 单例
     */
    public static AttachmentManager mInstance;
    //picList
    private ArrayList<AttachmentModel> picList = null;
    /**
     * Created on the first getFileList call; initFileMetaData appends into it, so it must exist
     * before that runs.
     */
    private List<AttachmentModel> fileList = null;

    /**
     * 单例
     */
    private AttachmentManager() {
    }

    public static AttachmentManager getInstance() { //双重检验锁单例
        if (mInstance == null) {
            synchronized (AttachmentManager.class) {
                if (mInstance == null) {
                    mInstance = new AttachmentManager();
                }
            }
        }
        return mInstance;
    }

    public ArrayList<AttachmentModel> getPicList(String accountID,String emailAddress) {
        if (picList == null) {
            picList = new ArrayList<>();
        }
        // Cleared before the refill so repeated calls do not pile up entries.
        picList.clear();
        initPicMetaData(accountID,emailAddress);
        return picList;
    }

    /**
     * 初始化数据获取路径
     */
    private void initPicMetaData(String accountID,String emailAddress) {
        List<CMAttachment> attachmentsList;
        // TextUtils.isEmpty covers null too, so a null or empty address selects every attachment
        // of the account.
        if(TextUtils.isEmpty(emailAddress)){
             attachmentsList = AttachmentDao.getAllAttachments(accountID);

        }else{
             attachmentsList = AttachmentDao.getAttachmentsHistory(accountID, emailAddress);

        }
         // A null DAO result leaves the list empty.
         if(attachmentsList!=null){
            for (CMAttachment e : attachmentsList) {
                if (AttachmentUtil.isPhotos(e.contentType)) {
                    AttachmentModel model = new AttachmentModel();
                    model.path = e.getLocalPath().getAbsolutePath();
                    model.attachmentId = e.id;
                    // The token comes from getAccountByMailbox, looked up with the attachment's
                    // accountID.
                    model.authToken = AccountCenter.getInstance().getAccountByMailbox(e.accountID).cmToken;
                    model.thumbNail = e.thumbnailUrl;
                    model.totalSize = e.size;
                    model.formattedSize = FileUtils.formetFileSize(model.totalSize);
                    model.title = e.name;
                    picList.add(model);
                }
            }
        }
    }

    /**
     * 初始化数据获取路径
     */
    private void initFileMetaData(String accountID,String emailAddress) {
        List<CMAttachment> attachmentsList;
        if(TextUtils.isEmpty(emailAddress)){
            attachmentsList = AttachmentDao.getAllAttachments(accountID);

        }else{
            attachmentsList = AttachmentDao.getAttachmentsHistory(accountID, emailAddress);

        }
        if(attachmentsList!=null){
            for (CMAttachment e : attachmentsList) {
                // The inverse of the photo filter in initPicMetaData, so each record from the same
                // query lands in exactly one of the two lists.
                if (!AttachmentUtil.isPhotos(e.contentType)) {
                    AttachmentModel model = new AttachmentModel();
                    model.path = e.getLocalPath().getAbsolutePath();
                    model.title = e.name;
                    model.attachmentId = e.id;
                    // The suffix is taken from the file name, not from the content type.
                    model.suffixType = FileUtils.getFileSuffix(model.title);
                    model.type = 3;
                    model.totalSize = e.size;
                    model.authToken = AccountCenter.getInstance().getAccountByMailbox(e.accountID).cmToken;
                    model.formattedSize = FileUtils.formetFileSize(model.totalSize);
                    fileList.add(model);
                }
            }
        }
    }

    public List<AttachmentModel> getFileList(String accountID,String emailAddress) {
        if(fileList == null){
            fileList = new ArrayList<>();
        }
        fileList.clear();
        // Fills the list cleared just above.
        initFileMetaData(accountID,emailAddress);
        return fileList;

    }

}
