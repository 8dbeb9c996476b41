/*
 * Groups attachments under a date label, with sendts as the timestamp used to order the groups.
 */
package com.belrador.letterchat.ui.activities.attachments.model;

import java.io.Serializable;
import java.util.List;

public class NewAttachmentModel implements Serializable, Comparable<NewAttachmentModel> {

	public String date;
	public List<AttachmentModel> attachments;
	public long sendts;

	public NewAttachmentModel() {

	}

	public NewAttachmentModel(String date, List<AttachmentModel> attachments, long sendts) {
		this.date = date;
		this.attachments = attachments;
		this.sendts = sendts;
	}
	@Override
	public int compareTo(NewAttachmentModel otherAttachModel) { // 降序
		// The larger sendts sorts first: 20 compared with 10 returns -1, so a natural-order sort
		// lists larger timestamps earlier.
		return (sendts < otherAttachModel.sendts ? 1 : (sendts == otherAttachModel.sendts ? 0 : -1));
	}
}
