/*
 * Checked exception for database failures, carrying either a message or a cause.
 */
package com.common.lib.database.exception;

public class DbException extends Exception {

    public DbException(String message) {
        super(message);
    }

    public DbException(Throwable cause) {
        super(cause);
    }
}
