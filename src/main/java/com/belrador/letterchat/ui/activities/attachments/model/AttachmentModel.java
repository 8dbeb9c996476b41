/*
 * Holds one attachment as the attachment screens show it, built from a server record, a stored
 * CMAttachment, a local file path or an image URL. Each constructor fills only the fields its
 * source provides and leaves the rest at Java defaults. Where a constructor sets them,
 * formattedSize is derived from totalSize and suffixType from title. The ServerAttachmentModel
 * constructor also looks the attachment up in AttachmentDao, and when no stored path is found it
 * builds a target path in the owner's voice, image or file folder. The object is Serializable and
 * serves as a recycler item whose view type is the type field.
 */
package com.belrador.letterchat.ui.activities.attachments.model;

import com.common.lib.utils.FileUtils;
import com.common.widgets.recycler.nrw.IRecyclerItem;
import com.belrador.letterchat.application.AppContext;
import com.belrador.letterchat.center.AccountCenter;
import com.belrador.letterchat.data.CMAttachment;
import com.belrador.letterchat.data.CMContact;
import com.belrador.letterchat.data.store.AttachmentDao;
import com.belrador.letterchat.ui.activities.photobrowser.ImageBrowserActivity;
import com.belrador.letterchat.ui.utils.AttachmentUtil;
import com.belrador.letterchat.ui.views.chatbar.ChatBarPathUtil;
import com.belrador.letterchat.ui.views.messagelist.DateUtils;

import java.io.File;
import java.io.Serializable;

import vic.common.network.HttpCall;

public class AttachmentModel implements Serializable, IRecyclerItem {

	public String attachmentId, path, formattedSize, title, mimeType, suffixType, thumbNail, uri;
	public long totalSize;
	public int status, downloadPercentNum;
	public boolean checked;
	/**
	 * These are the intended values for type, but no constructor here sets type, so it stays 0
	 * until a caller assigns one.
	 */
	public static final int TYPE_FILE = 3, TYPE_PIC = 4;
	public int type, imageSourceType;

	public CMContact from;
	public String fromName, fromAvatar, subject , snippet, fileType;
	public long date;
	public String msgId;

	public String formatDate;
	public boolean isPhoto;
	public boolean isFavorite;
	public String authToken;

    public String url;

	public HttpCall httpCall;
	public boolean activeCancelHttpCall;

	public int duration;

	@Override
	public int getRecyclerItemType() {
		return type;
	}

	public AttachmentModel(String path) {
		this.path = path;
	}

	public AttachmentModel() {

	}

	public AttachmentModel(String thumbNail, String path, String attachmentId, long totalSize, String title, int imageSourceType) {
		this.thumbNail = thumbNail;
		this.path = path;
		this.title = title;
		this.attachmentId = attachmentId;
		this.totalSize =  totalSize;
		this.imageSourceType = imageSourceType;
		// formattedSize is computed once here, so changing totalSize later does not update it.
		this.formattedSize = FileUtils.formetFileSize(this.totalSize);
	}

	public AttachmentModel(String thumbNail, String path, String attachmentId, long totalSize, String title) {
		this.thumbNail = thumbNail;
		this.path = path;
		this.title = title;
		this.attachmentId = attachmentId;
		this.totalSize =  totalSize;
		this.formattedSize = FileUtils.formetFileSize(this.totalSize);
	}

    /**
     * This constructor is used for image browsing and sets only path, title, url and source type,
     * so totalSize stays 0 and formattedSize stays null.
     */
    public AttachmentModel(String url, String localPath, String photoName, @ImageBrowserActivity.ImageBrowserType int  imageSourceType) {
		this.path = localPath;
		this.title = photoName;
        this.url = url;
		this.imageSourceType = imageSourceType;
	}

	public AttachmentModel(CMAttachment cmAttachment) {
		this.attachmentId = cmAttachment.id;
		// path is always the absolute local location from getLocalPath, whether or not the file
		// exists there yet.
		File file = cmAttachment.getLocalPath();
		this.path = file.getAbsolutePath();
		this.totalSize = cmAttachment.size;
		this.formattedSize = FileUtils.formetFileSize(totalSize);
		this.title = cmAttachment.name;
		this.mimeType = cmAttachment.contentType;
		this.suffixType = FileUtils.getFileSuffix(this.title);
		// authToken comes from the account that owns the attachment's mailbox.
		this.authToken = AccountCenter.getInstance().getAccountByMailbox(cmAttachment.accountID).cmToken;
		// The thumbnail is the local file once it exists on disk, otherwise the attachment's
		// thumbnailUrl.
		if (file.exists()) {
			this.thumbNail = file.getAbsolutePath();
		} else {
			this.thumbNail = cmAttachment.thumbnailUrl;
		}
	}

