package com.belrador.letterchat.common.exception;

/**
 * A failed request or login: the server status code (or a local one such as -1) and its message.
 */
public class CMException extends Exception {

    private static final long serialVersionUID = 1L;

    public int code;
    public String message;

    public CMException(int code, String message) {
        super(message);
        this.code = code;
        this.message = message;
    }
}
