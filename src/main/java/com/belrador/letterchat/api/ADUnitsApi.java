/*
 * Requests the ad-unit configuration from the server and, on success, stores it in the common
 * settings and hands it to ADManager.initUnit. No request is made for VIP users or when ADManager
 * uses local data; in those cases null is returned. Otherwise the pending call is returned.
 */
package com.belrador.letterchat.api;

import android.text.TextUtils;
import android.util.Log;

import com.belrador.letterchat.ad.ADManager;
import com.belrador.letterchat.ad.config.ADConfig;
import com.belrador.letterchat.application.AppContext;
import com.belrador.letterchat.common.ServiceApi;
import com.belrador.letterchat.common.UrlContainer;
import com.belrador.letterchat.pay.PayManager;

import vic.common.network.HttpCall;
import vic.common.network.HttpResponse;
import vic.common.network.RequestParams;
import vic.common.network.listener.HttpListener;
import vic.common.network.period.AgePeriod;

/**
 * 获取广告配置
 */
public class ADUnitsApi{

    public static HttpCall requestAdUnitsConfig(){
        HttpCall call = null;
        if(PayManager.getInstance().getVipStatus()){

        }else if(ADManager.getInstance().useLocalData){

        }else {
            final long updatePeriod = ADManager.getInstance().updatePeriod;
            String deviceId = AppContext.getInstance().commonSetting.getDeviceID();
            boolean useAge = true;
            // Without a stored device ID, the hash of the current time string is sent instead, and
            // no cache age is set.
            if(TextUtils.isEmpty(deviceId)){
                useAge = false;
                deviceId = String.valueOf(String.valueOf(System.currentTimeMillis()).hashCode());
            }
            RequestParams params = RequestParams.createPostRequestParams(UrlContainer.AD_UNITS);
            params.put("device_id", deviceId);
            if(useAge){
                // updatePeriod is scaled by 1000, for example 3600 becomes 3,600,000, and the
                // response is kept in memory for that long.
                params.setAge(1000L * updatePeriod, AgePeriod.PeriodType.Memory);
            }
            call = ServiceApi.getInstance().doHttpRequest(params, new HttpListener(){
                @Override
                public void onSucceed(final HttpResponse result, RequestParams params){
                    // Parsing and initialization run through the application handler. VIP status
                    // is checked again there, because it may have changed while the request was in
                    // flight.
                    AppContext.getInstance().handler.post(new Runnable() {
                        @Override
                        public void run() {
                            ADConfig config = result.getResult(ADConfig.class);
                            AppContext.getInstance().commonSetting.setAdUnitsConfig(config);
                            if (!PayManager.getInstance().getVipStatus()) {
                                ADManager.getInstance().initUnit(AppContext.getInstance(), config);
                            }
                        }
                    });

                }

                @Override
                public void onFailure(int code, String message, HttpResponse result, RequestParams params) {
                    Log.e("ADUnitsApi", message);
                }
            });
        }
        return call;
    }
}
