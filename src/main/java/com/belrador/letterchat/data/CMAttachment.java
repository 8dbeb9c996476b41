/*
 * Attachment record stored in the attachments table and parsed from JSON, with extra fields for
 * the owning account, sender, message and send time. Setting the send time or sender id also fills
 * the derived date string or contact object. getLocalPath works out where the file lives on disk
 * from an explicit path, the duration or the content type.
 */
package com.belrador.letterchat.data;

import android.text.TextUtils;

import com.alibaba.fastjson.annotation.JSONField;
import com.common.lib.database.annotation.Column;
import com.common.lib.database.annotation.Table;
import com.belrador.letterchat.application.AppContext;
import com.belrador.letterchat.center.AccountCenter;
import com.belrador.letterchat.data.store.IDHelper;
import com.belrador.letterchat.ui.activities.attachments.model.AttachmentModel;
import com.belrador.letterchat.ui.utils.AttachmentUtil;
import com.belrador.letterchat.ui.views.chatbar.ChatBarPathUtil;
import com.belrador.letterchat.ui.views.messagelist.DateUtils;

import java.io.File;
import java.io.Serializable;

@Table(name = "attachments")
public class CMAttachment implements Serializable {
    /**
     * 就是附件的id主键了
     */
    @JSONField(name = "attachment_id")
    @Column(name = "id", isId = true)
    public String id;

    /**
     * 附件的尺寸
     */
    @JSONField(name = "size")
    @Column(name = "size")
    public long size;

    /**
     * 附件名称
     */
    @JSONField(name = "title")
    @Column(name = "name")
    public String name;

    /**
     * 附件type
     */
    @JSONField(name = "filetype")
    @Column(name = "type")
    public String contentType;

    @JSONField(name = "thumbnail_url")
    @Column(name = "thumbnail")
    public String thumbnailUrl;

    /**
     * 是否为内嵌图片
     */
    @JSONField(name = "is_inline")
    @Column(name = "is_inline")
    public boolean is_inline;

    @JSONField(name = "audio_len_in_sec")
    @Column(name = "duration")
    public int duration;

    /**
     * 本地路径
     */
    @Column(name = "path")
    public String path;

    @Column(name = "tempid")
    public String tempID;

    @Column(name = "accID")
    public String accountID;

    @Column(name = "from_id")
    public String fromId;
    /**
     * Not a column; filled by setFromId from the stored id.
     */
    public CMContact from;

    public void setFromId(String fromId) {
        this.fromId = fromId;
        this.from = IDHelper.id2Contact(fromId);
    }

    /**
     * 邮件id
     */
    @Column(name = "msg_id")
    public String msg_id;

    @Column(name = "send_ts")
    public long sendts;
    /**
     * Not stored; formatted from sendts whenever setSendts runs.
     */
    public String date;

    public void setSendts(long sendts) {
        this.sendts = sendts;
        this.date = DateUtils.formatAttachmentTimeStamp(this.sendts);
    }

    @Column(name = "subject")
    public String subject;
    @Column(name = "snippet")
    public String snippet;

    /**
     * Chooses in order: an explicit path, then the voice directory when duration is above zero,
     * then the image directory for photo content types, and otherwise the general file directory.
     * The last three join the account's directory with localFileName; for example, id a1 and name
     * x.pdf give a1x.pdf.
     */
    public File getLocalPath() {
        String url;
        if(!TextUtils.isEmpty(path)) {
            url = path;
        } else if (duration > 0) {
            url = ChatBarPathUtil.getInstance(AppContext.getInstance(), accountID).getVoicePath().getAbsolutePath() + "/" + localFileName();
        } else if (AttachmentUtil.isPhotos(contentType)) {
            url = ChatBarPathUtil.getInstance(AppContext.getInstance(), accountID).getImagePath().getAbsolutePath() + "/" + localFileName();
        } else {
            url = ChatBarPathUtil.getInstance(AppContext.getInstance(), accountID).getFilePath() + "/" + localFileName();
        }
        return new File(url);
    }

    /**
     * Keeps only the last path segment of id plus name, so separators in the name add no
     * directories, and a result of . or .. becomes _ or __.
     */
    private String localFileName() {
        String fileName = new File(id + name).getName();
        if (".".equals(fileName) || "..".equals(fileName)) {
            fileName = fileName.replace('.', '_');
        }
        return fileName;
    }

    public CMAttachment() {
    }

    /**
     * Builds the record from a UI model, preferring the mime type over the file type. The account
     * is looked up by auth token and its mailbox becomes accountID, so the token must match a
     * known account. The setters are used for sender and date so that from and date are filled
     * too.
     */
    public CMAttachment(AttachmentModel attachmentModel) {
        id = attachmentModel.attachmentId;
        size = attachmentModel.totalSize;
        name = attachmentModel.title;
        contentType = attachmentModel.mimeType == null ? attachmentModel.fileType : attachmentModel.mimeType;

        CMAccount account = AccountCenter.getInstance().getAccountByAuthToken(attachmentModel.authToken);
        accountID = account.mailbox;
        path = attachmentModel.path;
        if(attachmentModel.from != null) {
            setFromId(IDHelper.contactId(attachmentModel.from));
        }
        msg_id = attachmentModel.msgId;
        setSendts(attachmentModel.date);
        subject = attachmentModel.subject;
        snippet = attachmentModel.snippet;
    }
}
