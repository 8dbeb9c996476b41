/*
 * Wraps the account-related server calls. Each public method builds RequestParams and sends them
 * through ServiceApi, or through RegisterServiceApi when adding an account. Outcomes come back
 * asynchronously as AppContext broadcasts, AccountCenter updates or a caller's listener. Folder
 * and category responses share processList, which turns a JSON array into EmailFolderModel items
 * with a prefixed tag. Device registration retries itself on failure using a per-mailbox counter
 * held in AccountCenter. getMailProvider is the one synchronous method: it does a DNS MX lookup
 * and maps the preferred mail host to a MailProviderType through that enum's regular expressions.
 */
package com.belrador.letterchat.api;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.belrador.letterchat.R;
import com.belrador.letterchat.application.AppContext;
import com.belrador.letterchat.center.AccountCenter;
import com.belrador.letterchat.common.RegisterServiceApi;
import com.belrador.letterchat.common.ServiceApi;
import com.belrador.letterchat.common.UrlContainer;
import com.belrador.letterchat.data.CMAccount;
import com.belrador.letterchat.manager.AnalyticsManager;
import com.belrador.letterchat.model.EmailFolderModel;

import de.measite.minidns.hla.ResolverApi;
import de.measite.minidns.hla.ResolverResult;
import de.measite.minidns.record.MX;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;
import java.util.regex.Pattern;

import vic.common.network.HttpCall;
import vic.common.network.HttpResponse;
import vic.common.network.RequestParams;
import vic.common.network.listener.HttpListener;
import vic.common.network.period.AgePeriod;

public class AccountApi {

    /**
     * JSON keys read from each folder or category object in processList; InternalName falls back
     * to Id when it is absent.
     */
    private static final String KEY_UI_NAME = "UIName";
    private static final String KEY_ID = "Id";
    private static final String KEY_INTERNAL_NAME = "InternalName";
    /**
     * Shared stateless comparator used to order MX answers by ascending priority in
     * getMailProvider.
     */
    private static MxComparator MX_COMPARATOR = new MxComparator();

    /**
     * Same as the three-argument form with no listener, so only the broadcasts and the
     * AccountCenter update report the result.
     */
    public static void getFolder(final CMAccount account, final boolean isAddAccount) {
        getFolder(account, isAddAccount, null);
    }

    /**
     * Fetches the account's folders using its cmToken. On success the parsed list replaces the
     * account's folders, and the account is stored in AccountCenter before any broadcast is sent.
     * When isAddAccount is true, ACTION_ADDACCOUNT is also broadcast carrying the account. The
     * listener may be null.
     */
    public static void getFolder(final CMAccount account, final boolean isAddAccount, final IGetFolderListener listener) {
        RequestParams params = RequestParams.createPostRequestParams(UrlContainer.GET_FOLDERS);
        params.put("token", account.cmToken);
        ServiceApi.getInstance().doHttpRequest(params, new HttpListener() {
            @Override
            public void onSucceed(HttpResponse result, RequestParams params) {
                // Items whose internal name has no colon are tagged as FOLDER: followed by that
                // name.
                List<EmailFolderModel> folderList = AccountApi.processList(result.data, "FOLDER:");
                account.updateFolders(folderList);
                AccountCenter.getInstance().updateAccount(account);
                // 1048580 goes out on success and 1048581 on failure for the same action name,
                // here and in the other broadcast-based calls of this class.
                AppContext.getBroadcast().sendBroadcast("ACTION_FOLDERS", 1048580);
                if (isAddAccount) {
                    Bundle bundle = new Bundle();
                    // The account is passed as a Serializable under the key item.
                    bundle.putSerializable("item", account);
                    AppContext.getBroadcast().sendBroadcast("ACTION_ADDACCOUNT", 1048577, bundle);
                }
                if (listener != null) {
                    listener.onSucceed(account);
                }
            }

            @Override
            public void onFailure(int returnCode, String errorMsg, HttpResponse result, RequestParams params) {
                // On failure the account and AccountCenter are left unchanged.
                AppContext.getBroadcast().sendBroadcast("ACTION_FOLDERS", 1048581);
                if (listener != null) {
                    listener.onFailure(returnCode, errorMsg, account);
                }
            }
        });
    }

