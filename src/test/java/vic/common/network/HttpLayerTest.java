/*
 * Runs the ServiceApi request path against an in-process loopback HttpServer that records the
 * method, raw query and body of each request and answers with a preset status and body. Each test
 * presets mReply or mReplyCode and sends RequestParams through send(), which blocks until the
 * HttpListener reports onSucceed or onFailure. The test then checks what the server saw and what
 * the listener got. setUp fixes the static network type and tearDown restores it. The status-20
 * test also adds an account to the AccountCenter singleton and removes it again.
 */
package vic.common.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.belrador.letterchat.application.AppConfig;
import com.belrador.letterchat.application.AppContext;
import com.belrador.letterchat.center.AccountCenter;
import com.belrador.letterchat.common.ServiceApi;
import com.belrador.letterchat.data.CMAccount;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import vic.common.network.listener.HttpListener;

/**
 * The HTTP layer (ServiceApi over AbstractHttpApi) against a small loopback server: what a request
 * carries, how the envelope is read, and how errors reach the listener.
 */
@RunWith(RobolectricTestRunner.class)
public class HttpLayerTest {

    private HttpServer mServer;
    private String mBase;
    /**
     * AppContext.networkState is static and shared by every test, so the type in force before
     * setUp is kept here for tearDown.
     */
    private int mSavedNetworkType;

    // what the server saw, and what it answers
    private volatile String mMethod;
    /**
     * These fields are volatile because the handler writes the first three and reads the last two
     * on a server thread, while the test thread does the opposite.
     */
    private volatile String mQuery;
    private volatile String mBody;
    /**
     * Defaults give a 200 with an empty body; the tests that need another answer overwrite them
     * before sending.
     */
    private volatile int mReplyCode = 200;
    private volatile String mReply = "";

    @Before
    public void setUp() throws Exception {
        // Initialised first from the Robolectric application, before the network state and
        // AppConfig.APP_VERSION_NAME are read.
        AppConfig.init(RuntimeEnvironment.getApplication());
        mSavedNetworkType = AppContext.networkState.getNetworkType();
        // The POST test expects wifi=true in the form with this type set; the offline test
        // switches it to 0.
        AppContext.networkState.setNetworkType(2);

        // Port 0 lets the system pick a free port, and a backlog of 0 means the system default.
        mServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        // A single context at "/" catches every path, so the tests can use any endpoint path.
        mServer.createContext("/", exchange -> {
            mMethod = exchange.getRequestMethod();
            mQuery = exchange.getRequestURI().getRawQuery();
            // A GET sends no body, so this yields "", which the GET test asserts.
            mBody = read(exchange.getRequestBody());
            byte[] out = mReply.getBytes("UTF-8");
            // A length of 0 (an empty mReply) makes HttpServer send a chunked response with no
            // bytes in it, rather than no body.
            exchange.sendResponseHeaders(mReplyCode, out.length);
            try (OutputStream os = exchange.getResponseBody()) {
                os.write(out);
            }
        });
        mServer.start();
        InetSocketAddress address = mServer.getAddress();
        mBase = "http://" + address.getHostString() + ":" + address.getPort();
    }

    @After
    public void tearDown() {
        mServer.stop(0);
        AppContext.networkState.setNetworkType(mSavedNetworkType);
    }

    @Test
    public void postCarriesCommonParamsAndStatusZeroGivesData() throws Exception {
        mReply = envelope(0, "", "{\"device_id\":\"d1\"}", null);
        RequestParams params = RequestParams.createPostRequestParams(mBase + "/register/device");
        params.put("token", "t1");

        Result r = send(params);

        assertEquals("POST", mMethod);
        Map<String, String> form = parseForm(mBody);
        assertEquals("t1", form.get("token"));
        assertEquals("2.0", form.get("apiversion"));
        assertEquals("android", form.get("platform"));
        // Only "token" was added by the test; apiversion, platform, wifi, app_version and
        // request_id are all expected from the layer itself.
        assertEquals("true", form.get("wifi"));
        assertEquals(AppConfig.APP_VERSION_NAME, form.get("app_version"));
        // assertEquals passes when both sides are null, so this catches a missing app_version
        // together with a null APP_VERSION_NAME.
        assertNotNull(form.get("app_version"));
        assertTrue(form.get("request_id").length() >= 16);
        assertTrue(r.succeeded);
        // The result object is expected to be the envelope's "data" object.
        assertEquals("d1", r.response.getResultJSONObject().getString("device_id"));
    }

    @Test
    public void getCarriesOnlyItsOwnParams() throws Exception {
        mReply = envelope(0, "", "{\"query\":\"ab\",\"domains\":[]}", null);
        RequestParams params = RequestParams.createGetRequestParams(mBase + "/pub/domain/typeahead");
        params.put("query", "ab");

        Result r = send(params);

        assertEquals("GET", mMethod);
        // The raw query must be exactly the test's own pair, so none of the common POST fields may
        // be appended to a GET.
        assertEquals("query=ab", mQuery);
        assertEquals("", mBody);
        assertTrue(r.succeeded);
    }

    @Test
    public void nonZeroStatusGoesToOnFailureWithServerMessage() throws Exception {
        // With empty data the envelope carries "data":"" and no meta_data.
        mReply = envelope(13, "bad password", "", null);

        Result r = send(RequestParams.createPostRequestParams(mBase + "/register"));

        assertFalse(r.succeeded);
        assertEquals(13, r.code);
        assertEquals("bad password", r.message);
    }

