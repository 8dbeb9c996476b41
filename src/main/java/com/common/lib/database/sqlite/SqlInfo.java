package com.common.lib.database.sqlite;

import java.util.ArrayList;
import java.util.List;

/**
 * A SQL statement and the values bound to its ? placeholders, in order.
 */
public class SqlInfo {

    private final String mSql;
    private final List<Object> mBindArgs = new ArrayList<>();

    public SqlInfo(String sql) {
        mSql = sql;
    }

    public SqlInfo(String sql, List<Object> bindArgs) {
        mSql = sql;
        mBindArgs.addAll(bindArgs);
    }

    public String getSql() {
        return mSql;
    }

    public Object[] getBindArgs() {
        return mBindArgs.toArray();
    }
}
