/*
 * Binds one thread or message row from an AbsMessageItem. It sets the swipe panels from the item's
 * masks, then the sender avatar, the participant names, the send time, the subject and the
 * snippet, and last the unread, flag and snooze marks. Each optional view is set in both states on
 * every bind, because the RecyclerView reuses holders across rows and a view left untouched would
 * keep the previous row's look. The values come from the item's getters, which read the state the
 * item subclasses filled in.
 */
package com.belrador.letterchat.ui.activities.thread.item;

import android.graphics.Typeface;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.belrador.letterchat.R;
import com.belrador.letterchat.ui.activities.thread.actions.ActionHelper;
import com.belrador.letterchat.ui.layout.PortraitView;
import com.belrador.letterchat.ui.views.messagelist.DateUtils;

import java.util.Date;

/**
 * Row of one thread or message: sender avatar, names, time, subject, snippet, the unread count
 * and the flag and snooze marks. The swipe panels show the row's own swipe actions.
 */
public class ItemViewHolder extends SwipeViewHolder<AbsMessageItem> {

    PortraitView avatarView;
    TextView nameView;
    TextView timeView;
    TextView subjectView;
    TextView snippetView;
    TextView unreadView;
    ImageView flagView;
    ImageView snoozeView;

    public ItemViewHolder(View itemView) {
        super(itemView);
        avatarView = (PortraitView) itemView.findViewById(R.id.layout_thread_item_content_avatar);
        nameView = (TextView) itemView.findViewById(R.id.layout_thread_item_content_name);
        timeView = (TextView) itemView.findViewById(R.id.layout_thread_item_content_time);
        subjectView = (TextView) itemView.findViewById(R.id.layout_thread_item_content_subject);
        snippetView = (TextView) itemView.findViewById(R.id.layout_thread_item_content_snippet);
        unreadView = (TextView) itemView.findViewById(R.id.layout_thread_item_content_unread);
        flagView = (ImageView) itemView.findViewById(R.id.layout_thread_item_content_flag);
        snoozeView = (ImageView) itemView.findViewById(R.id.layout_thread_item_content_snooze);
        // The snooze icon is the same for every row, so it is set once here and each bind changes
        // only its visibility.
        snoozeView.setImageResource(R.mipmap.icon_push_snooze);
    }

    @Override
    public void onBindView(AbsMessageItem item, int position) {
        ActionHelper.swipeLeftSetting(flLeft, txtFontLeft, txtDescLeft, item.leftActionMask);
        ActionHelper.swipeRightSetting(flRight, txtFontRight, txtDescRight, item.rightActionMask);

        avatarView.setContact(item.getFromContact());
        // The localized text for you is passed as the fallback, so a thread with no other
        // participant is labelled with it.
        nameView.setText(item.getNames(itemView.getResources().getString(R.string.you)));
        // The send time is handed to java.util.Date, so it is read as epoch milliseconds.
        timeView.setText(DateUtils.getTimestampString(new Date(item.getSendTime())));
        subjectView.setText(item.getSubject());
        snippetView.setText(item.getSnippet());

        // Unread rows are drawn bold; threads show how many of their messages are unread.
        int unread = item.getUnreadCount();
        if (unread > 0) {
            nameView.setTypeface(Typeface.DEFAULT_BOLD);
            subjectView.setTypeface(Typeface.DEFAULT_BOLD);
            unreadView.setVisibility(View.VISIBLE);
            // Counts above 99 are capped, so 150 shows 99+ and 7 shows 7.
            unreadView.setText(unread > 99 ? "99+" : String.valueOf(unread));
        } else {
            nameView.setTypeface(Typeface.DEFAULT);
            subjectView.setTypeface(Typeface.DEFAULT);
            unreadView.setVisibility(View.GONE);
        }

        // The flag image is only set when it is shown. Otherwise the view is hidden, so a reused
        // holder does not keep the mark.
        if (item.isFlagged()) {
            flagView.setImageResource(R.mipmap.icon_flaged);
            flagView.setVisibility(View.VISIBLE);
        } else {
            flagView.setVisibility(View.GONE);
        }
        // Follows the item's isSnoozed rather than a stored field, so each subclass decides what
        // counts as snoozed.
        snoozeView.setVisibility(item.isSnoozed() ? View.VISIBLE : View.GONE);
    }
}
