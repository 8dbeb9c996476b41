/*
 * Builds the switcher's views in code: a scroll view holding four stacked containers. The header
 * and footer containers are left empty here for subclasses, while the account and folder
 * containers are emptied and refilled on every update. Which folders are listed depends on
 * getShownAccount, and which row is highlighted depends on selectedFolderId, the only selection
 * state kept here. A row click goes to onFolderClick, which either switches AccountCenter or
 * broadcasts the folder, stores the new selection, rebuilds both lists and then calls
 * closeNavigation, which subclasses extend.
 */
package com.belrador.letterchat.ui.activities.navigation;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.chatmail.resource.view.FontTextView;
import com.common.lib.utils.DipPixUtil;
import com.belrador.letterchat.R;
import com.belrador.letterchat.application.AppContext;
import com.belrador.letterchat.center.AccountCenter;
import com.belrador.letterchat.data.CMAccount;
import com.belrador.letterchat.model.EmailFolderModel;
import com.belrador.letterchat.ui.popupwindow.IFolderBarController;

import java.util.ArrayList;
import java.util.List;

/**
 * Account and folder switcher. The top part lists All Inboxes (with more than one account) and
 * every account; below them come the folders of the selection. Choosing an entry switches the
 * thread list through ACTION_CHANGE_FOLDER and closes the host.
 */
public class NavigationLayout extends LinearLayout {

    /**
     * Null when nothing has been set, in which case closeNavigation does nothing here.
     */
    protected IFolderBarController folderBarController;
    /**
     * Empty in this class; subclasses add their own views to these two containers.
     */
    protected LinearLayout headerContainer;
    protected LinearLayout footerContainer;
    /**
     * Cleared and refilled by every update, so views added here from outside would not last.
     */
    private LinearLayout accountContainer;
    private LinearLayout folderContainer;
    /**
     * Folder shown in the thread list, as far as this layout switched it.
     */
    protected String selectedFolderId;

    public NavigationLayout(Context context) {
        super(context);
        init();
    }

    public NavigationLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        setOrientation(VERTICAL);
        setBackgroundColor(getResources().getColor(R.color.color_w));

