/*
 * Manages the user's own profile: it uploads name, description and signature, uploads a profile
 * picture, fetches the profile, disconnects an account and tells the server the device time zone.
 * Most methods look up the account by mailbox through AccountCenter, authenticate with its cmToken
 * and post one request through ServiceApi. Results go out as broadcasts, with 1048580 on success,
 * or 1048581 plus "message" on failure. Disconnecting chains into revokeAccess, which revokes the
 * app's Google sign-in grant on the app's work handler.
 */
package com.belrador.letterchat.api;

import android.os.Bundle;
import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.common.api.Status;
import com.belrador.letterchat.application.AppContext;
import com.belrador.letterchat.center.AccountCenter;
import com.belrador.letterchat.center.ContactCenter;
import com.belrador.letterchat.common.ServiceApi;
import com.belrador.letterchat.common.UrlContainer;
import com.belrador.letterchat.data.CMAccount;
import com.belrador.letterchat.data.CMContact;

import java.io.File;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import vic.common.network.HttpResponse;
import vic.common.network.RequestParams;
import vic.common.network.listener.HttpListener;

public class ProfileApi {

    /**
     * The account for from must be known to AccountCenter, because its token is read straight
     * away. The account travels to the callback in the request's param bundle, and on success that
     * same account is saved and registered as a contact before the broadcast.
     */
    public static void sendProfile(String from, String firstName, String lastName, String description, String signature) {
        RequestParams requestParams = new RequestParams();
        requestParams.setHttpMethod(RequestParams.HttpMethod.POST);
        requestParams.setUrl(UrlContainer.PUT_PROFILE);
        CMAccount account = AccountCenter.getInstance().getAccountByMailbox(from);
        requestParams.put("token", account.cmToken);
        requestParams.put("first_name", firstName);
        requestParams.put("last_name", lastName);
        requestParams.put("description", description);
        requestParams.put("signature", signature);
        requestParams.paramBundle.putSerializable("item", account);
        ServiceApi.getInstance().doHttpRequest(requestParams, new HttpListener() {
            @Override
            public void onSucceed(HttpResponse result, RequestParams params) {
                // Reads back the account stored before the request, so the callback does not need
                // a fresh lookup.
                CMAccount item = (CMAccount) params.paramBundle.getSerializable("item");
                AccountCenter.getInstance().updateAccount(item);
                ContactCenter.getInstance().addAccountContact(item);
                AppContext.getBroadcast().sendBroadcast("ACTION_PUT_PROFILE", 1048580);
            }

            @Override
            public void onFailure(int code, String message, HttpResponse result, RequestParams params) {
                Bundle bundle = new Bundle();
                bundle.putString("message", message);
                AppContext.getBroadcast().sendBroadcast("ACTION_PUT_PROFILE", 1048581, bundle);
            }
        });
    }

    /**
     * Sends the image file as a multipart upload under "pic", authenticated by the account's
     * token.
     */
    public static void sendProfilePhoto(String from, File img) {
        RequestParams requestParams = new RequestParams();
        requestParams.setHttpMethod(RequestParams.HttpMethod.POST);
        requestParams.setUrl(UrlContainer.PUT_PHOTO_PROFILE);
        CMAccount account = AccountCenter.getInstance().getAccountByMailbox(from);
        requestParams.put("token", account.cmToken);
        requestParams.put("pic", img);
        requestParams.setMultipart(true);
        ServiceApi.getInstance().doHttpRequest(requestParams, new HttpListener() {
            @Override
            public void onSucceed(HttpResponse result, RequestParams params) {
                Bundle bundle = new Bundle();
                JSONObject object = result.getResultJSONObject();
                bundle.putString("item", object.getString("s3_url"));
                // The account's picture address is replaced only when the response contains
                // s3_url. Otherwise the previous s3_url is kept and is still copied to the contact
                // thumbnail below.
                if (object.containsKey("s3_url")) {
                    bundle.putString("s3_url", object.getString("s3_url"));
                    account.s3_url = object.getString("s3_url");
                }
                // The account is saved and the matching account contact's thumbnail is pointed at
                // the same address, so both hold the new picture. Receivers find the address in
                // the bundle under "s3_url".
                AccountCenter.getInstance().updateAccount(account);
                CMContact contact = ContactCenter.getInstance().getAccountContact(account.mailbox);
                contact.picThumbnail = account.s3_url;
                AppContext.getBroadcast().sendBroadcast("ACTION_PUT_PHOTO_PROFILE", 1048580, bundle);
            }

            @Override
            public void onFailure(int code, String message, HttpResponse result, RequestParams params) {
                Bundle bundle = new Bundle();
                bundle.putString("message", message);
                AppContext.getBroadcast().sendBroadcast("ACTION_PUT_PHOTO_PROFILE", 1048581, bundle);
            }
        });
    }

