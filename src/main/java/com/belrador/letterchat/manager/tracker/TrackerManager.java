/*
 * Keeps analytics events in the local database and posts them in batches, with a heartbeat flag,
 * to the event ping endpoint. Callers store events through putNewTracker, which bumps the shared
 * currentCount and starts an upload once the threshold is reached or a push event arrives. An
 * upload reads and deletes the stored rows before the request is sent, and puts them back if the
 * request fails. After every upload attempt an alarm is set for 30 minutes later; that alarm fires
 * the broadcast handled by the tracker receiver. postDevice sends device details on its own,
 * without touching the event store.
 */
package com.belrador.letterchat.manager.tracker;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.common.lib.database.Selector;
import com.common.lib.database.exception.DbException;
import com.belrador.letterchat.application.AppContext;
import com.belrador.letterchat.common.ServiceApi;
import com.belrador.letterchat.common.UrlContainer;
import com.belrador.letterchat.manager.AnalyticsManager;
import com.belrador.letterchat.utils.CommonUtils;

import java.util.List;
import java.util.concurrent.TimeUnit;

import vic.common.network.HttpResponse;
import vic.common.network.RequestParams;
import vic.common.network.listener.HttpListener;

/**
 * Description: 统计数据上报
 */

public class TrackerManager {
    public static final String TAG = "TrackerManager";

    private static final long EVENT_INITIATIVE_INTERVAL = 30;
    /**
     * 30 minutes converts to 1,800,000 ms, which is the delay between an upload attempt and the
     * next alarm broadcast.
     */
    private static final long EVENT_INITIATIVE_INTERVAL_MILLIS = TimeUnit.MINUTES.toMillis(EVENT_INITIATIVE_INTERVAL);
    private static final int EVENT_UPLOAD_MAX = 50;
    /**
     * Estimates how many events are stored and not yet uploaded; putNewTracker compares it with
     * EVENT_UPLOAD_MAX.
     */
    private int currentCount = 0;
    /**
     * Marked volatile so the double-checked locking in getInstance never hands out a half-built
     * object.
     */
    private static volatile TrackerManager instance;

    private TrackerManager() {
        // Starts the count from the rows already in the database, so events left from earlier runs
        // count toward the first batch.
        if (getTrackerFromDb() != null) {
            currentCount = getTrackerFromDb().size();
        } else {
            currentCount = 0;
        }
    }

    public static TrackerManager getInstance() {
        if (instance == null) {
            // The second null check inside the lock stops two threads that both passed the first
            // check from each creating an instance.
            synchronized (AnalyticsManager.class) {
                if (instance == null) {
                    instance = new TrackerManager();
                }
            }
        }
        return instance;
    }

    public void uploadEventForKeepAlive() {
        uploadEvent(true);
    }

    public void uploadEvent() {
        uploadEvent(false);
    }

    private void uploadEvent(boolean isKeepAlive) {
        Log.e("upload------>","2222222222");
        List<Event> list;
        // The read and the delete run while holding the dbManager monitor, so other code that
        // locks the same object cannot run between them.
        synchronized (AppContext.getInstance().dbManager) {
            list = getTrackerFromDb();
            clearEventDb(list);
        }

        RequestParams params = new RequestParams();
        params.setHttpMethod(RequestParams.HttpMethod.POST);
        params.setUrl(UrlContainer.PING_EVENT);
        params.put("guid", AppContext.getInstance().commonSetting.getGUID());
        params.put("device_id", AppContext.getInstance().commonSetting.getDeviceID());

        // A keep-alive call sends the heartbeat even when nothing is stored, and the event field
        // is left out in that case.
        if (isKeepAlive) {
            if (list != null && list.size() > 0) {
                params.put("event", JSON.toJSONString(list));
            }
        } else if (list != null) {
            if (list.size() > 0) {
                params.put("event", JSON.toJSONString(list));
            } else {
                return;
            }
        }
        params.put("heartbeat", "1");

        Log.i("AnalyticsManager", "updateEvent > " + params.getUrlWithParams());
        ServiceApi.getInstance().doHttpRequest(params, new HttpListener() {
            @Override
            public void onSucceed(HttpResponse result, RequestParams params) {
                // Each finished request, whether it succeeds or fails, pushes the next alarm 30
                // minutes past the current time.
                resetNextAlarmReport();
            }

            @Override
            public void onFailure(int code, String message, HttpResponse result, RequestParams params) {
                // Failed events are stored again and counted, but no upload starts from here.
                if (list != null) {
                    for (Event e : list) {
                        try {
                            AppContext.getInstance().dbManager.saveOrUpdate(e);
                            currentCount++;
                        } catch (DbException exception) {
                            exception.printStackTrace();
                        }
                    }
                }
                resetNextAlarmReport();
            }
        });
    }