        ScrollView scrollView = new ScrollView(getContext());
        LinearLayout content = new LinearLayout(getContext());
        content.setOrientation(VERTICAL);
        headerContainer = newContainer();
        accountContainer = newContainer();
        folderContainer = newContainer();
        footerContainer = newContainer();
        // The order of these additions is the order on screen: header, accounts, folders, footer.
        content.addView(headerContainer);
        content.addView(accountContainer);
        content.addView(folderContainer);
        content.addView(footerContainer);
        scrollView.addView(content, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        addView(scrollView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        // These ids match the first folder row that getFolderList builds, "All:" when no single
        // account is shown and "Inbox" otherwise, so that row starts highlighted.
        selectedFolderId = AccountCenter.getInstance().isAllBoxes() ? "All:" : "Inbox";
        update();
    }

    private LinearLayout newContainer() {
        LinearLayout layout = new LinearLayout(getContext());
        layout.setOrientation(VERTICAL);
        layout.setLayoutParams(new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return layout;
    }

    public void setFolderBarController(IFolderBarController controller) {
        this.folderBarController = controller;
    }

    /**
     * Rebuilds the account rows and the folder rows, e.g. after an account was signed out.
     */
    public void update() {
        buildAccounts();
        buildFolders();
    }

    /**
     * Rebuilds the lists after the accounts, the selection or the folders changed.
     */
    public void refreshAccountFolder() {
        update();
    }

    /**
     * A new account opens All Inboxes (or its Inbox when it is the only one).
     */
    public void refreshAccountFolderWithAddAccount() {
        // Resets the highlight in the same way as the constructor, since the list being shown may
        // change from one account to All Inboxes.
        selectedFolderId = AccountCenter.getInstance().isAllBoxes() ? "All:" : "Inbox";
        update();
    }

    /**
     * Closes the popup that hosts this layout; the drawer closes itself too.
     */
    protected void closeNavigation() {
        if (folderBarController != null) {
            folderBarController.hidePopupWindow();
        }
    }

    /**
     * The account whose folders are listed, or null for All Inboxes.
     */
    protected CMAccount getShownAccount() {
        AccountCenter center = AccountCenter.getInstance();
        // With exactly one account, its folders are listed even in All Inboxes mode, and
        // buildAccounts then adds no All Inboxes row.
        if (center.getAccountCount() == 1) {
            return center.getAccountList().get(0);
        }
        if (center.isAllBoxes()) {
            return null;
        }
        return center.getCurrentAccount();
    }

    private void buildAccounts() {
        accountContainer.removeAllViews();
        AccountCenter center = AccountCenter.getInstance();
        CMAccount shown = getShownAccount();
        // The All Inboxes row is selected exactly when getShownAccount returns null.
        if (center.getAccountCount() > 1) {
            FolderItemModel all = FolderItemModel.createAccountModel(getResources().getString(R.string.others_All_Inboxes), 0);
            accountContainer.addView(buildAccountRow(null, all, shown == null));
        }
        for (CMAccount account : center.getAccountList()) {
            FolderItemModel model = FolderItemModel.createAccountModel(account.mailbox, 0);
            accountContainer.addView(buildAccountRow(account, model, account.equals(shown)));
        }
    }

    private void buildFolders() {
        folderContainer.removeAllViews();
        // With no account the folder area stays empty.
        if (!AccountCenter.getInstance().hasAccount()) {
            return;
        }
        final CMAccount account = getShownAccount();
        for (FolderItemModel model : getFolderList(account)) {
            folderContainer.addView(buildFolderRow(account, model));
        }
    }

    /**
     * All Inboxes lists the combined views; an account lists its Inbox, the combined views and
     * then its own folders. Assistant (when there are categories) and Attachments come last.
     */
    private List<FolderItemModel> getFolderList(CMAccount account) {
        List<FolderItemModel> list = new ArrayList<>();
        // Example for an account with Inbox, Sent and Drafts: Inbox, Unread, Flagged, Snoozed,
        // Sent, Drafts, then Assistant if there are categories, then Attachments.
        if (account == null) {
            list.add(FolderItemModel.createFolderModel("All:", getResources().getString(R.string.others_All_Inboxes), "All:", true, null));
        } else {
            EmailFolderModel inbox = account.getFolderById("Inbox");
            if (inbox != null) {
                list.add(FolderItemModel.createFolderModel(inbox.id, inbox.folder, inbox.folderTag, true, inbox.real_name));
            } else {
                list.add(FolderItemModel.createFolderModel("Inbox", getResources().getString(R.string.inbox), "", true, null));
            }
        }
        list.add(FolderItemModel.createFolderModel("Unread", getResources().getString(R.string.thread_UnRead), "", true, null));
        list.add(FolderItemModel.createFolderModel("Flagged", getResources().getString(R.string.others_Flagged), "", true, null));
        list.add(FolderItemModel.createFolderModel("Snoozed", getResources().getString(R.string.others_Snooze), "", true, null));
        if (account != null && account.folders != null) {
            for (EmailFolderModel folder : account.folders) {
                // Inbox is already the first row, so it is skipped here to avoid listing it twice.
                if (!"Inbox".equals(folder.id)) {
                    list.add(FolderItemModel.createFolderModel(folder.id, folder.folder, folder.folderTag,
                            folder.syncing || folder.HasToSync, folder.real_name));
                }
            }
        }
        if (!AccountCenter.getInstance().getCategoryList().isEmpty()) {
            list.add(FolderItemModel.createFolderModel("Assistant", getResources().getString(R.string.others_Assistant), "", true, null));
        }
        list.add(FolderItemModel.createFolderModel("Attachments", getResources().getString(R.string.attachments), "", true, null));
        return list;
    }

    private View buildAccountRow(final CMAccount account, FolderItemModel model, boolean selected) {
        int dp16 = DipPixUtil.dip2px(getContext(), 16);
        int dp12 = DipPixUtil.dip2px(getContext(), 12);
        TextView view = new TextView(getContext());
        view.setPadding(dp16, dp12, dp16, dp12);
        view.setSingleLine(true);
        view.setText(model.mName);
        // An invalid account is grey whether or not it is selected, but it keeps the bold face and
        // stays clickable.
        if (account != null && !account.isValid) {
            view.setTextColor(getResources().getColor(R.color.color_g1));
        } else {
            view.setTextColor(getResources().getColor(selected ? R.color.color_a : R.color.color_b));
        }
        view.setTypeface(selected ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
        view.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // an account opens on its Inbox, All Inboxes on the combined inbox
                FolderItemModel first = account == null
                        ? FolderItemModel.createFolderModel("All:", getResources().getString(R.string.others_All_Inboxes), "All:", true, null)
                        : getFolderList(account).get(0);
                onFolderClick(account, first);
                // Asked only after the switch, so the account's folders are loaded for the account
                // that is now current.
                if (account != null) {
                    AccountCenter.getInstance().fetchAccountFolder(account, false);
                }
            }
        });
        return view;
    }

