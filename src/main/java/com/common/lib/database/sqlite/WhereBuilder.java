package com.common.lib.database.sqlite;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds a WHERE expression. Values stay out of the SQL text: each one becomes a ? placeholder and
 * is kept in order as a bind argument. Terms join left to right as written, e.g.
 * b("a", "=", 1).and("b", "=", 2).or("c", "=", 3) gives "a" = ? AND "b" = ? OR "c" = ?.
 */
public class WhereBuilder {

    private final StringBuilder mSql = new StringBuilder();
    private final List<Object> mArgs = new ArrayList<>();

    private WhereBuilder() {
    }

    public static WhereBuilder b() {
        return new WhereBuilder();
    }

    public static WhereBuilder b(String columnName, String op, Object value) {
        return new WhereBuilder().and(columnName, op, value);
    }

    public WhereBuilder and(String columnName, String op, Object value) {
        return append("AND", columnName, op, value);
    }

    public WhereBuilder or(String columnName, String op, Object value) {
        return append("OR", columnName, op, value);
    }

    /**
     * Adds another builder as one bracketed term joined by AND; an empty one adds nothing.
     */
    public WhereBuilder and(WhereBuilder where) {
        if (where != null && where.mSql.length() > 0) {
            connect("AND");
            mSql.append('(').append(where.mSql).append(')');
            mArgs.addAll(where.mArgs);
        }
        return this;
    }

    public boolean isEmpty() {
        return mSql.length() == 0;
    }

    public String getSql() {
        return mSql.toString();
    }

    public List<Object> getArgs() {
        return mArgs;
    }

    private WhereBuilder append(String connector, String columnName, String op, Object value) {
        connect(connector);
        String operator = op.trim().toUpperCase();
        mSql.append('"').append(columnName).append("\" ");
        // SQL never matches "= NULL", so a null value is compared with IS / IS NOT
        if (value == null && ("=".equals(operator) || "==".equals(operator))) {
            mSql.append("IS NULL");
        } else if (value == null && ("!=".equals(operator) || "<>".equals(operator))) {
            mSql.append("IS NOT NULL");
        } else {
            mSql.append(operator).append(" ?");
            mArgs.add(value);
        }
        return this;
    }

    private void connect(String connector) {
        if (mSql.length() > 0) {
            mSql.append(' ').append(connector).append(' ');
        }
    }
}
