/*
 * Lets the user pick a destination for messages and hands the choice back to the calling activity
 * as a result. initBundleExtra reads the source folder, source category, account and a category
 * switch from the Intent. initData then builds one flat list of header rows, folder rows and
 * category rows from those values and gives it to a recycler adapter. Tapping a row that is not a
 * header puts the chosen id and a destination type into the result Intent and closes the screen.
 * The two view holders draw the rows and the headers.
 */
package com.belrador.letterchat.ui.activities.thread;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.common.lib.imagecache.ImageCache;
import com.common.lib.navigation.NavBarView;
import com.common.lib.ui.BaseActivity;
import com.common.widgets.recycler.EmptyRecyclerView;
import com.common.widgets.recycler.nrw.BaseRecyclerAdapter;
import com.common.widgets.recycler.nrw.BaseViewHolder;
import com.common.widgets.recycler.nrw.listener.OnItemClickListener;
import com.belrador.letterchat.R;
import com.belrador.letterchat.center.AccountCenter;
import com.belrador.letterchat.common.UrlContainer;
import com.belrador.letterchat.data.CMAccount;
import com.belrador.letterchat.model.EmailFolderModel;
import com.belrador.letterchat.ui.activities.assistant.AssistantUtil;
import com.belrador.letterchat.ui.activities.navigation.FolderItemModel;

import java.util.ArrayList;
import java.util.List;

public class MoveToActivity extends BaseActivity{

    /**
     * FROM_CATEGORY, ACCOUNT, FROM_FOLDER and ENABLE_CATEGORY are input keys read in
     * initBundleExtra; FOLDER_ID and FOLDER_TYPE are written into the result Intent when a row is
     * tapped.
     */
    public static final String EXTRA_FROM_CATEGORY = "FROM_CATEGORY";
    public static final String EXTRA_FROM_ACCOUNT = "ACCOUNT";
    public static final String EXTRA_RESULT_FOLDER = "FOLDER_ID";
    public static final String EXTRA_RESULT_FOLDER_TYPE = "FOLDER_TYPE";
    public static final String EXTRA_FROM_FOLDER = "FROM_FOLDER";
    public static final String EXTRA_ENABLE_CATEGORY = "ENABLE_CATEGORY";


    /**
     * initData compares fromFolder with equals and has no null check, so the caller must supply
     * EXTRA_FROM_FOLDER. fromCate may be null or empty; either value skips the remove-from row.
     */
    private String fromCate, fromFolder;
    private String accountID; //If accountID is empty, means all boxes
    /**
     * Defaults to true when the extra is absent. When false, no category rows and no remove-from
     * row are built, and for the combined inbox no account folder rows are built either.
     */
    private boolean enableCategory;
    /**
     * Values stored under EXTRA_RESULT_FOLDER_TYPE: ASSISTANT for a tapped level 2 category row,
     * REMOVE_FROM_CATE for the level 3 remove-from row, and FOLDER for every other selectable row.
     */
    public final static int FOLDER_TYPE_FOLDER = 0;
    public final static int FOLDER_TYPE_ASSISTANT = 1;
    public final static int FOLDER_TYPE_REMOVE_FROM_CATE = 2;


    EmptyRecyclerView recyclerView;
    FolderListAdapter adapter;
    @Override
    public int getLayoutId() {
        return R.layout.activity_move_to;
    }

    @Override
    protected void initBundleExtra() {
        fromCate = getIntent().getStringExtra(EXTRA_FROM_CATEGORY);
        fromFolder = getIntent().getStringExtra(EXTRA_FROM_FOLDER);
        accountID = getIntent().getStringExtra(EXTRA_FROM_ACCOUNT);
        enableCategory = getIntent().getBooleanExtra(EXTRA_ENABLE_CATEGORY, true);
    }

    @Override
    public void initTitle(NavBarView mBarView) {
        mBarView.setTitle(R.string.others_Move_to);
        setBackPressed();
    }

    @Override
    protected void findViewById() {
        recyclerView = (EmptyRecyclerView) findView(R.id.activity_move_to_recycler_view);
    }

