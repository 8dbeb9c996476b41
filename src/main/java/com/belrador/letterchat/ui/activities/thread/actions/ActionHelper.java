/*
 * Works out which thread actions a mail folder allows and turns that choice into toolbar tabs,
 * overflow-menu entries, swipe-row visuals and calls on an action listener. A folder's actions are
 * encoded as an int bit mask built from the ACTION_ constants, combining the folder's fixed
 * actions with one swipe action. getActionMaskByFolderTag or getActionMaskByFolderName produce
 * that mask. buildTabAction, buildMenuAction and the two swipe-setting methods then read it. Taps
 * come back as OP_ codes through dispatchAction, and swipes go through onSwipeLeft. Both end in
 * IActions callbacks, so the mask and the OP codes are the only state passed between steps.
 */
package com.belrador.letterchat.ui.activities.thread.actions;

import android.content.Context;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.chatmail.resource.view.FontTextView;
import com.belrador.letterchat.R;
import com.belrador.letterchat.application.AppContext;
import com.belrador.letterchat.data.CMAccount;
import com.belrador.letterchat.model.EmailFolderModel;
import com.belrador.letterchat.ui.layout.TabHostLayout;

import java.util.ArrayList;
import java.util.List;

public class ActionHelper {
    /**
     * Each constant is a distinct single bit, so masks are built by adding them, which gives the
     * same result as OR. Bits 0 to 6 select tab and menu actions.
     */
    public static final int ACTION_ARCHIVE = 1 << 0;
    public static final int ACTION_TRASH = 1 << 1;
    public static final int ACTION_MOVE_TO = 1 << 2;
    public static final int ACTION_MOVE_TO_INBOX = 1 << 3;
    public static final int ACTION_DELETE = 1 << 4;
    public static final int ACTION_MARK_AS_READ = 1 << 5;
    public static final int ACTION_MARK_UNREAD = 1 << 6;
    /**
     * Bits 10 to 20 select the swipe action. Every mask from getActionMaskByFolderName carries
     * exactly one of them.
     */
    public static final int ACTION_SWIPE_ARCHIVE = 1 << 10;
    public static final int ACTION_SWIPE_MARK_AS_READ = 1 << 11;
    public static final int ACTION_SWIPE_SNOOZE = 1 << 12;
    public static final int ACTION_SWIPE_FLAG = 1 << 13;
    public static final int ACTION_SWIPE_TRASH = 1 << 15;
    public static final int ACTION_SWIPE_MOVE_TO = 1 << 14;
    public static final int ACTION_SWIPE_MOVE_TO_INBOX = 1 << 16;
    public static final int ACTION_SWIPE_DELETE = 1 << 17;
    public static final int ACTION_SWIPE_REMOVE_FROM_CATE = 1 << 18;
    public static final int ACTION_SWIPE_MARK_AS_UNREAD = 1 << 19;
    public static final int ACTION_SWIPE_UNFLAG = 1 << 20;

    /**
     * Receives the resolved actions. Bulk actions get a list of items, while onSnooze and
     * onItemClicked take a single item.
     */
    public interface IActions<T> {
        void onArchive(List<T> threads);
        void onMoveTo(List<T> threads);
        void onMoveToInbox(List<T> threads);
        void onDelete(List<T> threads);
        void onFlag(List<T> threads, boolean flag);
        void onSnooze(T thread);
        void onMoveToTrash(List<T> threads);
        void onMarkAsRead(List<T> threads, boolean read);
        void onItemClicked(T thread);
    }

    /**
     * Lets a caller ask whether a whole selection is already read or flagged.
     */
    public interface IActionsUpdateCallback<T> {
        boolean isAllRead(List<T> threads);
        boolean isAllFlagged(List<T> threads);
    }

    /**
     * Describes one overflow-menu entry. code holds an OP_ value, which is what gets dispatched
     * when the entry is picked.
     */
    public static class MenuActionModel {
        public int code;
        public int iconId;
        public String desc;
        public boolean isFont;
        public boolean showAsNavbar;

        public MenuActionModel(){

        }

