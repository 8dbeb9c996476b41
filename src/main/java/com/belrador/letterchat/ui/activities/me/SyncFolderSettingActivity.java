/*
 * Lets the user choose which folders of one mail account are synced. The account arrives as an
 * intent extra. Its cached folder list is shown directly when the folder with id "Inbox" has
 * HasToSync set; otherwise a fresh list is fetched through AccountApi.getFolder.
 * FoldersRecyclerAdapter draws a header row followed by one row per folder. Each switch toggle
 * edits syncFolderList, the activity-wide list of real_name values, and updateFolderSetting then
 * sends that whole list to the server. On success the folder's syncing flag is saved to the
 * account and broadcast; on failure the list edit is undone and the row is redrawn.
 */
package com.belrador.letterchat.ui.activities.me;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.common.lib.navigation.NavBarView;
import com.common.lib.ui.BaseActivity;
import com.common.lib.utils.DipPixUtil;
import com.common.widgets.emptyview.EmptyView;
import com.belrador.letterchat.R;
import com.belrador.letterchat.api.AccountApi;
import com.belrador.letterchat.api.UserFolderApi;
import com.belrador.letterchat.application.AppContext;
import com.belrador.letterchat.center.AccountCenter;
import com.belrador.letterchat.data.CMAccount;
import com.belrador.letterchat.manager.AnalyticsManager;
import com.belrador.letterchat.model.EmailFolderModel;
import com.kyleduo.switchbutton.SwitchButton;

import java.util.ArrayList;
import java.util.List;

import vic.common.network.HttpResponse;
import vic.common.network.RequestParams;
import vic.common.network.listener.HttpListener;

public class SyncFolderSettingActivity extends BaseActivity {

    private CMAccount account;
    private EmptyView emptyView;
    private RecyclerView recyclerView;
    private FoldersRecyclerAdapter mAdapter;
    /**
     * This is the same list object the current adapter renders. updateFolderSetting indexes it by
     * adapter position minus one, so it must stay the list the current mAdapter was built from.
     */
    List<EmailFolderModel> folderList;
    /**
     * Holds the real_name of every folder the user wants synced and is sent whole to the server on
     * each toggle. It is filled by the adapter constructor and by row binding, and edited by the
     * switch listeners. Contains checks keep its entries unique.
     */
    private List<String> syncFolderList = new ArrayList<>();

    @Override
    protected int getLayoutId() {
        return R.layout.activity_sync_folder_setting;
    }

    @Override
    protected void initBundleExtra() {

        // The key "account" must match the one used by start. findViewById dereferences this
        // field, so this method has to run before it.
        account = (CMAccount) getIntent().getSerializableExtra("account");

    }

    @Override
    protected void initTitle(NavBarView navBarView) {

        setBackPressed();
        navBarView.setTitle(getString(R.string.sync_settings));
    }

    public static void start(Context context, CMAccount account) {

        // A null account starts nothing, since findViewById reads account.folders without a null
        // check.
        if (account != null) {

            Intent intent = new Intent(context, SyncFolderSettingActivity.class);
            intent.putExtra("account", account);
            context.startActivity(intent);

        }

    }

    @Override
    protected void findViewById() {

        recyclerView = (RecyclerView) findViewById(R.id.activity_sync_folder_setting_recyclerView);
        emptyView = (EmptyView) findViewById(R.id.activity_sync_folder_setting_emptyView);
        emptyView.setEmpty(R.drawable.icon_empty_view_all_inboxes, getString(R.string.empty_default));

        emptyView.hideView();

        folderList = account.folders;

        if (folderList != null) {

            // The cached folders are used only when an Inbox entry exists and has HasToSync set. A
            // null list, a missing Inbox, or an Inbox without the flag all fall through to
            // getDataFromServer.
            boolean inboxFound = false;
            for (EmailFolderModel e : folderList) {

                if ("Inbox".equals(e.id)) {

                    if (e.HasToSync) {

                        mAdapter = new FoldersRecyclerAdapter(folderList);
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {

                                recyclerView.setLayoutManager(new LinearLayoutManager(SyncFolderSettingActivity.this));
                                recyclerView.setAdapter(mAdapter);
                                // Any non-null view makes the adapter add a header at position 0.
                                // The header's content is inflated from view_sync_setting_head in
                                // onCreateViewHolder, so this blank view itself is never
                                // displayed.
                                View view = new View(SyncFolderSettingActivity.this);
                                mAdapter.setHeadView(view);

                            }
                        });

                    } else {

                        getDataFromServer();

                    }

                    inboxFound = true;
                    // Only the first folder with id Inbox decides which path is taken.
                    break;
                }

            }

