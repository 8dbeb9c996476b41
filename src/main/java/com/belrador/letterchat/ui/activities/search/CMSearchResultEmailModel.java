/*
 * Holds one email hit from a search response: the message, the account address it belongs to,
 * highlight fragments per field and internal ids. NestEmailResultActivity builds instances by
 * parsing the retrieved_emails array and copies email into the message's accountId. Instances
 * order themselves by send time.
 */
package com.belrador.letterchat.ui.activities.search;

import com.belrador.letterchat.data.CMMessage;

import java.io.Serializable;
import java.util.List;

public class CMSearchResultEmailModel implements Serializable, ISearchResultModel<CMSearchResultEmailModel> {
    public CMMessage email_message;
    public String email;

    public CMSearchResultEmailModel() {
    }

    public CMSearchResultEmailModel(CMMessage model) {
        email_message = model;
    }

    public static class CMSearchResultEmailHighlightModel implements Serializable {
        public String field;
        public List<String> fragments;
    }

    public List<CMSearchResultEmailHighlightModel> highlights;
    public int internal_message_id;
    public int internal_thread_id;

    // Newest messages first
    @Override
    public int compareTo(CMSearchResultEmailModel another) {
        // Sorts in descending sendts order: a message sent at 200 compares as -1 against one sent
        // at 100, so it comes first, and equal times give 0.
        return this.email_message.sendts > another.email_message.sendts ? -1 : this.email_message.sendts == another.email_message.sendts ? 0 : 1;
    }

}