    /**
     * Loads the shared category list into AccountCenter. The token comes from the first account in
     * the list, so at least one account must exist or get(0) throws. Results are only stored and
     * logged; no broadcast or callback is sent.
     */
    public static void getCategories() {
        RequestParams params = RequestParams.createPostRequestParams(UrlContainer.GET_CATEGORIES);
        params.put("token", AccountCenter.getInstance().getAccountList().get(0).cmToken);
        // TimeUnit.MINUTES.toMinutes(10) is simply 10, so this asks the network layer for an age
        // of 10 with an in-memory period.
        params.setAge(TimeUnit.MINUTES.toMinutes(10), AgePeriod.PeriodType.Memory);
        ServiceApi.getInstance().doHttpRequest(params, new HttpListener() {
            @Override
            public void onSucceed(HttpResponse result, RequestParams params) {
                // Same parsing as for folders, but untagged names get a CATEGORY: prefix instead.
                List<EmailFolderModel> categoryList = AccountApi.processList(result.data, "CATEGORY:");
                AccountCenter.getInstance().setCategoryList(categoryList);
                Log.i("AccountApi", "getCategories() >> onSucceed()");
            }

            @Override
            public void onFailure(int returnCode, String errorMsg, HttpResponse result, RequestParams params) {
                Log.i("AccountApi", "getCategories() >> onFailure()");
            }
        });
    }

    /**
     * Registers a mailbox with the server. The token parameter here carries the push token, not an
     * account cmToken, and the device's time zone ID is sent alongside it. Returns the HttpCall of
     * the request, or null when no request was made.
     */
    public static HttpCall registerAccount(CMAccount account, String pushToken, final ServiceApi.HttpResultListener<String> listener) {
        RequestParams params = buildAddAccountParams(account, RequestParams.createPostRequestParams(UrlContainer.REGISTER));
        params.put("token", pushToken);
        params.put("timezone", TimeZone.getDefault().getID());

        // A mailbox already known to AccountCenter is rejected only when that stored account is
        // marked valid; an invalid one may be registered again.
        if (AccountCenter.getInstance().hasAccount(account.mailbox) && AccountCenter.getInstance().getAccountByMailbox(account.mailbox).isValid) {
            // Fails synchronously, before returning null, with code -2000, a localized message
            // naming the mailbox and a null result.
            listener.onFailure(-2000, AppContext.getInstance().getString(R.string.duplicate_account, account.mailbox), null,
                    params);
            return null;
        }

        return doAddAccountRequest(params, listener);
    }

