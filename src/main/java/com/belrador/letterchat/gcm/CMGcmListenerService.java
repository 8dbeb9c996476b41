/*
 * Handles incoming GCM pushes for a mail client: it unwraps the JSON under the "default" key and
 * then under "GCM", picks the push kind by the first key present, and logs a "push.receive"
 * analytics event. For known accounts it then updates snooze state and cached thread lists,
 * refreshes folders and messages, and finally builds a system notification. checkSilentOrIgnore
 * turns per-account preferences and quiet hours into a notification mode. setNotification first
 * posts a heads-up copy, then one second later swaps it for a silent copy and records the message
 * in the account's unread list, so the next push for that account is drawn as an inbox summary.
 * Taps, action buttons and dismissals become broadcasts to receiver classes, and the account's
 * index in the account list serves as both notification id and PendingIntent request code.
 */
package com.belrador.letterchat.gcm;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.amulyakhare.textdrawable.TextDrawable;
import com.bumptech.glide.Glide;
import com.common.lib.setting.SharePreferenceUtil;
import com.common.lib.utils.DipPixUtil;
import com.google.android.gms.gcm.GcmListenerService;
import com.belrador.letterchat.R;
import com.belrador.letterchat.api.CursorActionType;
import com.belrador.letterchat.api.MessageListApi;
import com.belrador.letterchat.application.AppContext;
import com.belrador.letterchat.center.AccountCenter;
import com.belrador.letterchat.center.MessageList;
import com.belrador.letterchat.center.ThreadListCenter;
import com.belrador.letterchat.common.HeaderPortraitResource;
import com.belrador.letterchat.common.exception.CMException;
import com.belrador.letterchat.data.CMAccount;
import com.belrador.letterchat.data.CMMessage;
import com.belrador.letterchat.data.CMMessageDetail;
import com.belrador.letterchat.data.CMThread;
import com.belrador.letterchat.data.store.MessageDao;
import com.belrador.letterchat.data.store.ThreadDao;
import com.belrador.letterchat.manager.AnalyticsManager;
import com.belrador.letterchat.model.PushModel;
import com.belrador.letterchat.ui.activities.me.SoundItem;
import com.belrador.letterchat.ui.activities.snooze.SnoozeManager;
import com.belrador.letterchat.ui.activities.snooze.SnoozeShowActivity;
import com.belrador.letterchat.ui.activities.thread.UnreadCounter;
import com.belrador.letterchat.utils.SystemUtils;

import java.util.Calendar;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

import vic.common.network.HttpResponse;
import vic.common.network.RequestParams;

public class CMGcmListenerService extends GcmListenerService {

    /**
     * Preference flag values: every switch stored in the per-account SharePreferenceUtil is
     * compared against these strings.
     */
    private static final String ON = "1";
    private static final String OFF = "0";

    /**
     * Notification modes returned by checkSilentOrIgnore and checked in setNotification: full
     * alert, lights only, or post nothing.
     */
    private static final int DISTURB = 0;
    private static final int SILENT = 1;
    private static final int IGNORE = 2;

    /**
     * Offset added to an account's index to give its heads-up notification its own id, separate
     * from the regular one. For account index 1 the heads-up id is 1126 and the regular id is 1.
     */
    private static final int INTERVAL = 1125;

    private String typeNotification = ON;
    /**
     * Shared by every push and read later by getReplyPendingIntent, so a newer push overwrites
     * what it sees.
     */
    PushModel model;

