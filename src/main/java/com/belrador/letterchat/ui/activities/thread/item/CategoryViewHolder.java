/*
 * Binds the row of an aggregated thread. onBindView casts the wrapped item to CMThread, so it
 * expects only rows of the category type. It sets the swipe panels from the row's masks, loads the
 * category icon keyed by the thread id, and fills in the name, the newest subject, the send time
 * and the unread count. getCategoryName looks the thread id up first among the account's
 * categories, then among the aggregated folders. If neither gives a name, it falls back to the
 * item's participant names, with the thread subject shown when nobody else is named.
 */
package com.belrador.letterchat.ui.activities.thread.item;

import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.common.lib.imagecache.ImageCache;
import com.belrador.letterchat.R;
import com.belrador.letterchat.center.AccountCenter;
import com.belrador.letterchat.center.AggregatedFolders;
import com.belrador.letterchat.common.UrlContainer;
import com.belrador.letterchat.data.CMThread;
import com.belrador.letterchat.model.EmailFolderModel;
import com.belrador.letterchat.ui.activities.thread.actions.ActionHelper;
import com.belrador.letterchat.ui.views.messagelist.DateUtils;

import java.util.Date;

/**
 * Row of an aggregated (category) thread: the category icon and name, the newest subject, its time
 * and the unread count of the category.
 */
public class CategoryViewHolder extends SwipeViewHolder<AbsMessageItem> {

    /**
     * Found once in the constructor by the layout's ids and reused on every bind of this holder.
     */
    ImageView iconView;
    TextView nameView;
    TextView timeView;
    TextView snippetView;
    TextView unreadView;

    public CategoryViewHolder(View itemView) {
        super(itemView);
        iconView = (ImageView) itemView.findViewById(R.id.layout_thread_list_category_item_icon);
        nameView = (TextView) itemView.findViewById(R.id.layout_thread_list_category_item_name);
        timeView = (TextView) itemView.findViewById(R.id.layout_thread_list_category_item_time);
        snippetView = (TextView) itemView.findViewById(R.id.layout_thread_list_category_item_snippet);
        unreadView = (TextView) itemView.findViewById(R.id.layout_thread_list_category_item_unread);
    }

    @Override
    public void onBindView(AbsMessageItem item, int position) {
        // The masks are copied onto the row when the list is built, so every row of one folder
        // gets the same left and right actions.
        ActionHelper.swipeLeftSetting(flLeft, txtFontLeft, txtDescLeft, item.leftActionMask);
        ActionHelper.swipeRightSetting(flRight, txtFontRight, txtDescRight, item.rightActionMask);

        CMThread thread = (CMThread) item.item;
        // Asks for a 150 by 150 thumbnail keyed by the thread id, with icon_category_promo passed
        // as the default image.
        ImageCache.setCircleImageView(iconView, UrlContainer.getPublicThumbnailUrl("category_icon", thread.id, 150, 150), R.mipmap.icon_category_promo);
        nameView.setText(getCategoryName(item, thread));
        snippetView.setText(item.getSubject());
        timeView.setText(DateUtils.getTimestampString(new Date(item.getSendTime())));

        int unread = item.getUnreadCount();
        // Both branches set the typeface and the visibility, because a reused holder would
        // otherwise keep the previous row's bold name or badge. Counts above 99 are capped, so 120
        // shows 99+ and 42 shows 42.
        if (unread > 0) {
            nameView.setTypeface(Typeface.DEFAULT_BOLD);
            unreadView.setVisibility(View.VISIBLE);
            unreadView.setText(unread > 99 ? "99+" : String.valueOf(unread));
        } else {
            nameView.setTypeface(Typeface.DEFAULT);
            unreadView.setVisibility(View.GONE);
        }
    }

    /**
     * The category's own name, then the aggregated folder's, then the row's names.
     */
    private String getCategoryName(AbsMessageItem item, CMThread thread) {
        EmailFolderModel model = AccountCenter.getInstance().getCategoryById(thread.id);
        // Only consulted when the thread id is not an account category.
        if (model == null) {
            model = AggregatedFolders.getInstance().getAggregatedFolderById(thread.id);
        }
        // An empty folder name counts as missing, so the lookup falls through to the participant
        // names.
        if (model != null && !TextUtils.isEmpty(model.folder)) {
            return model.folder;
        }
        return item.getNames(thread.subject);
    }
}