            if (!inboxFound) {

                getDataFromServer();

            }

        } else {

            getDataFromServer();

        }


    }

    private void getDataFromServer() {

        // The progress indicator stays up until one of the two callbacks hides it.
        emptyView.showProgress();

        AccountApi.getFolder(account, false, new AccountApi.IGetFolderListener() {
            @Override
            public void onSucceed(CMAccount account) {

                // The callback's account parameter shadows the field, so only the folder list is
                // taken from the response. The field account gets these folders only later,
                // through updateFolders in updateFolderSetting.
                folderList = account.folders;
                mAdapter = new FoldersRecyclerAdapter(folderList);
                // The adapter is built here, but attaching it and changing views is posted to the
                // UI thread through runOnUiThread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        emptyView.hideView();

                        recyclerView.setLayoutManager(new LinearLayoutManager(SyncFolderSettingActivity.this));
                        recyclerView.setAdapter(mAdapter);

                        View view = new View(SyncFolderSettingActivity.this);
                        mAdapter.setHeadView(view);

                    }
                });


            }

            @Override
            public void onFailure(int statusCode, String message, CMAccount oldAccount) {

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        // On failure no adapter is attached, and the empty state replaces the
                        // progress indicator.
                        emptyView.hideView();
                        emptyView.showEmpty();

                    }
                });

            }
        });

    }

    @Override
    protected void initData(Bundle savedInstanceState) {
    }

    /**
     * Maps adapter positions to folders with a one-row offset when a header is set: position 0 is
     * the header and position p shows mList.get(p - 1). For example, with 5 folders, positions 1
     * to 5 show list indexes 0 to 4.
     */
    public class FoldersRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        private List<EmailFolderModel> mList;

        private static final int TYPE_NORMAL = 0;
        /**
         * TYPE_HEAD is used only for position 0, and only while mHeadView is non-null.
         */
        private static final int TYPE_HEAD = TYPE_NORMAL + 1;

        private View mHeadView;

        public FoldersRecyclerAdapter(List<EmailFolderModel> list) {

            mList = list;
            // Folders already syncing belong in the list sent to the server even when their row
            // was never bound (scrolled out of view).
            for (EmailFolderModel e : list) {
                if (!e.HasToSync && e.syncing && !syncFolderList.contains(e.real_name)) {
                    syncFolderList.add(e.real_name);
                }
            }

        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            // A header row needs both a head view and the TYPE_HEAD type. Every other case gets a
            // folder row.
            if (mHeadView != null && viewType == TYPE_HEAD) {

                return new FolderHeadViewHolder(LayoutInflater.from(SyncFolderSettingActivity.this).inflate(R.layout.view_sync_setting_head, parent, false));

            } else {

                return new FoldersViewHolder(LayoutInflater.from(SyncFolderSettingActivity.this).inflate(R.layout.item_sync_folders, parent, false));

            }

        }

        public View getHeadView() {
            return mHeadView;
        }

        /**
         * Rebinding position 0 makes RecyclerView pick up the header type that getItemViewType now
         * reports for it.
         */
        public void setHeadView(View view) {

            mHeadView = view;
            notifyItemChanged(0);

        }

        @Override
        public int getItemViewType(int position) {

            if (mHeadView == null) {
                return TYPE_NORMAL;
            }
            if (position == 0) {
                return TYPE_HEAD;
            }
            return TYPE_NORMAL;

        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            if (getItemViewType(position) == TYPE_NORMAL) {

                FoldersViewHolder viewHolder = (FoldersViewHolder) holder;


                // Icons are picked by the folder display name, not by id. Any name outside the six
                // listed gets the generic folder icon.
                if ("Inbox".equals(mList.get(position - 1).folder)) {

                    viewHolder.img.setImageResource(R.mipmap.icon_folders_account);

                } else if ("Sent".equals(mList.get(position - 1).folder)) {

                    viewHolder.img.setImageResource(R.mipmap.icon_folders_sent);

                } else if ("Flagged".equals(mList.get(position - 1).folder)) {

                    viewHolder.img.setImageResource(R.mipmap.icon_flaged);

                } else if ("Archive".equals(mList.get(position - 1).folder)) {

                    viewHolder.img.setImageResource(R.mipmap.icon_folders_archive);

                } else if ("Trash".equals(mList.get(position - 1).folder)) {

                    viewHolder.img.setImageResource(R.mipmap.icon_folders_trash);

                }else if("Spam".equals(mList.get(position-1).folder)){

                    viewHolder.img.setImageResource(R.mipmap.icon_folders_spam);

                } else {

                    viewHolder.img.setImageResource(R.mipmap.icon_folders_folder);
                }

                String name;
                // levelName wins when present. A null or empty levelName falls back to folder.
                if (TextUtils.isEmpty(mList.get(position - 1).levelName)) {

                    name = mList.get(position - 1).folder;

                } else {

                    name = mList.get(position - 1).levelName;

                }

                viewHolder.txtFolderName.setText(name);

                //最大缩进四级
                int level = mList.get(position - 1).level > 4 ? 4 : mList.get(position - 1).level;
                // Each level indents by 42dp. For example, level 6 is capped to 4 and gets 168dp
                // of left padding, while level 0 gets none.
                viewHolder.itemView.setPadding(DipPixUtil.dip2px(viewHolder.itemView.getContext(), 42) * level, 0, 0, 0);

                // Folders with HasToSync show no switch, so they cannot be toggled here.
                if (mList.get(position - 1).HasToSync) {

                    viewHolder.switchButton.setVisibility(View.GONE);

                } else {

                    viewHolder.switchButton.setVisibility(View.VISIBLE);

                    if (mList.get(position - 1).syncing) {

                        // The contains check avoids adding a name twice, since the constructor may
                        // already have listed the same syncing folder.
                        if (!syncFolderList.contains(mList.get(position - 1).real_name)) {

                            syncFolderList.add(mList.get(position - 1).real_name);

                        }

                        // The NoEvent setter matters here: the recycled holder may still carry the
                        // listener from an earlier binding, and firing it would toggle whichever
                        // folder that binding showed.
                        viewHolder.switchButton.setCheckedImmediatelyNoEvent(true);

                    } else {

                        viewHolder.switchButton.setCheckedImmediatelyNoEvent(false);

                    }

                }

                // The listener is replaced on every bind with one that captures this bind's
                // position, so a recycled holder acts on the folder it currently shows.
                viewHolder.switchButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                        if (isChecked) {

                            // Each request follows a real change to syncFolderList. An event that
                            // matches the list's current state sends nothing.
                            if (!syncFolderList.contains(mList.get(position - 1).real_name)) {

                                syncFolderList.add(mList.get(position - 1).real_name);
                                updateFolderSetting(position - 1, true);

                            }

                        } else {

                            if (syncFolderList.contains(mList.get(position - 1).real_name)) {

                                syncFolderList.remove(mList.get(position - 1).real_name);
                                updateFolderSetting(position - 1, false);

                            }

                        }


                    }
                });

            } else if (getItemViewType(position) == TYPE_HEAD) {

            }


        }

        /**
         * A null list yields zero rows, header included. Otherwise the header adds one: 5 folders
         * give 6 rows.
         */
        @Override
        public int getItemCount() {

            if (mHeadView == null) {

                if (mList != null) {

                    return mList.size();

                } else {

                    return 0;

                }


            } else {

                if (mList != null) {

                    return mList.size() + 1;

                } else {

                    return 0;

                }
            }

        }

    }

    /**
     * position is an index into folderList, which is the adapter position minus one. The caller
     * has already changed syncFolderList before this runs, so the server receives the full desired
     * set of folders.
     */
    public void updateFolderSetting(final int position, final boolean is_Sync) {

        AnalyticsManager.getInstance().postEvent("sync_folder_setting.sync_folder");
        UserFolderApi.userFoldersUpdate(account.cmToken, syncFolderList, new HttpListener() {
            @Override
            public void onSucceed(HttpResponse result, RequestParams params) {

              runOnUiThread(new Runnable() {
                  @Override
                  public void run() {

                      // syncing changes only after the server accepts. A failed request therefore
                      // leaves the value that binding reads untouched.
                      folderList.get(position).syncing = is_Sync;

                      account.updateFolders(folderList);
                      AccountCenter.getInstance().updateAccount(account);
                      // The same action string and code are broadcast by SyncSettingsActivity
                      // after a frequency change.
                      AppContext.getBroadcast().sendBroadcast("ACTION_FOLDERS", 1048580);

                  }
              });

            }

            @Override
            public void onFailure(int statusCode, String message, HttpResponse httpResponse, RequestParams params) {

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        // Undoes the caller's edit to syncFolderList. Example: checking the folder
                        // at list index 2 fails, so its name is removed again and adapter position
                        // 3 (index plus header) is rebound. Its syncing flag is still false, so
                        // the switch returns to off.
                        String name = folderList.get(position).real_name;
                        if (is_Sync) {
                            syncFolderList.remove(name);
                        } else if (!syncFolderList.contains(name)) {
                            syncFolderList.add(name);
                        }
                        mAdapter.notifyItemChanged(position + 1);

                    }
                });

            }
        });

    }

    /**
     * Caches the three views of a folder row, so binding skips the lookups.
     */
    public static class FoldersViewHolder extends RecyclerView.ViewHolder {

        private ImageView img;
        private SwitchButton switchButton;
        private TextView txtFolderName;

        public FoldersViewHolder(View itemView) {

            super(itemView);
            img = (ImageView) itemView.findViewById(R.id.item_sync_folders_img);
            switchButton = (SwitchButton) itemView.findViewById(R.id.item_sync_folders_switchButton);
            txtFolderName = (TextView) itemView.findViewById(R.id.item_sync_folders_txt_name);

        }
    }

    /**
     * Holds the header row's tip text view. The bind step sets nothing on it.
     */
    public static class FolderHeadViewHolder extends RecyclerView.ViewHolder {

        private TextView txtTip;

        public FolderHeadViewHolder(View itemView) {
            super(itemView);

            txtTip = (TextView) itemView.findViewById(R.id.view_sync_setting_head_txt_tip);

        }
    }

}
