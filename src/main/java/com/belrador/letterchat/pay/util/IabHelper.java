/*
 * The helper is built with the app's public key, then startSetup binds the billing service. The
 * connection callback sets mService, mSetupDone and mSubscriptionsSupported, and the purchase and
 * query calls test all three before they touch the service. A purchase is a two-step exchange.
 * launchSubscriptionPurchaseFlow stores the request code and the listener, and
 * handleActivityResult takes them and clears them. queryPurchasesAsync pages through owned
 * subscriptions on its own thread and posts the result to the main looper. dispose sets mDisposed,
 * which silences late callbacks, and unbinds the service.
 */
package com.belrador.letterchat.pay.util;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.android.vending.billing.IInAppBillingService;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.List;

/**
 * The app's helper over the Play billing service (API 3) for the VIP subscription: binds the
 * service, launches the purchase flow, reads its result and lists owned subscriptions. Every
 * purchase is checked against the app's public key; one that fails the check is reported as
 * IABHELPER_VERIFICATION_FAILED and never handed on.
 */
public class IabHelper {
    private static final String TAG = "IabHelper";

    /**
     * These are codes the billing service itself returns. IabResult.isSuccess treats only 0 as
     * success.
     */
    public static final int BILLING_RESPONSE_RESULT_OK = 0;
    public static final int BILLING_RESPONSE_RESULT_USER_CANCELED = 1;
    public static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;
    public static final int BILLING_RESPONSE_RESULT_ERROR = 6;

    /**
     * The helper's own codes are negative, so they never collide with the service's non-negative
     * codes.
     */
    public static final int IABHELPER_REMOTE_EXCEPTION = -1001;
    public static final int IABHELPER_BAD_RESPONSE = -1002;
    public static final int IABHELPER_VERIFICATION_FAILED = -1003;
    public static final int IABHELPER_SEND_INTENT_FAILED = -1004;
    public static final int IABHELPER_USER_CANCELLED = -1005;
    public static final int IABHELPER_SUBSCRIPTIONS_NOT_AVAILABLE = -1009;

    public static final String ITEM_TYPE_SUBS = "subs";

    /**
     * These are keys read from service reply bundles and from the purchase screen's result intent.
     */
    public static final String RESPONSE_CODE = "RESPONSE_CODE";
    public static final String RESPONSE_BUY_INTENT = "BUY_INTENT";
    public static final String RESPONSE_INAPP_PURCHASE_DATA = "INAPP_PURCHASE_DATA";
    public static final String RESPONSE_INAPP_SIGNATURE = "INAPP_DATA_SIGNATURE";
    public static final String RESPONSE_INAPP_PURCHASE_DATA_LIST = "INAPP_PURCHASE_DATA_LIST";
    public static final String RESPONSE_INAPP_SIGNATURE_LIST = "INAPP_DATA_SIGNATURE_LIST";
    public static final String INAPP_CONTINUATION_TOKEN = "INAPP_CONTINUATION_TOKEN";

    private static final int API_VERSION = 3;

    private final Context mContext;
    private final String mSignatureBase64;
    /**
     * This handler is bound to the main looper, so query results reach listeners on the main
     * thread whichever thread did the work.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    /**
     * Set on connect and cleared on disconnect or dispose. Every service call first checks it for
     * null.
     */
    private IInAppBillingService mService;
    private ServiceConnection mServiceConn;
    private boolean mSetupDone;
    private boolean mDisposed;
    private boolean mSubscriptionsSupported;

