/*
 * Gives out a lazily created single instance of the email service API. It configures that
 * instance's HTTP client with fixed timeouts and with request logging tagged by the class name.
 */
package com.belrador.letterchat.common;

import vic.common.network.HttpConfig;

public class EmailServiceApi extends ServiceApi {

    private static EmailServiceApi instance;
    private static byte[] mLock = new byte[0];

    /**
     * The null check and the creation share the lock, so concurrent first calls yield one
     * instance.
     */
    public static ServiceApi getInstance() {
        synchronized (mLock) {
            if (instance == null)
                instance = new EmailServiceApi();
            return instance;
        }
    }

    private static final int CONNECT_TIMEOUT = 60;
    private static final int WRITE_TIMEOUT = 120;
    private static final int READ_TIMEOUT = 150;

    @Override
    public HttpConfig configHttpParams() {
        HttpConfig httpConfig = new HttpConfig(CONNECT_TIMEOUT, WRITE_TIMEOUT, READ_TIMEOUT);
        httpConfig.logger = true;
        httpConfig.loggerTag = getClass().getSimpleName();

        return httpConfig;

    }
}