        /**
         * Leaves isFont at its default of false.
         */
        public MenuActionModel(int code, int iconId, String desc, boolean showAsNavbar) {
            this.code = code;
            this.iconId = iconId;
            this.desc = desc;
            this.showAsNavbar = showAsNavbar;
        }

        public MenuActionModel(int code, int iconId, String desc, boolean showAsNavbar, boolean isFont) {
            this.code = code;
            this.iconId = iconId;
            this.desc = desc;
            this.isFont = isFont;
            this.showAsNavbar = showAsNavbar;
        }
    }

    /**
     * These codes are plain sequential ints, not bits. They serve as tab item ids and menu codes,
     * and dispatchAction switches on them. Neither builder in this class emits OP_Flag or
     * OP_UnTrashed, but dispatchAction still handles both.
     */
    public static final int OP_MARK_READ = 0;
    public static final int OP_Trash = 1;
    public static final int OP_Flag = 2;
    public static final int OP_Move = 3;
    public static final int OP_Archive = 4;
    public static final int OP_Unarchived = 5;
    public static final int OP_UnTrashed = 6;
    public static final int OP_Delete = 7;
    public static final int OP_MARK_UNREAD = 8;

    /**
     * Returns 0 when the account is null or has no virtual folder for the tag. A 0 mask makes the
     * builders show only Move and makes the swipe methods do nothing. Otherwise the folder model's
     * id is passed on as the folder name.
     */
    public static int getActionMaskByFolderTag(CMAccount account, String tag, int actionMaskType){
        int actionMask = 0;
        if (account != null){
            EmailFolderModel folderM = account.getVirtualFolderByTag(tag);
            if (folderM != null)
                actionMask = getActionMaskByFolderName(folderM.id, actionMaskType);
        }

        return actionMask;
    }