    /**
     * Only the first matching key is handled, in this order: snooze_message, new_msg,
     * goto_message_list, category, important, revoke. For a push whose email is not a known
     * account, only an analytics event with r=1 is sent. Otherwise r=2 means the app was in the
     * background and r=3 means it was in the foreground.
     */
    @Override
    public void onMessageReceived(String from, Bundle data) {
        String message = data.getString("default");
        // An empty or missing "default" payload is dropped without any event.
        if (!TextUtils.isEmpty(message)) {
            JSONObject wrap = JSON.parseObject(message);
            if (wrap.containsKey("GCM")) {
                //for analytics
                JSONObject o = new JSONObject();
                JSONObject gcm = JSON.parseObject(wrap.getString("GCM"));
                if (gcm != null) {
                    if (gcm.containsKey("snooze_message")) {
                        // Snooze expiry for one message: its snooze time is cleared before
                        // deciding how to show it.
                        model = init(gcm, "snooze_message");
                        o.put("i", model.notificationId);
                        o.put("t", model.type);
                        if (!AccountCenter.getInstance().hasAccount(model.email)) {
                            o.put("r", "1");
                            AnalyticsManager.getInstance().postEvent("push.receive", 1, o.toJSONString());
                        } else {
                            SnoozeManager.getInstance().setMessageTime(model.msgId, 0);
                            typeNotification = model.type;
                            if (SystemUtils.isBackground(this)) {
                                o.put("r", "2");
                                AnalyticsManager.getInstance().postEvent("push.receive", 2, o.toJSONString());
                                // background
                                handleThreadMsg(model, true);
                            } else {
                                o.put("r", "3");
                                AnalyticsManager.getInstance().postEvent("push.receive", 3, o.toJSONString());
                                // With the app in the foreground there is no system notification;
                                // the snoozed item is shown in an activity instead. NEW_TASK is
                                // required because the start comes from a service context.
                                Intent i = new Intent(CMGcmListenerService.this, SnoozeShowActivity.class);
                                i.putExtra("item", model);
                                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                startActivity(i);
                            }
                        }
                    } else if (gcm.containsKey("new_msg")) {
                        // A new message in the foreground only refreshes the lists (sendNotify
                        // false); a notification appears only from the background.
                        model = init(gcm, "new_msg");
                        o.put("i", model.notificationId);
                        o.put("t", model.type);
                        if (!AccountCenter.getInstance().hasAccount(model.email)) {
                            o.put("r", "1");
                            AnalyticsManager.getInstance().postEvent("push.receive", 1, o.toJSONString());
                        } else {
                            typeNotification = model.type;
                            if (SystemUtils.isBackground(this)) {
                                o.put("r", "2");
                                AnalyticsManager.getInstance().postEvent("push.receive", 2, o.toJSONString());
                                // background
                                handleThreadMsg(model, true);
                            } else {
                                o.put("r", "3");
                                AnalyticsManager.getInstance().postEvent("push.receive", 3, o.toJSONString());
                                handleThreadMsg(model, false);
                            }
                        }
                    } else if (gcm.containsKey("goto_message_list")) {
                        // Thread snooze expiry: both the snooze manager and the stored threads are
                        // reset to zero, whatever the app state.
                        model = init(gcm, "goto_message_list");
                        o.put("i", model.notificationId);
                        o.put("t", model.type);
                        if (!AccountCenter.getInstance().hasAccount(model.email)) {
                            o.put("r", "1");
                            AnalyticsManager.getInstance().postEvent("push.receive", 1, o.toJSONString());
                        } else {
                            SnoozeManager.getInstance().setThreadTime(model.threadId, 0);
                            typeNotification = model.type;
                            if (SystemUtils.isBackground(this)) {
                                o.put("r", "2");
                                AnalyticsManager.getInstance().postEvent("push.receive", 2, o.toJSONString());
                                // background
                                handleThreadMsg(model, true);
                            } else {
                                o.put("r", "3");
                                AnalyticsManager.getInstance().postEvent("push.receive", 3, o.toJSONString());
                                handleThreadMsg(model, false);
                                Intent i = new Intent(CMGcmListenerService.this, SnoozeShowActivity.class);
                                i.putExtra("item", model);
                                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                startActivity(i);
                            }


                            // Every stored copy of the thread is unsnoozed in memory. A copy filed
                            // under a real folder is re-cached there, and a copy filed under the
                            // Snoozed tag is dropped from that list. The timestamp is then
                            // persisted by setSnooze.
                            List<CMThread> list = ThreadDao.queryThreadsById(model.email, null, model.threadId);
                            if (list != null) {
                                for (CMThread thread : list) {
                                    thread.snooze_ts = 0;
                                    if (!thread.folderTag.equals("MARK:Snoozed")) {
                                        ThreadListCenter.obtainThreadListCenter(model.email, thread.folderTag).cacheThreadInMem(thread);
                                    } else {
                                        ThreadListCenter.obtainThreadListCenter(model.email, "MARK:Snoozed").removeThreadById(thread.id);
                                    }
                                }
                            }
                            ThreadDao.setSnooze(model.threadId, 0);
                        }
                    } else if (gcm.containsKey("category")) {
                        // Category pushes fetch the message detail first, so the notification can
                        // carry the message for its action buttons. If the account lookup or the
                        // request fails, a generic notification is posted instead.
                        model = init(gcm, "category");
                        o.put("i", model.notificationId);
                        o.put("t", model.type);
                        if (!AccountCenter.getInstance().hasAccount(model.email)) {
                            o.put("r", "1");
                            AnalyticsManager.getInstance().postEvent("push.receive", 1, o.toJSONString());
                        } else {
                            typeNotification = model.type;
                            if (SystemUtils.isBackground(this)) {
                                // background
                                o.put("r", "2");
                                AnalyticsManager.getInstance().postEvent("push.receive", 2, o.toJSONString());
                            } else {
                                o.put("r", "3");
                                AnalyticsManager.getInstance().postEvent("push.receive", 3, o.toJSONString());
                            }
                            final CMThread thread = new CMThread();
                            thread.id = model.threadId;
                            thread.folderTag = model.folder;
                            thread.accountID = model.email;
                            // Copied to a final local because the field model can be replaced by a
                            // later push before the request returns.
                            final PushModel pushModel = model;
                            if (AccountCenter.getInstance().getAccountByMailbox(model.email) != null) {
                                MessageListApi.getMessageDetail(AccountCenter.getInstance().getAccountByMailbox(model.email).cmToken, model.msgId, new MessageListApi.MessageDetailListener(thread) {
                                    @Override
                                    public void onSucceed(CMMessageDetail data, final CMMessage initialShowingMsg) {
                                        // Uses the push captured when the request was sent.
                                        sendMessageNotification(pushModel, checkSilentOrIgnore(pushModel), initialShowingMsg);
                                    }

                                    @Override
                                    public void onFailure(int statusCode, String error_msg, HttpResponse response, RequestParams exParams) {
                                        sendNotification(pushModel, checkSilentOrIgnore(pushModel), "PUSH_TYPE_MUILT");
                                    }
                                });
                            } else {
                                sendNotification(model, checkSilentOrIgnore(model), "PUSH_TYPE_MUILT");
                            }
                        }
                    } else if (gcm.containsKey("important")) {
                        // Important pushes always refresh and notify, whether the app is in the
                        // foreground or the background.
                        model = init(gcm, "important");
                        o.put("i", model.notificationId);
                        o.put("t", model.type);
                        if (!AccountCenter.getInstance().hasAccount(model.email)) {
                            o.put("r", "1");
                            AnalyticsManager.getInstance().postEvent("push.receive", 1, o.toJSONString());
                        } else {
                            typeNotification = model.type;
                            if (SystemUtils.isBackground(this)) {
                                // background
                                o.put("r", "2");
                                AnalyticsManager.getInstance().postEvent("push.receive", 2, o.toJSONString());
                            } else {
                                o.put("r", "3");
                                AnalyticsManager.getInstance().postEvent("push.receive", 3, o.toJSONString());
                            }
                            handleThreadMsg(model, true);
                        }
                    } else if (gcm.containsKey("revoke")) {
                        // Revoke pushes do no list refresh; they post a generic notification whose
                        // receiver type is "revoke".
                        model = init(gcm, "revoke");
                        o.put("i", model.notificationId);
                        o.put("t", model.type);
                        if (!AccountCenter.getInstance().hasAccount(model.email)) {
                            o.put("r", "1");
                            AnalyticsManager.getInstance().postEvent("push.receive", 1, o.toJSONString());
                        } else {
                            if (SystemUtils.isBackground(this)) {
                                // background
                                o.put("r", "2");
                                AnalyticsManager.getInstance().postEvent("push.receive", 2, o.toJSONString());
                            } else {
                                o.put("r", "3");
                                AnalyticsManager.getInstance().postEvent("push.receive", 3, o.toJSONString());
                            }
                            sendNotification(model, checkSilentOrIgnore(model), "revoke");
                        }
                    }
                }
            }
        }
    }