    @Override
    protected void initData(Bundle paramBundle) {
        // The fixed entries come first, leaving out the source folder: from "Trash" the list
        // starts with Archive, then Spam. Their ids are these literal names, which the account
        // folder loops below also skip, so no entry is listed twice.
        if(!fromFolder.equals("Archive")){
            folderItemModelList.add(FolderItemModel.createFolderModel("Archive", getString(R.string.others_Archive), ""));
        }
        if(!fromFolder.equals("Trash")){
            folderItemModelList.add(FolderItemModel.createFolderModel("Trash", getString(R.string.others_Trash), ""));
        }
        if(!fromFolder.equals("Spam")){
            folderItemModelList.add(FolderItemModel.createFolderModel("Spam", getString(R.string.spam), ""));
        }

        // These four flags decide which sections follow. "All:" is the combined inbox. An empty
        // accountID means several accounts, so per-account folder lists are built only when a
        // single account is given.
        boolean isAllInboxFolder = fromFolder.equals("All:");
        boolean isCategory = AssistantUtil.isCategory(fromFolder);
        boolean isUnreadFolder = fromFolder.equals("Unread");
        boolean isMulAccount = TextUtils.isEmpty(accountID);

        // Category section. The remove-from row comes first and has level 3, so the click handler
        // reports FOLDER_TYPE_REMOVE_FROM_CATE. Its label is the prefix string followed directly
        // by the category name.
        if(enableCategory && (isAllInboxFolder || isCategory)){
            if(!TextUtils.isEmpty(fromCate)){
                //Offer removal from the category the messages come from
                EmailFolderModel emailFolderModel = AccountCenter.getInstance().getCategoryById(fromCate);
                // If AccountCenter cannot resolve the category id, no remove-from row is added.
                if(emailFolderModel != null){
                    folderItemModelList.add(new FolderItemModel(emailFolderModel.id, getResources().getString(R.string.thread_Remove_from) + emailFolderModel.folder, emailFolderModel.folderTag, AssistantUtil.getCategoryDrawableRes(emailFolderModel.folderTag), 3));
                }
            }

            // For the combined inbox of a single account, that account's folders are listed under
            // a level 0 header that carries the mailbox name. Archive, Trash, Spam, Draft, Sent
            // and the source folder are filtered out. A null or empty folder list adds nothing,
            // not even the header.
            if(isAllInboxFolder && !isMulAccount){
                CMAccount account = AccountCenter.getInstance().getAccountByMailbox(accountID);
                List<? extends EmailFolderModel> list = account.folders;
                if(list != null && !list.isEmpty()){
                    folderItemModelList.add(FolderItemModel.createAccountModel(account.mailbox, 0));
                    for(EmailFolderModel emailFolderModel : list){
                        if(!emailFolderModel.id.equals("Archive")
                                && !emailFolderModel.id.equals("Trash")
                                && !emailFolderModel.id.equals("Spam")
                                && !emailFolderModel.id.equals("Draft")
                                && !emailFolderModel.id.equals("Sent")
                                && !emailFolderModel.id.equals(fromFolder)){
                            folderItemModelList.add(FolderItemModel.createFolderModel(emailFolderModel.id, emailFolderModel.folder, emailFolderModel.folderTag));
                        }
                    }
                }
            }

            // Every category except fromCate is listed at level 2 under an Assistant header. The
            // header is added only when the category list is non-empty, yet it can end up with no
            // rows if the only category is fromCate.
            List<EmailFolderModel> categories = AccountCenter.getInstance().getCategoryList();
            if(categories != null && !categories.isEmpty()){
                folderItemModelList.add(FolderItemModel.createAccountModel(getString(R.string.others_Assistant), 0));
                for(EmailFolderModel category : categories){
                    if(!category.id.equals(fromCate)){
                        FolderItemModel item = new FolderItemModel(category.id, category.folder, category.folderTag, AssistantUtil.getCategoryDrawableRes(category.folderTag), 2);
                        folderItemModelList.add(item);
                    }
                }
            }
        }

        // Plain folder case: a single account, and a source that is not Unread, not the combined
        // inbox and not a category. From such a folder of account A, the list holds the fixed
        // rows, an A header, then every other folder of A that is not a system folder. With
        // several accounts and a source that is neither a category nor the combined inbox, only
        // the fixed rows remain.
        if(!isUnreadFolder && !isAllInboxFolder && !isMulAccount && !isCategory){
            CMAccount account = AccountCenter.getInstance().getAccountByMailbox(accountID);
            List<? extends EmailFolderModel> list = account.folders;
            if(list != null && !list.isEmpty()){
                folderItemModelList.add(FolderItemModel.createAccountModel(account.mailbox, 0));
                for(EmailFolderModel emailFolderModel : list){
                    if(!emailFolderModel.id.equals("Archive")
                            && !emailFolderModel.id.equals("Trash")
                            && !emailFolderModel.id.equals("Spam")
                            && !emailFolderModel.id.equals("Draft")
                            && !emailFolderModel.id.equals("Sent")
                            && !emailFolderModel.id.equals(fromFolder)){
                        folderItemModelList.add(FolderItemModel.createFolderModel(emailFolderModel.id, emailFolderModel.folder, emailFolderModel.folderTag));
                    }
                }
            }
        }

        adapter = new FolderListAdapter(this);
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter.setItems(folderItemModelList);
        adapter.setOnItemClickListener(new OnItemClickListener<FolderItemModel>() {
            @Override
            public void onItemClick(FolderItemModel item, int position) {
                Intent in = new Intent();
                switch(item.level){
                    case 0:
                        // group header, not selectable
                        break;
                    case 2:
                        in.putExtra(EXTRA_RESULT_FOLDER_TYPE, FOLDER_TYPE_ASSISTANT);
                        in.putExtra(EXTRA_RESULT_FOLDER, item.id);
                        setResult(RESULT_OK, in);
                        onBackPressed();
                        break;
                    case 3:
                        in.putExtra(EXTRA_RESULT_FOLDER_TYPE, FOLDER_TYPE_REMOVE_FROM_CATE);
                        in.putExtra(EXTRA_RESULT_FOLDER, item.id);
                        setResult(RESULT_OK, in);
                        onBackPressed();
                        break;
                    default:
                        in.putExtra(EXTRA_RESULT_FOLDER_TYPE, FOLDER_TYPE_FOLDER);
                        in.putExtra(EXTRA_RESULT_FOLDER, item.id);
                        setResult(RESULT_OK, in);
                        onBackPressed();
                        break;
                }
            }
        });
    }

