/*
 * Shows the user's VIP state from the VIP flag and the JSON VIP info kept in AppContext's
 * commonSetting. An auto-renewing subscription shows only the account email; otherwise it shows
 * the whole days left before expiry_time_millis plus the email. When the flag is set but no info
 * is stored, init calls PayApi.checkVip. The same rendering runs again in onReceive when an
 * ACTION_VIP_CHECK broadcast arrives, which setBroadcastFilter subscribes to. Returning from the
 * purchase screen also calls checkVip.
 */
package com.belrador.letterchat.ui.activities.pay;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.common.lib.ui.BaseFragment;
import com.belrador.letterchat.R;
import com.belrador.letterchat.api.PayApi;
import com.belrador.letterchat.application.AppContext;

public class PayResultFragment extends BaseFragment{

    TextView tvFreeRenew;
    TextView tvRenew;
    TextView tvTimeLeft;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_pay_result;
    }

    @Override
    public void createView(LayoutInflater inflater, ViewGroup container, View parentView, Bundle savedInstanceState) {
        tvFreeRenew = (TextView) parentView.findViewById(R.id.fragment_pay_result_free);
        tvRenew = (TextView) parentView.findViewById(R.id.fragment_pay_result_buy);
        tvTimeLeft = (TextView) parentView.findViewById(R.id.fragment_pay_result_time);
    }

    /**
     * Every branch here leaves the renew button invisible. A missing auto_renewing key reads as
     * false through fastjson's getBooleanValue, so such info falls to the expiry branch.
     */
    @Override
    public void init(Bundle savedInstanceState) {
        if (AppContext.getInstance().commonSetting.getVIPStatus()) {
            if (!TextUtils.isEmpty(AppContext.getInstance().commonSetting.getVIPInfo())) {
                JSONObject jsonObject = JSONObject.parseObject(AppContext.getInstance().commonSetting.getVIPInfo());
                if (jsonObject.getBooleanValue("auto_renewing")){
                    tvRenew.setVisibility(View.INVISIBLE);
                    tvTimeLeft.setText("VIP ACCOUNT:"+jsonObject.getString("email_address"));
                }else {
                    tvRenew.setVisibility(View.INVISIBLE);
                    long expireTime = jsonObject.getLong("expiry_time_millis");
                    // Integer division by the milliseconds in a day truncates toward zero: an
                    // expiry 3.5 days ahead shows 3, and one 1.5 days past shows -1.
                    long day = (expireTime - System.currentTimeMillis()) / 86400000;
                    tvTimeLeft.setText(String.valueOf(day) + "days after expiration \n VIP ACCOUNT:" + jsonObject.getString("email_address"));
                }
            }else{
                tvRenew.setVisibility(View.INVISIBLE);
                PayApi.checkVip();
            }
        }else{
            tvRenew.setVisibility(View.INVISIBLE);
        }
        tvRenew.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Request code 1125 is not checked in onActivityResult below, which refreshes
                // after any result.
                startActivityForResult(new Intent(getActivity(), PayItemActivity.class),1125);
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Runs for every request and result code, including a cancelled purchase.
        PayApi.checkVip();
    }

    @Override
    public void onReceive(String action, int type, Bundle bundle) {
        super.onReceive(action, type, bundle);
        // Only this action is handled. If the flag is now false, the views keep what init showed.
        // Empty stored info hides the button without calling checkVip again, so no repeated check
        // starts from here.
        if (action.equals("ACTION_VIP_CHECK")) {
            if (AppContext.getInstance().commonSetting.getVIPStatus()) {
                if (!TextUtils.isEmpty(AppContext.getInstance().commonSetting.getVIPInfo())) {
                    JSONObject jsonObject = JSONObject.parseObject(AppContext.getInstance().commonSetting.getVIPInfo());
                    if (jsonObject.getBooleanValue("auto_renewing")){
                        tvRenew.setVisibility(View.INVISIBLE);
                        tvTimeLeft.setText("VIP ACCOUNT:"+jsonObject.getString("email_address"));
                    }else{
                        tvRenew.setVisibility(View.INVISIBLE);
                        long expireTime = jsonObject.getLong("expiry_time_millis");
                        long day = (expireTime - System.currentTimeMillis()) / 86400000;
                        tvTimeLeft.setText(String.valueOf(day) + "days after expiration \n VIP ACCOUNT:" + jsonObject.getString("email_address"));
                    }
                }else{
                    tvRenew.setVisibility(View.INVISIBLE);
                }
            }
        }
    }

    @Override
    public void setBroadcastFilter(IntentFilter filter) {
        super.setBroadcastFilter(filter);
        filter.addAction("ACTION_VIP_CHECK");
    }
}