    /**
     * Posts a generic notification with the launcher icon. The type string is passed to the
     * receiver as "type". IGNORE posts nothing.
     */
    private void sendNotification(PushModel model, int isSilent, String muiltPUSH_TYPE_MUILT) {
        // The request code is the account index, so with FLAG_UPDATE_CURRENT a newer push for the
        // same account replaces the tap intent's extras.
        if (isSilent != IGNORE) {
            Intent i = launchReceiver(CMGcmListenerService.this, muiltPUSH_TYPE_MUILT, model.email, model);
            PendingIntent pendingIntent = PendingIntent.getBroadcast(this, getAccountId(model.email), i, PendingIntent.FLAG_UPDATE_CURRENT);
            setNotification(model.title, model.message, model.email, model.fromAddress, model.name, isSilent, pendingIntent, ((BitmapDrawable) getResources().getDrawable(R.mipmap.ic_launcher)).getBitmap(), null, null, true);
        }
    }

    /**
     * Called once a category push's message detail has loaded. The notification carries
     * initialShowingMsg, so action buttons can be added when previews are on.
     */
    private void sendMessageNotification(PushModel model, int isSilent, CMMessage initialShowingMsg) {
        if (isSilent != IGNORE) {
            Intent i;
            PendingIntent pendingIntent;
            // If the account already has pending notification lines, the tap opens the
            // multi-message view; otherwise it targets this one message under type "category".
            if (AppContext.getInstance().accountSetting.getAccountUnreadNotification(model.email) != null && AppContext.getInstance().accountSetting.getAccountUnreadNotification(model.email).size() != 0) {
                i = launchReceiver(this, "PUSH_TYPE_MUILT", model.email, model);
                pendingIntent = PendingIntent.getBroadcast(this, getAccountId(model.email), i, PendingIntent.FLAG_UPDATE_CURRENT);
            } else {
                i = launchReceiver(this, "category", initialShowingMsg, model.email, model);
                pendingIntent = PendingIntent.getBroadcast(this, getAccountId(model.email), i, PendingIntent.FLAG_UPDATE_CURRENT);
            }
            setNotification(model.title, model.message, model.email, model.fromAddress, model.name, isSilent, pendingIntent, ((BitmapDrawable) getResources().getDrawable(R.mipmap.ic_launcher)).getBitmap(), null, initialShowingMsg, true);
        }
    }

