package com.common.lib.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteCursor;
import android.database.sqlite.SQLiteCursorDriver;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteProgram;
import android.database.sqlite.SQLiteQuery;
import android.database.sqlite.SQLiteStatement;

import com.common.lib.database.exception.DbException;
import com.common.lib.database.sqlite.SqlInfo;
import com.common.lib.database.sqlite.WhereBuilder;
import com.common.lib.database.table.ColumnEntity;
import com.common.lib.database.table.TableEntity;
import com.common.lib.database.util.IOUtil;
import com.common.lib.database.util.KeyValue;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public final class DbManagerImpl implements DbManager {

    /**
     * One manager per database file.
     */
    private static final HashMap<String, DbManagerImpl> INSTANCES = new HashMap<>();

    private final SQLiteDatabase mDatabase;
    private final HashMap<Class<?>, TableEntity<?>> mTables = new HashMap<>();
    // tables known to exist in the database
    private final Set<String> mCreatedTables = new HashSet<>();

    /**
     * Opens the configured database, or hands back the manager already open on that file. On
     * open the DbOpenListener runs first; then, if the stored version differs from the
     * configured one, the DbUpgradeListener runs (not for a new, empty database) and the new
     * version is stored.
     */
    public static synchronized DbManagerImpl getInstance(DaoConfig config, Context context) {
        String path = context.getDatabasePath(config.getDbName()).getPath();
        DbManagerImpl db = INSTANCES.get(path);
        if (db == null || !db.mDatabase.isOpen()) {
            db = new DbManagerImpl(config, context);
            INSTANCES.put(path, db);
        }
        return db;
    }

    private DbManagerImpl(DaoConfig config, Context context) {
        mDatabase = context.openOrCreateDatabase(config.getDbName(), Context.MODE_PRIVATE, null);
        if (config.getDbOpenListener() != null) {
            config.getDbOpenListener().onDbOpened(this);
        }
        int oldVersion = mDatabase.getVersion();
        int newVersion = config.getDbVersion();
        if (oldVersion != newVersion) {
            mDatabase.beginTransaction();
            try {
                if (oldVersion != 0 && config.getDbUpgradeListener() != null) {
                    config.getDbUpgradeListener().onUpgrade(this, oldVersion, newVersion);
                }
                mDatabase.setVersion(newVersion);
                mDatabase.setTransactionSuccessful();
            } finally {
                mDatabase.endTransaction();
            }
        }
    }

    @Override
    public SQLiteDatabase getDatabase() {
        return mDatabase;
    }

    @Override
    public void save(Object entity) throws DbException {
        insert(entity, "INSERT");
    }

    @Override
    public void saveOrUpdate(Object entity) throws DbException {
        insert(entity, "INSERT OR REPLACE");
    }

    @Override
    public void delete(Object entity) throws DbException {
        List<?> entities = asList(entity);
        mDatabase.beginTransaction();
        try {
            for (Object item : entities) {
                TableEntity<?> table = getTable(item.getClass());
                ColumnEntity id = idOf(table);
                delete(item.getClass(), WhereBuilder.b(id.getName(), "=", id.getColumnValue(item)));
            }
            mDatabase.setTransactionSuccessful();
        } finally {
            mDatabase.endTransaction();
        }
    }

    @Override
    public void delete(Class<?> entityType) throws DbException {
        delete(entityType, null);
    }

    @Override
    public int delete(Class<?> entityType, WhereBuilder where) throws DbException {
        StringBuilder sql = new StringBuilder("DELETE FROM \"").append(getTable(entityType).getName()).append('"');
        List<Object> args = new ArrayList<>();
        appendWhere(sql, args, where);
        return executeUpdateDelete(new SqlInfo(sql.toString(), args));
    }

    @Override
    public void deleteById(Class<?> entityType, Object idValue) throws DbException {
        delete(entityType, WhereBuilder.b(idOf(getTable(entityType)).getName(), "=", idValue));
    }

    @Override
    public int update(Class<?> entityType, WhereBuilder where, KeyValue... nameValuePairs) throws DbException {
        if (nameValuePairs == null || nameValuePairs.length == 0) return 0;
        StringBuilder sql = new StringBuilder("UPDATE \"").append(getTable(entityType).getName()).append("\" SET ");
        List<Object> args = new ArrayList<>();
        for (int i = 0; i < nameValuePairs.length; i++) {
            if (i > 0) sql.append(", ");
            sql.append('"').append(nameValuePairs[i].key).append("\" = ?");
            args.add(nameValuePairs[i].value);
        }
        appendWhere(sql, args, where);
        return executeUpdateDelete(new SqlInfo(sql.toString(), args));
    }

    @Override
    public <T> Selector<T> selector(Class<T> entityType) throws DbException {
        return new Selector<>(this, getTable(entityType));
    }

    @Override
    public <T> TableEntity<T> getTable(Class<T> entityType) throws DbException {
        TableEntity<T> table = tableOf(entityType);
        synchronized (mCreatedTables) {
            if (mCreatedTables.contains(table.getName())) return table;
        }
        // the connection is taken before the lock, in the order insert and delete take them
        mDatabase.beginTransaction();
        try {
            synchronized (mCreatedTables) {
                if (!mCreatedTables.contains(table.getName())) {
                    if (!tableExists(table.getName())) createTable(table);
                    mCreatedTables.add(table.getName());
                }
            }
            mDatabase.setTransactionSuccessful();
        } finally {
            mDatabase.endTransaction();
        }
        return table;
    }

    @Override
    public void addColumn(Class<?> entityType, String column) throws DbException {
        TableEntity<?> table = tableOf(entityType);
        ColumnEntity columnEntity = table.getColumnMap().get(column);
        if (columnEntity == null) {
            throw new DbException(entityType.getName() + " has no column " + column);
        }
        if (!tableExists(table.getName())) return;
        execNonQuery(new SqlInfo("ALTER TABLE \"" + table.getName() + "\" ADD COLUMN \""
                + columnEntity.getName() + "\" " + columnEntity.getDbType()));
    }

    @Override
    public Cursor execQuery(SqlInfo sqlInfo) throws DbException {
        final Object[] args = sqlInfo.getBindArgs();
        try {
            // the factory binds the values with their own types, not as strings
            return mDatabase.rawQueryWithFactory(new SQLiteDatabase.CursorFactory() {
                @Override
                public Cursor newCursor(SQLiteDatabase db, SQLiteCursorDriver driver, String editTable, SQLiteQuery query) {
                    bind(query, args);
                    return new SQLiteCursor(driver, editTable, query);
                }
            }, sqlInfo.getSql(), null, null);
        } catch (RuntimeException e) {
            throw new DbException(e);
        }
    }

    @Override
    public Cursor execQuery(String sql) throws DbException {
        return execQuery(new SqlInfo(sql));
    }

    @SuppressWarnings("unchecked")
    private <T> TableEntity<T> tableOf(Class<T> entityType) throws DbException {
        synchronized (mTables) {
            TableEntity<T> table = (TableEntity<T>) mTables.get(entityType);
            if (table == null) {
                table = new TableEntity<>(entityType);
                mTables.put(entityType, table);
            }
            return table;
        }
    }

    private boolean tableExists(String name) throws DbException {
        List<Object> args = new ArrayList<>();
        args.add(name);
        Cursor cursor = execQuery(new SqlInfo("SELECT COUNT(*) FROM sqlite_master WHERE type = 'table' AND name = ?", args));
        try {
            return cursor.moveToFirst() && cursor.getInt(0) > 0;
        } catch (RuntimeException e) {
            throw new DbException(e);
        } finally {
            IOUtil.closeQuietly(cursor);
        }
    }

    private void createTable(TableEntity<?> table) throws DbException {
        StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS \"").append(table.getName()).append("\" (");
        boolean first = true;
        for (ColumnEntity column : table.getColumnMap().values()) {
            if (!first) sql.append(", ");
            first = false;
            sql.append('"').append(column.getName()).append("\" ").append(column.getDbType());
            if (column.isId()) sql.append(" PRIMARY KEY");
        }
        sql.append(')');
        mDatabase.beginTransaction();
        try {
            execNonQuery(new SqlInfo(sql.toString()));
            if (table.getOnCreated().length() > 0) {
                execNonQuery(new SqlInfo(table.getOnCreated()));
            }
            mDatabase.setTransactionSuccessful();
        } finally {
            mDatabase.endTransaction();
        }
    }

    private void insert(Object entity, String verb) throws DbException {
        List<?> entities = asList(entity);
        mDatabase.beginTransaction();
        try {
            for (Object item : entities) {
                insertOne(getTable(item.getClass()), item, verb);
            }
            mDatabase.setTransactionSuccessful();
        } finally {
            mDatabase.endTransaction();
        }
    }

    private void insertOne(TableEntity<?> table, Object entity, String verb) throws DbException {
        StringBuilder names = new StringBuilder();
        StringBuilder marks = new StringBuilder();
        List<Object> args = new ArrayList<>();
        ColumnEntity autoId = null;
        for (ColumnEntity column : table.getColumnMap().values()) {
            Object value = column.getColumnValue(entity);
            // an int/long key left at 0 is given by SQLite
            if (column.isAutoId() && (value == null || ((Long) value) == 0)) {
                autoId = column;
                continue;
            }
            if (names.length() > 0) {
                names.append(", ");
                marks.append(", ");
            }
            names.append('"').append(column.getName()).append('"');
            marks.append('?');
            args.add(value);
        }
        String sql = verb + " INTO \"" + table.getName() + "\" (" + names + ") VALUES (" + marks + ")";
        SQLiteStatement statement = compile(new SqlInfo(sql, args));
        try {
            long rowId = statement.executeInsert();
            if (autoId != null) autoId.setAutoId(entity, rowId);
        } catch (RuntimeException e) {
            throw new DbException(e);
        } finally {
            statement.close();
        }
    }

    private void execNonQuery(SqlInfo sqlInfo) throws DbException {
        SQLiteStatement statement = compile(sqlInfo);
        try {
            statement.execute();
        } catch (RuntimeException e) {
            throw new DbException(e);
        } finally {
            statement.close();
        }
    }

    private int executeUpdateDelete(SqlInfo sqlInfo) throws DbException {
        SQLiteStatement statement = compile(sqlInfo);
        try {
            return statement.executeUpdateDelete();
        } catch (RuntimeException e) {
            throw new DbException(e);
        } finally {
            statement.close();
        }
    }

    private SQLiteStatement compile(SqlInfo sqlInfo) throws DbException {
        SQLiteStatement statement = null;
        try {
            statement = mDatabase.compileStatement(sqlInfo.getSql());
            bind(statement, sqlInfo.getBindArgs());
            return statement;
        } catch (RuntimeException e) {
            IOUtil.closeQuietly(statement);
            throw new DbException(e);
        }
    }

    private static void bind(SQLiteProgram program, Object[] args) {
        for (int i = 0; i < args.length; i++) {
            Object arg = ColumnEntity.toDbValue(args[i]);
            if (arg == null) {
                program.bindNull(i + 1);
            } else if (arg instanceof Long) {
                program.bindLong(i + 1, (Long) arg);
            } else if (arg instanceof Double) {
                program.bindDouble(i + 1, (Double) arg);
            } else if (arg instanceof byte[]) {
                program.bindBlob(i + 1, (byte[]) arg);
            } else {
                program.bindString(i + 1, arg.toString());
            }
        }
    }

    private static void appendWhere(StringBuilder sql, List<Object> args, WhereBuilder where) {
        if (where != null && !where.isEmpty()) {
            sql.append(" WHERE ").append(where.getSql());
            args.addAll(where.getArgs());
        }
    }

    private static ColumnEntity idOf(TableEntity<?> table) throws DbException {
        if (table.getId() == null) {
            throw new DbException("table " + table.getName() + " has no id column");
        }
        return table.getId();
    }

    /**
     * An entity, or a list of entities, as a list; null gives an empty one.
     */
    private static List<?> asList(Object entity) {
        if (entity == null) return Collections.emptyList();
        if (entity instanceof List) return (List<?>) entity;
        return Collections.singletonList(entity);
    }
}
