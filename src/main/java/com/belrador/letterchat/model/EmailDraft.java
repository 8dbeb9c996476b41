package com.belrador.letterchat.model;

import java.util.ArrayList;
import java.util.List;

/**
 * Unsent reply typed in a conversation, keyed by thread id and folder tag ("t1_inbox").
 */
public class EmailDraft {
    public String id;
    public String content;
    public List<String> attachmentFilePathList = new ArrayList<>();

    /**
     * Only the id decides equality, so a probe carrying just the id finds the stored draft.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        EmailDraft that = (EmailDraft) o;
        return id != null ? id.equals(that.id) : that.id == null;
    }

    @Override
    public int hashCode() {
        return id != null ? id.hashCode() : 0;
    }
}
