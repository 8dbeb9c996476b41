/*
 * Thread list fragment for one fixed folder, whose toolbar switches accounts instead of folders.
 * setDefaultFolder stores the folder on the shared presenter and picks a folder type from the
 * category suffix. initCommonTitle builds the normal toolbar with an account dropdown that calls
 * presenter.switchFolder for the current folder. initEditingTitle swaps in a selection toolbar
 * whose menu codes run bulk actions on the checked items. Star changes arrive as an
 * ACTION_MESSAGE_FLAG broadcast and are applied in place to the adapter's messages.
 */
package com.belrador.letterchat.ui.activities.thread;

import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.common.lib.navigation.NavBarMenu;
import com.common.lib.navigation.NavBarMenuItem;
import com.common.lib.navigation.NavBarView;
import com.common.lib.navigation.OnNavBarMenuListener;
import com.common.lib.utils.DipPixUtil;
import com.common.lib.utils.StatusBarUtil;
import com.belrador.letterchat.R;
import com.belrador.letterchat.center.AccountCenter;
import com.belrador.letterchat.data.CMAccount;
import com.belrador.letterchat.data.CMAllInBoxesAccount;
import com.belrador.letterchat.data.CMMessage;
import com.belrador.letterchat.ui.activities.main.ThreadFragment;
import com.belrador.letterchat.ui.activities.thread.actions.ActionHelper;
import com.belrador.letterchat.ui.activities.thread.item.AbsMessageItem;
import com.belrador.letterchat.ui.popupwindow.AccountPopupWindow;
import com.belrador.letterchat.ui.popupwindow.OnOptionClickListener;

import java.util.ArrayList;
import java.util.List;

public class ThreadFragmentWithoutFolderSwitcher extends ThreadFragment{

    /**
     * Sets the presenter state read later: init and setTitle use currentFolder, and the account
     * dropdown passes currentFolderId and currentFolder back to switchFolder.
     */
    public void setDefaultFolder(String folderId, String folderName) {
        presenter.currentFolderId = folderId;
        presenter.currentFolder = folderName;

        // Drops the first "CATEGORY:".length() (9) characters whatever they are, e.g.
        // "CATEGORY:FINANCE" becomes "FINANCE". Ids shorter than 9 characters give an empty id,
        // and null throws.
        String cateId = presenter.currentFolderId.length() >= "CATEGORY:".length()
                ? presenter.currentFolderId.substring("CATEGORY:".length()) : "";
        // Only the five listed suffixes get their own type. Any other suffix maps to DEFAULT, so
        // "CATEGORY:WORK" gives DEFAULT, and so does the empty id of a short folder id.
        switch (cateId){
            case "FINANCE":
                folderType = ThreadListFragmentBase.FolderType.FINANCE;
                break;
            case "ORDER":
                folderType = ThreadListFragmentBase.FolderType.ORDERS;
                break;
            case "PROMO":
                folderType = ThreadListFragmentBase.FolderType.SOCIAL_PROMO;
                break;
            case "TRAVEL":
                folderType = ThreadListFragmentBase.FolderType.TRIPS;
                break;
            case "ENTERTAINMENT":
                folderType = ThreadListFragmentBase.FolderType.ENTERTAINMENT;
                break;
            default:
                folderType = ThreadListFragmentBase.FolderType.DEFAULT;
                break;
        }

    }

    @Override
    public void setBroadcastFilter(IntentFilter filter) {
        // Keeps every action the base class registers and adds the star-change broadcast that
        // onReceive handles.
        super.setBroadcastFilter(filter);
        filter.addAction("ACTION_MESSAGE_FLAG");
    }

    @Override
    public void onReceive(String action, int notification_type, Bundle bundle){
        // The base class handles its own actions first. For ACTION_MESSAGE_FLAG, every CMMessage
        // whose msgId equals the bundle's msg_id takes its starred value from "flag", which Bundle
        // reads as false when the key is absent. Items that wrap other types are skipped. The
        // whole list is then rebound, even when no item matched.
        super.onReceive(action, notification_type, bundle);
        switch (action) {
            case "ACTION_MESSAGE_FLAG":
                for(AbsMessageItem item : adapter.getItems()){
                    if(item.item instanceof CMMessage){
                        CMMessage cm = (CMMessage)item.item;
                        if(cm.msgId.equals(bundle.getString("msg_id"))){
                            cm.starred = bundle.getBoolean("flag");
                        }
                    }
                }
                adapter.notifyDataSetChanged();
                break;
        }
    }