    // actionMaskType 0 asks for the mask with the right swipe action, any other value for the left swipe one
    public static int getActionMaskByFolderName(String folderName, int actionMaskType){
        Integer actionMask = null;
        // swipeLeft holds the right-to-left swipe setting and swipeRight holds the left-to-right
        // one. Both are read on every call, so a settings change takes effect the next time the
        // mask is computed.
        String swipeLeft = AppContext.getInstance().commonSetting.getSwipeRToL();
        String swipeRight = AppContext.getInstance().commonSetting.getSwipeLToR();

        if (actionMask == null) {
            // Matching is exact and case-sensitive. A null folderName throws NullPointerException
            // here, because switching on a null String does.
            switch (folderName) {
                case "Inbox":
                case "All:":
                    // The base mask is 1+2+4+32+64 = 103: archive, trash, move, read and unread.
                    actionMask = ACTION_ARCHIVE + ACTION_TRASH + ACTION_MOVE_TO + ACTION_MARK_AS_READ + ACTION_MARK_UNREAD;

                    // Example: with swipeRight set to "Flag", the mask becomes 103 | 8192 = 8295.
                    if (actionMaskType == 0){
                        if ("Snooze".equals(swipeRight)){
                            actionMask |= ACTION_SWIPE_SNOOZE;
                        }else if ("Flag".equals(swipeRight)){
                            actionMask |= ACTION_SWIPE_FLAG;
                        }else if ("Trash".equals(swipeRight)){
                            actionMask |= ACTION_SWIPE_TRASH;
                        }else if ("Move to".equals(swipeRight)){
                            actionMask |= ACTION_SWIPE_MOVE_TO;
                        }else if ("Mark as Read".equals(swipeRight)){
                            actionMask |= ACTION_SWIPE_MARK_AS_READ;
                        }else {
                            // Any unmatched setting, including "Archive" or null, falls back to
                            // archive.
                            actionMask |= ACTION_SWIPE_ARCHIVE;
                        }
                    }else {
                        if ("Archive".equals(swipeLeft)){
                            actionMask |= ACTION_SWIPE_ARCHIVE;
                        }else if ("Flag".equals(swipeLeft)){
                            actionMask |= ACTION_SWIPE_FLAG;
                        }else if ("Trash".equals(swipeLeft)){
                            actionMask |= ACTION_SWIPE_TRASH;
                        }else if ("Move to".equals(swipeLeft)){
                            actionMask |= ACTION_SWIPE_MOVE_TO;
                        }else if ("Mark as Read".equals(swipeLeft)){
                            actionMask |= ACTION_SWIPE_MARK_AS_READ;
                        }else {
                            // Any unmatched setting, including "Snooze" or null, falls back to
                            // snooze.
                            actionMask |= ACTION_SWIPE_SNOOZE;
                        }
                    }
                    break;
                // No read or unread bits are set here, so neither builder shows a Read entry for
                // these folders. Type 0 gives 1+2+4+4096 = 4103.
                case "Sent":
                case "Draft":
                    if (actionMaskType == 0){
                        actionMask = ACTION_ARCHIVE + ACTION_TRASH + ACTION_MOVE_TO + ACTION_SWIPE_SNOOZE;
                    }else {
                        actionMask = ACTION_ARCHIVE + ACTION_TRASH + ACTION_MOVE_TO + ACTION_SWIPE_ARCHIVE;
                    }
                    break;
                // Type 0 gives 2+4+8+32+64+65536 = 65646. Type 1 leaves out the unread bit and
                // swipes to trash, giving 2+4+8+32+32768 = 32814.
                case "Archive":
                    if (actionMaskType == 0){
                        actionMask = ACTION_TRASH + ACTION_MOVE_TO + ACTION_MOVE_TO_INBOX + ACTION_MARK_AS_READ + ACTION_MARK_UNREAD + ACTION_SWIPE_MOVE_TO_INBOX;
                    }else {
                        actionMask = ACTION_TRASH + ACTION_MOVE_TO + ACTION_MOVE_TO_INBOX + ACTION_MARK_AS_READ + ACTION_SWIPE_TRASH;
                    }
                    break;
                // Archive and trash bits are absent, so Delete and Unarchive take their place.
                // Type 0 gives 65660, and type 1 gives 4+8+16+32+131072 = 131132.
                case "Trash":
                    if (actionMaskType == 0){
                        actionMask = ACTION_MOVE_TO + ACTION_MOVE_TO_INBOX + ACTION_DELETE + ACTION_MARK_AS_READ + ACTION_MARK_UNREAD + ACTION_SWIPE_MOVE_TO_INBOX;
                    }else {
                        actionMask = ACTION_MOVE_TO + ACTION_MOVE_TO_INBOX + ACTION_DELETE + ACTION_MARK_AS_READ + ACTION_SWIPE_DELETE;
                    }
                    break;
                // Produces the same masks as Trash.
                case "Spam":
                    if (actionMaskType == 0){
                        actionMask = ACTION_MOVE_TO + ACTION_MOVE_TO_INBOX + ACTION_DELETE + ACTION_MARK_AS_READ + ACTION_MARK_UNREAD + ACTION_SWIPE_MOVE_TO_INBOX;
                    }else {
                        actionMask = ACTION_MOVE_TO + ACTION_MOVE_TO_INBOX + ACTION_DELETE + ACTION_MARK_AS_READ + ACTION_SWIPE_DELETE;
                    }
                    break;
                // Unlike the default case, these folders never get the unread bit.
                case "Snoozed":
                case "Flagged":
                case "Unread":
                    if (actionMaskType == 0){
                        actionMask = ACTION_ARCHIVE + ACTION_TRASH + ACTION_MOVE_TO + ACTION_MARK_AS_READ + ACTION_SWIPE_SNOOZE;
                    }else {
                        actionMask = ACTION_ARCHIVE + ACTION_TRASH + ACTION_MOVE_TO + ACTION_MARK_AS_READ + ACTION_SWIPE_ARCHIVE;
                    }
                    break;
                // Covers every other folder name, including any not matched by the cases above.
                default:
                    if (actionMaskType == 0){
                        actionMask = ACTION_ARCHIVE + ACTION_TRASH + ACTION_MOVE_TO + ACTION_MARK_AS_READ + ACTION_MARK_UNREAD + ACTION_SWIPE_SNOOZE;
                    }else {
                        actionMask = ACTION_ARCHIVE + ACTION_TRASH + ACTION_MOVE_TO + ACTION_MARK_AS_READ + ACTION_SWIPE_ARCHIVE;
                    }
                    break;
            }
        }

        return actionMask;
    }

