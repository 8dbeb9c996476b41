/*
 * Runs the main mail list screen. It is a fragment that shows threads and single messages from a
 * ThreadListPresenter in a RecyclerView, and it turns swipes, long presses, toolbar picks and
 * broadcasts into presenter calls or undoable actions. The presenter sends data back through
 * displayList and diffDisplay. A Handler reposts updateRunnable every 30 seconds and delays list
 * refreshes by REFRESH_DELAY. Bulk actions go through an edit mode: a check* method fills
 * menuActionListOnEditable and calls startEdit, the user checks rows, and a toolbar pick splits
 * the checked AbsMessageItems into CMThread and CMMessage lists for threadActions and
 * messageIActions. Those build an IAction, apply it in memory, and commit it only when the UndoBar
 * hides; a move first goes through MoveToActivity and comes back in onActivityResult through
 * list2Move.
 */
package com.belrador.letterchat.ui.activities.main;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Pair;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.common.lib.dialog.AlertDialog;
import com.common.lib.dialog.ListDialog;
import com.common.lib.navigation.NavBarMenu;
import com.common.lib.navigation.NavBarMenuItem;
import com.common.lib.navigation.NavBarView;
import com.common.lib.navigation.OnNavBarMenuListener;
import com.common.lib.utils.DipPixUtil;
import com.common.lib.utils.NetworkUtil;
import com.common.widgets.recycler.nrw.BaseCheckedRecyclerAdapter;
import com.common.widgets.recycler.nrw.listener.OnItemClickListener;
import com.common.widgets.recycler.nrw.listener.OnItemLongClickListener;
import com.github.amlcurran.showcaseview.OnShowcaseEventListener;
import com.github.amlcurran.showcaseview.ShowcaseView;
import com.github.amlcurran.showcaseview.targets.ViewTarget;
import com.belrador.letterchat.R;
import com.belrador.letterchat.api.UserFolderApi;
import com.belrador.letterchat.application.AppContext;
import com.belrador.letterchat.center.AccountCenter;
import com.belrador.letterchat.center.MessageList;
import com.belrador.letterchat.center.MessageOperations;
import com.belrador.letterchat.center.ThreadListCenter;
import com.belrador.letterchat.data.CMAccount;
import com.belrador.letterchat.data.CMAllInBoxesAccount;
import com.belrador.letterchat.data.CMMessage;
import com.belrador.letterchat.data.CMThread;
import com.belrador.letterchat.manager.AnalyticsManager;
import com.belrador.letterchat.model.EmailFolderModel;
import com.belrador.letterchat.ui.activities.assistant.AssistantActivity;
import com.belrador.letterchat.ui.activities.assistant.AssistantMessageListActivity;
import com.belrador.letterchat.ui.activities.assistant.AssistantUtil;
import com.belrador.letterchat.ui.activities.attachments.NewAttachmentActivity;
import com.belrador.letterchat.ui.activities.message.MessageListActivity;
import com.belrador.letterchat.ui.activities.search.SearchActivity;
import com.belrador.letterchat.ui.activities.send.MessageDetailActivity;
import com.belrador.letterchat.ui.activities.snooze.SnoozeFragment;
import com.belrador.letterchat.ui.activities.thread.IThreadListView;
import com.belrador.letterchat.ui.activities.thread.MoveToActivity;
import com.belrador.letterchat.ui.activities.thread.ThreadListAdapter;
import com.belrador.letterchat.ui.activities.thread.ThreadListFragmentBase;
import com.belrador.letterchat.ui.activities.thread.ThreadListPresenter;
import com.belrador.letterchat.ui.activities.thread.UnreadCounter;
import com.belrador.letterchat.ui.activities.thread.actions.ActionHelper;
import com.belrador.letterchat.ui.activities.thread.actions.DeleteMessages;
import com.belrador.letterchat.ui.activities.thread.actions.DeleteThreads;
import com.belrador.letterchat.ui.activities.thread.actions.FlagMessages;
import com.belrador.letterchat.ui.activities.thread.actions.FlagThreads;
import com.belrador.letterchat.ui.activities.thread.actions.IAction;
import com.belrador.letterchat.ui.activities.thread.actions.MarkMessagesReadStatus;
import com.belrador.letterchat.ui.activities.thread.actions.MarkThreadsReadStatus;
import com.belrador.letterchat.ui.activities.thread.actions.MoveMessagesToCategory;
import com.belrador.letterchat.ui.activities.thread.actions.MoveMessagesToFolder;
import com.belrador.letterchat.ui.activities.thread.actions.MoveThreadsToCategory;
import com.belrador.letterchat.ui.activities.thread.actions.MoveThreadsToFolder;
import com.belrador.letterchat.ui.activities.thread.actions.RemoveMessagesFromCategory;
import com.belrador.letterchat.ui.activities.thread.actions.RemoveThreadsFromCategory;
import com.belrador.letterchat.ui.activities.thread.item.AbsMessageItem;
import com.belrador.letterchat.ui.activities.thread.item.ThreadADFacebookItem;
import com.belrador.letterchat.ui.utils.StatusBarUtil;
import com.belrador.letterchat.ui.views.undo.UndoBar;
import com.belrador.letterchat.utils.LogUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import vic.common.network.HttpResponse;
import vic.common.network.RequestParams;
import vic.common.network.listener.HttpListener;

/**
 * The fragment is itself an ActionHelper.IActions over AbsMessageItem. Swipe handling passes it to
 * ActionHelper, and the edit-mode toolbar calls the on* methods below directly. Those methods
 * split a mixed selection by the type of each wrapped item.
 */
public class ThreadFragment extends ThreadListFragmentBase implements IThreadListView, ActionHelper.IActions<AbsMessageItem>, ActionHelper.IActionsUpdateCallback<AbsMessageItem> {
    /**
     * Delay in milliseconds before refreshRunnable or refreshContactRunnable runs. Each broadcast
     * removes the pending post before posting again, so a burst of broadcasts arriving within 300
     * ms of each other collapses into a single refresh that runs 300 ms after the last one.
     */
    public static final int REFRESH_DELAY = 300;
    /**
     * Menu id of the select-all toggle, which every check* method puts first in
     * menuActionListOnEditable. updateSelectAllState looks the item up by this id to flip its
     * title. It lies outside the action codes 0 to 8 that the menu listeners switch on, so it
     * never collides with them.
     */
    public static final int MENU_ITEM_SELECT_ALL = 100;
    public static final int MENU_ITEM_ICON = 200;
    /**
     * Created with this fragment as its view when the field is initialised, which is before init
     * runs. Calls that depend on its state, such as canLoadMore or currentFolder, are only valid
     * after presenter.init(getContext()) in init.
     */
    protected ThreadListPresenter presenter = new ThreadListPresenter(this);
    /**
     * Actions available in the current folder. ActionHelper.buildMenuAction rebuilds it on every
     * folder or account switch. setToolBarMenu shows it in the normal toolbar, and the long-press
     * dialog lists each entry's desc in the same order.
     */
    public List<ActionHelper.MenuActionModel> menuActionList = new ArrayList<>();
    /**
     * The edit-mode toolbar items: select-all plus the single action chosen by a check* method.
     * Each check* clears it before refilling, so only the latest action remains when
     * initEditingTitle builds the menu from it.
     */
    public List<ActionHelper.MenuActionModel> menuActionListOnEditable = new ArrayList<>();

    /**
     * Request code passed to startActivityForResult when MoveToActivity opens. onActivityResult
     * matches on it to turn the chosen destination into a move action for list2Move.
     */
    public static final int REQUEST_CODE_MOVE_TO = 2000;
    /**
     * The ad item found among the visible rows on the last refreshAdItem pass, or null if none was
     * visible. Its position is compared on the next pass so that the same ad row is not rebound
     * each time scrolling stops.
     */
    public ThreadADFacebookItem adFBItem;
    /**
     * Built only on the first init where the edit-tip setting is still on; otherwise it stays
     * null.
     */
    ShowcaseView showcaseView;
    /**
     * Cached by initCommonTitle from the toolbar after the normal title has been applied.
     */
    TextView titleView;

