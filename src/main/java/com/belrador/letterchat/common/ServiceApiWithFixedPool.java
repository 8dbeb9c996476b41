/*
 * A ServiceApi whose OkHttp client runs calls on a fixed pool of four threads. The instance is
 * created eagerly in INSTANCE when the class loads. The override keeps every other builder setting
 * from super.httpClientBuilder and replaces only the dispatcher.
 */
package com.belrador.letterchat.common;

import android.content.Context;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import okhttp3.Dispatcher;
import okhttp3.OkHttpClient;
import okhttp3.internal.Util;

import vic.common.network.HttpConfig;

public class ServiceApiWithFixedPool extends ServiceApi {
    public static ServiceApiWithFixedPool INSTANCE = new ServiceApiWithFixedPool();

    @Override
    protected OkHttpClient.Builder httpClientBuilder(Context context, HttpConfig config) {
        OkHttpClient.Builder builder = super.httpClientBuilder(context, config);
        // Core and maximum size are both 4, so at most four calls run at once and the rest wait in
        // the unbounded queue. The 60-second keep-alive does not stop core threads here. Threads
        // are non-daemon and named "OkHttp Dispatcher".
        ThreadPoolExecutor executorService = new ThreadPoolExecutor(4, 4, 60, TimeUnit.SECONDS,
                new LinkedBlockingQueue<Runnable>(), Util.threadFactory("OkHttp Dispatcher", false));
        Dispatcher dispatcher = new Dispatcher(executorService);
        builder.dispatcher(dispatcher);
        return builder;
    }
}