    /**
     * Tabs are added in a fixed order: Read, Move, Archive, Unarchive, Trash, Delete. Example: a
     * Trash mask of 65660 yields Read, Move, Unarchive and Delete. The tab item ids are OP_ codes,
     * so the listener's ids can go straight to dispatchAction.
     */
    public static void buildTabAction(TabHostLayout tabHostLayout, int actionMask, boolean hideMarkAsRead, TabHostLayout.OnItemClickListener listener){
        // Clearing first lets the same layout be rebuilt for a new mask without keeping earlier
        // tabs.
        tabHostLayout.removeItems();

        if ((actionMask & ACTION_MARK_AS_READ) != 0 && !hideMarkAsRead){
            tabHostLayout.add(OP_MARK_READ, tabHostLayout.getResources().getString(R.string.thread_Read), R.mipmap.icon_read, R.mipmap.icon_read);
        }

        // Move is added whatever the mask says, so even a 0 mask yields one tab.
        tabHostLayout.add(OP_Move, tabHostLayout.getResources().getString(R.string.others_Move_to), R.mipmap.icon_folders_folder, R.mipmap.icon_folders_folder);

        if ((actionMask & ACTION_ARCHIVE) != 0){
            tabHostLayout.add(OP_Archive, tabHostLayout.getResources().getString(R.string.others_Archive), R.mipmap.icon_folders_archive, R.mipmap.icon_folders_archive);
        }

        if ((actionMask & ACTION_MOVE_TO_INBOX) != 0){
            tabHostLayout.add(OP_Unarchived, tabHostLayout.getResources().getString(R.string.thread_Unarchive), R.mipmap.move_to_inbox, R.mipmap.move_to_inbox);
        }

        if ((actionMask & ACTION_TRASH) != 0){
            tabHostLayout.add(OP_Trash, tabHostLayout.getResources().getString(R.string.others_Trash), R.mipmap.icon_folders_trash, R.mipmap.icon_folders_trash);
        }

        if((actionMask & ACTION_DELETE) != 0){
            tabHostLayout.add(OP_Delete, tabHostLayout.getResources().getString(R.string.undo_delete), R.mipmap.icon_folders_trash, R.mipmap.icon_folders_trash);
        }

        // Building happens only after every item is added, and the listener is attached last.
        tabHostLayout.buildTabhost();
        tabHostLayout.setOnItemClickListener(listener);
    }

    /**
     * Fills the caller's list in place, and its old contents are cleared first. Entries use icon 0
     * and showAsNavbar false. The order differs from the tabs: Move, Archive, Unarchive, Trash,
     * Delete, then Read and Unread.
     */
    public static void buildMenuAction(Context context, List actions, int actionMask, boolean hideMarkAsRead){
        actions.clear();
        actions.add(new MenuActionModel(OP_Move, 0, context.getResources().getString(R.string.others_Move_to), false));

        if ((actionMask & ACTION_ARCHIVE) != 0){
            actions.add(new MenuActionModel(OP_Archive, 0, context.getResources().getString(R.string.others_Archive), false));
        }

        if ((actionMask & ACTION_MOVE_TO_INBOX) != 0){
            actions.add(new MenuActionModel(OP_Unarchived, 0, context.getResources().getString(R.string.thread_Unarchive), false));
        }

        if ((actionMask & ACTION_TRASH) != 0){
            actions.add(new MenuActionModel(OP_Trash, 0, context.getResources().getString(R.string.others_Trash), false));
        }

        if((actionMask & ACTION_DELETE) != 0){
            actions.add(new MenuActionModel(OP_Delete, 0, context.getResources().getString(R.string.undo_delete), false));
        }

        // hideMarkAsRead suppresses both the Read and the Unread entries.
        if ((actionMask & ACTION_MARK_AS_READ) != 0 && !hideMarkAsRead){
            actions.add(new MenuActionModel(OP_MARK_READ, 0, context.getResources().getString(R.string.thread_Read), false));
        }

        if ((actionMask & ACTION_MARK_UNREAD) != 0 && !hideMarkAsRead){
            actions.add(new MenuActionModel(OP_MARK_UNREAD, 0, context.getResources().getString(R.string.thread_UnRead), false));
        }
    }