    /**
     * This is the one pending purchase. A null listener means none is pending, and a second launch
     * replaces the first listener.
     */
    private int mRequestCode;
    private OnIabPurchaseFinishedListener mPurchaseListener;

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase info);
    }

    public interface QueryPurchasesFinishedListener {
        void onQueryPurchasesFinished(IabResult result, List<Purchase> purchases);
    }

    /**
     * @param base64PublicKey the app's licence key from the Play console, base64 encoded
     */
    public IabHelper(Context ctx, String base64PublicKey) {
        // The application context is kept instead of ctx itself, so the service binding is tied to
        // the app rather than to a passed-in activity.
        mContext = ctx.getApplicationContext();
        mSignatureBase64 = base64PublicKey;
    }

    /**
     * Binds the billing service; the listener hears whether subscriptions can be bought.
     */
    public void startSetup(final OnIabSetupFinishedListener listener) {
        // Only a setup that succeeded blocks a second call. A failed bind leaves mSetupDone false,
        // so setup can be tried again.
        if (mSetupDone) {
            throw new IllegalStateException("IabHelper is already set up.");
        }
        mServiceConn = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                // Once dispose has run, a late connection is ignored and the setup listener is
                // never called.
                if (mDisposed) {
                    return;
                }
                mService = IInAppBillingService.Stub.asInterface(service);
                int response;
                try {
                    response = mService.isBillingSupported(API_VERSION, mContext.getPackageName(), ITEM_TYPE_SUBS);
                } catch (RemoteException e) {
                    finishSetup(listener, new IabResult(IABHELPER_REMOTE_EXCEPTION, "Billing service error"));
                    return;
                }
                // Only OK from isBillingSupported for "subs" counts. For example, code 3 still
                // sets mSetupDone but reports -1009, so a later launch fails at the subscriptions
                // check rather than at the setup check.
                mSubscriptionsSupported = response == BILLING_RESPONSE_RESULT_OK;
                mSetupDone = true;
                finishSetup(listener, mSubscriptionsSupported
                        ? new IabResult(BILLING_RESPONSE_RESULT_OK, "Setup successful")
                        : new IabResult(IABHELPER_SUBSCRIPTIONS_NOT_AVAILABLE, "Subscriptions are not available"));
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                // Only mService is cleared here. mSetupDone stays true, so later calls fail at the
                // mService null check.
                mService = null;
            }
        };

        // From Android 5.0, bindService rejects implicit service intents, so the Play store
        // package is set explicitly.
        Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
        serviceIntent.setPackage("com.android.vending");
        boolean bound = false;
        try {
            bound = mContext.bindService(serviceIntent, mServiceConn, Context.BIND_AUTO_CREATE);
        } catch (SecurityException e) {
            Log.e(TAG, "bindService refused", e);
        }
        // A refused or failed bind reports code 3 synchronously, before startSetup returns. A
        // successful bind reports later, from onServiceConnected.
        if (!bound) {
            mServiceConn = null;
            finishSetup(listener, new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE, "Billing service unavailable"));
        }
    }

    private void finishSetup(OnIabSetupFinishedListener listener, IabResult result) {
        if (listener != null) {
            listener.onIabSetupFinished(result);
        }
    }

    public boolean subscriptionsSupported() {
        return mSubscriptionsSupported;
    }

    /**
     * Starts the Play purchase screen for the subscription; the result comes through
     * handleActivityResult with the same request code.
     */
    public void launchSubscriptionPurchaseFlow(Activity act, String sku, int requestCode,
                                               OnIabPurchaseFinishedListener listener, String extraData) {
        // Every early exit calls the listener directly, so a null listener throws here. The setup
        // listener, by contrast, is null-checked.
        if (!mSetupDone || mService == null) {
            listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE, "Billing is not set up"), null);
            return;
        }
        if (!mSubscriptionsSupported) {
            listener.onIabPurchaseFinished(new IabResult(IABHELPER_SUBSCRIPTIONS_NOT_AVAILABLE, "Subscriptions are not available"), null);
            return;
        }
        try {
            Bundle buyIntentBundle = mService.getBuyIntent(API_VERSION, mContext.getPackageName(), sku, ITEM_TYPE_SUBS, extraData);
            // The reply goes through getResponseCode, so a null bundle gives -1002 and a bundle
            // without a code counts as OK.
            int response = getResponseCode(buyIntentBundle);
            if (response != BILLING_RESPONSE_RESULT_OK) {
                listener.onIabPurchaseFinished(new IabResult(response, "Unable to buy item"), null);
                return;
            }
            PendingIntent pendingIntent = buyIntentBundle.getParcelable(RESPONSE_BUY_INTENT);
            if (pendingIntent == null) {
                listener.onIabPurchaseFinished(new IabResult(IABHELPER_BAD_RESPONSE, "No purchase screen"), null);
                return;
            }
            // Both are stored before the screen starts, so handleActivityResult can match the
            // result however soon it arrives.
            mRequestCode = requestCode;
            mPurchaseListener = listener;
            // The empty fill-in intent and the zero flags leave the Play store's intent unchanged.
            act.startIntentSenderForResult(pendingIntent.getIntentSender(), requestCode, new Intent(), 0, 0, 0);
        } catch (IntentSender.SendIntentException e) {
            listener.onIabPurchaseFinished(new IabResult(IABHELPER_SEND_INTENT_FAILED, "Failed to send intent"), null);
        } catch (RemoteException e) {
            listener.onIabPurchaseFinished(new IabResult(IABHELPER_REMOTE_EXCEPTION, "Billing service error"), null);
        }
    }

    /**
     * Call from the activity's onActivityResult. Returns false when the request code is not the
     * purchase flow's.
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != mRequestCode || mPurchaseListener == null) {
            return false;
        }
        OnIabPurchaseFinishedListener listener = mPurchaseListener;
        // The listener is cleared before any callback, so each purchase is reported once. A
        // repeated result with the same code then returns false.
        mPurchaseListener = null;

        if (data == null) {
            listener.onIabPurchaseFinished(new IabResult(IABHELPER_BAD_RESPONSE, "No purchase data"), null);
            return true;
        }
        // A missing RESPONSE_CODE defaults to OK, so in that case resultCode alone decides the
        // outcome.
        int response = data.getIntExtra(RESPONSE_CODE, BILLING_RESPONSE_RESULT_OK);
        // Either the activity being cancelled or the service reporting code 1 becomes -1005.
        if (resultCode == Activity.RESULT_CANCELED || response == BILLING_RESPONSE_RESULT_USER_CANCELED) {
            listener.onIabPurchaseFinished(new IabResult(IABHELPER_USER_CANCELLED, "User canceled"), null);
            return true;
        }
        if (resultCode != Activity.RESULT_OK || response != BILLING_RESPONSE_RESULT_OK) {
            // The service's own code is passed on. For example, RESULT_OK with code 6 yields an
            // IabResult with response 6.
            listener.onIabPurchaseFinished(new IabResult(response, "Purchase failed"), null);
            return true;
        }
        String purchaseData = data.getStringExtra(RESPONSE_INAPP_PURCHASE_DATA);
        String signature = data.getStringExtra(RESPONSE_INAPP_SIGNATURE);
        if (TextUtils.isEmpty(purchaseData) || TextUtils.isEmpty(signature)) {
            listener.onIabPurchaseFinished(new IabResult(IABHELPER_BAD_RESPONSE, "No purchase data"), null);
            return true;
        }
        // The signature is checked before the JSON is parsed, so purchase data that fails
        // verification is never turned into a Purchase.
        if (!verifyPurchase(mSignatureBase64, purchaseData, signature)) {
            listener.onIabPurchaseFinished(new IabResult(IABHELPER_VERIFICATION_FAILED, "Signature verification failed"), null);
            return true;
        }
        Purchase purchase;
        try {
            // A parse error in the purchase JSON surfaces as a runtime exception and is reported
            // as -1002.
            purchase = new Purchase(ITEM_TYPE_SUBS, purchaseData, signature);
        } catch (RuntimeException e) {
            listener.onIabPurchaseFinished(new IabResult(IABHELPER_BAD_RESPONSE, "Bad purchase data"), null);
            return true;
        }
        listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Success"), purchase);
        return true;
    }

    /**
     * Lists the verified subscriptions the Play account owns, off the main thread; the listener
     * is called on the main thread.
     */
    public void queryPurchasesAsync(final QueryPurchasesFinishedListener listener) {
        // getPurchases is a blocking remote call, so each query runs on a fresh thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                final List<Purchase> purchases = new ArrayList<>();
                IabResult result = queryPurchases(purchases);
                final IabResult finalResult = result;
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // This is checked on the main thread at delivery time, so a dispose made
                        // after the query started still silences the listener.
                        if (!mDisposed && listener != null) {
                            listener.onQueryPurchasesFinished(finalResult, purchases);
                        }
                    }
                });
            }
        }, "iab-query").start();
    }

    private IabResult queryPurchases(List<Purchase> out) {
        if (!mSetupDone || mService == null) {
            return new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE, "Billing is not set up");
        }
        String continueToken = null;
        boolean verificationFailed = false;
        try {
            // Each call returns one page plus a continuation token. The loop asks again until the
            // token is empty.
            do {
                Bundle owned = mService.getPurchases(API_VERSION, mContext.getPackageName(), ITEM_TYPE_SUBS, continueToken);
                int response = getResponseCode(owned);
                if (response != BILLING_RESPONSE_RESULT_OK) {
                    return new IabResult(response, "Error listing purchases");
                }
                ArrayList<String> dataList = owned.getStringArrayList(RESPONSE_INAPP_PURCHASE_DATA_LIST);
                ArrayList<String> signatureList = owned.getStringArrayList(RESPONSE_INAPP_SIGNATURE_LIST);
                // Data and signatures pair up index by index. A missing list or unequal sizes
                // aborts the whole query, though purchases already added from earlier pages stay
                // in out.
                if (dataList == null || signatureList == null || dataList.size() != signatureList.size()) {
                    return new IabResult(IABHELPER_BAD_RESPONSE, "Bad purchase list");
                }
                for (int i = 0; i < dataList.size(); i++) {
                    if (verifyPurchase(mSignatureBase64, dataList.get(i), signatureList.get(i))) {
                        out.add(new Purchase(ITEM_TYPE_SUBS, dataList.get(i), signatureList.get(i)));
                    } else {
                        // A failed signature only marks the result; the loop keeps checking the
                        // remaining entries.
                        verificationFailed = true;
                    }
                }
                continueToken = owned.getString(INAPP_CONTINUATION_TOKEN);
            } while (!TextUtils.isEmpty(continueToken));
        } catch (RemoteException e) {
            return new IabResult(IABHELPER_REMOTE_EXCEPTION, "Billing service error");
        } catch (RuntimeException e) {
            return new IabResult(IABHELPER_BAD_RESPONSE, "Bad purchase data");
        }
        // The verified purchases stay listed even when the result is a failure. For example, three
        // owned with one bad signature gives two purchases and -1003.
        return verificationFailed
                ? new IabResult(IABHELPER_VERIFICATION_FAILED, "Signature verification failed")
                : new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory loaded");
    }

    public void dispose() {
        // Setting mDisposed first turns pending connection and query callbacks into no-ops.
        mDisposed = true;
        mSetupDone = false;
        mPurchaseListener = null;
        if (mServiceConn != null) {
            try {
                // unbindService throws IllegalArgumentException when the connection is no longer
                // registered; the error is logged and teardown continues.
                mContext.unbindService(mServiceConn);
            } catch (IllegalArgumentException e) {
                Log.e(TAG, "unbindService", e);
            }
            mServiceConn = null;
        }
        mService = null;
    }

    private static int getResponseCode(Bundle bundle) {
        if (bundle == null) {
            return IABHELPER_BAD_RESPONSE;
        }
        // The code is read as a plain Object because it may arrive as an Integer or a Long. A
        // missing code means OK, and any other type gives -1002.
        Object code = bundle.get(RESPONSE_CODE);
        if (code == null) {
            return BILLING_RESPONSE_RESULT_OK;
        } else if (code instanceof Integer) {
            return (Integer) code;
        } else if (code instanceof Long) {
            // A Long code is narrowed to int.
            return (int) ((Long) code).longValue();
        }
        return IABHELPER_BAD_RESPONSE;
    }

    /**
     * True only when the signature is a valid SHA1withRSA signature of the data under the given
     * public key. A missing or malformed key fails.
     */
    static boolean verifyPurchase(String base64PublicKey, String signedData, String signature) {
        // An empty key, data or signature fails without any crypto work.
        if (TextUtils.isEmpty(base64PublicKey) || TextUtils.isEmpty(signedData) || TextUtils.isEmpty(signature)) {
            return false;
        }
        try {
            // The key is decoded as an X.509 public key, and the purchase data is signed over its
            // UTF-8 bytes.
            byte[] keyBytes = Base64.decode(base64PublicKey, Base64.DEFAULT);
            PublicKey key = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(keyBytes));
            Signature sig = Signature.getInstance("SHA1withRSA");
            sig.initVerify(key);
            sig.update(signedData.getBytes("UTF-8"));
            return sig.verify(Base64.decode(signature, Base64.DEFAULT));
        } catch (Exception e) {
            Log.e(TAG, "Purchase verification failed", e);
            return false;
        }
    }

    public static class IabResult {
        private final int mResponse;
        private final String mMessage;

        public IabResult(int response, String message) {
            mResponse = response;
            // The code is appended to the text. For example, IabResult(-1005, "User canceled")
            // reads "User canceled (response -1005)".
            mMessage = message + " (response " + response + ")";
        }

        public int getResponse() {
            return mResponse;
        }

        public String getMessage() {
            return mMessage;
        }

        public boolean isSuccess() {
            // Only 0 succeeds, so a setup that reports -1009 is a failure to callers.
            return mResponse == BILLING_RESPONSE_RESULT_OK;
        }

        public boolean isFailure() {
            return !isSuccess();
        }

        @Override
        public String toString() {
            return "IabResult: " + mMessage;
        }
    }

    /**
     * One purchase as the billing service reports it. getOriginalJson is what PayApi uploads.
     */
    public static class Purchase {
        private final String mItemType;
        private final String mOriginalJson;
        private final String mSignature;
        private final String mOrderId;
        private final String mSku;
        private final long mPurchaseTime;
        private final String mToken;
        private final boolean mAutoRenewing;

        public Purchase(String itemType, String jsonPurchaseInfo, String signature) {
            mItemType = itemType;
            mOriginalJson = jsonPurchaseInfo;
            mSignature = signature;
            // fastjson's getLongValue and getBooleanValue give 0 and false for missing keys, and
            // getString gives null.
            JSONObject o = JSON.parseObject(jsonPurchaseInfo);
            mOrderId = o.getString("orderId");
            mSku = o.getString("productId");
            mPurchaseTime = o.getLongValue("purchaseTime");
            // "token" wins when present; otherwise the value comes from "purchaseToken".
            mToken = o.containsKey("token") ? o.getString("token") : o.getString("purchaseToken");
            mAutoRenewing = o.getBooleanValue("autoRenewing");
        }

        public String getItemType() {
            return mItemType;
        }

        public String getOrderId() {
            return mOrderId;
        }

        public String getSku() {
            return mSku;
        }

        public long getPurchaseTime() {
            return mPurchaseTime;
        }

        public String getToken() {
            return mToken;
        }

        public boolean isAutoRenewing() {
            return mAutoRenewing;
        }

        public String getOriginalJson() {
            return mOriginalJson;
        }

        public String getSignature() {
            return mSignature;
        }
    }
}
