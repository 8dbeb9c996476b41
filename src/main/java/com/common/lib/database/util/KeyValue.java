package com.common.lib.database.util;

/**
 * A column name and the value to write into it.
 */
public class KeyValue {

    public final String key;
    public final Object value;

    public KeyValue(String key, Object value) {
        this.key = key;
        this.value = value;
    }
}