    /**
     * Wires every list listener and then starts the presenter. Order matters: presenter.init must
     * run before canLoadMore is read and before buildMenuAction reads presenter.currentFolder, and
     * setToolBarMenu needs menuActionList already filled. The first 30 second poll is posted here
     * as well.
     */
    @Override
    public void init(Bundle savedInstanceState) {
        super.init(savedInstanceState);
        // Pull-to-refresh removes any pending poll first, so a forced update and a scheduled poll
        // do not run back to back. It then asks the presenter for new mail with true, where the
        // timed poll passes false, and restarts the 30 second timer counting from now.
        mySwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                handler.removeCallbacks(updateRunnable);
                presenter.updateNew(true);
                handler.postDelayed(updateRunnable, 30000);
            }
        });
        // Reaching the end of the list asks the presenter for the next page. startEdit turns
        // load-more off and stopEdit restores it from canLoadMore, so no paging happens while rows
        // are being checked.
        adapter.setOnLoadMoreListener(new ThreadListAdapter.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                presenter.loadMore(true);
            }
        });

        // A long press works as a toggle. Inside edit mode it only leaves edit mode. Outside it,
        // it offers the folder's actions in a list dialog. It returns true in both cases so the
        // press is consumed and not also treated as a click.
        adapter.setOnItemLongClickListener(new OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(Object item, int position) {
                if (adapter.isCheckable()) {
                    stopEdit();
                } else {
                    // Dialog rows are the desc strings of menuActionList, in list order, so the
                    // rows change whenever the folder's action list is rebuilt.
                    ArrayList<String> items = new ArrayList<String>();
                    for (ActionHelper.MenuActionModel e : menuActionList) {
                        items.add(e.desc);
                    }
                    // The chosen row is matched by its text against seven string resources, not by
                    // its index. A row whose desc equals none of them does nothing. A match only
                    // enters edit mode for that action; nothing runs until rows are checked and
                    // the toolbar action is tapped.
                    new ListDialog(getActivity(), 0).setList(items).setConfirmClickListener(new ListDialog.OnClickListener() {
                        @Override
                        public void onClick(ListDialog listDialog, int index, String item) {
                            if (getResources().getString(R.string.others_Move_to).equals(item)) {
                                checkOnMove();
                            } else if (getResources().getString(R.string.others_Archive).equals(item)) {
                                checkOnArchive();
                            } else if (getResources().getString(R.string.thread_Unarchive).equals(item)) {
                                checkOnUnarchive();
                            } else if (getResources().getString(R.string.others_Trash).equals(item)) {
                                checkOnTrash();
                            } else if (getResources().getString(R.string.undo_delete).equals(item)) {
                                checkOnDelete();
                            } else if (getResources().getString(R.string.thread_Read).equals(item)) {
                                checkOnRead();
                            } else if (getResources().getString(R.string.thread_UnRead).equals(item)) {
                                checkOnUnread();
                            }
                        }
                    }).show();
                }
                return true;
            }
        });
        adapter.notifyDataSetChanged();
        // Runs after the long-press listener is set and before the load-more flag is read, because
        // canLoadMore depends on the state that init sets up.
        presenter.init(getContext());
        adapter.setLoadingMoreEnabled(presenter.canLoadMore());

        // Builds menuActionList from the action mask for the current folder name; the extra 0 and
        // false are passed through as they stand. This has to follow presenter.init because it
        // reads presenter.currentFolder.
        ActionHelper.buildMenuAction(getActivity(), menuActionList, ActionHelper.getActionMaskByFolderName(presenter.currentFolder, 0), false);
        // Installs the normal toolbar menu from the list that was just built, so the first menu
        // matches the starting folder.
        setToolBarMenu();

        // Only the multi-check callback does anything here: each check or uncheck refreshes the
        // select-all title so that it reads "unselect all" once every row is checked.
        adapter.setOnCheckedListener(new BaseCheckedRecyclerAdapter.OnCheckedListener<AbsMessageItem>() {
            @Override
            public void onCheckedLimit(AbsMessageItem item) {

            }

            @Override
            public void onChecked(AbsMessageItem item) {

            }

            @Override
            public void onMultipleChecked(List<AbsMessageItem> items, AbsMessageItem item, boolean isChecked) {
                updateSelectAllState();

            }
        });
        // Opens the tapped item and then remembers its adapter position, so that a later
        // ACTION_DRAFT broadcast can redraw that row.
        adapter.setOnItemClickListener(new OnItemClickListener<AbsMessageItem>() {
            @Override
            public void onItemClick(AbsMessageItem item, int position) {
                onItemClicked(item);
                clickPosition = position;
            }
        });
        // A swipe asks ActionHelper.onSwipeLeft to run the action encoded in one of the item's
        // masks, with this fragment as the action target. The row is removed from the adapter only
        // when that call returns true, and a null item at the position is ignored. A left swipe
        // passes rightActionMask and a right swipe passes leftActionMask.
        adapter.setSwipeListener(new ThreadListAdapter.OnSwipeListener() {
            @Override
            public void onLeftSwiped(int pos) {
                AbsMessageItem item = adapter.getItem(pos);
                if (item == null) return;

                if (ActionHelper.onSwipeLeft(item, item.rightActionMask, ThreadFragment.this)) {
                    adapter.removeItem(pos);
                }
            }

            @Override
            public void onRightSwiped(int pos) {
                AbsMessageItem item = adapter.getItem(pos);
                if (item == null) return;
                if (ActionHelper.onSwipeLeft(item, item.leftActionMask, ThreadFragment.this)) {
                    adapter.removeItem(pos);
                }
            }
        });
        // Starts the polling chain. From here on updateRunnable reposts itself every 30 seconds
        // while the fragment is visible.
        handler.postDelayed(updateRunnable, 30000);
        // One-time tip. While the edit-tip setting is on, the edit button is disabled and a
        // showcase highlights it. Hiding the showcase enables the button again. The other three
        // showcase callbacks are left empty.
        if (AppContext.getInstance().commonSetting.getEditTip()){
            editButton.setEnabled(false);
            showcaseView=  new ShowcaseView.Builder(getActivity())
                            .withMaterialShowcase()
                            .setTarget( new ViewTarget(editButton))
                            .hideOnTouchOutside()
                            .setStyle(R.style.CustomShowcaseTheme)
                            .setContentTitle(getResources().getString(R.string.others_Write_an_email_to_live_mail_to_tell_your_friends))
                            .setShowcaseEventListener(new OnShowcaseEventListener() {
                                @Override
                                public void onShowcaseViewHide(ShowcaseView showcaseView) {
                                    editButton.setEnabled(true);

                                }

                                @Override
                                public void onShowcaseViewDidHide(ShowcaseView showcaseView) {

                                }

                                @Override
                                public void onShowcaseViewShow(ShowcaseView showcaseView) {

                                }

                                @Override
                                public void onShowcaseViewTouchBlocked(MotionEvent motionEvent) {

                                }
                            } )
                            .build();
            // The flag is cleared right after the showcase is built, not when it hides. So even if
            // the fragment goes away before the tip is dismissed, the tip is not shown again on
            // the next init.
            AppContext.getInstance().commonSetting.setEditTip(false);
        }
        // Ad rows are checked only when scrolling settles, so rebinding does not happen on every
        // scrolled pixel. onScrolled only calls through to the superclass.
        recyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

                // Scroll has come to rest
                if (newState == 0){
                    refreshAdItem(false);
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);



            }
        });
        ((DefaultItemAnimator)recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);

    }
    /**
     * Finds the first ad item among the visible rows and redraws it unless it sits at the same
     * position as the ad remembered from the last pass. With changeAd true, the remembered ad is
     * dropped and adapter.changeAllAdUnit runs first, so any visible ad is redrawn. With false,
     * adflag is set on the found item before the redraw. A null adapter makes the whole call a
     * no-op.
     */
    public void refreshAdItem(boolean changeAd){
        if (adapter != null){
            if (changeAd){
                adFBItem = null;
                adapter.changeAllAdUnit();
            }
                // The cast requires the RecyclerView to use a LinearLayoutManager; any other
                // layout manager throws ClassCastException here.
                LinearLayoutManager manager = (LinearLayoutManager) recyclerView.getLayoutManager();
                int lastPosition =  manager.findLastVisibleItemPosition();
                int firstPosition = manager.findFirstVisibleItemPosition();
                ThreadADFacebookItem adItem = null;
                // The visible-position lookups return -1 when nothing is laid out, and that case
                // is skipped. The case where the last visible position is 0 is skipped too.
                // Example: rows 3 to 9 visible scans 3, 4, 5 and stops at the first ad found, say
                // at 5.
                if (firstPosition >= 0 && lastPosition != 0) {
                    for (int i = firstPosition ; i <= lastPosition ; i++) {
                        // Guards against a visible position that is beyond the adapter's current
                        // item count.
                        if (i < adapter.getItemCount()) {
                            AbsMessageItem item = adapter.getItem(i);
                            if (item instanceof ThreadADFacebookItem){
                                adItem = (ThreadADFacebookItem)item;
                                // An ad at the same position as last pass's ad is left as it is,
                                // so a settled scroll does not redraw it again.
                                if (adFBItem!=null && adFBItem.position == adItem.position){

                                }else {
                                    if (adapter.getItemCount() > 0 && i >= 0 && i < adapter.getItemCount()) {
                                        if (!changeAd){
                                            adItem.adflag = true;
                                        }
                                        adapter.notifyItemChanged(i);
                                    }
                                }
                                // Only the first ad in the visible range is handled per pass; any
                                // later ad on screen is not touched.
                                break;
                            }
                        }
                    }
                }
                // Replaced on every pass with this pass's result. If no ad is visible it becomes
                // null, so the next ad that scrolls into view is treated as new and redrawn.
                adFBItem = adItem;
        }
    }

    /**
     * Back while editing leaves edit mode and consumes the key instead of leaving the screen. Any
     * other key, or Back outside edit mode, is passed to the base class.
     */
    @Override
    public boolean onKeyDownInFragment(int keyCode, KeyEvent event) {

        if (keyCode == KeyEvent.KEYCODE_BACK && adapter.isCheckable()) {
            stopEdit();
            return true;
        }

        return super.onKeyDownInFragment(keyCode, event);

    }

    // Polls for new mail every 30 seconds while the fragment is visible
    Runnable updateRunnable = new Runnable() {
        @Override
        public void run() {
            // Reposts only while the fragment is visible. Once it is hidden the chain stops until
            // pull-to-refresh, ACTION_NEW_EMAIL or a committed undo action posts it again.
            // Removing callbacks first keeps a single chain alive even if another post is pending.
            if (isVisible()) {
                handler.removeCallbacks(updateRunnable);
                // When offline the fetch is skipped, but the 30 second schedule still continues so
                // polling resumes once the network returns.
                if (NetworkUtil.isNetworkAvailable(getContext())) {
                    presenter.updateNew(false);
                }

                handler.postDelayed(updateRunnable, 30000);
            }
        }
    };

    /**
     * new Handler() binds to the Looper of the thread that constructs the fragment. Every runnable
     * in this class is posted here and runs on that thread.
     */
    Handler handler = new Handler();
    /**
     * Adapter position of the last tapped row. It is not adjusted when rows are inserted or
     * removed afterwards, so ACTION_DRAFT redraws whatever row now sits at that position.
     */
    int clickPosition;
    /**
     * Swaps the ad unit on resume, but only when the host is MainActivity, tab 0 is selected, and
     * the fragment is added and visible. On other tabs the ads are left alone until showCurrentTab
     * runs.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (getActivity() instanceof MainActivity){
            int tabIndex = ((MainActivity) getActivity()).getCurrentTab();
            if (isAdded() && isVisible() && tabIndex == 0){
                refreshAdItem(true);
            }
        }
    }

    /**
     * Switching to this tab always calls refreshAdItem with true, so any visible ad is replaced,
     * whatever was shown before.
     */
    @Override
    public void showCurrentTab() {
        super.showCurrentTab();
        refreshAdItem(true);
    }

    /**
     * Stops polling when the fragment is destroyed. onDestroyView does the same earlier, so a
     * queued poll does not outlive the view it touches.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (handler != null) {
            handler.removeCallbacks(updateRunnable);
        }
    }

    /**
     * Edit mode is the adapter's checkable flag and nothing else. displayList reads it to hold
     * back new data while the user is checking rows.
     */
    public boolean isEditing() {
        return adapter.isCheckable();
    }

    /**
     * Removes the toolbar's custom view; a null toolbar is ignored.
     */
    public void hideImportantMenu() {
        if (toolbar != null) {
            toolbar.removeCustomView();
        }
    }

    /**
     * Enters check mode. It hides MainActivity's tab bar, sets adapter type 1, makes rows
     * checkable, and turns off load-more, pull-to-refresh and swiping so the list does not change
     * under the selection. It then switches the toolbar to the editing title and hides the edit
     * button. The host must be MainActivity, because both the tab bar call and initEditingTitle
     * cast to it.
     */
    public void startEdit() {
        setActivityTabHoseVisibility(View.GONE);
        adapter.setType(1);
        adapter.setCheckable(true);
        adapter.setLoadingMoreEnabled(false);
        mySwipeRefreshLayout.setEnabled(false);
        adapter.notifyDataSetChanged();
        initEditingTitle(toolbar);
        adapter.swipeEnabled = false;
        editButton.setVisibility(View.GONE);
    }

    /**
     * Reverses startEdit. Pull-to-refresh stays off in the "Unread" folder, which matches what
     * ACTION_CHANGE_FOLDER sets. Load-more comes back from presenter.canLoadMore rather than
     * simply true. initCommonTitle then reinstalls the normal menu. The adapter type is not reset
     * here.
     */
    public void stopEdit() {
        setActivityTabHoseVisibility(View.VISIBLE);
        adapter.setCheckable(false);
        mySwipeRefreshLayout.setEnabled(!"Unread".equals(presenter.currentFolderId));
        adapter.setLoadingMoreEnabled(presenter.canLoadMore());
        adapter.notifyDataSetChanged();
        initCommonTitle(toolbar);
        adapter.swipeEnabled = true;
        editButton.setVisibility(View.VISIBLE);

    }

    /**
     * Casts the host to MainActivity, so calling this from any other activity throws
     * ClassCastException.
     */
    protected void setActivityTabHoseVisibility(int visibility) {
        ((MainActivity) getActivity()).setTabHostVisibility(visibility);
    }

    /**
     * Replaces the home icon with a close glyph that leaves edit mode. It paints the toolbar and
     * status bar green, clears the subtitle, and installs a menu built from
     * menuActionListOnEditable. The check* method must fill that list before startEdit calls this.
     * The title text set by the check* method is left as it is; only its size changes.
     */
    protected void initEditingTitle(NavBarView toolbar) {
        toolbar.setHomeIcon(0);
        toolbar.setTitleSize(DipPixUtil.sp2px(getActivity(), 20));
        toolbar.setHomeText(getResources().getString(R.string.font_icon_close), R.color.color_w_w, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                stopEdit();
            }
        });
        StatusBarUtil.setColorNoTranslucentForDrawerLayout(getActivity(), ((MainActivity) getActivity()).drawerLayout, getResources().getColor(R.color.color_green_float));
        toolbar.setHomeTextSize(24);
        toolbar.setSubtitle(null);

        toolbar.setNavBarBackgroundDrawable(getResources().getColor(R.color.color_green_float));

        toolbar.setOnNavBarMenuListener(new OnNavBarMenuListener() {
            @Override
            public void onCreateOptionsMenu(NavBarMenu menu) {

                for (ActionHelper.MenuActionModel e : menuActionListOnEditable) {
                    NavBarMenuItem item = menu.addItem(e.code, e.iconId, e.desc, e.showAsNavbar);
                    item.setTitleColor(getResources().getColor(R.color.color_w3));
                    // Glyph-font items are drawn at size 24 so the icon glyph matches the close
                    // glyph's size.
                    if (e.isFont){
                        item.setTitleSize(24);
                    }
                }
            }

            @Override
            public void onPrepareOptionsMenu(NavBarMenu menu) {

            }

            // Select-all only toggles and stays in edit mode. Each action code takes the checked
            // rows, runs the matching on* method when any are checked, and then always leaves edit
            // mode, even with nothing checked. Codes: 0 read, 8 unread, 3 move, 4 archive, 5 to
            // inbox, 1 trash, 7 delete. The listener returns false for every item.
            @Override
            public boolean onOptionsItemSelected(NavBarMenuItem item) {
                int id = item.getItemId();
                if (id == MENU_ITEM_SELECT_ALL) {
                    selectAll();

                } else if (id == 0) {
                    List<AbsMessageItem> list = adapter.getCheckedList();
                    if (!list.isEmpty()) {
                        onMarkAsRead(list, true);
                    }
                    stopEdit();
                } else if (id == 8) {
                    List<AbsMessageItem> list = adapter.getCheckedList();
                    if (!list.isEmpty()) {
                        onMarkAsRead(list, false);
                    }
                    stopEdit();
                } else if (id == 3) {
                    List<AbsMessageItem> list = adapter.getCheckedList();
                    if (!list.isEmpty()) {
                        // For a move, stopEdit runs right after MoveToActivity starts. By then the
                        // chosen items are already stored in list2Move, so leaving edit mode does
                        // not lose them.
                        onMoveTo(list);
                    }
                    stopEdit();
                } else if (id == 4) {
                    List<AbsMessageItem> list = adapter.getCheckedList();
                    if (!list.isEmpty()) {
                        onArchive(list);
                    }
                    stopEdit();
                } else if (id == 5) {
                    List<AbsMessageItem> list = adapter.getCheckedList();
                    if (!list.isEmpty()) {
                        onMoveToInbox(list);
                    }
                    stopEdit();
                } else if (id == 1) {
                    List<AbsMessageItem> list = adapter.getCheckedList();
                    if (!list.isEmpty()) {
                        onMoveToTrash(list);
                    }
                    stopEdit();
                } else if (id == 7) {
                    List<AbsMessageItem> list = adapter.getCheckedList();
                    if (!list.isEmpty()) {
                        onDelete(list);
                    }
                    stopEdit();
                }

                return false;
            }
        });
    }

    /**
     * Toggles the whole selection by comparing counts. If every row is checked it clears the
     * selection; otherwise it checks all rows. Example: 5 of 5 checked gives none, 3 of 5 gives
     * all 5. An empty list counts as fully checked, since 0 equals 0. Each branch posts an
     * analytics event with the folder id, then the title and all rows are redrawn.
     */
    public void selectAll() {
        if (adapter.getCheckedList().size() == adapter.getItemCount()) {
            AnalyticsManager.getInstance().postEvent("action.cancel_slt", presenter.currentFolderId);
            adapter.setCheckedList(Collections.<AbsMessageItem>emptyList());
        } else {
            AnalyticsManager.getInstance().postEvent("action.All_slt", presenter.currentFolderId);
            adapter.setCheckedList(adapter.getItems());
        }
        updateSelectAllState();
        adapter.notifyDataSetChanged();

    }

    /**
     * Looks up the select-all item by id; when the current toolbar menu has no such item, nothing
     * changes. The title reads unselect only when the checked count equals the item count.
     */
    private void updateSelectAllState() {
        NavBarMenuItem item = toolbar.getMenuItem(MENU_ITEM_SELECT_ALL);
        int checkcount = adapter.getCheckedList().size();
        if (item != null) {
            if (checkcount == adapter.getItemCount()) {
                item.setTitle(getString(R.string.message_UNSELECT_ALL));
            } else {
                item.setTitle(getString(R.string.message_SELECT_ALL));
            }
        }
    }
    /**
     * Restores the normal look: the folder name as title, white title text, title-colored toolbar
     * and status bar, and a menu glyph that opens the drawer when drawerController is set.
     * setTitle also fills the subtitle, but only on tab 0. setToolBarMenu reinstalls the normal
     * menu, replacing the edit listener, and titleView is cached last.
     */
    protected void initCommonTitle(NavBarView toolbar) {
        toolbar.getTitleView().setVisibility(View.VISIBLE);
        toolbar.setTitle(presenter.currentFolder);
        setTitle(presenter.currentFolder);
        toolbar.setTitleColor(getResources().getColor(R.color.color_w_title));
        StatusBarUtil.setColorNoTranslucentForDrawerLayout(getActivity(), ((MainActivity) getActivity()).drawerLayout, getResources().getColor(R.color.color_a6_title));
        toolbar.setNavBarBackgroundDrawable(getResources().getColor(R.color.color_a6_title));
        toolbar.setSubTitleColor(getResources().getColor(R.color.color_title_white));
        toolbar.setHomeText(R.string.font_icon_menu, R.color.color_title_white, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (drawerController != null) {
                    drawerController.openDrawer();
                }
            }
        });
        setToolBarMenu();
        titleView = toolbar.getTitleView();
    }

    /**
     * Each check* method prepares edit mode for one action. It fills the edit list with select-all
     * plus one font-icon item whose code matches a case in initEditingTitle's menu handler (here
     * code 0, mark as read). It sets the toolbar title to the action name and calls startEdit
     * last, which builds the menu from the list.
     */
    private void checkOnRead() {
        menuActionListOnEditable.clear();
        menuActionListOnEditable.add(new ActionHelper.MenuActionModel(ThreadFragment.MENU_ITEM_SELECT_ALL, 0, getString(R.string.message_SELECT_ALL), true));
        menuActionListOnEditable.add(new ActionHelper.MenuActionModel(0, 0, getResources().getString(R.string.font_icon_read), true, true));
        toolbar.setTitle(getString(R.string.thread_Read));
        toolbar.setTitleColor(getResources().getColor(R.color.color_w_w));
        startEdit();
    }

    /**
     * Code 8 in the edit menu marks the checked rows as unread.
     */
    private void checkOnUnread() {
        menuActionListOnEditable.clear();
        menuActionListOnEditable.add(new ActionHelper.MenuActionModel(ThreadFragment.MENU_ITEM_SELECT_ALL, 0, getString(R.string.message_SELECT_ALL), true));
        menuActionListOnEditable.add(new ActionHelper.MenuActionModel(8, 0, getResources().getString(R.string.font_icon_unread), true,true));
        toolbar.setTitle(getString(R.string.thread_UnRead));
        toolbar.setTitleColor(getResources().getColor(R.color.color_w_w));
        startEdit();
    }

    /**
     * Code 3 in the edit menu sends the checked rows through onMoveTo, which opens MoveToActivity.
     */
    private void checkOnMove() {
        menuActionListOnEditable.clear();
        menuActionListOnEditable.add(new ActionHelper.MenuActionModel(ThreadFragment.MENU_ITEM_SELECT_ALL, 0, getString(R.string.message_SELECT_ALL), true));
        menuActionListOnEditable.add(new ActionHelper.MenuActionModel(3, 0, getResources().getString(R.string.font_icon_move), true,true));
        toolbar.setTitle(getString(R.string.others_Move_to));
        toolbar.setTitleColor(getResources().getColor(R.color.color_w_w));
        startEdit();
    }

    /**
     * Code 4 in the edit menu archives the checked rows.
     */
    private void checkOnArchive() {
        menuActionListOnEditable.clear();
        menuActionListOnEditable.add(new ActionHelper.MenuActionModel(ThreadFragment.MENU_ITEM_SELECT_ALL, 0, getString(R.string.message_SELECT_ALL), true));
        menuActionListOnEditable.add(new ActionHelper.MenuActionModel(4, 0, getResources().getString(R.string.font_icon_archive), true,true));
        toolbar.setTitle(getString(R.string.others_Archive));
        toolbar.setTitleColor(getResources().getColor(R.color.color_w_w));
        startEdit();
    }

    /**
     * Code 5 in the edit menu calls onMoveToInbox. The title uses the "unarchived" string, while
     * the dialog row that leads here is matched on thread_Unarchive.
     */
    private void checkOnUnarchive() {
        menuActionListOnEditable.clear();
        menuActionListOnEditable.add(new ActionHelper.MenuActionModel(ThreadFragment.MENU_ITEM_SELECT_ALL, 0, getString(R.string.message_SELECT_ALL), true));
        menuActionListOnEditable.add(new ActionHelper.MenuActionModel(5, 0, getResources().getString(R.string.font_icon_sendBox), true,true));
        toolbar.setTitle(getString(R.string.message_Unarchived));
        toolbar.setTitleColor(getResources().getColor(R.color.color_w_w));
        startEdit();
    }

    /**
     * Code 1 in the edit menu moves the checked rows to trash.
     */
    private void checkOnTrash() {
        menuActionListOnEditable.clear();
        menuActionListOnEditable.add(new ActionHelper.MenuActionModel(ThreadFragment.MENU_ITEM_SELECT_ALL, 0, getString(R.string.message_SELECT_ALL), true));
        menuActionListOnEditable.add(new ActionHelper.MenuActionModel(1, 0, getResources().getString(R.string.font_icon_delete), true,true));
        toolbar.setTitle(getString(R.string.others_Trash));
        toolbar.setTitleColor(getResources().getColor(R.color.color_w_w));
        startEdit();
    }

    /**
     * Code 7 in the edit menu deletes the checked rows. It uses the same glyph as trash, so only
     * the code tells the two apart.
     */
    private void checkOnDelete() {
        menuActionListOnEditable.clear();
        menuActionListOnEditable.add(new ActionHelper.MenuActionModel(ThreadFragment.MENU_ITEM_SELECT_ALL, 0, getString(R.string.message_SELECT_ALL), true));
        menuActionListOnEditable.add(new ActionHelper.MenuActionModel(7, 0, getResources().getString(R.string.font_icon_delete), true,true));
        toolbar.setTitle(getString(R.string.undo_delete));
        toolbar.setTitleColor(getResources().getColor(R.color.color_w_w));
        startEdit();
    }

    /**
     * Outside the 0 to 8 action codes and distinct from MENU_ITEM_SELECT_ALL, so the normal menu
     * can tell search apart from folder actions.
     */
    private static final int MENU_SEARCH = 400;

    /**
     * Normal-mode toolbar: search comes first, then every entry of menuActionList. Picking an
     * action code does not act at once; no rows are selected yet, so it enters edit mode for that
     * action through the matching check* method. Call this again after menuActionList is rebuilt
     * so the menu reflects the new folder.
     */
    public void setToolBarMenu() {
        toolbar.setOnNavBarMenuListener(new OnNavBarMenuListener() {
            @Override
            public void onCreateOptionsMenu(NavBarMenu menu) {
                toolbar.setMoreDefaultResId(R.drawable.ic_font_more);
                menu.addNewItem(MENU_SEARCH, 0, getString(R.string.font_icon_search), 24, getResources().getColor(R.color.color_title_white), true);
                for (ActionHelper.MenuActionModel e : menuActionList) {
                    menu.addItem(e.code, e.iconId, e.desc, e.showAsNavbar);
                }

            }

            @Override
            public void onPrepareOptionsMenu(NavBarMenu menu) {

            }

            @Override
            public boolean onOptionsItemSelected(NavBarMenuItem item) {
                int id = item.getItemId();
                if (id == MENU_SEARCH) {
                    SearchActivity.start(getActivity());
                    AnalyticsManager.getInstance().postEvent("search.all_search_button");
                } else if (id == 0) {
                    checkOnRead();
                } else if (id == 8) {
                    checkOnUnread();
                } else if (id == 3) {
                    checkOnMove();
                } else if (id == 4) {
                    checkOnArchive();
                } else if (id == 5) {
                    checkOnUnarchive();
                } else if (id == 1) {
                    checkOnTrash();
                } else if (id == 7) {
                    checkOnDelete();
                }
                return false;
            }
        });
    }

    private <T> List<T> itemList2RawList(List<AbsMessageItem> items) {
        List<T> list = new ArrayList<>();
        for (AbsMessageItem<T> item : items) {
            list.add(item.item);
        }
        return list;
    }

    /**
     * After the base setup, applies the normal title and menu and calls disableDrawer(false) on
     * the drawer controller when one is set.
     */
    @Override
    public void initTitle(NavBarView toolbar) {
        super.initTitle(toolbar);
        initCommonTitle(toolbar);
        if (drawerController != null) {
            drawerController.disableDrawer(false);
        }

    }
    /**
     * With more than one account, builds a new list that starts with a CMAllInBoxesAccount entry
     * followed by every account; 3 accounts give 4 entries. With one account or none, it returns
     * what AccountCenter.getAccountList returns, with no combined entry.
     */
    public List<CMAccount> getAccountList() {
        List<CMAccount> list;
        if (AccountCenter.getInstance().getAccountCount() > 1) {
            list = new ArrayList<>();
            CMAccount account = new CMAllInBoxesAccount();
            list.add(account);
            list.addAll(AccountCenter.getInstance().getAccountList());
        } else {
            list = AccountCenter.getInstance().getAccountList();
        }
        return list;
    }

    /**
     * Does nothing unless the fragment is attached and tab 0 is current. The subtitle shows the
     * combined-accounts label in all-boxes mode and the current account's mailbox otherwise. With
     * no account, the previous subtitle stays.
     */
    @Override
    public void setTitle(String folder) {
        if (getActivity() != null && ((MainActivity) getActivity()).getCurrentTab() == 0) {
            toolbar.setTypeFaceFontA();
            toolbar.setTitle(folder);
            if (AccountCenter.getInstance().hasAccount()) {
                if (AccountCenter.getInstance().isAllBoxes()) {
                    toolbar.setSubtitle(getString(R.string.others_Combined_Accounts));
                } else {
                    CMAccount account = AccountCenter.getInstance().getCurrentAccount();
                    toolbar.setSubtitle(account.mailbox);
                }

            }
        }
    }

    /**
     * Registers the actions that onReceive switches on, on top of those the base class adds. A new
     * case in onReceive only fires if its action is also added here.
     */
    @Override
    public void setBroadcastFilter(IntentFilter filter) {
        super.setBroadcastFilter(filter);
        filter.addAction("ACTION_CHANGE_FOLDER");
        filter.addAction("ACTION_MESSAGELIST_CHANGED");
        filter.addAction("ACTION_THREADLIST_CHANGED");
        filter.addAction("ACTION_SET_SNOOZE_THREAD");
        filter.addAction("ACTION_NEW_EMAIL");
        filter.addAction("ACTION_CONTACT");
        filter.addAction("ACTION_ADDACCOUNT");
        filter.addAction("ACTION_REMOVEACCOUNT");
        filter.addAction("ACTION_DRAFT");

    }

    /**
     * Rebuilds the list from the presenter and recounts unread. It is only posted after
     * REFRESH_DELAY, so several change broadcasts result in one rebuild.
     */
    Runnable refreshRunnable = new Runnable() {
        @Override
        public void run() {
            presenter.refreshList();
            UnreadCounter.INSTANCE.reCount();
        }
    };

    /**
     * Refreshes contact data on every thread of every ThreadListCenter and every message of every
     * MessageList, then announces both changes. The ACTION_THREADLIST_CHANGED it sends is also
     * caught by this fragment, which schedules refreshRunnable 300 ms later, so a contact change
     * ends in one list rebuild. The type 1048578 is passed through as it stands.
     */
    Runnable refreshContactRunnable = new Runnable() {
        @Override
        public void run() {

            List<ThreadListCenter> centers = ThreadListCenter.getThreadListCenters();
            for (ThreadListCenter center : centers) {
                List<CMThread> threads = center.getThreadList();
                for (CMThread thread : threads) {
                    thread.updateContacts();
                }
            }
            AppContext.getBroadcast().sendBroadcast("ACTION_THREADLIST_CHANGED", 1048578);

            List<MessageList> lists = MessageList.getMessageLists();
            for (MessageList list : lists) {
                List<CMMessage> messages = list.getMessageList();
                for (CMMessage message : messages) {
                    message.updateContacts();
                }
            }
            MessageList.notifyMessageListChanged(1048578, null);
        }
    };

    /**
     * The base class handles each broadcast first. The bundle must be non-null for
     * ACTION_CHANGE_FOLDER, because its extras are read without a check.
     */
    @Override
    public void onReceive(String action, int type, Bundle bundle) {
        super.onReceive(action, type, bundle);
        switch (action) {
            case "ACTION_CHANGE_FOLDER":
                // Replaces the ad unit before anything else, so every folder switch, including
                // Assistant and Attachments, changes the ad.
                adapter.changeAdUnit();
                String folder = bundle.getString("folder");
                String folder_id = bundle.getString("id");
                String folder_is_sync = bundle.getString("is_sync");
                String folder_real_name = bundle.getString("real_name");
                // A missing name falls back to the inbox string. A missing id falls back to "All:"
                // in all-boxes mode and to "Inbox" otherwise.
                if (folder == null) folder = getString(R.string.inbox);
                if (folder_id == null) {
                    if (AccountCenter.getInstance().isAllBoxes()){
                        folder_id = "All:";
                    } else{
                        folder_id = "Inbox";
                    }

                }
                // "Assistant" and "Attachments" open other screens and leave the presenter on its
                // current folder. Any other id switches the presenter's folder, turns
                // pull-to-refresh off only for "Unread", refreshes load-more, and rebuilds the
                // folder's menu actions.
                switch (folder_id) {
                    case "Assistant":
                        Intent in = new Intent(getActivity(), AssistantActivity.class);
                        startActivity(in);
                        break;
                    case "Attachments":
                        NewAttachmentActivity.start(getActivity(),true);
                        AnalyticsManager.getInstance().postEvent("attachments.Entrance", 1);
                        break;
                    default:
                        presenter.switchFolder(folder_id, folder);
                        if ("Unread".equals(folder_id)) {
                            mySwipeRefreshLayout.setEnabled(false);
                        } else {
                            mySwipeRefreshLayout.setEnabled(true);

                        }
                        adapter.setLoadingMoreEnabled(presenter.canLoadMore());

                        ActionHelper.buildMenuAction(getActivity(), menuActionList, ActionHelper.getActionMaskByFolderName(presenter.currentFolder, 0), false);
                        setToolBarMenu();
                        break;
                }

                // folderType is set for every id, including "Assistant" and "Attachments", which
                // fall to DEFAULT. Example: "FOLDER:Work" gives FOLDERS, "Inbox" gives DEFAULT,
                // and "All:" gives ALL_INBOXES.
                switch (folder_id) {
                    case "All:":
                        folderType = ThreadListFragmentBase.FolderType.ALL_INBOXES;
                        break;
                    case "Archive":
                        folderType = ThreadListFragmentBase.FolderType.ARCHIVE;
                        break;
                    case "Flagged":
                        folderType = ThreadListFragmentBase.FolderType.FLAGGED;
                        break;
                    case "Sent":
                        folderType = ThreadListFragmentBase.FolderType.SENT;
                        break;
                    case "Snoozed":
                        folderType = ThreadListFragmentBase.FolderType.SNOOZED;
                        break;
                    case "Spam":
                        folderType = ThreadListFragmentBase.FolderType.SPAM;
                        break;
                    case "Trash":
                        folderType = ThreadListFragmentBase.FolderType.TRASH;
                        break;
                    case "Unread":
                        folderType = ThreadListFragmentBase.FolderType.UNREAD;
                        break;
                    default:
                        if (folder_id.startsWith("FOLDER:")) {
                            folderType = ThreadListFragmentBase.FolderType.FOLDERS;
                        } else {
                            folderType = ThreadListFragmentBase.FolderType.DEFAULT;
                        }
                        break;
                }
                // Only an is_sync value of exactly "false" overrides the type with
                // FOLDERS_NOT_SYNC and arms the empty-view click. Any other value, including a
                // missing one, clears the listener so that one left from an earlier unsynced
                // folder cannot fire.
                if (!TextUtils.isEmpty(folder_is_sync) && "false".equals(folder_is_sync)){
                    folderType = ThreadListFragmentBase.FolderType.FOLDERS_NOT_SYNC;
                    // Copies are needed because folder_id and folder are reassigned above and so
                    // cannot be captured by the anonymous listener.
                    String finalFolder_id = folder_id;
                    String finalFolder = folder;
                    String finalRealName = folder_real_name;
                    // Tapping the empty view turns on syncing for this folder
                    emptyView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Shows progress and then builds the list of folder real names to
                            // sync: this folder plus every folder already syncing, in the order of
                            // the account's folders. Example: folders A (syncing), B (this one)
                            // and C give [A, B]. A folder that is both this one and syncing is
                            // added twice.
                            startLoading();
                            List<String> syncingList = new ArrayList<>();
                            List<EmailFolderModel> mFolderList = AccountCenter.getInstance().getCurrentAccount().folders;
                            for (EmailFolderModel folderModel: mFolderList) {
                                if (finalRealName.equals(folderModel.real_name)) {
                                    syncingList.add(finalRealName);
                                }
                                if (folderModel.syncing) {
                                    syncingList.add(folderModel.real_name);
                                }
                            }
                            // Sends the list with the current account's cmToken. Both callbacks
                            // switch to the UI thread and do nothing once the fragment is detached
                            // or has no activity.
                            UserFolderApi.userFoldersUpdate(AccountCenter.getInstance().getCurrentAccount().cmToken, syncingList, new HttpListener() {
                                @Override
                                public void onSucceed(HttpResponse result, RequestParams params) {
                                    final Activity activity = getActivity();
                                    if (isAdded() && activity != null) {
                                        activity.runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                // On success, the folder is treated as synced,
                                                // ACTION_FOLDERS is broadcast so other screens
                                                // reload their folders, and the presenter reloads
                                                // this folder.
                                                folderType = ThreadListFragmentBase.FolderType.FOLDERS;
                                                AppContext.getBroadcast().sendBroadcast("ACTION_FOLDERS", 1048580);

                                                presenter.switchFolder(finalFolder_id, finalFolder);
                                            }
                                        });
                                    }

                                }

                                @Override
                                public void onFailure(int code, String message, HttpResponse result, RequestParams params) {
                                    final Activity activity = getActivity();
                                    if (isAdded() && activity != null) {
                                        activity.runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                // On failure, only the progress stops. The folder
                                                // stays unsynced and the empty view keeps its
                                                // listener, so the user can tap again.
                                                stopLoading();
                                            }
                                        });
                                    }
                                }
                            });
                        }
                    });
                }else {
                    emptyView.setOnClickListener(null);
                }
                break;
            // Removing an account always jumps to All Inboxes, then refreshes load-more and the
            // menu actions. folderType is left as it was.
            case "ACTION_REMOVEACCOUNT":
                presenter.switchFolder("All:", getString(R.string.others_All_Inboxes));
                adapter.setLoadingMoreEnabled(presenter.canLoadMore());
                ActionHelper.buildMenuAction(getActivity(), menuActionList, ActionHelper.getActionMaskByFolderName(presenter.currentFolder, 0), false);
                setToolBarMenu();
                break;
            case "ACTION_ADDACCOUNT":
                // Only type 1048577 switches to All Inboxes; any other type of this broadcast is
                // ignored.
                if (type == 1048577) {
                    presenter.switchFolder("All:", getString(R.string.others_All_Inboxes));
                    adapter.setLoadingMoreEnabled(presenter.canLoadMore());
                    ActionHelper.buildMenuAction(getActivity(), menuActionList, ActionHelper.getActionMaskByFolderName(presenter.currentFolder, 0), false);
                    setToolBarMenu();
                }
                break;
            case "ACTION_MESSAGELIST_CHANGED":
            // Both list-change actions, like the snooze one below, restart the REFRESH_DELAY
            // countdown, so only the last of several close broadcasts rebuilds the list.
            case "ACTION_THREADLIST_CHANGED":
                handler.removeCallbacks(refreshRunnable);
                handler.postDelayed(refreshRunnable, REFRESH_DELAY);
                break;

            case "ACTION_SET_SNOOZE_THREAD":
                handler.removeCallbacks(refreshRunnable);
                handler.postDelayed(refreshRunnable, REFRESH_DELAY);

                break;
            case "ACTION_NEW_EMAIL":
                // Fetches right away and restarts the 30 second poll from now, the same pattern as
                // pull-to-refresh but passing false.
                handler.removeCallbacks(updateRunnable);
                presenter.updateNew(false);
                handler.postDelayed(updateRunnable, 30000);
                break;

            case "ACTION_CONTACT":
                // Contact changes are delayed the same way, so many contact updates in a row
                // rescan all threads and messages only once.
                handler.removeCallbacks(refreshContactRunnable);
                handler.postDelayed(refreshContactRunnable, REFRESH_DELAY);
                break;
            case "ACTION_DRAFT":
                // Redraws only the row at clickPosition, the last row the user tapped.
                adapter.notifyItemChanged(clickPosition);
                break;


        }
    }

    @Override
    public boolean needInvokeToolbar() {
        return false;
    }

    /**
     * Stops polling once the view is gone; a later init posts the first poll again.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        handler.removeCallbacks(updateRunnable);
    }

    /**
     * Acts only while the fragment is added. It marks the adapter loaded, redraws it, ends the
     * pull spinner, refreshes the empty view and then hides its progress. The start and stop are
     * logged at error level.
     */
    @Override
    public void stopLoading() {
        LogUtils.e("stopLoading");
        if (isAdded()) {
            adapter.setLoaded();
            adapter.notifyDataSetChanged();
            mySwipeRefreshLayout.setRefreshing(false);
            setEmptyView();
            emptyView.hideView();
        }
    }

    /**
     * Hides the pull spinner and shows progress inside the empty view instead, so only one loading
     * indicator shows at a time.
     */
    @Override
    public void startLoading() {
        LogUtils.e("startLoading");
        mySwipeRefreshLayout.setRefreshing(false);
        emptyView.showProgress();
    }

    /**
     * Scrolls first when asked and always clears the loading state. New items are dropped while a
     * swipe is running or edit mode is on, so the selection and the swiped row keep their
     * positions; the list is only replaced on a later call.
     */
    @Override
    public void displayList(List<AbsMessageItem> threadItems, boolean scroll2top) {
        if (scroll2top) {
            recyclerView.scrollToPosition(0);
        }
        adapter.setLoaded();
        if (!adapter.isSwipeing && !isEditing()) {
            setData(threadItems);
        }
    }

    /**
     * Hands the full new list and the removed and inserted ranges to the adapter as integer pairs.
     * Unlike displayList, this has no swipe or edit guard.
     */
    @Override
    public void diffDisplay(List<AbsMessageItem> threadItems, List<Pair<Integer, Integer>> removeRanges, List<Pair<Integer, Integer>> insertRanges) {
        adapter.setItems(threadItems, removeRanges, insertRanges);
    }

    /**
     * MoveToActivity returns FOLDER_ID and FOLDER_TYPE, which defaults to 0. The first element of
     * list2Move decides threads or messages for the whole list, since each onMoveTo fills it from
     * one typed list. A null list2Move or a type other than 0 to 2 leaves currentAction null, and
     * then triggerAction does nothing.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REQUEST_CODE_MOVE_TO:
                if (resultCode == Activity.RESULT_OK) {
                    String folderId = data.getStringExtra("FOLDER_ID");
                    int folderType = data.getIntExtra("FOLDER_TYPE", 0);
                    IAction currentAction = null;
                    if (list2Move != null) {
                        boolean isThread = false;
                        if (list2Move.get(0) instanceof CMThread) {
                            isThread = true;
                        }
                        // 0: folder, 1: category, 2: remove from category
                        switch (folderType) {
                            case 0:
                                if (isThread) {
                                    currentAction = new MoveThreadsToFolder(list2Move, folderId);
                                } else {
                                    // For messages, the third argument is whether the current
                                    // folder id is "Unread". The archive, trash and inbox moves
                                    // for messages pass the same flag.
                                    currentAction = new MoveMessagesToFolder(list2Move, folderId, presenter.currentFolderId.equals("Unread"));
                                }

                                break;
                            case 1:
                                if (isThread) {
                                    currentAction = new MoveThreadsToCategory(list2Move, folderId);
                                } else {
                                    currentAction = new MoveMessagesToCategory(list2Move, folderId);
                                }

                                break;
                            case 2:
                                if (isThread) {
                                    currentAction = new RemoveThreadsFromCategory(list2Move, folderId);
                                } else {
                                    currentAction = new RemoveMessagesFromCategory(list2Move, folderId);
                                }
                                break;
                        }
                    }
                    triggerAction(currentAction, getString(R.string.others_Move_to));
                }
                break;
        }
    }

    /**
     * Runs an action in two phases. doInMem applies the change locally at once, and an UndoBar
     * appears 52 dp above the bottom. When the bar hides, doReal commits the change and new mail
     * is fetched. Undo calls action.undo and logs the bar's message. A null action is a no-op.
     */
    private void triggerAction(final IAction action, final String undoMsg) {
        if (action != null) {
            action.doInMem();
            UndoBar undoBar = new UndoBar.Builder(getActivity()).setMessage(undoMsg).setAlignParentBottom(true).setListener(new UndoBar.Listener() {
                @Override
                public void onHide() {
                    // The pending poll is cancelled and reposted around the commit, so the next
                    // timed poll comes a full 30 seconds after this forced update.
                    handler.removeCallbacks(updateRunnable);
                    action.doReal();
                    presenter.updateNew(false);
                    handler.postDelayed(updateRunnable, 30000);
                }

                @Override
                public void onUndo(Parcelable token) {
                    action.undo();
                    AnalyticsManager.getInstance().postEvent("Undo.undo_source", undoMsg);
                }
            }).setDistanceFromBottom(DipPixUtil.dip2px(getActivity(), 52)).create();
            undoBar.show();
        }
    }

    /**
     * Splits a mixed selection. Items wrapping a CMThread go to threadActions, and every other
     * item is cast to CMMessage for messageIActions. Each side runs only if it is non-empty. With
     * both kinds selected, each side starts MoveToActivity, and list2Move ends up holding the
     * messages because messageIActions runs second.
     */
    @Override
    public void onMoveTo(List<AbsMessageItem> threads) {
        if (threads.size() > 0) {
            List<CMThread> threads1 = new ArrayList<>();
            List<CMMessage> messages = new ArrayList<>();
            for (AbsMessageItem e : threads) {
                if (e.item instanceof CMThread) {
                    threads1.add((CMThread) e.item);
                } else {
                    messages.add((CMMessage) e.item);
                }
            }
            if (threads1.size() > 0) {
                threadActions.onMoveTo(threads1);
            }
            if (messages.size() > 0) {
                messageIActions.onMoveTo(messages);
            }
        }
    }

    /**
     * Same split as onMoveTo. A mixed selection creates two delete actions, each with its own undo
     * bar.
     */
    @Override
    public void onDelete(List<AbsMessageItem> threads) {
        if (threads.size() > 0) {
            List<CMThread> threads1 = new ArrayList<>();
            List<CMMessage> messages = new ArrayList<>();
            for (AbsMessageItem e : threads) {
                if (e.item instanceof CMThread) {
                    threads1.add((CMThread) e.item);
                } else {
                    messages.add((CMMessage) e.item);
                }
            }
            if (threads1.size() > 0) {
                threadActions.onDelete(threads1);
            }
            if (messages.size() > 0) {
                messageIActions.onDelete(messages);
            }

        }
    }

    /**
     * Same split. Threads and messages both end up moved to the "Archive" folder id, each through
     * its own undoable action.
     */
    @Override
    public void onArchive(List<AbsMessageItem> threads) {
        if (threads.size() > 0) {
            List<CMThread> threads1 = new ArrayList<>();
            List<CMMessage> messages = new ArrayList<>();
            for (AbsMessageItem e : threads) {
                if (e.item instanceof CMThread) {
                    threads1.add((CMThread) e.item);
                } else {
                    messages.add((CMMessage) e.item);
                }
            }
            if (threads1.size() > 0) {
                threadActions.onArchive(threads1);
            }
            if (messages.size() > 0) {
                messageIActions.onArchive(messages);
            }

        }
    }

    /**
     * Same split. Each side chooses between moving to "Inbox" and removing from a category, based
     * on its own items.
     */
    @Override
    public void onMoveToInbox(List<AbsMessageItem> threads) {
        if (threads.size() > 0) {
            List<CMThread> threads1 = new ArrayList<>();
            List<CMMessage> messages = new ArrayList<>();
            for (AbsMessageItem e : threads) {
                if (e.item instanceof CMThread) {
                    threads1.add((CMThread) e.item);
                } else {
                    messages.add((CMMessage) e.item);
                }
            }
            if (threads1.size() > 0) {
                threadActions.onMoveToInbox(threads1);
            }
            if (messages.size() > 0) {
                messageIActions.onMoveToInbox(messages);
            }
        }
    }

    /**
     * Same split. Each side moves its items to the "Trash" folder id through its own undoable
     * action.
     */
    @Override
    public void onMoveToTrash(List<AbsMessageItem> threads) {
        if (threads.size() > 0) {
            List<CMThread> threads1 = new ArrayList<>();
            List<CMMessage> messages = new ArrayList<>();
            for (AbsMessageItem e : threads) {
                if (e.item instanceof CMThread) {
                    threads1.add((CMThread) e.item);
                } else {
                    messages.add((CMMessage) e.item);
                }
            }
            if (threads1.size() > 0) {
                threadActions.onMoveToTrash(threads1);
            }
            if (messages.size() > 0) {
                messageIActions.onMoveToTrash(messages);
            }
        }
    }

    /**
     * Same split. The flag value is passed unchanged to both sides, so all selected items are
     * flagged, or all unflagged, together.
     */
    @Override
    public void onFlag(List<AbsMessageItem> threads, boolean flag) {
        if (threads.size() > 0) {
            List<CMThread> threads1 = new ArrayList<>();
            List<CMMessage> messages = new ArrayList<>();
            for (AbsMessageItem e : threads) {
                if (e.item instanceof CMThread) {
                    threads1.add((CMThread) e.item);
                } else {
                    messages.add((CMMessage) e.item);
                }
            }
            if (threads1.size() > 0) {
                threadActions.onFlag(threads1, flag);
            }
            if (messages.size() > 0) {
                messageIActions.onFlag(messages, flag);
            }
        }
    }

    /**
     * Same split. The edit toolbar calls this with true for code 0 and false for code 8.
     */
    @Override
    public void onMarkAsRead(List<AbsMessageItem> threads, boolean flag) {
        if (threads.size() > 0) {
            List<CMThread> threads1 = new ArrayList<>();
            List<CMMessage> messages = new ArrayList<>();
            for (AbsMessageItem e : threads) {
                if (e.item instanceof CMThread) {
                    threads1.add((CMThread) e.item);
                } else {
                    messages.add((CMMessage) e.item);
                }
            }
            if (threads1.size() > 0) {
                threadActions.onMarkAsRead(threads1, flag);
            }
            if (messages.size() > 0) {
                messageIActions.onMarkAsRead(messages, flag);
            }
        }
    }

    /**
     * Snoozes a single item, routed by the type of its wrapped item; a null item is ignored.
     */
    @Override
    public void onSnooze(AbsMessageItem thread) {
        if (thread != null) {
            if (thread.item instanceof CMThread) {
                threadActions.onSnooze((CMThread) thread.item);
            } else {
                messageIActions.onSnooze((CMMessage) thread.item);
            }
        }
    }

    /**
     * Routes a tap by the type of the wrapped item: threads go to threadActions and anything else
     * to messageIActions as a CMMessage. A null item is ignored.
     */
    @Override
    public void onItemClicked(AbsMessageItem thread) {
        if (thread != null) {
            if (thread.item instanceof CMThread) {
                threadActions.onItemClicked((CMThread) thread.item);
            } else {
                messageIActions.onItemClicked((CMMessage) thread.item);
            }
        }
    }

    /**
     * Smooth-scrolls to the top only when the list has rows, so an empty list is never asked to
     * scroll.
     */
    @Override
    public void scrollToTop() {
        if (adapter.getItemCount() > 0) {
            recyclerView.smoothScrollToPosition(0);
        }
    }

    /**
     * An empty list returns false, so "all read" never holds for an empty selection. Otherwise one
     * item with an unread count above 0 makes the result false; for example unread counts [0, 2]
     * give false.
     */
    @Override
    public boolean isAllRead(List<AbsMessageItem> threads) {
        if (!threads.isEmpty()) {
            for (AbsMessageItem item : threads) {
                if (item.getUnreadCount() > 0) return false;
            }
        } else {
            return false;
        }
        return true;
    }

    /**
     * An empty list returns false, as in isAllRead. Otherwise one unflagged item makes the result
     * false.
     */
    @Override
    public boolean isAllFlagged(List<AbsMessageItem> thread) {
        if (!thread.isEmpty()) {
            for (AbsMessageItem item : thread) {
                if (!item.isFlagged()) return false;
            }
        } else {
            return false;
        }
        return true;
    }

    /**
     * Actions on whole threads. currentAction holds the last action built and is only used to hand
     * that action to triggerAction. Every handler except the click logs its name and posts
     * analytics with the current folder id.
     */
    ActionHelper.IActions<CMThread> threadActions = new ActionHelper.IActions<CMThread>() {
        IAction currentAction = null;

        @Override
        public void onMoveTo(List<CMThread> threads) {
            LogUtils.e("onMoveTo");
            // The analytics label is "thd:" plus the first thread's id, with ":" and the count
            // added for more than one. Three threads starting with id 42 give "thd:42:3". The
            // inner isEmpty check is always true after the size check.
            if (threads.size() > 0) {
                StringBuffer buffer = new StringBuffer();
                if (!threads.isEmpty()) {
                    CMThread thread = threads.get(0);
                    buffer.append("thd:").append(thread.id);
                    if (threads.size() > 1) {
                        buffer.append(":").append(String.valueOf(threads.size()));
                    }
                }
                AnalyticsManager.getInstance().postEvent("move_to.move_to_source", presenter.currentFolderId, buffer.toString());
                // Groups threads by accountID. The ACCOUNT extra is sent only when every thread
                // shares one account; threads from two accounts send none.
                Map<String, List<CMThread>> acc2List = splitAllInboxList(threads);
                Intent in = new Intent(getActivity(), MoveToActivity.class);
                if (acc2List.size() == 1) {
                    in.putExtra("ACCOUNT", acc2List.keySet().iterator().next());
                }
                in.putExtra("FROM_FOLDER", presenter.currentFolderId);
                // FROM_CATEGORY is sent only when every thread is the same category entry, as
                // decided by getFromCategory.
                String cateId = getFromCategory(threads);
                if (!TextUtils.isEmpty(cateId)) {
                    in.putExtra("FROM_CATEGORY", cateId);
                }
                startActivityForResult(in, REQUEST_CODE_MOVE_TO);
                // Stored after the activity starts; the result arrives later in onActivityResult,
                // which reads this list.
                list2Move = threads;
            }
        }

        @Override
        public void onDelete(List<CMThread> threads) {
            LogUtils.e("onDelete");
            if (threads.size() > 0) {
                StringBuffer buffer = new StringBuffer();
                if (!threads.isEmpty()) {
                    CMThread thread = threads.get(0);
                    buffer.append("thd:").append(thread.id);
                    if (threads.size() > 1) {
                        buffer.append(":").append(String.valueOf(threads.size()));
                    }
                }
                AnalyticsManager.getInstance().postEvent("delete.delete_source", presenter.currentFolderId, buffer.toString());
                // Deletion goes through triggerAction, so it can be undone until the undo bar
                // hides.
                currentAction = new DeleteThreads(threads);
                triggerAction(currentAction, getString(R.string.undo_delete));
            }
        }

        @Override
        public void onArchive(List<CMThread> threads) {
            LogUtils.e("onArchive");
            if (threads.size() > 0) {
                StringBuffer buffer = new StringBuffer();
                if (!threads.isEmpty()) {
                    CMThread thread = threads.get(0);
                    buffer.append("thd:").append(thread.id);
                    if (threads.size() > 1) {
                        buffer.append(":").append(String.valueOf(threads.size()));
                    }
                }
                AnalyticsManager.getInstance().postEvent("archive.archive_source", presenter.currentFolderId, buffer.toString());
                // Archiving is a folder move to the "Archive" id, with the archive undo message.
                currentAction = new MoveThreadsToFolder(threads, "Archive");
                triggerAction(currentAction, getString(R.string.undo_move_to_archive));
            }
        }

        @Override
        public void onMoveToInbox(List<CMThread> threads) {
            LogUtils.e("onMoveToInbox");
            if (threads.size() > 0) {
                StringBuffer buffer = new StringBuffer();
                if (!threads.isEmpty()) {
                    CMThread thread = threads.get(0);
                    buffer.append("thd:").append(thread.id);
                    if (threads.size() > 1) {
                        buffer.append(":").append(String.valueOf(threads.size()));
                    }
                }
                AnalyticsManager.getInstance().postEvent("move_to_inbox.move_to_inbox_source", presenter.currentFolderId, buffer.toString());
                // When all threads are one category entry, they are removed from that category
                // instead of being moved. Otherwise they move to the "Inbox" folder id.
                String fromCate = getFromCategory(threads);
                if (TextUtils.isEmpty(fromCate)) {
                    currentAction = new MoveThreadsToFolder(threads, "Inbox");
                } else {
                    currentAction = new RemoveThreadsFromCategory(threads, fromCate);
                }
                triggerAction(currentAction, getString(R.string.undo_move_to_inbox));
            }
        }

        @Override
        public void onMoveToTrash(List<CMThread> threads) {
            LogUtils.e("onMoveToTrash");
            if (threads.size() > 0) {
                StringBuffer buffer = new StringBuffer();
                if (!threads.isEmpty()) {
                    CMThread thread = threads.get(0);
                    buffer.append("thd:").append(thread.id);
                    if (threads.size() > 1) {
                        buffer.append(":").append(String.valueOf(threads.size()));
                    }
                }
                AnalyticsManager.getInstance().postEvent("trash.trash_source", presenter.currentFolderId, buffer.toString());
                // Trashing is a folder move to the "Trash" id, with the trash undo message.
                currentAction = new MoveThreadsToFolder(threads, "Trash");
                triggerAction(currentAction, getString(R.string.undo_move_to_trash));
            }
        }

        @Override
        public void onFlag(List<CMThread> threads, boolean flag) {
            LogUtils.e("onFlag");
            if (threads.size() > 0) {
                StringBuffer buffer = new StringBuffer();
                if (!threads.isEmpty()) {
                    CMThread thread = threads.get(0);
                    buffer.append("thd:").append(thread.id);
                    if (threads.size() > 1) {
                        buffer.append(":").append(String.valueOf(threads.size()));
                    }
                }
                if (flag) {
                    AnalyticsManager.getInstance().postEvent("flag_unflag.flag_source", presenter.currentFolderId, buffer.toString());
                } else {
                    AnalyticsManager.getInstance().postEvent("flag_unflag.unflag_source", presenter.currentFolderId, buffer.toString());
                }
                // The undo message depends on the flag value: the flag string when flagging, the
                // unflag string otherwise.
                currentAction = new FlagThreads(threads, flag);
                triggerAction(currentAction, flag ? getString(R.string.flag) : getString(R.string.undo_un_flag));
            }
        }

        @Override
        public void onMarkAsRead(List<CMThread> threads, boolean flag) {
            LogUtils.e("onMarkAsRead");
            if (threads.size() > 0) {
                StringBuffer buffer = new StringBuffer();
                if (!threads.isEmpty()) {
                    CMThread thread = threads.get(0);
                    buffer.append("thd:").append(thread.id);
                    if (threads.size() > 1) {
                        buffer.append(":").append(String.valueOf(threads.size()));
                    }
                }
                if (flag) {
                    AnalyticsManager.getInstance().postEvent("unread_read.read", presenter.currentFolderId, buffer.toString());
                } else {
                    AnalyticsManager.getInstance().postEvent("unread_read.unread", presenter.currentFolderId, buffer.toString());
                }
                // Posts read or unread analytics by flag; the undo message also follows the flag
                // value.
                currentAction = new MarkThreadsReadStatus(threads, flag);
                triggerAction(currentAction, flag ? getString(R.string.undo_mark_as_read) : getString(R.string.undo_mark_as_unread));
            }
        }

        // Posts an analytics source code from the current folder: 2 for "Unread", 1 for "Inbox", 3
        // for "Sent", 4 for any other. When threadSetting reports the thread muted, a dialog asks
        // first; confirming calls muteThread and then opens the picker, and cancelling does
        // nothing. Otherwise the picker opens directly.
        @Override
        public void onSnooze(final CMThread thread) {
            LogUtils.e("onSnooze");
            if ("Unread".equals(presenter.currentFolderId)){
                AnalyticsManager.getInstance().postEvent("snoozed.snooze_source", 2, thread.id);
            }else if ("Inbox".equals(presenter.currentFolderId)){
                AnalyticsManager.getInstance().postEvent("snoozed.snooze_source", 1, thread.id);
            }else if ("Sent".equals(presenter.currentFolderId)){
                AnalyticsManager.getInstance().postEvent("snoozed.snooze_source", 3, thread.id);
            }else {
                AnalyticsManager.getInstance().postEvent("snoozed.snooze_source", 4, thread.id);
            }
            if(AppContext.getInstance().threadSetting.isThreadMuted(thread.id)) {
                AlertDialog dialog = new AlertDialog(getActivity())
                        .setContentText(getString(R.string.snooze_tip))
                        .setConfirmText(getString(R.string.snooze_confirm))
                        .setCustomImage(R.mipmap.icon_turn_on_noti)
                        .setConfirmClickListener(new AlertDialog.OnClickListener() {
                            @Override
                            public void onClick(AlertDialog alertDialog) {
                                AppContext.getInstance().threadSetting.muteThread(thread.id);
                                // The picker gets type 1 for a thread and runs in cancel mode when
                                // snooze_ts is above 0, meaning the thread already has a snooze
                                // time.
                                SnoozeFragment f = new SnoozeFragment();
                                f.setThreadId(thread);
                                f.setType(1);
                                f.setCancel(thread.snooze_ts > 0);
                                addNewFragment(f, R.id.activity_base_layout, "TimePick");
                            }
                        });
                dialog.changeAlertType(4);
                dialog.setCancelable(true);
                dialog.show();
            }else {
                SnoozeFragment f = new SnoozeFragment();
                f.setThreadId(thread);
                f.setType(1);
                f.setCancel(thread.snooze_ts > 0);
                addNewFragment(f, R.id.activity_base_layout, "TimePick");
            }
            // Runs at once, before any dialog answer or picked time.
            adapter.notifyDataSetChanged();

        }

        // Three targets. An aggregated or sub-group thread opens AssistantMessageListActivity with
        // the thread id as its category. A thread with one message, a lastMessageId and
        // should_skip_chat set opens MessageDetailActivity for that message directly. Every other
        // thread opens MessageListActivity with the whole thread. The fragment must be attached,
        // since getActivity is used unchecked.
        @Override
        public void onItemClicked(CMThread thread) {
            Intent in;
            if (!thread.is_aggregated && !thread.is_sub_group) {
                if (thread.messageCount == 1 && thread.lastMessageId != null && thread.should_skip_chat) {
                    in = new Intent(getContext(), MessageDetailActivity.class);
                    in.putExtra("message_id", thread.lastMessageId);
                    in.putExtra("thread_id", thread.id);
                    in.putExtra("folder", thread.folderTag);
                    in.putExtra("account_id", thread.accountID);
                } else {
                    AnalyticsManager.getInstance().postEvent("thread.entrance", presenter.currentFolderId, "thd:" + thread.id);
                    in = new Intent(getContext(), MessageListActivity.class);
                    in.putExtra("thread", thread);
                }
            } else {
                in = new Intent(getActivity(), AssistantMessageListActivity.class);
                in.putExtra("category", thread.id);
                AnalyticsManager.getInstance().postEvent("category.Entrance", 2);
            }
            getActivity().startActivity(in);
        }

        // Groups threads by accountID, keeping their order within each account. Example: [a1, b1,
        // a2] gives {a: [a1, a2], b: [b1]}. Key order is not kept because a HashMap is used.
        Map<String, List<CMThread>> splitAllInboxList(List<CMThread> list) {
            Map<String, List<CMThread>> acc2List = new HashMap<>();
            for (CMThread thread : list) {
                List<CMThread> threads;
                threads = acc2List.get(thread.accountID);
                if (threads == null) {
                    threads = new ArrayList<>();
                    acc2List.put(thread.accountID, threads);
                }
                threads.add(thread);
            }
            return acc2List;
        }

        // Returns the shared category id, or "" when the threads are not all in one category
        String getFromCategory(List<CMThread> threads) {
            // Starts at null, so an empty list returns null, which TextUtils.isEmpty treats the
            // same as "". Example: ids [c1, c1] return c1, [c1, c2] return "", and [c1, x] returns
            // "" when x is not a category. The thread's own id is tested with
            // AssistantUtil.isCategory.
            String cateTag = null;
            for (CMThread thread : threads) {
                String id = thread.id;
                if (!AssistantUtil.isCategory(id)) {
                    cateTag = "";
                    break;
                }
                if (cateTag == null) {
                    cateTag = id;
                } else if (!cateTag.equals(id)) {
                    cateTag = "";
                    break;
                }
            }
            return cateTag;
        }

    };

    /**
     * A raw list holding either CMThread or CMMessage items from the last move-to request. Both
     * action sets share it and onActivityResult reads it; it is not cleared after use.
     */
    List list2Move;
    /**
     * Actions on single messages, the counterpart of threadActions. The analytics label is "msg:"
     * plus the first message's msgId, and a null first message leaves only the count part. These
     * handlers do not log their names, and moving to inbox posts no analytics.
     */
    ActionHelper.IActions<CMMessage> messageIActions = new ActionHelper.IActions<CMMessage>() {
        IAction currentAction = null;

        @Override
        public void onMoveTo(List<CMMessage> threads) {
            if (threads.size() > 0) {
                StringBuffer buffer = new StringBuffer();
                if (!threads.isEmpty()) {
                    CMMessage cmMessage = threads.get(0);
                    if (cmMessage != null) {
                        buffer.append("msg:").append(cmMessage.msgId);
                    }
                    if (threads.size() > 1) {
                        buffer.append(":").append(String.valueOf(threads.size()));
                    }
                }
                AnalyticsManager.getInstance().postEvent("move_to.move_to_source", presenter.currentFolderId, buffer.toString());
                // Groups by accountId and skips null messages. The ACCOUNT extra is sent only when
                // exactly one account is present.
                Map<String, List<CMMessage>> mapList = list2AccountMap(threads);
                Intent in = new Intent(getActivity(), MoveToActivity.class);
                if (mapList.size() == 1) {
                    in.putExtra("ACCOUNT", mapList.keySet().iterator().next());
                }
                in.putExtra("FROM_FOLDER", presenter.currentFolderId);
                String cateId = getFromCategory(threads);
                if (!TextUtils.isEmpty(cateId)) {
                    in.putExtra("FROM_CATEGORY", cateId);
                }
                startActivityForResult(in, REQUEST_CODE_MOVE_TO);
                // Stored for onActivityResult. Because this runs after threadActions on a mixed
                // selection, it replaces the thread list stored there.
                list2Move = threads;
            }
        }

        @Override
        public void onDelete(List<CMMessage> threads) {
            if (threads.size() > 0) {
                StringBuffer buffer = new StringBuffer();
                if (!threads.isEmpty()) {
                    CMMessage cmMessage = threads.get(0);
                    if (cmMessage != null) {
                        buffer.append("msg:").append(cmMessage.msgId);
                    }
                    if (threads.size() > 1) {
                        buffer.append(":").append(String.valueOf(threads.size()));
                    }
                }
                AnalyticsManager.getInstance().postEvent("delete.delete_source", presenter.currentFolderId, buffer.toString());
                // Message deletion is undoable through triggerAction, just like thread deletion.
                currentAction = new DeleteMessages(threads);
                triggerAction(currentAction, getString(R.string.undo_delete));
            }
        }

        @Override
        public void onArchive(List<CMMessage> threads) {
            if (threads.size() > 0) {
                StringBuffer buffer = new StringBuffer();
                if (!threads.isEmpty()) {
                    CMMessage cmMessage = threads.get(0);
                    if (cmMessage != null) {
                        buffer.append("msg:").append(cmMessage.msgId);
                    }
                    if (threads.size() > 1) {
                        buffer.append(":").append(String.valueOf(threads.size()));
                    }
                }
                AnalyticsManager.getInstance().postEvent("archive.archive_source", presenter.currentFolderId, buffer.toString());
                // Archiving passes whether the current folder is "Unread" as the third argument,
                // as the other message folder moves do.
                currentAction = new MoveMessagesToFolder(threads, "Archive", presenter.currentFolderId.equals("Unread"));
                triggerAction(currentAction, getString(R.string.undo_move_to_archive));
            }
        }

        @Override
        public void onMoveToInbox(List<CMMessage> threads) {
            if (threads.size() > 0) {
                // The category is taken from the messages' threadId values. When they all share
                // one category, the messages are removed from it; otherwise they move to "Inbox".
                String fromCate = getFromCategory(threads);
                if (TextUtils.isEmpty(fromCate)) {
                    currentAction = new MoveMessagesToFolder(threads, "Inbox", presenter.currentFolderId.equals("Unread"));
                    triggerAction(currentAction, getString(R.string.undo_move_to_inbox));
                } else {

                    currentAction = new RemoveMessagesFromCategory(threads, fromCate);
                    triggerAction(currentAction, getString(R.string.undo_move_to_inbox));
                }
            }
        }

        @Override
        public void onMoveToTrash(List<CMMessage> threads) {
            if (threads.size() > 0) {
                StringBuffer buffer = new StringBuffer();
                if (!threads.isEmpty()) {
                    CMMessage cmMessage = threads.get(0);
                    if (cmMessage != null) {
                        buffer.append("msg:").append(cmMessage.msgId);
                    }
                    if (threads.size() > 1) {
                        buffer.append(":").append(String.valueOf(threads.size()));
                    }
                }
                AnalyticsManager.getInstance().postEvent("trash.trash_source", presenter.currentFolderId, buffer.toString());
                // Trashing is a folder move to the "Trash" id, passing the "Unread" folder flag.
                currentAction = new MoveMessagesToFolder(threads, "Trash", presenter.currentFolderId.equals("Unread"));
                triggerAction(currentAction, getString(R.string.undo_move_to_trash));
            }
        }

        @Override
        public void onFlag(List<CMMessage> threads, boolean flag) {

            if (threads.size() > 0) {
                StringBuffer buffer = new StringBuffer();
                if (!threads.isEmpty()) {
                    CMMessage cmMessage = threads.get(0);
                    if (cmMessage != null) {
                        buffer.append("msg:").append(cmMessage.msgId);
                    }
                    if (threads.size() > 1) {
                        buffer.append(":").append(String.valueOf(threads.size()));
                    }
                }
                if (flag) {
                    AnalyticsManager.getInstance().postEvent("flag_unflag.flag_source", presenter.currentFolderId, buffer.toString());
                } else {
                    AnalyticsManager.getInstance().postEvent("flag_unflag.unflag_source", presenter.currentFolderId, buffer.toString());

                }
                // Builds a FlagMessages action; the undo message follows the flag value.
                currentAction = new FlagMessages(threads, flag);
                triggerAction(currentAction, flag ? getString(R.string.flag) : getString(R.string.undo_un_flag));
            }
        }

        @Override
        public void onMarkAsRead(List<CMMessage> threads, boolean flag) {
            if (threads.size() > 0) {
                StringBuffer buffer = new StringBuffer();
                if (!threads.isEmpty()) {
                    CMMessage thread = threads.get(0);
                    if (thread != null) {
                        buffer.append("msg:").append(thread.msgId);
                    }
                    if (threads.size() > 1) {
                        buffer.append(":").append(String.valueOf(threads.size()));
                    }
                }
                if (flag) {
                    AnalyticsManager.getInstance().postEvent("unread_read.read", presenter.currentFolderId, buffer.toString());
                } else {
                    AnalyticsManager.getInstance().postEvent("unread_read.unread", presenter.currentFolderId, buffer.toString());
                }

                // Builds a MarkMessagesReadStatus action; read and unread each get their own undo
                // message.
                currentAction = new MarkMessagesReadStatus(threads, flag);
                triggerAction(currentAction, flag ? getString(R.string.undo_mark_as_read) : getString(R.string.undo_mark_as_unread));
            }
        }

        @Override
        public void onSnooze(final CMMessage message) {
            // The same 1 to 4 folder source codes as the thread version are used, but labelled
            // with "msg:" and the msgId.
            String msgId = "msg:" +message.msgId;
            if ("Unread".equals(presenter.currentFolderId)){
                AnalyticsManager.getInstance().postEvent("snoozed.snooze_source", 2, msgId);
            }else if ("Inbox".equals(presenter.currentFolderId)){
                AnalyticsManager.getInstance().postEvent("snoozed.snooze_source", 1, msgId);
            }else if ("Sent".equals(presenter.currentFolderId)){
                AnalyticsManager.getInstance().postEvent("snoozed.snooze_source", 3, msgId);
            }else {
                AnalyticsManager.getInstance().postEvent("snoozed.snooze_source", 4, msgId);
            }
            // The mute check and muteThread use the message's threadId. The picker gets type 0 and
            // runs in cancel mode when has_snoozed_message is set.
            if(AppContext.getInstance().threadSetting.isThreadMuted(message.threadId)) {
                AlertDialog dialog = new AlertDialog(getActivity())
                        .setContentText(getString(R.string.snooze_tip))
                        .setConfirmText(getString(R.string.snooze_confirm))
                        .setCustomImage(R.mipmap.icon_turn_on_noti)
                        .setConfirmClickListener(new AlertDialog.OnClickListener() {
                            @Override
                            public void onClick(AlertDialog alertDialog) {
                                AppContext.getInstance().threadSetting.muteThread(message.threadId);
                                SnoozeFragment f = new SnoozeFragment();
                                f.setType(0);
                                f.setMsgId(message);
                                f.setCancel(message.has_snoozed_message);
                                addNewFragment(f, R.id.activity_base_layout, "TimePick");
                            }
                        });
                dialog.changeAlertType(4);
                dialog.setCancelable(true);
                dialog.show();
            }else {
                SnoozeFragment f = new SnoozeFragment();
                f.setType(0);
                f.setMsgId(message);
                f.setCancel(message.has_snoozed_message);
                addNewFragment(f, R.id.activity_base_layout, "TimePick");
            }
            // Runs at once, before any dialog answer or picked time.
            adapter.notifyDataSetChanged();
        }

        @Override
        public void onItemClicked(CMMessage thread) {
            // Opens the detail screen with the whole message as the "item" extra. An unread
            // message is then marked read at once through MessageOperations for its account; this
            // bypasses triggerAction, so there is no undo bar.
            Intent in = new Intent(getContext(), MessageDetailActivity.class);
            in.putExtra("item", thread);
            startActivity(in);
            if (!thread.read_status) {
                List<CMMessage> messages = new ArrayList<CMMessage>();
                messages.add(thread);
                MessageOperations.markAsRead(thread.getAccount(), messages, true);
            }
        }


        // Returns the shared category id, or "" when the messages are not all in one category
        String getFromCategory(List<CMMessage> messages) {
            // Null messages are skipped, so a list of only nulls returns null. Otherwise this
            // works like the thread version, but tests each message's threadId: [c1, c1] gives c1,
            // and a mix of categories, or any id that is not a category, gives "".
            String cateTag = null;
            for (CMMessage message : messages) {
                if (message == null) {
                    continue;
                }
                if (!AssistantUtil.isCategory(message.threadId)) {
                    cateTag = "";
                    break;
                }
                if (cateTag == null) {
                    cateTag = message.threadId;
                } else if (!cateTag.equals(message.threadId)) {
                    cateTag = "";
                    break;
                }
            }
            return cateTag;
        }


        // Groups non-null messages by accountId, keeping their order within each account. Example:
        // [m1 from a, null, m2 from b] gives {a: [m1], b: [m2]}.
        Map<String, List<CMMessage>> list2AccountMap(List<CMMessage> list) {
            Map<String, List<CMMessage>> mapList = new HashMap<>();
            for (CMMessage message : list) {
                if (message != null) {
                    List<CMMessage> messages = mapList.get(message.accountId);
                    if (messages == null) {
                        messages = new ArrayList<>();
                        mapList.put(message.accountId, messages);
                    }
                    messages.add(message);
                }
            }

            return mapList;
        }

    };


}
