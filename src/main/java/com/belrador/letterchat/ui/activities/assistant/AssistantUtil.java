package com.belrador.letterchat.ui.activities.assistant;

import com.belrador.letterchat.R;
import com.belrador.letterchat.center.AccountCenter;
import com.belrador.letterchat.center.AggregatedFolders;
import com.belrador.letterchat.common.Const;
import com.belrador.letterchat.data.CMThread;
import com.belrador.letterchat.model.EmailFolderModel;

/**
 * Helpers for the assistant's categories. A category is a virtual folder whose id starts with
 * "CATEGORY:"; its messages are kept as one thread whose id is the category id.
 */
public class AssistantUtil {

    public static boolean isCategory(String id) {
        return id != null && id.startsWith(Const.VirtualFolderType.CATEGORY);
    }

    /**
     * The thread that holds one account's messages of a category, named after the category. Its
     * folder tag is the category's tag.
     */
    public static CMThread buildCategoryThread(String account, String category) {
        CMThread thread = new CMThread();
        thread.accountID = account;
        thread.id = category;
        thread.is_aggregated = true;
        EmailFolderModel model = AccountCenter.getInstance().getCategoryById(category);
        if (model == null) {
            model = AggregatedFolders.getInstance().getAggregatedFolderById(category);
        }
        if (model != null) {
            thread.folderTag = model.folderTag;
            thread.subject = model.folder;
        } else {
            thread.folderTag = category;
        }
        return thread;
    }

    /**
     * Icon shown for a category until its thumbnail is loaded.
     */
    public static int getCategoryDrawableRes(String folderTag) {
        return isCategory(folderTag) ? R.mipmap.icon_category_promo : R.mipmap.icon_assistant;
    }
}
