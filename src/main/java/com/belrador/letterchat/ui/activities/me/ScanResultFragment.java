/*
 * Shows the outcome of a storage scan as a total and one checkable row per account with local
 * data. The per-account sizes arrive as fragment arguments keyed by mailbox. init copies those
 * sizes into itemSize, builds the rows and total, and creates the progress dialog, so it relies on
 * createView having bound the views first. Toggling a row updates itemCheck. Clearing runs on the
 * work handler: for each checked account it deletes six media folders and the stored message
 * details and sets the size to zero. It then posts back to dismiss the dialog and rebuild the rows
 * and total. A zero total swaps the content for an empty view plus an optional storage ad.
 */
package com.belrador.letterchat.ui.activities.me;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.common.lib.dialog.AlertDialog;
import com.common.lib.ui.BaseActivity;
import com.common.lib.ui.BaseFragment;
import com.common.lib.utils.FileUtils;
import com.belrador.letterchat.R;
import com.belrador.letterchat.ad.ADManager;
import com.belrador.letterchat.ad.ADUnitEnum;
import com.belrador.letterchat.application.AppContext;
import com.belrador.letterchat.center.AccountCenter;
import com.belrador.letterchat.data.CMAccount;
import com.belrador.letterchat.data.store.MessageDetailDao;
import com.belrador.letterchat.manager.AnalyticsManager;
import com.belrador.letterchat.ui.activities.me.layout.StorageResultItemLayout;
import com.belrador.letterchat.ui.layout.ToggleView;
import com.belrador.letterchat.ui.views.chatbar.ChatBarPathUtil;

import java.util.HashMap;
import java.util.List;

public class ScanResultFragment extends BaseFragment implements View.OnClickListener, ToggleView.OnToggleCheckedListener {


