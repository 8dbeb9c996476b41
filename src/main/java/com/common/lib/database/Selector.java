/*
 * Holds one table's query state: a WhereBuilder, ORDER BY terms and a limit. The builder methods
 * only change this state; nothing runs until findAll, findFirst or count. Each of those calls
 * build to render the SQL and bind values into a SqlInfo, runs it through the manager's execQuery,
 * and closes the cursor before returning. Rows become entities by matching each result column name
 * to a ColumnEntity of the table.
 */
package com.common.lib.database;

import android.database.Cursor;

import com.common.lib.database.exception.DbException;
import com.common.lib.database.sqlite.SqlInfo;
import com.common.lib.database.sqlite.WhereBuilder;
import com.common.lib.database.table.ColumnEntity;
import com.common.lib.database.table.TableEntity;
import com.common.lib.database.util.IOUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * A query on one table: where/and narrow it, orderBy and limit shape it, and findAll, findFirst or
 * count run it.
 */
public final class Selector<T> {

    private final DbManagerImpl mDb;
    private final TableEntity<T> mTable;
    /**
     * An empty builder, which build treats as no condition.
     */
    private WhereBuilder mWhere = WhereBuilder.b();
    private final List<String> mOrderBy = new ArrayList<>();
    /**
     * -1 means no LIMIT clause; build adds one only for 0 or more.
     */
    private int mLimit = -1;

    Selector(DbManagerImpl db, TableEntity<T> table) {
        mDb = db;
        mTable = table;
    }

    /**
     * Replaces any condition set before.
     */
    public Selector<T> where(String columnName, String op, Object value) {
        // A fresh builder, so earlier terms and their bind values are dropped.
        mWhere = WhereBuilder.b(columnName, op, value);
        return this;
    }

    public Selector<T> where(WhereBuilder where) {
        // Copies the given builder's terms in brackets into a new builder, so later and() calls
        // here leave the caller's builder unchanged.
        mWhere = WhereBuilder.b().and(where);
        return this;
    }

    public Selector<T> and(String columnName, String op, Object value) {
        // On the initial empty builder no AND is written, so and() works as a first condition.
        mWhere.and(columnName, op, value);
        return this;
    }

    /**
     * Adds the builder's terms in brackets, so its ORs stay inside them.
     */
    public Selector<T> and(WhereBuilder where) {
        mWhere.and(where);
        return this;
    }

    public Selector<T> orderBy(String columnName) {
        return orderBy(columnName, false);
    }

    public Selector<T> orderBy(String columnName, boolean desc) {
        // Calls add up in order; the first column is the main sort key.
        mOrderBy.add("\"" + columnName + "\"" + (desc ? " DESC" : ""));
        return this;
    }

    public Selector<T> limit(int limit) {
        // Any negative value means no limit; 0 makes findAll return nothing.
        mLimit = limit;
        return this;
    }

    /**
     * Every matching row, in a list that may be changed; empty when nothing matches.
     */
    public List<T> findAll() throws DbException {
        return find(mLimit);
    }

    /**
     * The first matching row in the order asked for, or null.
     */
    public T findFirst() throws DbException {
        // Uses a limit of 1 whatever limit() set; without orderBy, which row comes first is left
        // to SQLite.
        List<T> list = find(1);
        return list.isEmpty() ? null : list.get(0);
    }

    public long count() throws DbException {
        // Uses the same condition and order but never a limit.
        Cursor cursor = mDb.execQuery(build("SELECT COUNT(*) FROM", -1));
        try {
            return cursor.moveToFirst() ? cursor.getLong(0) : 0;
        } catch (RuntimeException e) {
            throw new DbException(e);
        } finally {
            IOUtil.closeQuietly(cursor);
        }
    }

    private List<T> find(int limit) throws DbException {
        List<T> result = new ArrayList<>();
        Cursor cursor = mDb.execQuery(build("SELECT * FROM", limit));
        try {
            // Columns are matched once per query, not once per row.
            ColumnEntity[] columns = new ColumnEntity[cursor.getColumnCount()];
            for (int i = 0; i < columns.length; i++) {
                // Result columns with no matching ColumnEntity stay null and are skipped below.
                columns[i] = mTable.getColumnMap().get(cursor.getColumnName(i));
            }
            while (cursor.moveToNext()) {
                T entity = mTable.createEntity();
                for (int i = 0; i < columns.length; i++) {
                    if (columns[i] != null) columns[i].setValueFromCursor(entity, cursor, i);
                }
                result.add(entity);
            }
        } catch (RuntimeException e) {
            // Cursor errors become DbException; DbExceptions from setting values pass through
            // unchanged.
            throw new DbException(e);
        } finally {
            IOUtil.closeQuietly(cursor);
        }
        return result;
    }

    private SqlInfo build(String head, int limit) {
        // Example: where("id", ">", 5), orderBy("time", true) and limit(10) on "msg" give SELECT *
        // FROM "msg" WHERE "id" > ? ORDER BY "time" DESC LIMIT 10.
        StringBuilder sql = new StringBuilder(head).append(" \"").append(mTable.getName()).append('"');
        if (!mWhere.isEmpty()) {
            sql.append(" WHERE ").append(mWhere.getSql());
        }
        if (!mOrderBy.isEmpty()) {
            sql.append(" ORDER BY ");
            for (int i = 0; i < mOrderBy.size(); i++) {
                if (i > 0) sql.append(", ");
                sql.append(mOrderBy.get(i));
            }
        }
        if (limit >= 0) {
            sql.append(" LIMIT ").append(limit);
        }
        // Only the condition supplies bind values; the limit is written into the text as a number.
        return new SqlInfo(sql.toString(), mWhere.getArgs());
    }
}
