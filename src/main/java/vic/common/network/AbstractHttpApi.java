/*
 * Runs HTTP requests over OkHttp for subclasses, which supply common parameters, error mapping and
 * metadata handling through the HttpApi hooks. The constructor calls configHttpParams and
 * agePeriodCacheName before any subclass fields are set, so overrides must not depend on those
 * fields. It then sets up logging, builds the shared client and initializes the age cache. JSON
 * requests go through executeDefaultRequest: a still-valid age entry skips the call, and POST
 * bodies carry a random request id. The reply is decrypted with that id unless the app is
 * debuggable, then parsed into HttpResponse and passed to the listener. File requests hand the raw
 * stream to an HttpFileListener, either asynchronously with progress through a per-call client or
 * synchronously on the shared client.
 */
package vic.common.network;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.util.Base64;

import com.alibaba.fastjson.JSON;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.SocketTimeoutException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

import okio.Buffer;
import okio.BufferedSource;
import okio.ForwardingSource;
import okio.Okio;
import okio.Source;

import vic.common.network.listener.HttpFileListener;
import vic.common.network.listener.HttpListener;
import vic.common.network.period.AgePeriod;
import vic.common.network.period.AgePeriodManager;
import vic.common.network.utils.HttpUrlUtil;
import vic.common.network.utils.Logger;
import vic.common.network.utils.NameValuePair;

/**
 * A concrete subclass must still implement agePeriodCacheName, configCommonParams, handleError and
 * handleMetaDate from HttpApi.
 */
public abstract class AbstractHttpApi implements HttpApi {

    /**
     * Number of characters cut from the end of the request id to form the key; 16 ASCII characters
     * give a 128-bit AES key.
     */
    private static final int AES_KEY_SIZE = 16;
    /**
     * The same IV is used for every decryption, so replies only decrypt if they were encrypted
     * with this IV.
     */
    private static final IvParameterSpec AES_CFB_IV_SPEC = new IvParameterSpec(new byte[] {0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15}); // NOPMD
    /**
     * Static, so every instance draws request ids from one SecureRandom.
     */
    private static Random random = new SecureRandom();

    /**
     * getFileDownClient overwrites this field, so later file requests and the debuggable check in
     * response callbacks use the most recently passed context.
     */
    private Context context;

    /**
     * Global http client
     */
    protected OkHttpClient client;

    /**
     * configHttpParams is read only here for the shared client, so changing what it returns later
     * has no effect on client.
     */
    public AbstractHttpApi(Context context) {
        this.context = context;
        HttpConfig config = configHttpParams();
        Logger.initLogger(config.loggerTag, config.logger);
        client = createHttpClient(context, config);
        AgePeriodManager.initialize(context, agePeriodCacheName());
    }

    /**
     * Builds a new client on every call instead of reusing client, and wraps each response body in
     * ProgressResponseBody so the listener receives onProgress as bytes are read. Timeouts come
     * from configHttpParams, but httpClientBuilder is bypassed, so subclass additions to the
     * shared builder are absent here. It also replaces this.context and re-runs Logger and
     * AgePeriodManager initialization.
     */
    public OkHttpClient getFileDownClient(Context context, final HttpFileListener listener) {
        this.context = context;
        HttpConfig config = configHttpParams();
        Logger.initLogger(config.loggerTag, config.logger);

        OkHttpClient client = new OkHttpClient.Builder()
                .addInterceptor(new Interceptor() {
                    @Override
                    public Response intercept(Chain chain) throws IOException {
                        // Only the body is swapped; the status line and headers of the original
                        // response are kept.
                        Response originalResponse = chain.proceed(chain.request());
                        return originalResponse.newBuilder()
                                .body(new ProgressResponseBody(originalResponse.body(), listener))
                                .build();
                    }
                })
                .connectTimeout(config.connectTimeoutSeconds, TimeUnit.SECONDS)
                .readTimeout(config.readTimeOutSeconds, TimeUnit.SECONDS)
                .writeTimeout(config.writeTimeOutSeconds, TimeUnit.SECONDS)
                .build();

        AgePeriodManager.initialize(context, agePeriodCacheName());

        return client;
    }

    /**
     * Default: logging on, tag taken from the runtime subclass's simple name, and HttpConfig's
     * default timeouts.
     */
    @Override
    public HttpConfig configHttpParams() {
        HttpConfig config = new HttpConfig();
        config.logger = true;
        config.loggerTag = getClass().getSimpleName();
        return config;
    }