    @Test
    public void httpErrorCodeReachesListener() throws Exception {
        mReplyCode = 500;
        mReply = "oops";

        Result r = send(RequestParams.createPostRequestParams(mBase + "/folders"));

        assertFalse(r.succeeded);
        assertEquals(500, r.code);
        // An HTTP error is expected to reach onFailure with its HTTP status as the code and no
        // parsed response.
        assertNull(r.response);
    }

    @Test
    public void emptyBodyStillReachesListener() throws Exception {
        mReply = "";

        Result r = send(RequestParams.createPostRequestParams(mBase + "/folders"));

        assertFalse(r.succeeded);
        // A 200 with an empty body cannot be read as an envelope, so onFailure is expected with
        // RESPONSE_ERROR_PARSE.
        assertEquals(HttpError.RESPONSE_ERROR_PARSE, r.code);
    }

    @Test
    public void offlineFailureBecomesMinus1003() throws Exception {
        // The server is stopped so the connection fails, and the type is set to 0 so the layer
        // reports it as a disconnect.
        mServer.stop(0);
        AppContext.networkState.setNetworkType(0);

        Result r = send(RequestParams.createPostRequestParams(mBase + "/folders"));

        assertFalse(r.succeeded);
        assertEquals(HttpError.RESPONSE_ERROR_NETWORK_DISCONNECT, r.code);
    }

    @Test
    public void status20ClientErrorMarksAccountInvalid() throws Exception {
        CMAccount account = new CMAccount();
        account.mailbox = "revoked@test.example";
        account.cmToken = "t20";
        AccountCenter.getInstance().setAccounts(Collections.singletonList(account));
        try {
            // The meta_data's client_errors names the held mailbox with error_code 20; the layer
            // is expected to mark that account invalid.
            mReply = envelope(20, "revoked", "",
                    "{\"client_errors\":[{\"owner_email\":\"revoked@test.example\",\"error_code\":20,\"error_string\":\"revoked\"}]}");

            Result r = send(RequestParams.createPostRequestParams(mBase + "/threads/list"));

            assertEquals(20, r.code);
            assertFalse(AccountCenter.getInstance().getAccountByMailbox("revoked@test.example").isValid);
        } finally {
            // The finally block takes the account out of the singleton's private accountList by
            // reflection, so it does not leak into other tests.
            Field f = AccountCenter.class.getDeclaredField("accountList");
            f.setAccessible(true);
            ((List<?>) f.get(AccountCenter.getInstance())).remove(account);
        }
    }

    /**
     * The JSON is built by plain concatenation, so errorMessage must not contain quotes or
     * backslashes. For example, envelope(13, "bad password", "", null) gives
     * {"context":{"status":13,"errorMessage":"bad
     * password","internalMessage":"","shouldRetry":false},"data":"","uuid":"","total":0}.
     */
    private static String envelope(int status, String errorMessage, String data, String meta) {
        return "{\"context\":{\"status\":" + status + ",\"errorMessage\":\"" + errorMessage
                + "\",\"internalMessage\":\"\",\"shouldRetry\":false},\"data\":"
                + (data.isEmpty() ? "\"\"" : data)
                + (meta == null ? "" : ",\"meta_data\":" + meta) + ",\"uuid\":\"\",\"total\":0}";
    }

    /**
     * The callbacks fill these fields on whatever thread they run on. countDown before await
     * returns makes the writes visible to the test thread.
     */
    private static class Result {
        boolean succeeded;
        int code;
        String message;
        HttpResponse response;
    }

    private static Result send(RequestParams params) throws InterruptedException {
        final Result r = new Result();
        final CountDownLatch done = new CountDownLatch(1);
        ServiceApi.getInstance().doHttpRequest(params, new HttpListener() {
            @Override
            public void onSucceed(HttpResponse response, RequestParams p) {
                r.succeeded = true;
                r.response = response;
                done.countDown();
            }

            @Override
            public void onFailure(int code, String message, HttpResponse response, RequestParams p) {
                r.code = code;
                r.message = message;
                r.response = response;
                done.countDown();
            }
        });
        // The test fails with this message if neither callback arrives within 20 seconds.
        assertTrue("no answer from the http layer", done.await(20, TimeUnit.SECONDS));
        return r;
    }

    private static String read(InputStream in) throws java.io.IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] b = new byte[4096];
        // The loop stops when read returns -1 at end of stream; with a 4096-byte buffer it never
        // returns 0 while data remains.
        for (int n; (n = in.read(b)) > 0; ) {
            out.write(b, 0, n);
        }
        return out.toString("UTF-8");
    }

    /**
     * Splits a form body on "&" and URL-decodes names and values. For example,
     * "token=t1&wifi=true" gives {token=t1, wifi=true}. An empty body gives an empty map, and a
     * repeated name keeps its last value.
     */
    private static Map<String, String> parseForm(String body) throws Exception {
        Map<String, String> map = new HashMap<>();
        for (String pair : body.split("&")) {
            int i = pair.indexOf('=');
            // Pairs without "=" or with an empty name are skipped.
            if (i > 0) {
                map.put(URLDecoder.decode(pair.substring(0, i), "UTF-8"), URLDecoder.decode(pair.substring(i + 1), "UTF-8"));
            }
        }
        return map;
    }
}
