package com.belrador.letterchat.ui.activities.thread.item;

import android.text.TextUtils;

import com.common.widgets.recycler.nrw.IRecyclerItem;
import com.belrador.letterchat.data.CMContact;
import com.belrador.letterchat.data.CMThread;

import java.util.List;

/**
 * One row of the thread list wrapping a thread, a message or a placeholder. Subclasses fill the
 * state fields in their constructors; the getters below only read them back.
 */
public abstract class AbsMessageItem<T> implements IRecyclerItem, Comparable<Object> {
    /**
     * Row types; the ad, VIP and footer rows use their own values.
     */
    public static final int TYPE_ITEM = 4097;
    public static final int TYPE_CATEGORY = 8192;

    public T item;
    // swipe masks, see ActionHelper
    public int leftActionMask;
    public int rightActionMask;

    protected boolean isSelf;
    protected boolean isPined;
    protected boolean isMute;
    protected boolean flagged;
    protected boolean isImportant;
    protected boolean isSubGroup;
    protected int unReadCount;
    protected int status;

    // cached on first use
    protected String snippet;
    protected String names;
    protected CMContact fromContact;
    protected List<CMContact> participants;

    public AbsMessageItem(T item) {
        this.item = item;
        this.isSelf = getIsSelf(item);
    }

    protected abstract boolean getIsSelf(T item);

    public abstract boolean isSnoozed();

    public abstract String getSnippet();

    public abstract String getSubject();

    public abstract CMContact getFromContact();

    public abstract List<CMContact> getParticipants();

    public abstract List<CMContact> getParticipantsForAvatar();

    public abstract long getSendTime();

    public boolean isPined() {
        return isPined;
    }

    public boolean isMute() {
        return isMute;
    }

    public int getUnreadCount() {
        return unReadCount;
    }

    public boolean isFlagged() {
        return flagged;
    }

    public boolean isImportant() {
        return isImportant;
    }

    public boolean isSelf() {
        return isSelf;
    }

    public int getStatus() {
        return status;
    }

    /**
     * Names of the other participants, joined with ", ". One participant shows the full name,
     * several show first names. With nobody but the account itself, me is returned.
     */
    public String getNames(String me) {
        if (names == null) {
            List<CMContact> list = getParticipants();
            if (list == null || list.isEmpty()) {
                return me;
            }
            StringBuilder sb = new StringBuilder();
            for (CMContact c : list) {
                String name = list.size() > 1 && !TextUtils.isEmpty(c.firstName) ? c.firstName : c.name;
                if (TextUtils.isEmpty(name)) {
                    name = c.email;
                }
                if (TextUtils.isEmpty(name)) {
                    continue;
                }
                if (sb.length() > 0) {
                    sb.append(", ");
                }
                sb.append(name);
            }
            names = sb.length() > 0 ? sb.toString() : me;
        }
        return names;
    }

    /**
     * Aggregated and sub-group threads are drawn as category rows.
     */
    @Override
    public int getRecyclerItemType() {
        if (item instanceof CMThread) {
            CMThread thread = (CMThread) item;
            if (thread.is_aggregated || thread.is_sub_group) {
                return TYPE_CATEGORY;
            }
        }
        return TYPE_ITEM;
    }

    /**
     * Pinned rows first, then the newest send time first.
     */
    @Override
    public int compareTo(Object o) {
        if (!(o instanceof AbsMessageItem)) {
            return 0;
        }
        AbsMessageItem other = (AbsMessageItem) o;
        if (isPined() != other.isPined()) {
            return isPined() ? -1 : 1;
        }
        long a = getSendTime();
        long b = other.getSendTime();
        return a == b ? 0 : (a > b ? -1 : 1);
    }
}
