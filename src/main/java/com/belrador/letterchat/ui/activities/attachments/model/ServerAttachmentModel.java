/*
 * Carries one attachment record as fastjson parses it from the server, with field names matching
 * the JSON keys and the sender read from the from_address object. The sender is kept both as a
 * CMContact and as an id, and each sender setter fills the other form from the one it receives.
 */
package com.belrador.letterchat.ui.activities.attachments.model;

import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.annotation.JSONField;
import com.belrador.letterchat.api.ApiUtil;
import com.belrador.letterchat.data.CMContact;
import com.belrador.letterchat.data.store.IDHelper;
import com.belrador.letterchat.ui.utils.AttachmentUtil;

import java.io.Serializable;

public class ServerAttachmentModel implements Serializable{
	public String attachment_id;
	public String message_id;
	public String title;
	public String size;
	public String filetype;
	public CMContact from;
	public String subject;
	public String snippet;
	public long send_ts;
	public int audio_len_in_sec;
	public String account;
	public boolean is_favorite;
	public String owner_email;
	public boolean is_inline;
	public String thumbnail_url;
	public String thumbnail_size;
	public String fromId;
	public String attachment_filter; // "0", "1", "2"

	public String getAttachment_filter() {
		// The filter is recomputed on every call from is_favorite and filetype, so any value set
		// through the setter is replaced. Favourites give "2", photos give "0" and anything else
		// gives "1".
		if (is_favorite) {
			this.attachment_filter = "2";
		} else {
			this.attachment_filter = AttachmentUtil.isPhotos(filetype) ? "0" : "1";
		}
		return attachment_filter;
	}

	public void setAttachment_filter(String attachment_filter) {
		this.attachment_filter = attachment_filter;
	}

	public void setFromId(String fromId) {
		this.fromId = fromId;
		this.from = IDHelper.id2Contact(fromId);
	}

	public String getFromId() {
		return this.fromId;
	}

	@JSONField(name = "from_address")
	public void setFrom(JSONObject from) {
		// A null object or an empty email leaves from and fromId unchanged.
		if(from != null && !TextUtils.isEmpty(from.getString("email"))) {
			this.from = ApiUtil.rawContact2Contact(from);
			this.fromId = IDHelper.contactId(this.from);
		}
	}

}