    private View buildFolderRow(final CMAccount account, final FolderItemModel model) {
        int dp16 = DipPixUtil.dip2px(getContext(), 16);
        int dp12 = DipPixUtil.dip2px(getContext(), 12);
        // Assistant and Attachments never match, because onFolderClick never stores their ids.
        boolean selected = model.id != null && model.id.equals(selectedFolderId);
        LinearLayout row = new LinearLayout(getContext());
        row.setOrientation(HORIZONTAL);
        row.setGravity(Gravity.CENTER_VERTICAL);
        row.setPadding(dp16, dp12, dp16, dp12);
        if (selected) {
            row.setBackgroundColor(getResources().getColor(R.color.color_g3));
        }

        // Grey for an unsynced folder takes precedence over the selected colour.
        int color = getResources().getColor(!model.isSync ? R.color.color_g1 : selected ? R.color.color_a : R.color.color_b);
        FontTextView iconView = new FontTextView(getContext());
        // With no icon resource the icon cell stays empty, but its fixed 32 dp width keeps the
        // names aligned.
        if (model.mResId != 0) {
            iconView.setText(getResources().getString(model.mResId));
        }
        iconView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);
        iconView.setTextColor(color);
        row.addView(iconView, new LayoutParams(DipPixUtil.dip2px(getContext(), 32), ViewGroup.LayoutParams.WRAP_CONTENT));

        TextView nameView = new TextView(getContext());
        nameView.setSingleLine(true);
        nameView.setText(model.mName);
        nameView.setTextColor(color);
        // Weight 1 with zero width gives the name all the width the icon leaves.
        row.addView(nameView, new LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));

        row.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onFolderClick(account, model);
            }
        });
        return row;
    }

    /**
     * A change of account goes through AccountCenter, which announces the folder; for the account
     * already chosen the folder is announced here with the same extras.
     */
    protected void onFolderClick(CMAccount account, FolderItemModel model) {
        AccountCenter center = AccountCenter.getInstance();
        // Null stands for All Inboxes, which counts as the same when AccountCenter is already in
        // that mode; an account counts as the same when its checked flag is set.
        boolean sameAccount = account == null ? center.isAllBoxes() : account.checked;
        if (!sameAccount) {
            if (account == null) {
                center.setAllInboxes(model);
            } else {
                center.setCurrentAccount(account, model);
            }
        } else {
            Bundle data = new Bundle();
            data.putString("id", model.id);
            data.putString("folder", model.mName);
            // is_sync travels as the text "true" or "false", not as a boolean.
            data.putString("is_sync", model.isSync + "");
            data.putString("real_name", model.real_name);
            AppContext.getBroadcast().sendBroadcast("ACTION_CHANGE_FOLDER", 1048576, data);
        }
        // Assistant and Attachments open their own screens and leave the list as it is
        if (!"Assistant".equals(model.id) && !"Attachments".equals(model.id)) {
            // For Assistant and Attachments the previous folder stays highlighted.
            selectedFolderId = model.id;
        }
        // Rebuilt before closing, so the highlight and account states are current the next time
        // the layout is shown.
        update();
        closeNavigation();
    }
}