    @Override
    protected void initEditingTitle(final NavBarView toolbar) {
        // Edit-mode toolbar: a close glyph replaces the home icon and ends editing. The title
        // loses its subtitle, arrow drawable and click listener, so the account popup cannot open
        // while items are selected.
        toolbar.setHomeIcon(0);
        toolbar.setHomeText(getResources().getString(R.string.font_icon_close), R.color.color_w_w, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                stopEdit();
            }
        });
        StatusBarUtil.setStatusBarGreen(getActivity());

        toolbar.setHomeTextSize(24);
        toolbar.setSubtitle(null);
        toolbar.getTitleView().setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
        toolbar.getTitleView().setOnClickListener(null);

        toolbar.setNavBarBackgroundDrawable(getResources().getColor(R.color.color_green_float));

        // create menu
        toolbar.setOnNavBarMenuListener(new OnNavBarMenuListener() {
            @Override
            public void onCreateOptionsMenu(NavBarMenu navBarMenu) {
                // Adds one menu item per editable action and uses the action's code as the item id
                // that onOptionsItemSelected switches on. Actions drawn as font glyphs get a
                // larger title size.
                for (ActionHelper.MenuActionModel action : menuActionListOnEditable) {
                    NavBarMenuItem item = navBarMenu.addItem(action.code, action.iconId, action.desc, action.showAsNavbar);
                    item.setTitleColor(getResources().getColor(R.color.color_w3));
                    if (action.isFont)
                        item.setTitleSize(24);
                }
            }

            @Override
            public void onPrepareOptionsMenu(NavBarMenu navBarMenu) {}

            @Override
            public boolean onOptionsItemSelected(NavBarMenuItem navBarMenuItem) {
                // Code 100 selects all and stays in edit mode. Every other handled code reads the
                // checked items, runs its call only when at least one item is checked, then calls
                // stopEdit anyway: 0 calls onMarkAsRead with true, 8 with false, 3 onMoveTo, 4
                // onArchive, 5 onMoveToInbox, 1 onMoveToTrash and 7 onDelete. Other codes do
                // nothing. The listener always returns false.
                int code = navBarMenuItem.getItemId();
                if (code == 100) {
                    selectAll();
                } else if (code == 0) {
                    List<AbsMessageItem> list = adapter.getCheckedList();
                    if (!list.isEmpty())
                        onMarkAsRead(list, true);
                    stopEdit();
                } else if (code == 8) {
                    List<AbsMessageItem> list = adapter.getCheckedList();
                    if (!list.isEmpty())
                        onMarkAsRead(list, false);
                    stopEdit();
                } else if (code == 3) {
                    List<AbsMessageItem> list = adapter.getCheckedList();
                    if (!list.isEmpty())
                        onMoveTo(list);
                    stopEdit();
                } else if (code == 4) {
                    List<AbsMessageItem> list = adapter.getCheckedList();
                    if (!list.isEmpty())
                        onArchive(list);
                    stopEdit();
                } else if (code == 5) {
                    List<AbsMessageItem> list = adapter.getCheckedList();
                    if (!list.isEmpty())
                        onMoveToInbox(list);
                    stopEdit();
                } else if (code == 1) {
                    List<AbsMessageItem> list = adapter.getCheckedList();
                    if (!list.isEmpty())
                        onMoveToTrash(list);
                    stopEdit();
                } else if (code == 7) {
                    List<AbsMessageItem> list = adapter.getCheckedList();
                    if (!list.isEmpty())
                        onDelete(list);
                    stopEdit();
                }
                return false;
            }
        });
    }

    @Override
    public boolean needInvokeToolbar(){
        return true;
    }
    CMAccount account;
    AccountPopupWindow accountWindow;
    @Override
    protected void initCommonTitle(final NavBarView toolbar){
        // setup title
        CMAccount ALL_ACCOUNT = new CMAllInBoxesAccount(getString(R.string.others_Combined_Accounts), getString(R.string.others_Combined_Accounts));
        final ArrayList<CMAccount> tempAccountList = new ArrayList<>();
        final TextView accountTitle = toolbar.getTitleView();
        final TextView accountSubTitle = toolbar.getSubTitleView();
        boolean fromDrawer = getArguments().getBoolean("from", false);
        Drawable titleDrawable = getResources().getDrawable(R.mipmap.icon_nav_bar_arrow);
        // With exactly one valid-token account there is nothing to switch: that account is shown,
        // the popup holds only it, and the title gets no arrow or listener. Otherwise, including
        // when no account is valid, the popup lists the combined entry followed by every valid
        // account. The first selection is the combined entry in all-boxes mode, otherwise the
        // current account.
        if(AccountCenter.getInstance().getAccountListWithoutInvalidToken().size() == 1){
            account = AccountCenter.getInstance().getAccountListWithoutInvalidToken().get(0);
            tempAccountList.addAll(AccountCenter.getInstance().getAccountListWithoutInvalidToken());
        }else {
            if(AccountCenter.getInstance().isAllBoxes()){
                account = ALL_ACCOUNT;
            }else{
                account = AccountCenter.getInstance().getCurrentAccount();
            }

            tempAccountList.add(ALL_ACCOUNT);
            tempAccountList.addAll(AccountCenter.getInstance().getAccountListWithoutInvalidToken());

            titleDrawable.setBounds(0, DipPixUtil.dip2px(getActivity(), 14F), titleDrawable.getMinimumWidth(), titleDrawable.getMinimumHeight());
            accountTitle.setCompoundDrawablesWithIntrinsicBounds(null, null, titleDrawable, null);
            accountTitle.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // accountWindow is assigned at the end of this method, before any click can
                    // arrive. The title's tag holds the account picked last, so the popup reopens
                    // with that account selected.
                    if(!accountWindow.isShowing()){
                        accountWindow.setSelectedItem((CMAccount) v.getTag());
                        accountWindow.showAsDropDown(toolbar, 0, 0);
                    }
                }
            });
        }

        toolbar.getTitleView().setVisibility(View.VISIBLE);
        toolbar.setTitle(presenter.currentFolder);
        toolbar.setSubtitle(account.mailbox);
        // The home button shows a menu icon when the "from" argument is true and a back arrow
        // otherwise. Both trigger the activity's back press, and only while the fragment is added.
        toolbar.setHomeIcon(fromDrawer ? R.mipmap.icon_title_menu_w : R.mipmap.ic_back_white, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(isAdded())
                    getActivity().onBackPressed();
            }
        });

        accountTitle.setTextColor(getResources().getColor(R.color.color_w_title));
        accountSubTitle.setTextColor(getResources().getColor(R.color.color_w_title));
        toolbar.setNavBarBackgroundDrawable(getResources().getColor(R.color.color_a6_title));

        StatusBarUtil.setStatusBarBlue(getActivity());

        setToolBarMenu();

        accountSubTitle.setText(account.mailbox);
        accountTitle.setTag(account);
        accountWindow = new AccountPopupWindow(getActivity(), accountTitle, null, true);
        accountWindow.setDataList(tempAccountList);
        accountWindow.setSelectedItem(account);
        accountWindow.setOnOptionClickListener(new OnOptionClickListener<CMAccount>() {
            @Override
            public void onOptionClick(CMAccount cmAccount, int pos) {
                accountWindow.hide();
                accountSubTitle.setText(cmAccount.mailbox);
                accountTitle.setTag(cmAccount);
                presenter.switchFolder(cmAccount instanceof CMAllInBoxesAccount ? null : cmAccount.mailbox, presenter.currentFolderId, presenter.currentFolder);
            }
        });
    }

    @Override
    public void init(Bundle savedInstanceState){
        super.init(savedInstanceState);
        adapter.fade_in = false;
        // Empty-view texts are chosen by comparing the folder display name, so only Flagged,
        // Important and Snoozed get their own texts. Other folders keep what the base class set.
        if (presenter.currentFolder.equals("Flagged")) {
            emptyView.setTitle(getResources().getString(R.string.empty_flagged_title));
            emptyView.setText(getResources().getString(R.string.empty_flagged));
        } else if (presenter.currentFolder.equals("Important")) {
            emptyView.setTitle(getResources().getString(R.string.thread_Relax__));
            emptyView.setText(getResources().getString(R.string.thread_Anything_important_will_appear_here__));
        }else if (presenter.currentFolder.equals("Important")) {
            emptyView.setTitle(getResources().getString(R.string.thread_Relax__));
            emptyView.setText(getResources().getString(R.string.thread_Anything_important_will_appear_here__));
        }else if(presenter.currentFolder.equals("Snoozed")){
            emptyView.setTitle(getResources().getString(R.string.thread_Nothing_is_snoozed__));
            emptyView.setText(getResources().getString(R.string.empty_snoozed));
        }
    }

    @Override
    public void setTitle(String folder) {
        toolbar.setTitle(presenter.currentFolder);
    }


    @Override
    protected void setActivityTabHoseVisibility(int visibility) {
    }
}
