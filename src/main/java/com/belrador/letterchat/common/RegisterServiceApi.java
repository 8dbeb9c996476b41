/*
 * A ServiceApi variant with its own shared instance and its own HTTP settings: fixed connect, read
 * and write timeouts, with request logging tagged with the class's simple name.
 */
package com.belrador.letterchat.common;

import vic.common.network.HttpConfig;

public class RegisterServiceApi extends ServiceApi {
    private static final int CONNECT_TIMEOUT = 15;
    private static final int READ_TIMEOUT = 30;
    private static final int WRITE_TIMEOUT = 30;
    private static RegisterServiceApi instance;
    /**
     * This lock and instance are separate from ServiceApi's static fields of the same names, so
     * this getInstance never returns the ServiceApi singleton.
     */
    private static byte[] mLock = new byte[]{};

    public static ServiceApi getInstance() {
        synchronized (mLock) {
            if (instance == null) {
                instance = new RegisterServiceApi();
            }
            return instance;
        }
    }


    @Override
    public HttpConfig configHttpParams() {
        HttpConfig config = new HttpConfig(CONNECT_TIMEOUT, READ_TIMEOUT, WRITE_TIMEOUT);
        config.logger = true;
        config.loggerTag = getClass().getSimpleName();
        return config;
    }
}