    /**
     * Only initData fills this list, by appending. As a field initializer it already exists when
     * initData runs, even though it is declared below it.
     */
    List<FolderItemModel> folderItemModelList = new ArrayList<>();



    /**
     * Picks each row's layout from the item's own recycler type, not from its level.
     */
    class FolderListAdapter extends BaseRecyclerAdapter<FolderItemModel, BaseViewHolder> {

        FolderListAdapter(Context context){
            super(context);
        }

        @Override
        public int getItemViewType(int position) {
            return getItem(position).getRecyclerItemType();
        }

        @Override
        public BaseViewHolder getViewHolder(ViewGroup parent, int viewType) {
            BaseViewHolder BaseViewHolder;
            switch(viewType){
                // View type 514 inflates the group header layout. Every other type uses the folder
                // row layout, which FolderViewHolder binds.
                case 514:
                    BaseViewHolder = new FolderGroupHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_move_to_foler_group_item, parent, false));
                    break;
                default:
                    BaseViewHolder = new FolderViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_move_to_folder_item, parent, false));
                    break;
            }
            return BaseViewHolder;
        }
    }

    class FolderViewHolder extends BaseViewHolder<FolderItemModel>{

        ImageView folderIcon;
        TextView folderName;

        FolderViewHolder(View v) {
            super(v);
            folderIcon = (ImageView) findView(R.id.layout_move_to_folder_item_folder_icon);
            folderName = (TextView) findView(R.id.layout_move_to_folder_item_folder_name);
        }

        @Override
        public void onBindView(FolderItemModel item, int pos) {
            // Category rows (level 2) load a 60x60 thumbnail through ImageCache, using a URL built
            // from the category id and also passing the item's drawable resource. Other rows show
            // that resource directly.
            if(item.level == 2){
                ImageCache.setImageView(folderIcon, UrlContainer.getPublicThumbnailUrl("category_icon", item.id, 60, 60), item.mResId);
            }else{
                folderIcon.setImageResource(item.mResId);
            }

            folderName.setText(item.mName);
        }
    }

    class FolderGroupHolder extends BaseViewHolder<FolderItemModel>{

        TextView groupName;

        FolderGroupHolder(View v) {
            super(v);
            groupName = (TextView) findView(R.id.layout_move_to_folder_item_folder_group_name);
        }

        @Override
        public void onBindView(FolderItemModel item, int pos) {
            // Header rows bind only their name, which is the mailbox or the Assistant label set in
            // initData.
            groupName.setText(item.mName);
        }
    }
}
