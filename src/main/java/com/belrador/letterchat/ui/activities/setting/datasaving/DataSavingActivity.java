/*
 * Shows a data-usage dashboard as a ViewPager of two DataSavingFragment cards, one for the total
 * and one for the last seven days. initData builds both cards and installs the adapter, then
 * requests traffic figures for the account's token list through DataSavingApi. On success, the
 * "all" and "last_7_days" objects are parsed, and their data_used_by_our_app byte counts are
 * formatted and pushed to the cards on the main thread. On failure, the failure text is shown as a
 * toast. The adapter swaps restored fragments into the list and the two fields, so later updates
 * reach the cards actually on screen.
 */
package com.belrador.letterchat.ui.activities.setting.datasaving;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;

import com.alibaba.fastjson.JSONObject;
import com.common.lib.navigation.NavBarView;
import com.common.lib.ui.BaseActivity;
import com.common.lib.utils.FileUtils;
import com.common.lib.utils.ToastUtils;
import com.belrador.letterchat.R;
import com.belrador.letterchat.api.DataSavingApi;
import com.belrador.letterchat.center.AccountCenter;
import com.belrador.letterchat.utils.CommonUtils;

import java.util.ArrayList;
import java.util.List;

import vic.common.network.HttpResponse;
import vic.common.network.RequestParams;
import vic.common.network.listener.HttpListener;

public class DataSavingActivity extends BaseActivity {


    private ViewPager viewPager;

    /**
     * Pages in adapter order: index 0 is the total card and index 1 the last-seven-days card;
     * instantiateItem relies on this order.
     */
    private List<DataSavingFragment> dataSavingList;

    /**
     * instantiateItem replaces this with the restored instance, so setNumber reaches the attached
     * card.
     */
    private DataSavingFragment allFragment;

    private DataSavingFragment last7Fragment;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_data_saving;
    }

    @Override
    protected void initBundleExtra() {

    }

    @Override
    protected void initTitle(NavBarView navBarView) {
        navBarView.setTitle(getResources().getString(R.string.data_saving_dashboard));
        setBackPressed();
    }


    /**
     * Starts the screen with no extras, which matches the empty initBundleExtra.
     */
    public static void start(Context context) {
        Intent starter = new Intent(context, DataSavingActivity.class);
        context.startActivity(starter);
    }

    @Override
    protected void findViewById() {
        viewPager = (ViewPager) findViewById(R.id.activity_data_saving_viewpager);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        dataSavingList = new ArrayList<>();
        // The type passed here decides each card's label, colours and padding in
        // DataSavingFragment.createView.
        allFragment = DataSavingFragment.getInstance(DataSavingFragment.DATA_SAVING_TOTAL);
        last7Fragment = DataSavingFragment.getInstance(DataSavingFragment.DATA_SAVING_TODAY);
        dataSavingList.add(allFragment);
        dataSavingList.add(last7Fragment);
        // The adapter is set before the request, so both cards exist by the time either callback
        // runs.
        viewPager.setAdapter(new MyDataSavingAdapter(getSupportFragmentManager()));
        // Both callbacks update views only through CommonUtils.runOnMainThread, never directly.
        DataSavingApi.traffic(AccountCenter.getInstance().getTokensListString(), new HttpListener() {
            @Override
            public void onSucceed(HttpResponse result, RequestParams params) {
                JSONObject object=result.getResultJSONObject();
                // Fastjson maps each nested object onto DataSaveItemModel by field name.
                DataSaveItemModel allModel=object.getObject("all",DataSaveItemModel.class);
                DataSaveItemModel last7Model=object.getObject("last_7_days",DataSaveItemModel.class);
                // The texts are kept in fields so the Runnable below can read them; formetFileSize
                // turns the raw byte count into display text.
                allNum= FileUtils.formetFileSize(allModel.data_used_by_our_app);
                last7num=FileUtils.formetFileSize(last7Model.data_used_by_our_app);
                CommonUtils.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        // If a card's view is not created yet, setNumber only stores the text, and
                        // createView shows it later.
                        allFragment.setNumber(allNum);
                        last7Fragment.setNumber(last7num);
                    }
                });
            }

            @Override
            public void onFailure(int statusCode, final String result, HttpResponse response, RequestParams params) {
                    CommonUtils.runOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            // result must be final so the anonymous Runnable can capture it.
                            ToastUtils.showShortToast(DataSavingActivity.this,result);
                        }
                    });
            }
        });
    }

    /**
     * Written in onSucceed and read in the main-thread Runnable that follows it.
     */
    private String allNum,last7num;

    private class MyDataSavingAdapter extends FragmentPagerAdapter {
        public MyDataSavingAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return dataSavingList.size();
        }

        @Override
        public float getPageWidth(int position) {
            // Each card takes 90% of the pager width, leaving part of the neighbouring card
            // visible.
            return 0.9F;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // After recreation the pager reattaches the restored fragment, so keep that instance.
            DataSavingFragment fragment = (DataSavingFragment) super.instantiateItem(container, position);
            // Storing the returned instance keeps getItem and the two fields in step with whatever
            // fragment the pager actually shows.
            dataSavingList.set(position, fragment);
            if (position == 0) {
                allFragment = fragment;
            } else if (position == 1) {
                last7Fragment = fragment;
            }
            return fragment;
        }

        @Override
        public Fragment getItem(int position) {
            // FragmentPagerAdapter calls this only when no fragment is attached for the position,
            // so it hands out the prebuilt instance.
            return dataSavingList.get(position);
        }
    }
}