    /**
     * Builds a thread notification after handleThreadMsg has refreshed the folder and message
     * lists. It reads the thread from the in-memory ThreadListCenter, so it depends on that
     * refresh having run first.
     */
    private void sendThreadNotification(PushModel model) {
        final int isSilent = checkSilentOrIgnore(model);
        if (isSilent != IGNORE) {
            CMThread cmThread = ThreadListCenter.obtainThreadListCenter(model.email, model.folder).getThreadById(model.threadId);
            Bitmap bp;
            // The avatar is loaded with Glide at 40dp square, and get() waits for the load to
            // finish. Any exception, including a failed or interrupted load, falls back to a round
            // letter avatar coloured from the sender's portrait hex.
            if (!TextUtils.isEmpty(cmThread.from.picThumbnail)) {
                try {
                    bp = Glide
                            .with(this)
                            .load(cmThread.from.picThumbnail)
                            .asBitmap()
                            .centerCrop()
                            .into(DipPixUtil.dip2px(CMGcmListenerService.this, 40.0F), DipPixUtil.dip2px(CMGcmListenerService.this, 40.0F))
                            .get();
                    bp = getRoundedCornerBitmap(bp);
                } catch (Exception e) {
                    TextDrawable drawable = TextDrawable.builder()
                            .beginConfig()
                            .width(DipPixUtil.dip2px(CMGcmListenerService.this, 40.0F)).height(DipPixUtil.dip2px(CMGcmListenerService.this, 40.0F)).fontSize(DipPixUtil.dip2px(CMGcmListenerService.this, 24.0F))
                            .endConfig()
                            .buildRound(cmThread.from.nameLetter, getResources().getColor(HeaderPortraitResource.getInstance().getBackgroundRes(cmThread.from.portraitHex)));
                    bp = drawableToBitmap(drawable);
                }
            } else {
                TextDrawable drawable = TextDrawable.builder()
                        .beginConfig()
                        .width(DipPixUtil.dip2px(CMGcmListenerService.this, 40.0F)).height(DipPixUtil.dip2px(CMGcmListenerService.this, 40.0F)).fontSize(DipPixUtil.dip2px(CMGcmListenerService.this, 24.0F))
                        .endConfig()
                        .buildRound(cmThread.from.nameLetter, getResources().getColor(HeaderPortraitResource.getInstance().getBackgroundRes(cmThread.from.portraitHex)));
                bp = drawableToBitmap(drawable);
            }
            Intent i;
            PendingIntent pendingIntent;
            if (AppContext.getInstance().accountSetting.getAccountUnreadNotification(model.email) != null && AppContext.getInstance().accountSetting.getAccountUnreadNotification(model.email).size() != 0) {
                i = launchReceiver(CMGcmListenerService.this, "PUSH_TYPE_MUILT", model.email, model);
                pendingIntent = PendingIntent.getBroadcast(this, getAccountId(model.email), i, PendingIntent.FLAG_UPDATE_CURRENT);
            } else {
                i = launchReceiver(this, "goto_message_list", cmThread, model.email, model);
                pendingIntent = PendingIntent.getBroadcast(this, getAccountId(model.email), i, PendingIntent.FLAG_UPDATE_CURRENT);
            }

            // With previews turned off, the sender's picture is replaced by the launcher icon so
            // the sender is not revealed.
            if (!isShowPreview(model.email)) {
                bp = ((BitmapDrawable) getResources().getDrawable(R.mipmap.ic_launcher)).getBitmap();
            }
            final Bitmap bitmap = bp;
            final PendingIntent intent = pendingIntent;
            final PushModel model1 = model;
            final CMThread thread = cmThread;

            // The message is looked up asynchronously, and nothing is posted if it is not found.
            // The mode is re-read from preferences when the callback runs, not reused from the
            // check above.
            MessageDao.getAssignedCMMessageByMsgID(model.email, model.threadId, model.folder, model.msgId, new MessageDao.onGetAssignedMessageListener() {
                @Override
                public void getAssignedMessage(final CMMessage initialShowingMsg) {
                    if (initialShowingMsg != null) {
                        setNotification(model1.title, model1.message, model1.email, model1.fromAddress, model1.name, checkSilentOrIgnore(model1), intent, bitmap, thread, initialShowingMsg, true);
                    }
                }
            });

        }
    }

    /**
     * Masks the bitmap to a rounded rectangle. An opaque rounded rect is drawn first; then SRC_IN
     * keeps the source pixels only where that mask is opaque. The radius is 20dp, so a 40dp avatar
     * becomes a circle: at density 2 it is 80px wide with a 40px radius.
     */
    public Bitmap getRoundedCornerBitmap(Bitmap bitmap) {
        Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);

        final int color = 0xffff0000;
        final Paint paint = new Paint();
        final Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        final RectF rectF = new RectF(rect);
        final float roundPx = DipPixUtil.dip2px(CMGcmListenerService.this, 20.0F);


        paint.setAntiAlias(true);
        canvas.drawARGB(0, 0, 0, 0);
        paint.setColor(color);