    /**
     * Posts the GUID and device ID, plus a serialized report body when asked for and when one is
     * built. Both callbacks ignore the result, and no alarm is set.
     */
    public void postDevice(boolean isWithS3Body) {
        RequestParams params = new RequestParams();
        params.setHttpMethod(RequestParams.HttpMethod.POST);
        params.setUrl(UrlContainer.PING_DEVICE);
        params.put("guid", AppContext.getInstance().commonSetting.getGUID());
        params.put("device_id", AppContext.getInstance().commonSetting.getDeviceID());

        if (isWithS3Body) {
            S3EventReportBody reportBody = EventUtils.createReportBody(AppContext.getInstance());
            if (reportBody != null) {
                params.put("data", JSON.toJSONString(reportBody));
            }
        }

        ServiceApi.getInstance().doHttpRequest(params, new HttpListener() {
            @Override
            public void onSucceed(HttpResponse result, RequestParams params) {

            }

            @Override
            public void onFailure(int code, String message, HttpResponse result, RequestParams params) {

            }
        });
    }

    /**
     * 每30分钟上传事件（只是发送广播，由广播接收器处理）
     */
    private void resetNextAlarmReport() {
        startNextAlarmIntent(AppContext.getInstance(), System.currentTimeMillis() + EVENT_INITIATIVE_INTERVAL_MILLIS);
    }

    /**
     * 在指定时间发送上传事件的广播
     */
    @SuppressWarnings("SameParameterValue")
    private void startNextAlarmIntent(Context context, long time) {
        // Request code 0 with FLAG_UPDATE_CURRENT returns the same PendingIntent each time, so
        // cancel removes the previous alarm and at most one stays scheduled.
        Intent intent = new Intent("com.com.belrador.letterchat.tracker");
        PendingIntent pi = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        am.cancel(pi);
        // A time of 0 only cancels the pending alarm.
        if (time != 0) {
            am.set(AlarmManager.RTC_WAKEUP, time, pi);
        }
    }

    /**
     * 本地记录事件
     */
    public void putNewTracker(Event item) {
        try {
            AppContext.getInstance().dbManager.saveOrUpdate(item);
            currentCount++;
            // Example: with 49 stored, saving the 50th makes the count 50, which is at least 50,
            // so an upload starts. An id such as "push.open" uploads right away at any count.
            if (currentCount >= EVENT_UPLOAD_MAX || (item.getEventId() != null && item.getEventId().startsWith("push."))) {
                uploadEvent();
            }
        } catch (DbException exception) {
            exception.printStackTrace();
        }
    }

    private void clearEventDb(List<Event> list) {
        try {
            AppContext.getInstance().dbManager.delete(list);
            // The count is reset only when the delete succeeds. If it throws, the count keeps its
            // old value.
            currentCount = 0;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private List<Event> getTrackerFromDb() {
        List<Event> list;
        try {
            Selector<Event> selector = AppContext.getInstance().dbManager.selector(Event.class);
            list = selector.findAll();
        } catch (Exception e) {
            e.printStackTrace();
            // On a query failure callers get an empty list, so a normal upload returns early.
            list = CommonUtils.emptyList();
        }
        return list;
    }
}