    /**
     * True only when the request has an AgePeriod, getAgeTimestamp returns a non-zero value for
     * its URL, and that value plus period.age is still later than now. Example: a stored 1,000,000
     * with age 60,000 stays valid until 1,060,000, so at 1,050,000 this returns true and the
     * request is skipped.
     */
    private boolean checkAge(RequestParams param) {
        boolean valid = false;
        AgePeriod period = param.getAge();
        if (period != null) {
            long age = AgePeriodManager.getAgeTimestamp(param.getUrl());
            if (age != 0 && (period.age + age) > System.currentTimeMillis()) {
                valid = true;
            }
        }
        return valid;
    }

    @Override
    public HttpCall doHttpRequest(RequestParams params, HttpListener listener) {
        HttpCall httpCall = null;
        httpCall = executeDefaultRequest(params, listener);
        return httpCall;
    }

    /**
     * Uses the context field as last set by the constructor or getFileDownClient.
     */
    @Override
    public HttpCall doHttpRequest(RequestParams params, HttpFileListener listener) {
        return executeFileRequest(context, params, listener);
    }

    /**
     * Blocks the calling thread until the listener has handled the response, so call it off the
     * Android main thread.
     */
    public void doSyncHttpRequest(RequestParams params, HttpFileListener listener){
        executeSyncFileRequest(params, listener);
    }