    /**
     * Binds this device to the account on the server. Does nothing when no GCM token is stored.
     * Without a stored device ID the GCM token, provider and device details are sent; once a
     * device ID is stored, only that ID is sent.
     */
    public static void registerDevice(final CMAccount account) {

        final String gcmtoken = AppContext.getInstance().commonSetting.getGcmToken();

        if (TextUtils.isEmpty(gcmtoken)) {
            return;
        }

        RequestParams params = RequestParams.createPostRequestParams(UrlContainer.REGISTER_DEVICE);
        params.put("token", account.cmToken);
        String device_id = AppContext.getInstance().commonSetting.getDeviceID();
        if (TextUtils.isEmpty(device_id)) {
            params.put("sns_token", gcmtoken);
            params.put("sns_provider", "GCM");
            params.put("device_detail", ApiUtil.getDeviceDetail());
        } else {
            params.put("device_id", device_id);
        }
        params.put("enable_sns", "1");

        ServiceApi.getInstance().doHttpRequest(params, new HttpListener() {
            @Override
            public void onSucceed(HttpResponse result, RequestParams params) {
                // Success resets this mailbox's retry budget to 10 and stores the device_id from
                // the response for later calls.
                AccountCenter.getInstance().setRegisterDeviceRetryCount(account.mailbox, 10);
                JSONObject jsonObject = result.getResultJSONObject();
                AppContext.getInstance().commonSetting.setDeviceID(jsonObject.getString("device_id"));
                AccountCenter.getInstance().deviceBindState(account, true);

            }

            @Override
            public void onFailure(int returnCode, String errorMsg, HttpResponse result, RequestParams params) {
                AccountCenter.getInstance().deviceBindState(account, false);

                // Retry loop: with the counter at 10, the first failure stores 9 and calls
                // registerDevice again after 5000 ms on the work handler. After ten retries a
                // failure reads 0, resets the counter to 10 and stops, so a later call starts with
                // a full budget.
                int c = AccountCenter.getInstance().getRegisterDeviceRetryCount(account.mailbox);
                if (c > 0) {
                    AccountCenter.getInstance().setRegisterDeviceRetryCount(account.mailbox, c - 1);
                    AppContext.getInstance().workHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            registerDevice(account);
                        }
                    }, 5000);
                } else {
                    AccountCenter.getInstance().setRegisterDeviceRetryCount(account.mailbox, 10);
                }


            }
        });
    }

    /**
     * Tells the server to drop the account's token. The outcome is reported only through the
     * ACTION_UNREGISETER broadcast, and no local account state is changed here.
     */
    public static void unregisterAccount(CMAccount account) {
        RequestParams params = RequestParams.createPostRequestParams(UrlContainer.UNREGISTER);
        params.put("token", account.cmToken);
        ServiceApi.getInstance().doHttpRequest(params, new HttpListener() {
            @Override
            public void onSucceed(HttpResponse result, RequestParams params) {
                AppContext.getBroadcast().sendBroadcast("ACTION_UNREGISETER", 1048580);
            }

            @Override
            public void onFailure(int returnCode, String errorMsg, HttpResponse result, RequestParams params) {
                AppContext.getBroadcast().sendBroadcast("ACTION_UNREGISETER", 1048581);
            }
        });
    }

    /**
     * Asks for mail domain suggestions for a partly typed address key, filtered by provider and by
     * the device locale's country code. Results are broadcast as ACTION_EMAIL_TYPEHEAD, carrying
     * the echoed query and the domains when each is present.
     */
    public static void getEmailTypeHead(String key, String provider) {
        RequestParams params = new RequestParams();
        params.setHttpMethod(RequestParams.HttpMethod.GET);
        params.setUrl(UrlContainer.GET_EMAIL_TYPEHEAD);
        params.put("query", key);
        params.put("provider", provider);
        params.put("country", Locale.getDefault().getCountry());// ISO 3166-1

        ServiceApi.getInstance().doHttpRequest(params, new HttpListener() {
            @Override
            public void onSucceed(HttpResponse result, RequestParams params) {
                Bundle bundle = new Bundle();
                JSONObject jsonObject = result.getResultJSONObject();
                if (jsonObject.containsKey("query")) {
                    bundle.putString("query", jsonObject.getString("query"));
                }
                if (jsonObject.containsKey("domains")) {
                    // First sizes an array to the number of domains, then the next line copies the
                    // domains into it.
                    String[] domains = new String[jsonObject.getJSONArray("domains").toArray(new String[jsonObject.getJSONArray("domains").size()]).length];
                    domains = jsonObject.getJSONArray("domains").toArray(domains);
                    for (int i = 0; i < domains.length; i++) {
                        // Each domain gets a leading @; for example, example.com becomes
                        // @example.com.
                        domains[i] = "@" + domains[i];
                    }
                    bundle.putStringArray("domains", domains);
                }
                AppContext.getBroadcast().sendBroadcast("ACTION_EMAIL_TYPEHEAD", 1048580, bundle);
            }

            @Override
            public void onFailure(int returnCode, String errorMsg, HttpResponse result, RequestParams params) {
                AppContext.getBroadcast().sendBroadcast("ACTION_EMAIL_TYPEHEAD", 1048581);
            }
        });
    }

    /**
     * Asks the server which provider and authentication type serve an address. Whichever of
     * provider and auth_type the response contains is broadcast as ACTION_GET_PROVIDER.
     */
    public static void getProviderType(String address) {
        RequestParams params = new RequestParams();
        params.setHttpMethod(RequestParams.HttpMethod.POST);
        params.setUrl(UrlContainer.GET_EMAIL_PROVIDER);
        params.put("email_address", address);

        ServiceApi.getInstance().doHttpRequest(params, new HttpListener() {
            @Override
            public void onSucceed(HttpResponse result, RequestParams params) {
                Bundle bundle = new Bundle();
                JSONObject jsonObject = result.getResultJSONObject();
                if (jsonObject.containsKey("provider")) {
                    bundle.putString("provider", jsonObject.getString("provider"));
                }
                if (jsonObject.containsKey("auth_type")) {
                    bundle.putString("auth_type", jsonObject.getString("auth_type"));
                }
                AppContext.getBroadcast().sendBroadcast("ACTION_GET_PROVIDER", 1048580, bundle);
            }

            @Override
            public void onFailure(int returnCode, String errorMsg, HttpResponse result, RequestParams params) {
                AppContext.getBroadcast().sendBroadcast("ACTION_GET_PROVIDER", 1048581);
            }
        });
    }

    /**
     * Turns a JSON array string into EmailFolderModel items in array order. UIName becomes the
     * display name and InternalName the real name, falling back to Id. folderTag is the real name
     * with filterWord prefixed, unless the name already contains a colon. Missing Syncing or
     * HasToSync keys leave the model's defaults.
     */
    public static List<EmailFolderModel> processList(String data, String filterWord) {
        // data must be a JSON array; an empty array yields an empty list.
        JSONArray jsonArray = JSON.parseArray(data);
        List<EmailFolderModel> folder_items = new ArrayList<EmailFolderModel>();
        String ntag;
        for (int i = 0; i < jsonArray.size(); i++) {

            JSONObject jobj = jsonArray.getJSONObject(i);
            EmailFolderModel folder_item = new EmailFolderModel();
            if (jobj.containsKey(KEY_UI_NAME)) {
                folder_item.folder = jobj.getString(KEY_UI_NAME);
            }
            if (jobj.containsKey(KEY_ID)) {
                folder_item.id = (jobj.getString(KEY_ID));
            } else {
                Log.e("AccountApi", "EmailFolderModel.id = null");
            }
            if (jobj.containsKey(KEY_INTERNAL_NAME)) {
                folder_item.real_name = (jobj.getString(KEY_INTERNAL_NAME));
            } else {
                // real_name is read in the next step, so each item needs InternalName or Id for it
                // to be non-null.
                folder_item.real_name = (folder_item.id);
            }

            // With filterWord set to FOLDER:, the name INBOX becomes FOLDER:INBOX, while
            // CATEGORY:SOCIAL already contains a colon and is kept as it is.
            if (folder_item.real_name.contains(":")) {
                ntag = folder_item.real_name;
            } else {
                ntag = filterWord + folder_item.real_name;
            }

            folder_item.folderTag = ntag;

            if (jobj.containsKey("Syncing")) {
                folder_item.syncing = jobj.getBoolean("Syncing");
            }
            if (jobj.containsKey("HasToSync")) {
                folder_item.HasToSync = jobj.getBoolean("HasToSync");
            }
            folder_items.add(folder_item);
        }
        return folder_items;
    }

    /**
     * Adds the mailbox address and provider used by account registration, and returns the same
     * params for chaining.
     */
    private static RequestParams buildAddAccountParams(CMAccount account, RequestParams params) {
        params.put("email_address", account.mailbox);
        params.put("provider", account.provider);
        return params;
    }

    /**
     * Sends through RegisterServiceApi rather than ServiceApi. On success the listener gets the
     * data and then the meta object, and an add.success analytics event is posted and uploaded. On
     * failure, meta is forwarded only when a response exists.
     */
    private static HttpCall doAddAccountRequest(RequestParams params, final ServiceApi.HttpResultListener<String> listener) {
        return RegisterServiceApi.getInstance().doHttpRequest(params, new HttpListener() {
            @Override
            public void onSucceed(HttpResponse result, RequestParams params) {
                listener.onSuccess(result.data, params);
                listener.handleMeta(result.getMetaJSONObject(), params);
                AnalyticsManager.getInstance().postEvent("add.success", 1);
                AnalyticsManager.getInstance().uploadEvent();
            }

            @Override
            public void onFailure(int returnCode, String errorMsg, HttpResponse result, RequestParams params) {
                listener.onFailure(returnCode, errorMsg, result, params);
                if (result != null) {
                    listener.handleMeta(result.getMetaJSONObject(), params);
                }
            }
        });
    }

    /**
     * Blocks the calling thread on a DNS MX query for the domain. Throws an IOException subclass
     * when the query fails or returns no MX answers.
     */
    public static MailProviderType getMailProvider(final String rawDomain) throws IOException {
        final ResolverResult<MX> result = ResolverApi.INSTANCE.resolve(rawDomain, MX.class);
        // If there is no such domain, then this will probably fail with an NXDOMAIN, but it may also have failed with SERVFAIL
        if (!result.wasSuccessful()) {
            throw new NoDnsRecordException(rawDomain);
        }
        // The answers are copied into a new list, which is then sorted in place.
        final List<MX> answers = new ArrayList<>(result.getAnswers());
        if (answers.isEmpty()) {
            throw new NoMxRecordException(rawDomain);
        }
        // Sort according to MX priority
        Collections.sort(answers, MX_COMPARATOR);
        // Only the host with the lowest priority value, the most preferred one, decides the
        // provider; its ACE form is matched.
        final String mxAce = answers.get(0).name.ace;
        // Patterns are tried in declaration order and must match the whole host name, ignoring
        // case. OTHER has no pattern and is skipped, so it is returned only by the fallback. For
        // example, mx.hotmail.com and mx4.hotmail.com both give OUTLOOK, because \d* also matches
        // no digits.
        for (MailProviderType providerType : MailProviderType.values()) {
            Pattern pattern = providerType.getPattern();
            if (pattern != null && pattern.matcher(mxAce).matches()) {
                return providerType;
            }
        }
        return MailProviderType.OTHER;
    }

    /**
     * Callback for the three-argument getFolder. Each request invokes it once with the same
     * account object that was passed in.
     */
    public interface IGetFolderListener {
        void onSucceed(CMAccount account);

        void onFailure(int returnCode, String errorMsg, CMAccount account);
    }

    /**
     * Known mail providers, each with a display name and an optional host-name regular expression
     * that getMailProvider matches against the preferred MX host.
     */
    public enum MailProviderType {
        GMAIL("gmail", ".*\\.l\\.google\\.com"),
        YAHOO("yahoo", "mta\\d*\\.am\\d*\\.yahoodns\\.net"),
        ICLOUD("icloud", "mx\\d*\\.mail\\.icloud\\.com"),
        OUTLOOK("outlook", "mx\\d*\\.hotmail\\.com"),
        OTHER("other", null);

        private final String displayName;
        private final Pattern pattern;

        /**
         * Patterns are compiled once and case-insensitively; a null pattern stays null and marks
         * the catch-all constant.
         */
        MailProviderType(final String displayName, @Nullable final String pattern) {
            this.displayName = displayName;
            if (pattern == null) {
                this.pattern = null;
            } else {
                this.pattern = Pattern.compile(pattern, Pattern.CASE_INSENSITIVE);
            }
        }

        public String getDisplayName() {
            return displayName;
        }

        /**
         * Private, but reachable from getMailProvider because the enum is nested in AccountApi.
         */
        @Nullable
        private Pattern getPattern() {
            return pattern;
        }
    }

    /**
     * Thrown by getMailProvider when the DNS query itself is unsuccessful. It extends IOException,
     * so callers can catch it with other I/O failures and still read the queried domain.
     */
    public static class NoDnsRecordException extends IOException {
        private final String domain;

        public NoDnsRecordException(final String domain) {
            super("No such domain: " + domain);
            this.domain = domain;
        }

        public String getDomain() {
            return domain;
        }
    }

    /**
     * Thrown when the query succeeds but returns no MX answers; it also keeps the queried domain.
     */
    public static class NoMxRecordException extends IOException {
        private final String domain;

        public NoMxRecordException(final String domain) {
            super("No MX records: " + domain);
            this.domain = domain;
        }

        public String getDomain() {
            return domain;
        }
    }

    /**
     * Orders by ascending priority, so smaller values sort first; for example, priorities 20 and 5
     * give 5 before 20.
     */
    private static class MxComparator implements Comparator<MX> {
        @Override
        public int compare(MX lhs, MX rhs) {
            return lhs.priority - rhs.priority;
        }
    }

}