	public AttachmentModel(ServerAttachmentModel cAttachmentModel) {
		this.attachmentId = cAttachmentModel.attachment_id;
		this.title = cAttachmentModel.title;
		this.suffixType = FileUtils.getFileSuffix(this.title);
		// size arrives as a string. A missing size gives 0; Long.parseLong throws
		// NumberFormatException if it is not a number or is outside long range.
		this.totalSize = cAttachmentModel.size == null ? 0 : Long.parseLong(cAttachmentModel.size);
		this.duration = cAttachmentModel.audio_len_in_sec;
		this.formattedSize = FileUtils.formetFileSize(totalSize);
		this.fileType = cAttachmentModel.filetype;
		this.thumbNail = cAttachmentModel.thumbnail_url;
		// A missing sender leaves from null and shows the fixed label instead.
		if (cAttachmentModel.from != null) {
			this.from = cAttachmentModel.from;
			this.fromName = cAttachmentModel.from.name;
		} else {
			this.fromName = "Unknown Name";
		}
		if (cAttachmentModel.subject == null) {
			// A null subject becomes a single space rather than null.
			this.subject = " ";
		}else {
			this.subject = cAttachmentModel.subject;
		}
		// send_ts is multiplied by 1000 here and for formatDate, whereas the offline constructor
		// uses the stored sendts unchanged.
		this.date = cAttachmentModel.send_ts * 1000;
		this.snippet = cAttachmentModel.snippet;
		this.msgId = cAttachmentModel.message_id;
		this.formatDate = DateUtils.formatAttachmentTimeStamp(cAttachmentModel.send_ts * 1000);
		this.isPhoto = AttachmentUtil.isPhotos(cAttachmentModel.filetype);
		this.isFavorite = cAttachmentModel.is_favorite;

		// Prefer the locally stored path of a known attachment
		CMAttachment tempModel = AttachmentDao.getAttachmentById(cAttachmentModel.attachment_id);
		this.path = tempModel == null ? null : tempModel.path;

		// Without a stored path, the folder is chosen by content: a positive audio length means
		// voice, a photo filetype means image, and anything else goes to the file folder. The file
		// name is attachmentId followed by title.
		if (this.path == null) {
			if (this.duration > 0) {
				this.path = pathInFolder(ChatBarPathUtil.getInstance(AppContext.getInstance(), cAttachmentModel.owner_email).getVoicePath(),
						this.attachmentId + this.title);
			} else if(AttachmentUtil.isPhotos(fileType)){
				this.path = pathInFolder(ChatBarPathUtil.getInstance(AppContext.getInstance(), cAttachmentModel.owner_email).getImagePath(),
						this.attachmentId + this.title);
            } else {
                this.path = pathInFolder(ChatBarPathUtil.getInstance(AppContext.getInstance(), cAttachmentModel.owner_email).getFilePath(),
						this.attachmentId + this.title);
            }
		}
	}

	/**
	 * Joins folder and name so that the name stays a single path component. Every separator
	 * becomes '_', and a bare "." or ".." becomes "_" or "__". For example, folder /x with name
	 * "a1" + "r/e.pdf" gives /x/a1r_e.pdf.
	 */
	private static String pathInFolder(File folder, String fileName) {
		String name = fileName.replace(File.separatorChar, '_').replace('/', '_');
		if (".".equals(name) || "..".equals(name)) {
			name = name.replace('.', '_');
		}
		return folder.getAbsolutePath() + "/" + name;
	}

	public AttachmentModel(CMAttachment cAttachmentModel, boolean isOffline) {
		this.attachmentId = cAttachmentModel.id;
		this.title = cAttachmentModel.name;
		this.suffixType = FileUtils.getFileSuffix(this.title);
		this.totalSize = cAttachmentModel.size;
		this.formattedSize = FileUtils.formetFileSize(totalSize);
		this.fileType = cAttachmentModel.contentType;
		// path and thumbNail both use the stored path, falling back to getLocalPath's absolute
		// path when that is null.
		this.thumbNail = cAttachmentModel.path == null ? cAttachmentModel.getLocalPath().getAbsolutePath() : cAttachmentModel.path;
		if (cAttachmentModel.from != null) {
			this.from = cAttachmentModel.from;
			this.fromName = cAttachmentModel.from.name;
		} else {
			this.fromName = "Unknown Name";
		}
		if (cAttachmentModel.subject == null) {
			this.subject = " ";
		}else {
			this.subject =cAttachmentModel.subject;
		}
		// sendts is used unscaled for both date and formatDate.
		this.date = cAttachmentModel.sendts;
		this.snippet = cAttachmentModel.snippet;
		this.msgId = cAttachmentModel.msg_id;
		this.formatDate = DateUtils.formatAttachmentTimeStamp(cAttachmentModel.sendts );
		this.isPhoto = AttachmentUtil.isPhotos(cAttachmentModel.contentType);
		this.path = cAttachmentModel.path == null ? cAttachmentModel.getLocalPath().getAbsolutePath() : cAttachmentModel.path;
		this.authToken = AccountCenter.getInstance().getAccountByMailbox(cAttachmentModel.accountID).cmToken;

	}
}