        canvas.drawRoundRect(rectF, roundPx, roundPx, paint);

        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, rect, rect, paint);
        return output;
    }

    /**
     * A BitmapDrawable returns its own bitmap as is. Any other drawable is drawn onto a new ARGB
     * bitmap of its intrinsic size, and a size of zero or less falls back to 96px on that side.
     */
    public static Bitmap drawableToBitmap(Drawable drawable) {
        Bitmap bitmap;
        if (drawable instanceof BitmapDrawable) {
            bitmap = ((BitmapDrawable) drawable).getBitmap();
        } else {
            int width = drawable.getIntrinsicWidth();
            width = width > 0 ? width : 96;
            int height = drawable.getIntrinsicHeight();
            height = height > 0 ? height : 96;
            bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
            drawable.draw(canvas);
        }
        return bitmap;
    }

    /**
     * Parses the JSON string stored under the push kind into a PushModel and records which kind it
     * was, for the receivers and for getReplyPendingIntent.
     */
    private PushModel init(JSONObject gcm, String pushType) {
        PushModel model = JSON.parseObject(gcm.getString(pushType), PushModel.class);
        model.pushType = pushType;
        return model;
    }

    /**
     * Maps per-account settings to DISTURB (sound and vibration), SILENT (lights only) or IGNORE
     * (no notification). With every setting at its default, the result is DISTURB. Any
     * "enable_sns" value other than "0" counts as enabled.
     */
    public int checkSilentOrIgnore(PushModel model) {
        // Starts at IGNORE, so an "enable_sns" value of "0" leaves notifications off. Trace with
        // quiet hours on ("disturb" = "1"), the time 23:30 inside the default 22:00–7:00 window,
        // "silent" = "0" and "ignore" = "0": the result is IGNORE. With "ignore" = "1" it would be
        // SILENT, and outside the window it is DISTURB.
        int isSilent = IGNORE;
        SharePreferenceUtil mShare = new SharePreferenceUtil(this, model.email, Context.MODE_PRIVATE);
        String enable = mShare.getStringValue("enable_sns", ON);
        if (!enable.equals(OFF)) {
            String disturb = mShare.getStringValue("disturb", OFF);
            if (disturb.equals(OFF)) {
                isSilent = DISTURB;
            } else {
                // Quiet-hour bounds are stored as strings. Unparsable values fall back inside
                // isInDate to the same 22:00 and 7:00 defaults.
                String fromHour = mShare.getStringValue("fromHour", "22");
                String fromMin = mShare.getStringValue("fromMin", "00");
                String toHour = mShare.getStringValue("toHour", "7");
                String toMin = mShare.getStringValue("toMin", "00");

                Calendar calendar = Calendar.getInstance();

                boolean in = (isInDate(calendar, fromHour, fromMin, toHour, toMin));
                if (in) {
                    String silent = mShare.getStringValue("silent", ON);
                    if (silent.equals(ON)) {
                        isSilent = SILENT;
                    } else {
                        String ignore = mShare.getStringValue("ignore", OFF);
                        if (ignore.equals(OFF)) {
                            isSilent = IGNORE;
                        } else {
                            isSilent = SILENT;
                        }
                    }
                } else {
                    isSilent = DISTURB;
                }
            }
        }
        return isSilent;
    }

    /**
     * Previews default to on; only the exact string "1" counts as on.
     */
    private boolean isShowPreview(String email) {
        SharePreferenceUtil mShare = new SharePreferenceUtil(this, email, Context.MODE_PRIVATE);
        return mShare.getStringValue("previews", ON).equals(ON);
    }

    /**
     * Refreshes the "All:" list without a listener, then the push's folder. Only the folder
     * refresh drives notifications. With sendNotify set, the thread's message list is also
     * refreshed before sendThreadNotification reads both caches. An error in either refresh posts
     * a generic multi-message notification, and a folder error does so even when sendNotify is
     * false.
     */
    private void handleThreadMsg(final PushModel model, final boolean sendNotify) {
        ThreadListCenter.obtainThreadListCenter(model.email, "All:").updateNew(null);
        ThreadListCenter.obtainThreadListCenter(model.email, model.folder).updateNew(new ThreadListCenter.IFetchListListener() {
            @Override
            public void onSuccess(CMAccount account, String folderTag, int threadCount, CursorActionType actionType) {
                if (sendNotify) {
                    final CMThread cmThread = new CMThread();
                    cmThread.accountID = model.email;
                    cmThread.id = model.threadId;
                    cmThread.folderTag = model.folder;
                    MessageList messageList = MessageList.obtainMessageList(cmThread);
                    messageList.updateNew(new MessageList.IMessageListListener() {
                        @Override
                        public void onLocalCache(List<CMMessage> data) {

                        }

                        @Override
                        public void onSuccess(List<CMMessage> data, CursorActionType actionType) {
                            sendThreadNotification(model);
                        }

                        @Override
                        public void onError(CMException exception) {
                            sendNotification(model, checkSilentOrIgnore(model), "PUSH_TYPE_MUILT");
                        }
                    });
                }
            }

            @Override
            public void onLocalCache(CMAccount account, String folderTag) {

            }

            @Override
            public void onError(CMException exception) {
                sendNotification(model, checkSilentOrIgnore(model), "PUSH_TYPE_MUILT");
            }
        }, false);
    }

    /**
     * Tap intent for a single message. Unlike the other two overloads, "item" here holds only the
     * notification id, not the PushModel.
     */
    public static Intent launchReceiver(Context context, String type, CMMessage message, String email, PushModel model) {
        Intent i = new Intent(context, CMGcmListenerReceiver.class);
        i.setAction("com.belrador.letterchat.gcm.receiver");
        i.putExtra("type", type);
        i.putExtra("email", email);
        i.putExtra("message", message);
        i.putExtra("item", model.notificationId);
        return i;
    }

    /**
     * Tap intent that opens a thread; the thread and the full PushModel travel as extras.
     */
    public static Intent launchReceiver(Context context, String type, CMThread thread, String email, PushModel item) {
        Intent i = new Intent(context, CMGcmListenerReceiver.class);
        i.setAction("com.belrador.letterchat.gcm.receiver");
        i.putExtra("type", type);
        i.putExtra("email", email);
        i.putExtra("thread", thread);
        i.putExtra("item", item);
        return i;
    }

    /**
     * Tap intent carrying only the type, account and PushModel, used for generic and multi-message
     * notifications.
     */
    public static Intent launchReceiver(Context context, String type, String email, PushModel item) {
        Intent i = new Intent(context, CMGcmListenerReceiver.class);
        i.setAction("com.belrador.letterchat.gcm.receiver");
        i.putExtra("type", type);
        i.putExtra("email", email);
        i.putExtra("item", item);
        return i;
    }

    /**
     * Dismissal intent. It targets a different receiver class, so its PendingIntent never collides
     * with the tap intents, even with the same request code.
     */
    public static Intent launchCancelReceiver(Context context, String email) {
        Intent i = new Intent(context, GCMDeleteReceiver.class);
        i.setAction("com.belrador.letterchat.gcm.receiver");
        i.putExtra("type", "Cancel");
        i.putExtra("email", email);
        return i;
    }


    /**
     * Returns whether the current hour and minute fall in the window, with both ends inclusive
     * when start and end hours differ. Example for a same-day window 9:00–17:30: 17:30 is inside
     * and 17:31 is outside. Example for an overnight window 22:00–7:00: 23:15, 22:00 and 7:00 are
     * inside, while 7:01 and 12:00 are outside.
     */
    public static boolean isInDate(Calendar calendar, String strBeginHour, String strBeginMin, String strEndHour, String strEndMin) {

        boolean isInTime = true;

        // Only hour and minute are compared; the date and seconds are ignored.
        int strDateH = calendar.get(Calendar.HOUR_OF_DAY);
        int strDateM = calendar.get(Calendar.MINUTE);

        int strDateBeginH = parseStrToIntWithDefault(strBeginHour, 22);
        int strDateBeginM = parseStrToIntWithDefault(strBeginMin, 0);
        int strDateEndH = parseStrToIntWithDefault(strEndHour, 7);
        int strDateEndM = parseStrToIntWithDefault(strEndMin, 0);

        if (strDateBeginH < strDateEndH) {
            //开始时间小于结束时间,需要在开始和结束之间
            if (strDateH < strDateBeginH || strDateH > strDateEndH) {
                isInTime = false;
            } else {
                if (strDateH > strDateBeginH && strDateH < strDateEndH) {
                    isInTime = true;
                } else if (strDateH == strDateBeginH && strDateM >= strDateBeginM) {
                    isInTime = true;
                } else if (strDateH == strDateEndH && strDateM <= strDateEndM) {
                    isInTime = true;
                } else {
                    isInTime = false;
                }
            }

        } else if (strDateBeginH > strDateEndH) {
            //开始时间大于结束时间,需要在结束时间的两侧
            if (strDateH > strDateBeginH || strDateH < strDateEndH) {
                isInTime = true;
            } else {
                if (strDateH > strDateEndH && strDateH < strDateBeginH) {
                    isInTime = false;
                } else if (strDateH == strDateBeginH && strDateM >= strDateBeginM) {
                    isInTime = true;
                } else if (strDateH == strDateEndH && strDateM <= strDateEndM) {
                    isInTime = true;
                } else {
                    isInTime = false;
                }
            }
        } else {
            // Equal start and end hours. If the start minute is not after the end minute, the
            // window is that one stretch: 8:10–8:40 includes 8:25. Otherwise the window wraps the
            // whole day except the gap: for 8:40–8:10, every time is inside except 8:10 through
            // 8:40 of that hour, both ends included in the gap.
            if (strDateBeginM <= strDateEndM) {
                if (strDateH == strDateBeginH && strDateM >= strDateBeginM && strDateM <= strDateEndM) {
                    isInTime = true;
                } else {
                    isInTime = false;
                }
            } else {
                if (strDateH == strDateBeginH && strDateM <= strDateBeginM && strDateM >= strDateEndM) {
                    isInTime = false;
                } else {
                    isInTime = true;
                }
            }
        }
        return isInTime;
    }

    /**
     * Null or non-numeric input, including an empty string, returns defValue, because
     * Integer.parseInt throws NumberFormatException for all of them.
     */
    private static int parseStrToIntWithDefault(String str, int defValue) {
        try {
            int intStr = Integer.parseInt(str);
            return intStr;
        } catch (NumberFormatException ex) {
            return defValue;

        }
    }

    /**
     * Returns the account's position in the account list, or -1 if the email is unknown. For
     * example, the second account returns 1. The result is used as notification id and request
     * code, so every unknown email shares -1.
     */
    private int getAccountId(String emailAddress) {
        if (AccountCenter.getInstance().hasAccount(emailAddress) && AccountCenter.getInstance().getAccountList().size() != 0) {
            for (int i = 0; i < AccountCenter.getInstance().getAccountList().size(); i++) {
                if (emailAddress.equals(AccountCenter.getInstance().getAccountList().get(i).mailbox)) {
                    return i;
                }
            }
        } else {
            return -1;
        }

        return -1;
    }


    /**
     * Contact-specific sound wins over the account sound, and an entry with an empty URI means no
     * sound at all. Only when neither a contact nor an account sound is stored does the system
     * default notification sound apply.
     */
    private Uri getSoundUri(String email, String fromAddress) {
        SoundItem sound = AppContext.getInstance().contactSetting.getContactSound(email, fromAddress);
        Uri result = null;
        if (sound != null) {
            if (!TextUtils.isEmpty(sound.getUri())) {
                result = Uri.parse(sound.getUri());
            } else {
                result = null;
            }
        } else {
            sound = AppContext.getInstance().accountSetting.getAccountSound(email);
            if (sound == null) {
                result = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            } else {
                if (!TextUtils.isEmpty(sound.getUri())) {
                    result = Uri.parse(sound.getUri());
                } else {
                    result = null;
                }
            }
        }
        return result;
    }

    /**
     * Posts one notification for the account. When isHeadUp is true it also schedules the
     * follow-up that replaces it. The follow-up call passes false, so it schedules nothing further
     * and the recursion stops after one level.
     */
    private void setNotification(String title, String message, String email, String fromAddress, String name, int isSilent, PendingIntent pendingIntent, Bitmap bp, CMThread cmThread, CMMessage initialShowingMsg, boolean isHeadUp) {
        final NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this)
                .setLargeIcon(bp)
                .setSmallIcon(R.mipmap.icon_statusbar)
                .setAutoCancel(true)
                .setContentIntent(pendingIntent);

        Intent cancelIntent = launchCancelReceiver(CMGcmListenerService.this, email);
        // Each delete intent uses the account id as request code, so FLAG_UPDATE_CURRENT keeps one
        // PendingIntent per account carrying that account's email.
        PendingIntent cancelP = PendingIntent.getBroadcast(this, getAccountId(email), cancelIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        notificationBuilder.setDeleteIntent(cancelP);


        // DISTURB keeps every default except sound and vibration, then sets a chosen sound and
        // adds vibration only if the account enables it. SILENT keeps lights only and clears any
        // sound.
        if (isSilent == DISTURB) {
            // all defaults except sound and vibration, which are set separately
            int notificationDefaults = Notification.DEFAULT_ALL & ~(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE);
            notificationBuilder.setSound(getSoundUri(email, fromAddress));

            if (AppContext.getInstance().accountSetting.getAccountVibration(email)) {
                notificationDefaults |= Notification.DEFAULT_VIBRATE;
            }
            notificationBuilder.setDefaults(notificationDefaults);
        } else if (isSilent == SILENT) {
            notificationBuilder.setDefaults(Notification.DEFAULT_LIGHTS);
            notificationBuilder.setSound(null);
        }

        // A full-screen intent with an empty Intent, and high-priority false, is what asks the
        // system to show this copy as a heads-up banner.
        if (isHeadUp) {
            PendingIntent pendingIntentForFullScreen = PendingIntent.getActivity(this, 0, new Intent(), PendingIntent.FLAG_UPDATE_CURRENT);
            notificationBuilder.setFullScreenIntent(pendingIntentForFullScreen, false);
        }

        List<String> list = new LinkedList<>();
        try {
            list = AppContext.getInstance().accountSetting.getAccountUnreadNotification(email);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Stored unread lines switch the notification to inbox style, showing the count and
        // earlier messages. Otherwise it is a single-message notification, with action buttons
        // only when previews are on and a thread or message is known. The analytics type is posted
        // only for heads-up copies, so each push is counted once.
        if (!list.isEmpty()) {
            setEmailStyle(notificationBuilder, message, email, name, fromAddress, list);
            if (isHeadUp) {
                AnalyticsManager.getInstance().postEvent("push.notifications_type", 2);
                AnalyticsManager.getInstance().uploadEvent();
            }
        } else {
            notificationBuilder.setContentTitle(title)
                    .setContentText(message);
            if (isShowPreview(email) && (cmThread != null || initialShowingMsg != null))
                addActions(notificationBuilder, email, cmThread, initialShowingMsg);
            if (isHeadUp) {
                AnalyticsManager.getInstance().postEvent("push.notifications_type", 1);
                AnalyticsManager.getInstance().uploadEvent();
            }
        }

        final NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Clears the account's regular notification before posting, so each account shows at most
        // one regular entry. The heads-up copy uses the id plus INTERVAL.
        notificationManager.cancel(getAccountId(email));
        try {
            if (isHeadUp) {
                notificationManager.notify(getAccountId(email) + INTERVAL, notificationBuilder.build());
            } else {
                notificationManager.notify(getAccountId(email), notificationBuilder.build());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        UnreadCounter.INSTANCE.checkUnreadCount(CMGcmListenerService.this);

        // After one second, the heads-up copy is removed and the same content is re-posted
        // silently under the regular id. Only then is this message appended to the unread list.
        // Because the re-post happens before the append, the re-posted summary does not list the
        // new line twice, and the next push for this account sees a non-empty list.
        if (isHeadUp) {
            AppContext.getInstance().workHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    notificationManager.cancel(getAccountId(email) + INTERVAL);
                    setNotification(title, message, email, fromAddress, name, SILENT, pendingIntent, bp, cmThread, initialShowingMsg, false);
                    AppContext.getInstance().accountSetting.addAccountUnreadNotification(email, message, name, fromAddress);
                }
            }, 1000L);
        }
    }

    /**
     * Adds up to two buttons: the sub action first, then the main action, each taken from common
     * settings. An unrecognised name adds nothing.
     */
    private void addActions(NotificationCompat.Builder notificationBuilder, String email, CMThread cmThread, CMMessage initialShowingMsg) {
        String typeFirst = AppContext.getInstance().commonSetting.getNotificationSubAction();
        chooseActionType(typeFirst, notificationBuilder, email, cmThread, initialShowingMsg);
        String typeSecond = AppContext.getInstance().commonSetting.getNotificationMainAction();
        chooseActionType(typeSecond, notificationBuilder, email, cmThread, initialShowingMsg);
    }

    /**
     * Each action kind has its own request code. Extras do not make PendingIntents distinct, so
     * without separate codes one button would overwrite another. The codes are shared across
     * accounts, so a newer notification's button of the same kind takes over the extras.
     */
    private void chooseActionType(String type, NotificationCompat.Builder notificationBuilder, String email, CMThread cmThread, CMMessage initialShowingMessage) {
        switch (type) {
            case "Archive":
                notificationBuilder.addAction(R.mipmap.icon_push_archive, "Archive", getActionPendingIntent(email, cmThread, "Archive", initialShowingMessage, 1111));
                break;
            case "Mark as Read":
                notificationBuilder.addAction(R.mipmap.icon_push_markread, "Mark as Read", getActionPendingIntent(email, cmThread, "Mark as Read", initialShowingMessage, 2222));
                break;
            case "Reply":
                notificationBuilder.addAction(R.mipmap.icon_push_reply, "Reply", getReplyPendingIntent(email, cmThread, "Reply", initialShowingMessage, 4444));
                break;
            case "Trash":
                notificationBuilder.addAction(R.mipmap.icon_push_trash, "Trash", getActionPendingIntent(email, cmThread, type, initialShowingMessage, 3333));
                break;
            case "Snooze":
                notificationBuilder.addAction(R.mipmap.icon_push_snooze, "Snooze", getActionPendingIntent(email, cmThread, type, initialShowingMessage, 5555));
                break;
            default:
                break;
        }
    }

    /**
     * Count example: two stored lines plus the current message gives "3 new messages". The
     * empty-list wording is kept even though setNotification only calls this with a non-empty
     * list.
     */
    private void setEmailStyle(NotificationCompat.Builder notificationBuilder, String message, String email, String name, String from, List<String> list) {
        String content;

        if (list.isEmpty()) {
            content = "1 new message";
        } else {
            content = String.format(Locale.US, "%d new messages", list.size() + 1);
        }

        final NotificationCompat.InboxStyle inboxStyle = new NotificationCompat.InboxStyle();
        inboxStyle.setSummaryText(email);
        if (isShowPreview(email)) {
            // The first line is the current message, prefixed by the sender name or, if the name
            // is empty, the address. Stored lines follow, from the last entry back to the first.
            inboxStyle
                    .setBigContentTitle(content)
                    .addLine(String.format(Locale.US, "%s:%s", TextUtils.isEmpty(name) ? from : name, message));
            for (int i = list.size() - 1; i >= 0; i--) {
                inboxStyle.addLine(list.get(i));
            }
        } else {
            // Without previews, only the app name and a message count are shown; no sender or
            // text.
            inboxStyle.setBigContentTitle(getString(R.string.app_name));
            inboxStyle.addLine(list.isEmpty() ? "You've got 1 new message" : String.format(Locale.US, "You've got %d new messages", list.size() + 1));
        }
        notificationBuilder.setStyle(inboxStyle).setContentTitle(content).setContentText(email);
    }

    /**
     * Broadcast for a notification action button. It carries the thread and message so the
     * receiver can act on them without reloading.
     */
    private PendingIntent getActionPendingIntent(String email, CMThread cmThread, String actionType, CMMessage initialShowingMessage, int requestCode) {
        Intent intent = new Intent(this, CMGcmListenerReceiver.class);
        intent.setAction("com.belrador.letterchat.gcm.receiver");
        intent.putExtra("type", actionType);
        intent.putExtra("email", email);
        intent.putExtra("thread", cmThread);
        intent.putExtra("message", initialShowingMessage);

        PendingIntent pending = PendingIntent.getBroadcast(this, requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        return pending;
    }


    /**
     * Like getActionPendingIntent, but it also attaches the current PushModel, which the reply
     * action reads from the "item" extra.
     */
    private PendingIntent getReplyPendingIntent(String email, CMThread cmThread, String actionType, CMMessage initialShowingMessage, int requestCode) {
        Intent intent = new Intent(this, CMGcmListenerReceiver.class);
        intent.setAction("com.belrador.letterchat.gcm.receiver");
        intent.putExtra("type", actionType);
        intent.putExtra("email", email);
        intent.putExtra("thread", cmThread);
        intent.putExtra("message", initialShowingMessage);
        intent.putExtra("item", model);

        PendingIntent pending = PendingIntent.getBroadcast(this, requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        return pending;
    }
}