    /**
     * Maps an OP_ code from a tab or menu tap to the matching IActions call. Any other code
     * matches no case and calls nothing.
     */
    public static <T> void dispatchAction(TabHostLayout tabHostLayout,
                                          int action,
                                          List<T> ids,
                                          IActions<T> actionListener) {
        switch (action){
            case OP_MARK_READ:
                // The read-or-unread choice comes from the tab's current normal icon. It is true
                // only while that icon is icon_read, so this code needs a tab item with id
                // OP_MARK_READ.
                TabHostLayout.TabHostItem tabHostItem = tabHostLayout.getItemById(action);
                actionListener.onMarkAsRead(ids, tabHostItem.normalResId == R.mipmap.icon_read);
                break;
            case OP_Trash:
                actionListener.onMoveToTrash(ids);
                break;
            case OP_Move:
                actionListener.onMoveTo(ids);
                break;
            case OP_Archive:
                actionListener.onArchive(ids);
                break;
            // Flag is true only while the OP_Flag tab's normal icon is icon_flag.
            case OP_Flag:
                TabHostLayout.TabHostItem flagTabItem = tabHostLayout.getItemById(action);
                boolean isStared =  flagTabItem.normalResId == R.mipmap.icon_flag;
                actionListener.onFlag(ids, isStared);
                break;
            // OP_Unarchived and OP_UnTrashed both move items to the inbox.
            case OP_Unarchived:
                actionListener.onMoveToInbox(ids);
                break;

            case OP_UnTrashed:
                actionListener.onMoveToInbox(ids);
                break;
            case OP_Delete:
                actionListener.onDelete(ids);
                break;
            // The menu's Unread entry always marks items unread, without consulting any tab.
            case OP_MARK_UNREAD:
                actionListener.onMarkAsRead(ids, false);
                break;
        }
    }

    /**
     * Sets the label, font-icon glyph and background colour for the swipe row. The first set swipe
     * bit wins, in the order archive, delete, trash, snooze, flag, read, inbox, move, unread,
     * unflag. If no listed bit is set, for example with a 0 mask or only
     * ACTION_SWIPE_REMOVE_FROM_CATE, the views are left unchanged.
     */
    public static void swipeRightSetting(LinearLayout flRight, FontTextView txtFontRight, TextView txtRight, int actionMask){
        if((actionMask & ACTION_SWIPE_ARCHIVE) != 0){
            txtRight.setText(txtRight.getContext().getResources().getString(R.string.move_to_archive));
            txtFontRight.setText(txtFontRight.getContext().getResources().getString(R.string.font_icon_archive));
            flRight.setBackgroundColor(flRight.getResources().getColor(R.color.color_62dea6_69b794));
        }else if((actionMask & ACTION_SWIPE_DELETE) != 0){
            txtRight.setText(flRight.getContext().getResources().getString(R.string.undo_delete));
            txtFontRight.setText(txtFontRight.getContext().getResources().getString(R.string.font_icon_delete));
            flRight.setBackgroundColor(flRight.getResources().getColor(R.color.color_ff4700_d17472));
        } else if((actionMask & ACTION_SWIPE_TRASH) != 0){
            txtRight.setText(flRight.getContext().getResources().getString(R.string.undo_move_to_trash));
            txtFontRight.setText(txtFontRight.getContext().getResources().getString(R.string.font_icon_delete));
            flRight.setBackgroundColor(flRight.getResources().getColor(R.color.color_ff4700_d17472));
        }else if((actionMask & ACTION_SWIPE_SNOOZE) != 0){
            txtRight.setText(flRight.getContext().getResources().getString(R.string.others_Snooze));
            txtFontRight.setText(txtFontRight.getContext().getResources().getString(R.string.font_icon_alarm));
            flRight.setBackgroundColor(flRight.getResources().getColor(R.color.color_62d9e7_66b1ba));
        }else if((actionMask & ACTION_SWIPE_FLAG) != 0){
            txtRight.setText(flRight.getContext().getResources().getString(R.string.flag));
            txtFontRight.setText(txtFontRight.getContext().getResources().getString(R.string.font_icon_flag));
            flRight.setBackgroundColor(flRight.getResources().getColor(R.color.color_ff8601_da9153));
        }else if((actionMask & ACTION_SWIPE_MARK_AS_READ) != 0){
            txtRight.setText(flRight.getContext().getResources().getString(R.string.mark_as_read));
            txtFontRight.setText(txtFontRight.getContext().getResources().getString(R.string.font_icon_read));
            flRight.setBackgroundColor(flRight.getResources().getColor(R.color.color_62d9e7_66b1ba));
        }else if((actionMask & ACTION_SWIPE_MOVE_TO_INBOX) != 0){
            txtRight.setText(flRight.getContext().getResources().getString(R.string.undo_move_to_inbox));
            txtFontRight.setText(txtFontRight.getContext().getResources().getString(R.string.font_icon_sendBox));
            flRight.setBackgroundColor(flRight.getResources().getColor(R.color.color_62d9e7_66b1ba));
        }else if((actionMask & ACTION_SWIPE_MOVE_TO) != 0){
            txtRight.setText(flRight.getContext().getResources().getString(R.string.others_Move_to));
            txtFontRight.setText(txtFontRight.getContext().getResources().getString(R.string.font_icon_move));
            flRight.setBackgroundColor(flRight.getResources().getColor(R.color.color_62d9e7_66b1ba));
        }else if((actionMask & ACTION_SWIPE_MARK_AS_UNREAD) != 0){
            txtRight.setText(flRight.getContext().getResources().getString(R.string.mark_as_unread));
            txtFontRight.setText(txtFontRight.getContext().getResources().getString(R.string.font_icon_unread));
            flRight.setBackgroundColor(flRight.getResources().getColor(R.color.color_62d9e7_66b1ba));
        } else if((actionMask & ACTION_SWIPE_UNFLAG) != 0){
            txtRight.setText(flRight.getContext().getResources().getString(R.string.undo_un_flag));
            txtFontRight.setText(txtFontRight.getContext().getResources().getString(R.string.font_icon_flag));
            flRight.setBackgroundColor(flRight.getResources().getColor(R.color.color_ff8601_da9153));
        }
    }

