package com.common.lib.database;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.common.lib.database.exception.DbException;
import com.common.lib.database.sqlite.SqlInfo;
import com.common.lib.database.sqlite.WhereBuilder;
import com.common.lib.database.table.TableEntity;
import com.common.lib.database.util.KeyValue;

/**
 * A small ORM over one SQLite database. Entities are classes with @Table and @Column; a table is
 * created the first time its class is used. Where an entity is taken as Object, a List of
 * entities works too, each stored in the table of its own class.
 */
public interface DbManager {

    SQLiteDatabase getDatabase();

    /**
     * Inserts; fails on a primary key that is already stored.
     */
    void save(Object entity) throws DbException;

    /**
     * Inserts, or replaces the stored row with the same primary key (or unique index value).
     */
    void saveOrUpdate(Object entity) throws DbException;

    /**
     * Deletes the stored row with the entity's primary key.
     */
    void delete(Object entity) throws DbException;

    /**
     * Deletes every row of the table.
     */
    void delete(Class<?> entityType) throws DbException;

    int delete(Class<?> entityType, WhereBuilder where) throws DbException;

    void deleteById(Class<?> entityType, Object idValue) throws DbException;

    /**
     * Sets the given columns on every row matching where; returns the number of rows changed.
     */
    int update(Class<?> entityType, WhereBuilder where, KeyValue... nameValuePairs) throws DbException;

    <T> Selector<T> selector(Class<T> entityType) throws DbException;

    /**
     * The table of the class, created in the database if it is not there yet.
     */
    <T> TableEntity<T> getTable(Class<T> entityType) throws DbException;

    /**
     * Adds a column declared on the class to its stored table. A table not created yet is left
     * alone: it gets every column when it is created.
     */
    void addColumn(Class<?> entityType, String column) throws DbException;

    /**
     * The caller closes the returned cursor.
     */
    Cursor execQuery(SqlInfo sqlInfo) throws DbException;

    Cursor execQuery(String sql) throws DbException;

    interface DbOpenListener {
        void onDbOpened(DbManager db);
    }

    interface DbUpgradeListener {
        void onUpgrade(DbManager db, int oldVersion, int newVersion);
    }

    class DaoConfig {
        private String mDbName;
        private int mDbVersion = 1;
        private DbOpenListener mDbOpenListener;
        private DbUpgradeListener mDbUpgradeListener;

        public DaoConfig setDbName(String dbName) {
            mDbName = dbName;
            return this;
        }

        public DaoConfig setDbVersion(int dbVersion) {
            mDbVersion = dbVersion;
            return this;
        }

        public DaoConfig setDbOpenListener(DbOpenListener dbOpenListener) {
            mDbOpenListener = dbOpenListener;
            return this;
        }

        public DaoConfig setDbUpgradeListener(DbUpgradeListener dbUpgradeListener) {
            mDbUpgradeListener = dbUpgradeListener;
            return this;
        }

        public String getDbName() {
            return mDbName;
        }

        public int getDbVersion() {
            return mDbVersion;
        }

        public DbOpenListener getDbOpenListener() {
            return mDbOpenListener;
        }

        public DbUpgradeListener getDbUpgradeListener() {
            return mDbUpgradeListener;
        }
    }
}