    /**
     * Parsing of a successful fetch, and anything that follows from it, is handed to MetaParser
     * bound to this account. Only the failure path broadcasts here.
     */
    public static void getProfile(final CMAccount accountEmail) {
        RequestParams requestParams = new RequestParams();
        requestParams.setHttpMethod(RequestParams.HttpMethod.POST);
        requestParams.setUrl(UrlContainer.GET_PROFILE);
        requestParams.put("token", accountEmail.cmToken);
        ServiceApi.getInstance().doHttpRequest(requestParams, new HttpListener() {
            @Override
            public void onSucceed(HttpResponse result, RequestParams params) {
                JSONObject object = result.getResultJSONObject();
                MetaParser.withAccount(accountEmail).parseProfileData(object);
            }

            @Override
            public void onFailure(int code, String message, HttpResponse result, RequestParams params) {
                Bundle bundle = new Bundle();
                bundle.putString("message", message);
                AppContext.getBroadcast().sendBroadcast("ACTION_GET_PROFILE", 1048581, bundle);
            }
        });
    }

    /**
     * Asks the server to disconnect the account. Google access for that mailbox is revoked only
     * when the response body is exactly "1". Failures are ignored.
     */
    public static void setDisconnect(final String email) {
        RequestParams requestParams = new RequestParams();
        requestParams.setHttpMethod(RequestParams.HttpMethod.POST);
        requestParams.setUrl(UrlContainer.DISCONNECT);
        CMAccount account = AccountCenter.getInstance().getAccountByMailbox(email);
        requestParams.put("token", account.cmToken);
        ServiceApi.getInstance().doHttpRequest(requestParams, new HttpListener() {
            @Override
            public void onSucceed(HttpResponse result, RequestParams params) {
                if(result.data.equals("1")){
                    revokeAccess(email);
                }
            }

            @Override
            public void onFailure(int code, String message, HttpResponse result, RequestParams params) {
            }
        });
    }

    /**
     * Runs on the work handler because the Google client connects with a blocking call, which must
     * stay off the main thread.
     */
    public static void revokeAccess(final String email) {
        AppContext.getInstance().workHandler.post(new Runnable() {
            @Override
            public void run() {
                String serverClientId = "YOUR_SERVER_CLIENT_ID.apps.googleusercontent.com";
                // Requests mail, read-only contacts and profile scopes, together with email,
                // profile and a server auth code, before the client is built.
                GoogleSignInOptions.Builder gsoBuilder = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                        .requestScopes(new Scope("https://mail.google.com/"),
                                new Scope("https://www.googleapis.com/auth/contacts.readonly"),
                                new Scope("https://www.googleapis.com/auth/userinfo.profile"))
                        .requestEmail()
                        .requestProfile()
                        .requestServerAuthCode(serverClientId);
                // only bind to a specific account when one is given
                if(!TextUtils.isEmpty(email)) {
                    gsoBuilder.setAccountName(email);
                }
                GoogleSignInOptions gso = gsoBuilder.build();
                GoogleApiClient mGoogleApiClient = new GoogleApiClient.Builder(AppContext.getInstance())
                        .addApi(Auth.GOOGLE_SIGN_IN_API, gso)
                        .build();
                // blockingConnect waits until the connection settles. Revocation is attempted only
                // when the connection succeeds, so a failed connection leaves access in place.
                ConnectionResult connectionResult = mGoogleApiClient.blockingConnect();

                if (connectionResult.isSuccess()) {
                    PendingResult<Status> status = Auth.GoogleSignInApi.revokeAccess(mGoogleApiClient);
                    // Waits at most 60 seconds for the revoke result, so the work handler can be
                    // held that long after connecting.
                    Status status1 = status.await(60, TimeUnit.SECONDS);

                    if (status1.isSuccess()) {
                        // Access of the app was revoked.
                    }
                }
            }
        });
    }

    // Syncs the device time zone with the server.
    public static void sendTimeZone(final CMAccount account){
        RequestParams requestParams = new RequestParams();
        requestParams.setHttpMethod(RequestParams.HttpMethod.POST);
        requestParams.setUrl(UrlContainer.UPDATE_TIMEZONE);
        // Sends the default zone's ID, such as "Europe/Berlin", rather than a numeric offset.
        requestParams.put("timezone", TimeZone.getDefault().getID());
        requestParams.put("token", account.cmToken);
        // Both callbacks are empty, so neither outcome is reported to the app.
        ServiceApi.getInstance().doHttpRequest(requestParams, new HttpListener() {
            @Override
            public void onSucceed(HttpResponse result, RequestParams params) {}

            @Override
            public void onFailure(int code, String message, HttpResponse result, RequestParams params) {}
        });
    }

}
