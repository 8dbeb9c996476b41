package com.common.lib.database.table;

import android.database.Cursor;

import com.alibaba.fastjson.annotation.JSONField;
import com.common.lib.database.annotation.Column;
import com.common.lib.database.exception.DbException;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * One @Column field. Values go through the bean getter/setter when the class has them (so a key
 * built in getXxx or fields filled in setXxx are honoured), else straight through the field. A
 * setter marked @JSONField takes the API's value (e.g. seconds to scale), not the stored one, so
 * rows skip it. Booleans are stored as 1/0.
 */
public final class ColumnEntity {

    private final String mName;
    private final boolean mIsId;
    private final Field mField;
    private final Class<?> mType;
    private final Method mGetter;
    private final Method mSetter;

    ColumnEntity(Class<?> entityType, Field field, Column column) throws DbException {
        mName = column.name();
        mIsId = column.isId();
        mField = field;
        mType = field.getType();
        if (getDbType(mType) == null) {
            throw new DbException("unsupported column type " + mType.getName() + " of " + field.getName());
        }
        mField.setAccessible(true);
        String suffix = Character.toUpperCase(field.getName().charAt(0)) + field.getName().substring(1);
        Method getter = findMethod(entityType, "get" + suffix);
        if (getter == null && (mType == boolean.class || mType == Boolean.class)) {
            getter = findMethod(entityType, "is" + suffix);
        }
        mGetter = getter != null && getter.getReturnType() == mType ? getter : null;
        Method setter = findMethod(entityType, "set" + suffix, mType);
        mSetter = setter != null && !setter.isAnnotationPresent(JSONField.class) ? setter : null;
    }

    public String getName() {
        return mName;
    }

    public boolean isId() {
        return mIsId;
    }

    /**
     * An int or long primary key, which SQLite fills in when the row is inserted without it.
     */
    public boolean isAutoId() {
        return mIsId && (mType == int.class || mType == Integer.class || mType == long.class || mType == Long.class);
    }

    public String getDbType() {
        return getDbType(mType);
    }

    /**
     * The value to store: Long, Double, String, byte[] or null.
     */
    public Object getColumnValue(Object entity) throws DbException {
        try {
            return toDbValue(mGetter != null ? mGetter.invoke(entity) : mField.get(entity));
        } catch (Exception e) {
            throw new DbException(e);
        }
    }

    public void setValue(Object entity, Object value) throws DbException {
        try {
            if (mSetter != null) {
                mSetter.invoke(entity, value);
            } else {
                mField.set(entity, value);
            }
        } catch (Exception e) {
            throw new DbException(e);
        }
    }

    /**
     * Writes a row id SQLite assigned back into an int or long id field.
     */
    public void setAutoId(Object entity, long rowId) throws DbException {
        setValue(entity, mType == int.class || mType == Integer.class ? (Object) (int) rowId : (Object) rowId);
    }

    /**
     * A NULL cell sets null on object fields and leaves primitive fields at their default.
     */
    public void setValueFromCursor(Object entity, Cursor cursor, int index) throws DbException {
        if (cursor.isNull(index)) {
            if (!mType.isPrimitive()) setValue(entity, null);
            return;
        }
        Object value;
        if (mType == String.class) {
            value = cursor.getString(index);
        } else if (mType == int.class || mType == Integer.class) {
            value = cursor.getInt(index);
        } else if (mType == long.class || mType == Long.class) {
            value = cursor.getLong(index);
        } else if (mType == boolean.class || mType == Boolean.class) {
            value = cursor.getLong(index) != 0;
        } else if (mType == short.class || mType == Short.class) {
            value = cursor.getShort(index);
        } else if (mType == float.class || mType == Float.class) {
            value = cursor.getFloat(index);
        } else if (mType == double.class || mType == Double.class) {
            value = cursor.getDouble(index);
        } else {
            value = cursor.getBlob(index);
        }
        setValue(entity, value);
    }

    /**
     * Turns a Java value into what SQLite stores: booleans become 1/0, whole numbers Long,
     * floats Double.
     */
    public static Object toDbValue(Object value) {
        if (value instanceof Boolean) {
            return (Boolean) value ? 1L : 0L;
        } else if (value instanceof Integer || value instanceof Short || value instanceof Byte) {
            return ((Number) value).longValue();
        } else if (value instanceof Float) {
            return ((Float) value).doubleValue();
        } else if (value instanceof Character) {
            return value.toString();
        }
        return value;
    }

    private static String getDbType(Class<?> type) {
        if (type == String.class) {
            return "TEXT";
        } else if (type == int.class || type == Integer.class || type == long.class || type == Long.class
                || type == boolean.class || type == Boolean.class || type == short.class || type == Short.class) {
            return "INTEGER";
        } else if (type == float.class || type == Float.class || type == double.class || type == Double.class) {
            return "REAL";
        } else if (type == byte[].class) {
            return "BLOB";
        }
        return null;
    }

    private static Method findMethod(Class<?> type, String name, Class<?>... params) {
        try {
            return type.getMethod(name, params);
        } catch (NoSuchMethodException e) {
            return null;
        }
    }
}