    /**
     * Uses the same priority order, strings and colours as swipeRightSetting, applied to the
     * left-side views.
     */
    public static void swipeLeftSetting(LinearLayout flLeft, FontTextView txtFontLeft, TextView txtLeft, int actionMask){
        if((actionMask & ACTION_SWIPE_ARCHIVE) != 0){
            txtLeft.setText(txtLeft.getContext().getResources().getString(R.string.move_to_archive));
            txtFontLeft.setText(txtFontLeft.getResources().getString(R.string.font_icon_archive));
            flLeft.setBackgroundColor(flLeft.getResources().getColor(R.color.color_62dea6_69b794));
        }else if((actionMask & ACTION_SWIPE_DELETE) != 0){
            txtLeft.setText(txtLeft.getContext().getResources().getString(R.string.undo_delete));
            txtFontLeft.setText(txtFontLeft.getResources().getString(R.string.font_icon_delete));
            flLeft.setBackgroundColor(flLeft.getResources().getColor(R.color.color_ff4700_d17472));
        } else if((actionMask & ACTION_SWIPE_TRASH) != 0){
            txtLeft.setText(txtLeft.getContext().getResources().getString(R.string.undo_move_to_trash));
            txtFontLeft.setText(txtFontLeft.getResources().getString(R.string.font_icon_delete));
            flLeft.setBackgroundColor(flLeft.getResources().getColor(R.color.color_ff4700_d17472));
        }else if((actionMask & ACTION_SWIPE_SNOOZE) != 0){
            txtLeft.setText(txtLeft.getContext().getResources().getString(R.string.others_Snooze));
            txtFontLeft.setText(txtFontLeft.getResources().getString(R.string.font_icon_alarm));
            flLeft.setBackgroundColor(flLeft.getResources().getColor(R.color.color_62d9e7_66b1ba));
        }else if((actionMask & ACTION_SWIPE_FLAG) != 0){
            txtLeft.setText(txtLeft.getContext().getResources().getString(R.string.flag));
            txtFontLeft.setText(txtFontLeft.getResources().getString(R.string.font_icon_flag));
            flLeft.setBackgroundColor(flLeft.getResources().getColor(R.color.color_ff8601_da9153));
        }else if((actionMask & ACTION_SWIPE_MARK_AS_READ) != 0){
            txtLeft.setText(txtLeft.getContext().getResources().getString(R.string.mark_as_read));
            txtFontLeft.setText(txtFontLeft.getResources().getString(R.string.font_icon_read));
            flLeft.setBackgroundColor(flLeft.getResources().getColor(R.color.color_62d9e7_66b1ba));
        }else if((actionMask & ACTION_SWIPE_MOVE_TO_INBOX) != 0){
            txtLeft.setText(txtLeft.getContext().getResources().getString(R.string.undo_move_to_inbox));
            txtFontLeft.setText(txtFontLeft.getResources().getString(R.string.font_icon_sendBox));
            flLeft.setBackgroundColor(flLeft.getResources().getColor(R.color.color_62d9e7_66b1ba));
        }else if((actionMask & ACTION_SWIPE_MOVE_TO) != 0){
            txtLeft.setText(txtLeft.getContext().getResources().getString(R.string.others_Move_to));
            txtFontLeft.setText(txtFontLeft.getResources().getString(R.string.font_icon_move));
            flLeft.setBackgroundColor(flLeft.getResources().getColor(R.color.color_62d9e7_66b1ba));
        }else if((actionMask & ACTION_SWIPE_MARK_AS_UNREAD) != 0){
            txtLeft.setText(txtLeft.getContext().getResources().getString(R.string.mark_as_unread));
            txtFontLeft.setText(txtFontLeft.getResources().getString(R.string.font_icon_unread));
            flLeft.setBackgroundColor(flLeft.getResources().getColor(R.color.color_62d9e7_66b1ba));
        } else if((actionMask & ACTION_SWIPE_UNFLAG) != 0){
            txtLeft.setText(txtLeft.getContext().getResources().getString(R.string.undo_un_flag));
            txtFontLeft.setText(txtFontLeft.getResources().getString(R.string.font_icon_flag));
            flLeft.setBackgroundColor(flLeft.getResources().getColor(R.color.color_ff8601_da9153));
        }
    }