    TextView mTvClear;
    TextView mTvTotal;
    LinearLayout mLayoutAccount;
    /**
     * Checked state keyed by mailbox; each shown row starts as true, and a mailbox with no entry
     * is treated as unchecked when clearing.
     */
    HashMap<String, Boolean> itemCheck;
    /**
     * Scanned size per mailbox in whatever whole-number unit the scan produced; a value of 0 keeps
     * the account's row out of the list.
     */
    HashMap<String, Integer> itemSize;
    /**
     * Recomputed from itemSize on every setAccountList call and shown as the total.
     */
    int sum;
    /**
     * Created in init and reused by every clear, so onClick depends on init having run.
     */
    AlertDialog dialog;
    View containerView;
    View emptyViewContainer;
    RelativeLayout emptyAdViewContainer;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_scan_result;
    }

    @Override
    public void createView(LayoutInflater inflater, ViewGroup container, View parentView, Bundle savedInstanceState) {
        mTvClear = (TextView) parentView.findViewById(R.id.tv_clear);
        mTvTotal = (TextView) parentView.findViewById(R.id.tv_total_storage);
        mLayoutAccount = (LinearLayout) parentView.findViewById(R.id.layout_account_list);
        containerView = parentView.findViewById(R.id.fragment_clear_content_container);
        emptyViewContainer = parentView.findViewById(R.id.fragment_clear_empty_container);
        emptyAdViewContainer = (RelativeLayout)parentView.findViewById(R.id.fragment_clear_empty_ad_container);
        mTvClear.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.equals(mTvClear)) {
            AnalyticsManager.getInstance().postEvent("manage_storage.manage_storage_num",1);
            dialog.changeAlertType(5);
            dialog.show();
            AppContext.getInstance().workHandler.post(new Runnable() {
                @Override
                public void run() {

                    // Accounts whose size was 0 never got a row, so their itemCheck entry is null
                    // and the null check skips them.
                    List<CMAccount> list = AccountCenter.getInstance().getAccountList();
                    for (CMAccount account : list) {
                        if (itemCheck.get(account.mailbox) != null && itemCheck.get(account.mailbox)) {
                            FileUtils.deleteDir(ChatBarPathUtil.getInstance(getActivity(), account.mailbox).getImagePath().getAbsolutePath(), false);
                            FileUtils.deleteDir(ChatBarPathUtil.getInstance(getActivity(), account.mailbox).getFilePath().getAbsolutePath(), false);
                            FileUtils.deleteDir(ChatBarPathUtil.getInstance(getActivity(), account.mailbox).getHistoryPath().getAbsolutePath(), false);
                            FileUtils.deleteDir(ChatBarPathUtil.getInstance(getActivity(), account.mailbox).getVideoPath().getAbsolutePath(), false);
                            FileUtils.deleteDir(ChatBarPathUtil.getInstance(getActivity(), account.mailbox).getCameraPath().getAbsolutePath(), false);
                            FileUtils.deleteDir(ChatBarPathUtil.getInstance(getActivity(), account.mailbox).getVoicePath().getAbsolutePath(), false);
                            MessageDetailDao.deleteMessageDetailOfAccount(account.mailbox);
                            // Zeroing the size makes the rebuild drop the row and leave it out of
                            // the total; for example, sizes 12 and 5 with both checked end with
                            // sum 0 and the empty view.
                            itemSize.put(account.mailbox, 0);
                        }

                    }
                    // The dialog, rows and total are updated in a second step posted to the app's
                    // handler once all deletions have finished.
                    AppContext.getInstance().handler.post(new Runnable() {
                        @Override
                        public void run() {
                            dialog.dismiss();
                            setAccountList();
                            mTvTotal.setText(getString(R.string.scan_file_size, sum));
                        }
                    });
                }
            });
        }
    }

    /**
     * The toggled view's tag carries its account, and the new state overwrites the default true
     * set when the row was added.
     */
    @Override
    public void onChecked(View view, boolean checked) {
        CMAccount account = (CMAccount) view.getTag();
        itemCheck.put(account.mailbox, checked);
    }

    @Override
    public void init(Bundle savedInstanceState) {
        itemCheck = new HashMap<>();
        itemSize = new HashMap<>();
        // Every current account gets an entry; a mailbox missing from the arguments reads as 0, so
        // it gets no row and adds nothing to the total.
        for (int i = 0; i < AccountCenter.getInstance().getAccountList().size(); i++) {
            CMAccount account = AccountCenter.getInstance().getAccountList().get(i);
            itemSize.put(account.mailbox, this.getArguments().getInt(account.mailbox, 0));
        }
        setAccountList();
        mTvTotal.setText(getString(R.string.scan_file_size, sum));
        dialog = new AlertDialog(getActivity()).setContentText(getString(R.string.releasing_space));
    }

    private void setAccountList() {
        // Reset first so repeated calls after a clear do not add to the old total.
        sum = 0;
        mLayoutAccount.removeAllViews();
        List<CMAccount> accountList = AccountCenter.getInstance().getAccountList();
        CMAccount account;
        for (int i = 0; i < accountList.size(); i++) {
            account = accountList.get(i);
            // Unboxing needs an itemSize entry for each listed account, which init supplies for
            // the accounts present at that time.
            addAccountView(account, itemSize.get(account.mailbox));
            sum = sum + itemSize.get(account.mailbox);
        }
        if (sum == 0) {
            containerView.setVisibility(View.GONE);
            emptyViewContainer.setVisibility(View.VISIBLE);
            if(ADManager.getInstance().adUnitAvailable(ADUnitEnum.ADUnit_Storage)){
                View view = ADManager.getInstance().getView(getContext(), ADUnitEnum.ADUnit_Storage);
                if(view != null){
                    // The ad spans the full width and is pinned to the bottom of the empty-state
                    // container.
                    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                    emptyAdViewContainer.addView(view, params);
                }
            }
        }else{
            // With data present the content is shown and the host is asked to hide its empty view,
            // which requires the host to be a BaseActivity.
            containerView.setVisibility(View.VISIBLE);
            ((BaseActivity)getActivity()).hideEmptyView();
        }

    }


    /**
     * Rows are only added for non-zero sizes, and adding one marks it checked so that the default
     * selection matches setChecked(true, false) in getItemView.
     */
    private void addAccountView(CMAccount account, int size) {
        if (size != 0) {
            mLayoutAccount.addView(getItemView(account, size));
            itemCheck.put(account.mailbox, true);
            itemSize.put(account.mailbox, size);
        }
    }

    private View getItemView(CMAccount account, int size) {
        StorageResultItemLayout itemLayout = new StorageResultItemLayout(getActivity());
        itemLayout.setContent(getString(R.string.scan_local_file_size, size));
        itemLayout.setLabel(account.mailbox);
        itemLayout.setChecked(true, false);
        itemLayout.setTag(account);
        return itemLayout;
    }


}
