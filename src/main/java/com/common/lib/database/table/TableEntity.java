package com.common.lib.database.table;

import com.common.lib.database.annotation.Column;
import com.common.lib.database.annotation.Table;
import com.common.lib.database.exception.DbException;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * The table of an entity class: the name from its @Table and the @Column fields of the class and
 * its superclasses, keyed by column name.
 */
public final class TableEntity<T> {

    private final String mName;
    private final String mOnCreated;
    private final LinkedHashMap<String, ColumnEntity> mColumnMap = new LinkedHashMap<>();
    private ColumnEntity mId;
    private final Constructor<T> mConstructor;

    public TableEntity(Class<T> entityType) throws DbException {
        Table table = entityType.getAnnotation(Table.class);
        if (table == null) {
            throw new DbException(entityType.getName() + " has no @Table");
        }
        mName = table.name();
        mOnCreated = table.onCreated();

        // superclass columns first; a subclass field with the same column name replaces them
        List<Class<?>> types = new ArrayList<>();
        for (Class<?> type = entityType; type != null && type != Object.class; type = type.getSuperclass()) {
            types.add(0, type);
        }
        for (Class<?> type : types) {
            for (Field field : type.getDeclaredFields()) {
                Column column = field.getAnnotation(Column.class);
                if (column == null || Modifier.isStatic(field.getModifiers())) continue;
                ColumnEntity columnEntity = new ColumnEntity(entityType, field, column);
                mColumnMap.put(columnEntity.getName(), columnEntity);
                if (columnEntity.isId()) mId = columnEntity;
            }
        }
        if (mColumnMap.isEmpty()) {
            throw new DbException(entityType.getName() + " has no @Column");
        }
        try {
            mConstructor = entityType.getDeclaredConstructor();
            mConstructor.setAccessible(true);
        } catch (NoSuchMethodException e) {
            throw new DbException(e);
        }
    }

    public String getName() {
        return mName;
    }

    /**
     * SQL to run once after the table is created, or "".
     */
    public String getOnCreated() {
        return mOnCreated;
    }

    /**
     * The isId column, or null when the class has none.
     */
    public ColumnEntity getId() {
        return mId;
    }

    public HashMap<String, ColumnEntity> getColumnMap() {
        return mColumnMap;
    }

    public T createEntity() throws DbException {
        try {
            return mConstructor.newInstance();
        } catch (Exception e) {
            throw new DbException(e);
        }
    }
}
