/*
 * Fans each analytics event out to four sinks in one call: the app's own TrackerManager queue,
 * Firebase Analytics, the Facebook app-events logger and Crashlytics Answers. Each postEvent
 * overload builds an Event tagged with the current network type, logs it and queues it. It then
 * sends a SELECT_CONTENT bundle to Firebase and reuses that same bundle for Facebook. The upload
 * methods only pass through to TrackerManager, and uploadUserOpen chains a device post, a start
 * event and an upload in that order.
 */
package com.belrador.letterchat.manager;

import android.os.Bundle;
import android.util.Log;

import com.common.lib.appcompat.AbstractManager;
import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;
import com.facebook.appevents.AppEventsLogger;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.belrador.letterchat.application.AppContext;
import com.belrador.letterchat.manager.tracker.Event;
import com.belrador.letterchat.manager.tracker.TrackerManager;

public class AnalyticsManager extends AbstractManager {

    public static final String TAG = AnalyticsManager.class.getSimpleName();

    /**
     * volatile so the double-checked lock in getInstance hands other threads a fully constructed
     * instance.
     */
    private static volatile AnalyticsManager instance;
    private TrackerManager trackerManager;
    private FirebaseAnalytics mFirebaseAnalytics;

    private AppEventsLogger facebookManager;

    /**
     * Creates all three sinks once; AppContext must already be available when getInstance first
     * runs, since the Firebase and Facebook loggers are built from it.
     */
    private AnalyticsManager() {
        trackerManager = TrackerManager.getInstance();
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(AppContext.getInstance());
        facebookManager = AppEventsLogger.newLogger(AppContext.getInstance());
    }

    public static AnalyticsManager getInstance(){
        if(instance == null){
            synchronized (AnalyticsManager.class){
                if(instance == null){
                    instance = new AnalyticsManager();
                }
            }
        }
        return instance;
    }

    /**
     * Bundle mapping: source becomes ITEM_ID, value becomes ITEM_NAME and eventId becomes
     * CONTENT_TYPE. The Firebase event name is always SELECT_CONTENT, so the real event id reaches
     * Firebase only as a parameter.
     */
    public void postEvent(String eventId, String source, String value){

        Event event = new Event(eventId, source, value);
        // The label is the network type number as text, so every tracked event records the
        // connection it was posted on.
        event.setLabel(String.valueOf(AppContext.networkState.getNetworkType()));
        Log.i(TAG, event.toString());

        trackerManager.putNewTracker(event);

        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.ITEM_ID, source);
        bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, value);
        bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, eventId);
        mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);


        // Dots are swapped for underscores before Facebook, so "start.types" becomes
        // "start_types"; Answers below still gets the dotted id.
        String eventTmp = eventId.replace(".", "_");
        facebookManager.logEvent(eventTmp, bundle);

        // Answers failures are caught and printed, so they cannot break an event that has already
        // reached the other sinks.
        try {
            Answers.getInstance().logCustom(new CustomEvent(eventId)
                    .putCustomAttribute(FirebaseAnalytics.Param.ITEM_ID, source)
                    .putCustomAttribute(FirebaseAnalytics.Param.ITEM_NAME, value)
            );
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Only converts the long to text and reuses the String version, so every sink sees 42L as
     * "42".
     */
    public void postEvent(String eventId, long source, String value){
        postEvent(eventId, String.valueOf(source), value);
    }

    /**
     * Same flow as the String version, but Answers receives source as a number, while the tracker
     * and the bundle get its text form.
     */
    public void postEvent(String eventId, int source, String value){
        Event event = new Event(eventId, String.valueOf(source), value);
        event.setLabel(String.valueOf(AppContext.networkState.getNetworkType()));
        Log.i(TAG, event.toString());

        trackerManager.putNewTracker(event);

        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.ITEM_ID, String.valueOf(source));
        bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, value);
        bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, eventId);
        mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);


        String eventTmp = eventId.replace(".", "_");
        facebookManager.logEvent(eventTmp, bundle);

        try {
            Answers.getInstance().logCustom(new CustomEvent(eventId)
                    .putCustomAttribute(FirebaseAnalytics.Param.ITEM_ID, source)
                    .putCustomAttribute(FirebaseAnalytics.Param.ITEM_NAME, value)
            );
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * There is no value here: the bundle holds only CONTENT_TYPE and ITEM_ID, and the Event is
     * built with its two-argument constructor.
     */
    public void postEvent(String eventId, String source){
        Event event = new Event(eventId, source);
        event.setLabel(String.valueOf(AppContext.networkState.getNetworkType()));
        Log.i(TAG, event.toString());

        trackerManager.putNewTracker(event);

        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, eventId);
        bundle.putString(FirebaseAnalytics.Param.ITEM_ID, source);
        mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);


        String eventTmp = eventId.replace(".", "_");
        facebookManager.logEvent(eventTmp, bundle);

        try {
            Answers.getInstance().logCustom(new CustomEvent(eventId)
                    .putCustomAttribute(FirebaseAnalytics.Param.ITEM_ID, source)
            );
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public void postEvent(String eventId, int source){
        Event event = new Event(eventId, String.valueOf(source));
        event.setLabel(String.valueOf(AppContext.networkState.getNetworkType()));
        Log.i(TAG, event.toString());

        trackerManager.putNewTracker(event);

        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.ITEM_ID, String.valueOf(source));
        bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, eventId);
        // ITEM_NAME repeats the source text, so for source 3 both ITEM_ID and ITEM_NAME are "3".
        bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, String.valueOf(source));
        mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);


        String eventTmp = eventId.replace(".", "_");
        facebookManager.logEvent(eventTmp, bundle);

        try {
            Answers.getInstance().logCustom(new CustomEvent(eventId)
                    .putCustomAttribute(FirebaseAnalytics.Param.ITEM_ID, source)
            );
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    /**
     * The tracker records source "1" and Answers a numeric 1, while Firebase and Facebook get the
     * event id itself as ITEM_ID.
     */
    public void postEvent(String eventId){
        Event event = new Event(eventId, "1");
        event.setLabel(String.valueOf(AppContext.networkState.getNetworkType()));
        Log.i(TAG, event.toString());

        trackerManager.putNewTracker(event);

        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.ITEM_ID, eventId);
        mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);


        String eventTmp = eventId.replace(".", "_");
        facebookManager.logEvent(eventTmp, bundle);

        try {
            Answers.getInstance().logCustom(new CustomEvent(eventId)
                    .putCustomAttribute(FirebaseAnalytics.Param.ITEM_ID, 1)
            );
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public void uploadEvent(){
        trackerManager.uploadEvent();
    }

    public void uploadEventForKeepAlive(){
        trackerManager.uploadEventForKeepAlive();
    }

    public void uploadUserOpen(int type) {
        uploadUserOpen(false, type);
    }
    /**
     * The device is posted first, then "start.types" is queued with the open type, and only then
     * is uploadEvent called, so the start event is already queued when the upload is requested.
     */
    public void uploadUserOpen(boolean isWithS3Body, int type) {
        trackerManager.postDevice(isWithS3Body);
        postEvent("start.types", type);
        uploadEvent();
    }

}