    /**
     * When the age entry is still valid, it returns an HttpCall with no Call and calls no listener
     * method; isCanceled on that handle reports true.
     */
    protected HttpCall executeDefaultRequest(final RequestParams params, final HttpListener listener) {
        if (params.getAge() != null && checkAge(params)) {
            return new HttpCall();
        }
        params.verifySecurity();
        Logger.d("HttpApi", "HttpRequest | " + params.toString());

        Request.Builder requestBuilder = new Request.Builder();
        // Held in a one-element array so the callback can read it. For GET it stays empty, and
        // that short length makes aesDecrypt return the body as plain text.
        final String [] reqId = {""};
        if (params.method == RequestParams.HttpMethod.POST) {
            // The same id is passed to configCommonParams through createRequestBody and later
            // becomes the key that decrypts this reply.
            reqId[0] = getRequestId();
            requestBuilder.url(params.getUrl());
            requestBuilder.post(createRequestBody(params, reqId[0]));
        } else {
            // GET puts the parameters in the URL and gets no common params, since
            // configCommonParams is only reached through createRequestBody.
            requestBuilder.url(params.getUrlWithParams());
        }
        Request request = requestBuilder.build();
        final Call call = client.newCall(request);
        // Both callbacks run on an OkHttp worker thread, not on the caller's thread.
        call.enqueue(new Callback() {
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                Logger.i("HttpApi", "HttpResponse >>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>> ");
                if (response.isSuccessful()) {
                    String content = "";
                    Logger.i("HttpApi", "> HttpResponse | code: " + response.code() + "\n> url:" + params.getUrl() 
                    + "\n> message: " + response.message() + "\n> responseContent: " + content);

                    HttpResponse result = null;
                    try {
                        // Checked for each response against the current context; if reading the
                        // flags fails, the app counts as not debuggable and the body is decrypted.
                        if (isApkInDebug(AbstractHttpApi.this.context)) {
                            // debuggable builds read the body as plain text
                            content = response.body().string();
                        } else {
                            content = AbstractHttpApi.aesDecrypt(response.body(), reqId[0]);
                        }
                    } catch (IOException e) {
                        // Read and decryption failures go through the same timeout and
                        // server-error mapping as network failures.
                        onFailure(call, e);
                        return;
                    }
                    try {
                        // On a parse failure the code is RESPONSE_ERROR_PARSE. Text wrapped in
                        // braces gets "Data format error!" and anything else gets "Data parse
                        // exception!". Example: {"a": does not end in a brace, so it gets the
                        // second message.
                        result = JSON.parseObject(content, HttpResponse.class);
                    } catch (Exception e) {
                        if (listener != null) {
                            String trim = content.trim();
                            if (trim.startsWith("{") && trim.endsWith("}")) {
                                listener.onFailure(HttpError.RESPONSE_ERROR_PARSE, "Data format error!", null, params);
                            } else {
                                listener.onFailure(HttpError.RESPONSE_ERROR_PARSE, "Data parse exception!", null, params);
                            }
                        }
                        return;
                    }
                    if (result != null) {
                        // handleMetaDate sees every parsed reply, whatever its status, before the
                        // listener does.
                        handleMetaDate(result);
                        Logger.i("HttpApi", "> result | " + result.toString());

                        if (result.context.status == HttpResponse.RESPONSE_OK) {
                            // The age entry is stored only after a status-0 reply with a positive
                            // age, so failed replies never suppress later requests.
                            if (params.getAge() != null && params.getAge().age > 0) {
                                AgePeriodManager.putAge(params.getUrl(), params.getAge());
                            }
                            if (listener != null) {
                                // If onSucceed throws, the exception becomes onFailure carrying
                                // status 0 and the parsed result.
                                try {
                                    listener.onSucceed(result, params);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    listener.onFailure(result.context.status, "Handle data error!", result, params);
                                }
                            }
                        } else {
                            if (listener != null) {
                                listener.onFailure(result.context.status, result.context.errorMessage, result, params);
                            }
                        }
                    } else if (listener != null) {
                        listener.onFailure(HttpError.RESPONSE_ERROR_PARSE, "Data parse exception!", null, params);
                    }

                } else {
                    // The unread body is closed. The subclass's handleError chooses the code and
                    // message, and interceptEvent set to true keeps the listener from being
                    // called.
                    response.close();
                    HttpError error = handleError(response.code(), response.message(), params);
                    if (listener != null && !error.interceptEvent) {
                        listener.onFailure(error.code, error.message, null, params);
                    }
                }
            }

            @Override
            public void onFailure(Call call, IOException e) {
                e.printStackTrace();
                HttpError error;
                // Timeouts map to RESPONSE_ERROR_SOCKET_TIMEOUT; every other IOException maps to
                // RESPONSE_ERROR_SERVER.
                if (e instanceof SocketTimeoutException) {
                    error = handleError(HttpError.RESPONSE_ERROR_SOCKET_TIMEOUT, "Request timeout, please retry later", params);
                } else {
                    error = handleError(HttpError.RESPONSE_ERROR_SERVER, "System error, please retry later", params);
                }
                if (listener != null && !error.interceptEvent) {
                    listener.onFailure(error.code, error.message, null, params);
                }
            }
        });
        // The returned handle lets the caller cancel the queued call.
        HttpCall httpCall = new HttpCall();
        httpCall.call = call;
        return httpCall;
    }

    /**
     * Unlike executeDefaultRequest, it ignores the age cache, never decrypts, and builds a
     * dedicated progress-reporting client for each call.
     */
    protected HttpCall executeFileRequest(Context context, final RequestParams params, final HttpFileListener listener) {
        params.verifySecurity();
        Request.Builder requestBuilder = new Request.Builder();
        if (params.method == RequestParams.HttpMethod.POST) {
            requestBuilder.url(params.getUrl());
            // Here the request id only feeds the common params; no reply is decrypted with it.
            requestBuilder.post(createRequestBody(params, getRequestId()));
        } else {
            requestBuilder.url(params.getUrlWithParams());
        }
        Request request = requestBuilder.build();
        OkHttpClient client = getFileDownClient(context, listener);
        final Call call = client.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                handleFileResponse(response, params, listener);
            }

            @Override
            public void onFailure(Call call, IOException e) {
                // The listener receives -1 and the raw exception message, not what handleError
                // returns; handleError only decides, through interceptEvent, whether the listener
                // is called.
                HttpError error = handleError(-1, e.getMessage(), params);
                if (listener != null && !error.interceptEvent) {
                    listener.onFailure(-1, e.getMessage(), null, params);
                }
            }
        });
        HttpCall httpCall = new HttpCall();
        httpCall.call = call;
        return httpCall;
    }


    /**
     * The listener gets the raw stream and the declared length, which is -1 when the server sends
     * none. It must finish reading inside onResponse, because the stream is closed as soon as
     * onResponse returns.
     */
    private void handleFileResponse(Response response, RequestParams params, HttpFileListener listener) {
        if (response.isSuccessful()) {
            InputStream is = response.body().byteStream();
            long length = response.body().contentLength();
            listener.onResponse(length, is, params);
            if (is != null) {
                try {
                    is.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else {
            // On an HTTP error the listener gets the raw status code and message, gated only by
            // interceptEvent.
            response.close();
            HttpError error = handleError(response.code(), response.message(), params);
            if (listener != null && !error.interceptEvent) {
                listener.onFailure(response.code(), response.message(), null, params);
            }
        }
    }



    /**
     * Runs on the shared client, so no ProgressResponseBody wraps the body and onProgress is never
     * called.
     */
    public void executeSyncFileRequest(final RequestParams params, final HttpFileListener listener) {
        params.verifySecurity();
        Request.Builder requestBuilder = new Request.Builder();
        if (params.method == RequestParams.HttpMethod.POST) {
            requestBuilder.url(params.getUrl());
            requestBuilder.post(createRequestBody(params, getRequestId()));
        } else {
            requestBuilder.url(params.getUrlWithParams());
        }
        Request request = requestBuilder.build();
        Call call = client.newCall(request);
        try {
            Response response = call.execute();
            handleFileResponse(response, params, listener);
        } catch (IOException e) {
            e.printStackTrace();
            HttpError error = handleError(-1, e.getMessage(), params);
            if (listener != null && !error.interceptEvent) {
                listener.onFailure(-1, e.getMessage(), null, params);
            }
        }
    }

    /**
     * Final, so the build step cannot be replaced; subclasses customize the client through
     * httpClientBuilder instead.
     */
    public final OkHttpClient createHttpClient(Context context, HttpConfig config) {
        OkHttpClient.Builder okhttpBuilder = httpClientBuilder(context, config);
        return okhttpBuilder.build();
    }

    /**
     * Override hook for subclasses to add settings; the base version only applies the three
     * timeouts, in seconds.
     */
    protected OkHttpClient.Builder httpClientBuilder(Context context, HttpConfig config) {
        OkHttpClient.Builder okhttpBuilder = new OkHttpClient.Builder();
        okhttpBuilder.connectTimeout(config.connectTimeoutSeconds, TimeUnit.SECONDS)
                .readTimeout(config.readTimeOutSeconds, TimeUnit.SECONDS)
                .writeTimeout(config.writeTimeOutSeconds, TimeUnit.SECONDS);
        return okhttpBuilder;
    }

    /**
     * Request parameters come first, then the subclass's common params, then (for multipart only)
     * the files. Repeated names are all sent. The list from configCommonParams is cleared once the
     * body is built, so a subclass must return a fresh list each time, not one it keeps.
     */
    public RequestBody createRequestBody(RequestParams param, String requestId) {
        RequestBody body = null;
        if (param.isMultipart()) {
            MultipartBody.Builder builder = new MultipartBody.Builder();
            builder.setType(MultipartBody.FORM);
            List<NameValuePair> params = param.getParamsList();
            for (NameValuePair nv : params) {
                builder.addFormDataPart(nv.getName(), nv.getValue());
            }
            List<NameValuePair> commonList = configCommonParams(param, requestId);
            if (commonList != null) {
                for (NameValuePair nv : commonList) {
                    builder.addFormDataPart(nv.getName(), nv.getValue());
                }
                Logger.i("HttpApi", "> Common params[ url=" + param.getUrl() + ", " + HttpUrlUtil.getParamsString(commonList) + "]");
            }
            ConcurrentHashMap<String, RequestParams.FileWrapper> fileList = param.getFileList();
            for (Map.Entry<String, RequestParams.FileWrapper> entry : fileList.entrySet()) {
                RequestParams.FileWrapper fileWrapper = entry.getValue();
                // Each file becomes its own part with its file name and content type; OkHttp reads
                // the file when the body is written.
                builder.addFormDataPart(entry.getKey(), fileWrapper.fileName, RequestBody.create(fileWrapper.contentType, fileWrapper.file));
            }
            body = builder.build();
            if (commonList != null) {
                commonList.clear();
            }
        } else {
            FormBody.Builder builder = new FormBody.Builder();
            List<NameValuePair> params = param.getParamsList();
            for (NameValuePair nv : params) {
                builder.add(nv.getName(), nv.getValue());
            }

            List<NameValuePair> commonList = configCommonParams(param, requestId);
            if (commonList != null) {
                for (NameValuePair nv : commonList) {
                    builder.add(nv.getName(), nv.getValue());
                }
                Logger.i("HttpApi", "> Common params[" + "url=" + param.getUrl() + " " + HttpUrlUtil.getParamsString(commonList) + "&" + HttpUrlUtil.getParamsString(params) + "]");
            }
            body = builder.build();
            if (commonList != null) {
                commonList.clear();
            }
        }
        return body;
    }

    /**
     * 16 random bytes, Base64-encoded URL-safe without padding or line breaks, give a 22-character
     * id.
     */
    private static String getRequestId() {
        byte[] b = new byte[16];
        random.nextBytes(b);
        return Base64.encodeToString(b, Base64.NO_PADDING | Base64.NO_WRAP | Base64.URL_SAFE);
    }

    /**
     * Ids shorter than 16 characters, such as the empty GET id, mean the body is returned as plain
     * text. Otherwise the last 16 characters, as bytes, form an AES key for CFB mode with the
     * fixed IV. The whole stream is decrypted into memory, the first 16 plaintext bytes are
     * dropped, and the rest is decoded with the platform default charset. Example: a 22-character
     * id uses characters 6 through 21 as the key.
     */
    private static String aesDecrypt(ResponseBody body, final String reqId) throws IOException {
        if (reqId.length() >= 16) {
            final String key = reqId.substring(reqId.length() - AES_KEY_SIZE);

            // decrypt
            Cipher cipher;
            try {
                // Setup failures are rethrown as IOException so that onResponse reports them
                // through onFailure.
                cipher = Cipher.getInstance("AES/CFB/NoPadding");
            } catch (NoSuchAlgorithmException | NoSuchPaddingException e) {
                throw new IOException(e);
            }
            SecretKeySpec sks = new SecretKeySpec(key.getBytes(), "AES");
            try {
                cipher.init(Cipher.DECRYPT_MODE, sks, AES_CFB_IV_SPEC); // AES/CFB/NoPadding
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                CipherInputStream cin = new CipherInputStream(body.byteStream(), cipher);
                byte[] b = new byte[1024];
                for (int i = 0; (i = cin.read(b)) >= 0; ) {
                    baos.write(b, 0, i);
                }
                // skip the first 16 decrypted bytes
                return new String(Arrays.copyOfRange(baos.toByteArray(), 16, baos.size()));
            } catch (InvalidKeyException | InvalidAlgorithmParameterException e) {
                Logger.e("aesDecrypt", e);
                throw new IOException(e);
            } finally {
                // Once the decrypting branch is entered, the body is closed on success and on
                // failure alike.
                body.close();
            }
        }
        // return plain(not encrypted) text data
        return body.string();
    }

    /**
     * Tests the FLAG_DEBUGGABLE bit of the application flags; any exception yields false, which
     * selects the decrypting path.
     */
    private static boolean isApkInDebug(Context context) {
        boolean isDebug = false;
        try {
            ApplicationInfo info = context.getApplicationInfo();
            isDebug = (info.flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
        } catch (Exception ignored) {

        }
        return isDebug;
    }


    /**
     * Passes type and length through to the wrapped body and counts bytes as the consumer reads
     * them.
     */
    private static class ProgressResponseBody extends ResponseBody {
        private final ResponseBody responseBody;
        private final HttpFileListener progressListener;
        private BufferedSource bufferedSource;

        public ProgressResponseBody(ResponseBody responseBody, HttpFileListener progressListener) {
            this.responseBody = responseBody;
            this.progressListener = progressListener;
        }

        @Override
        public MediaType contentType() {
            return responseBody.contentType();
        }

        /**
         * The running total lives in this ForwardingSource instance, so it counts from zero for
         * each body it wraps.
         */
        private Source source(Source source) {
            return new ForwardingSource(source) {
                long totalBytesRead = 0L;

                @Override
                public long read(Buffer sink, long byteCount) throws IOException {
                    long bytesRead = super.read(sink, byteCount);
                    // read() returns the number of bytes read, or -1 if this source is exhausted.
                    totalBytesRead = (bytesRead != -1 ? bytesRead : 0) + totalBytesRead;
                    if (progressListener != null) {
                        // Called on the reading thread once per read; contentLength may be -1 when
                        // the length is unknown.
                        progressListener.onProgress(totalBytesRead, responseBody.contentLength(), bytesRead == -1);
                    }
                    return bytesRead;
                }
            };
        }

        @Override
        public long contentLength() {
            return responseBody.contentLength();
        }

        @Override
        public BufferedSource source() {
            // Wrapped once and cached, so repeated source() calls share one buffer and one byte
            // counter.
            if (bufferedSource == null) {
                bufferedSource = Okio.buffer(source(responseBody.source()));
            }
            return bufferedSource;
        }
    }
}
