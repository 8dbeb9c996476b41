package com.belrador.letterchat.model;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The one saved draft of the compose screen: sender mailbox, recipient emails, subject, body and
 * attachment paths.
 */
public class EditEmailDraft {
    public String from;
    public List<String> to = new ArrayList<>();
    public List<String> cc = new ArrayList<>();
    public List<String> bcc = new ArrayList<>();
    public String subject;
    public String content;
    public List<String> attachmentFilePathList = new ArrayList<>();

    /**
     * Equal when every field matches, so leaving the screen unchanged need not ask again.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        EditEmailDraft that = (EditEmailDraft) o;
        return TextUtils.equals(from, that.from)
                && listEquals(to, that.to)
                && listEquals(cc, that.cc)
                && listEquals(bcc, that.bcc)
                && TextUtils.equals(subject, that.subject)
                && TextUtils.equals(content, that.content)
                && listEquals(attachmentFilePathList, that.attachmentFilePathList);
    }

    @Override
    public int hashCode() {
        int result = from != null ? from.hashCode() : 0;
        result = 31 * result + (subject != null ? subject.hashCode() : 0);
        result = 31 * result + (content != null ? content.hashCode() : 0);
        return result;
    }

    // a missing list counts as empty
    private static boolean listEquals(List<String> a, List<String> b) {
        boolean aEmpty = a == null || a.isEmpty();
        boolean bEmpty = b == null || b.isEmpty();
        if (aEmpty || bEmpty) {
            return aEmpty == bEmpty;
        }
        return a.equals(b);
    }
}