    /**
     * Wraps the single item in a new list and calls the listener for the first matching swipe bit.
     * It returns false for snooze, flag, mark read and mark unread. It returns true for every
     * other branch, including unflag and a mask with no swipe bit, where nothing is called.
     */
    public static <T> boolean onSwipeLeft(T thread, int actionMask, IActions<T> actionsListener) {
        boolean swiped = true;
        List<T> threads = new ArrayList<T>();
        threads.add(thread);

        if((actionMask & ACTION_SWIPE_ARCHIVE) != 0){
            actionsListener.onArchive(threads);
        }else if((actionMask & ACTION_SWIPE_DELETE) != 0){
            actionsListener.onDelete(threads);
        }else if((actionMask & ACTION_SWIPE_TRASH) != 0){
            actionsListener.onMoveToTrash(threads);
        }else if((actionMask & ACTION_SWIPE_SNOOZE) != 0){
            // Snooze receives the item itself, not the one-element list.
            actionsListener.onSnooze(thread);
            swiped = false;
        }else if((actionMask & ACTION_SWIPE_FLAG) != 0){
            actionsListener.onFlag(threads, true);
            swiped = false;
        }else if((actionMask & ACTION_SWIPE_MARK_AS_READ) != 0){
            actionsListener.onMarkAsRead(threads, true);
            swiped = false;
        }else if((actionMask & ACTION_SWIPE_MARK_AS_UNREAD) != 0){
            actionsListener.onMarkAsRead(threads, false);
            swiped = false;
        }else if((actionMask & ACTION_SWIPE_MOVE_TO_INBOX) != 0){
            actionsListener.onMoveToInbox(threads);
        }else if((actionMask & ACTION_SWIPE_MOVE_TO) != 0){
            actionsListener.onMoveTo(threads);
        }else if((actionMask & ACTION_SWIPE_REMOVE_FROM_CATE) != 0){
            actionsListener.onMoveToInbox(threads);
        }else if((actionMask & ACTION_SWIPE_UNFLAG) != 0){
            actionsListener.onFlag(threads, false);
        }
        return swiped;
    }
}
