/*
 * Maps the annotated fields of a model class to SQLite rows by reflection. columnFields collects
 * the BdDbColumn fields up the class chain. toContentValues reads them into ContentValues for
 * writes, convertFromCursor sets them from a query row, and createTableSql turns their annotation
 * settings into a CREATE TABLE statement. All three walk the same field list.
 */
package com.baidu.browser.core.database;

import android.content.ContentValues;
import android.database.Cursor;

import com.baidu.browser.core.database.annotation.BdDbColumn;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

/**
 * A row of a table of the browser's database. The fields marked {@link BdDbColumn} are its
 * columns: they are written to and read from the table by their column names. A model needs a
 * public constructor without arguments.
 */
public abstract class BdDbDataModel {

    /** @return the model's column fields, those of its super classes first */
    static List<Field> columnFields(Class<?> clazz) {
        List<Field> fields = new ArrayList<>();
        // Ends the recursion at the top of the chain; a null class also gives an empty list.
        if (clazz == null || clazz == Object.class) {
            return fields;
        }
        fields.addAll(columnFields(clazz.getSuperclass()));
        for (Field field : clazz.getDeclaredFields()) {
            // Static fields are skipped even when annotated. setAccessible lets private column
            // fields be read and written.
            if (field.isAnnotationPresent(BdDbColumn.class) && !Modifier.isStatic(field.getModifiers())) {
                field.setAccessible(true);
                fields.add(field);
            }
        }
        return fields;
    }

    /** @return the values of the row's columns; auto-increment keys not yet set are left out */
    public ContentValues toContentValues() {
        ContentValues values = new ContentValues();
        try {
            for (Field field : columnFields(getClass())) {
                BdDbColumn column = field.getAnnotation(BdDbColumn.class);
                Object value = field.get(this);
                // A null field is left out, so its column is not named in the write at all.
                if (value == null) {
                    continue;
                }
                // An auto-increment key of 0 or less counts as not yet assigned, so SQLite picks
                // one. For example, a new model with id 0 is written without id, while id 7 is
                // written as 7.
                if (column.autoIncrement() && value instanceof Number && ((Number) value).longValue() <= 0) {
                    continue;
                }
                put(values, column.name(), value);
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
        return values;
    }

    private static void put(ContentValues values, String name, Object value) {
        // Picks the typed ContentValues.put for each boxed type. A Boolean becomes 1 or 0, and any
        // other type is stored as its String.valueOf text.
        if (value instanceof String) {
            values.put(name, (String) value);
        } else if (value instanceof Integer) {
            values.put(name, (Integer) value);
        } else if (value instanceof Long) {
            values.put(name, (Long) value);
        } else if (value instanceof Short) {
            values.put(name, (Short) value);
        } else if (value instanceof Float) {
            values.put(name, (Float) value);
        } else if (value instanceof Double) {
            values.put(name, (Double) value);
        } else if (value instanceof Boolean) {
            values.put(name, ((Boolean) value) ? 1 : 0);
        } else if (value instanceof byte[]) {
            values.put(name, (byte[]) value);
        } else {
            values.put(name, String.valueOf(value));
        }
    }

    /** Fills the column fields from the cursor's current row; columns the cursor lacks stay as they are. */
    public void convertFromCursor(Cursor cursor) {
        try {
            for (Field field : columnFields(getClass())) {
                int index = cursor.getColumnIndex(field.getAnnotation(BdDbColumn.class).name());
                if (index < 0) {
                    continue;
                }
                Class<?> type = field.getType();
                // SQL NULL sets object fields to null but leaves primitive fields as they were,
                // since a primitive can't hold null.
                if (cursor.isNull(index)) {
                    if (!type.isPrimitive()) {
                        field.set(this, null);
                    }
                } else if (type == String.class) {
                    field.set(this, cursor.getString(index));
                } else if (type == int.class || type == Integer.class) {
                    field.set(this, cursor.getInt(index));
                } else if (type == long.class || type == Long.class) {
                    field.set(this, cursor.getLong(index));
                } else if (type == short.class || type == Short.class) {
                    field.set(this, cursor.getShort(index));
                } else if (type == float.class || type == Float.class) {
                    field.set(this, cursor.getFloat(index));
                } else if (type == double.class || type == Double.class) {
                    field.set(this, cursor.getDouble(index));
                } else if (type == boolean.class || type == Boolean.class) {
                    // Any non-zero integer reads back as true, which matches the 1 or 0 written by
                    // put.
                    field.set(this, cursor.getInt(index) != 0);
                } else if (type == byte[].class) {
                    // A field of any other type is left untouched here.
                    field.set(this, cursor.getBlob(index));
                }
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    /** @return the statement that makes the model's table when it is missing */
    static String createTableSql(String tableName, Class<? extends BdDbDataModel> model) {
        // Example: fields id (INTEGER, autoIncrement) and name (TEXT, notNull) give CREATE TABLE
        // IF NOT EXISTS t (id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT NOT NULL).
        StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(tableName).append(" (");
        List<String> keys = new ArrayList<>();
        boolean first = true;
        for (Field field : columnFields(model)) {
            BdDbColumn column = field.getAnnotation(BdDbColumn.class);
            if (!first) {
                sql.append(", ");
            }
            first = false;
            sql.append(column.name()).append(' ').append(sqlType(column.type()));
            // An auto-increment column carries its own inline primary key. It is never added to
            // the composite key list, and its default is skipped below.
            if (column.autoIncrement()) {
                sql.append(" PRIMARY KEY AUTOINCREMENT");
            } else if (column.primaryKey()) {
                // Other primary keys are collected and emitted as one table constraint at the end;
                // for example, a and b give PRIMARY KEY (a, b).
                keys.add(column.name());
            }
            if (column.notNull()) {
                sql.append(" NOT NULL");
            }
            if (column.unique()) {
                sql.append(" UNIQUE");
            }
            if (column.hasDefault() && !column.autoIncrement()) {
                // TEXT columns put defaultText into the statement exactly as given. Other types
                // write String.valueOf of defaultValue.
                sql.append(" DEFAULT ").append(column.type() == BdDbColumn.TYPE.TEXT
                        ? column.defaultText() : String.valueOf(column.defaultValue()));
            }
        }
        if (!keys.isEmpty()) {
            sql.append(", PRIMARY KEY (").append(android.text.TextUtils.join(", ", keys)).append(')');
        }
        return sql.append(')').toString();
    }

    /**
     * Maps column types to SQLite storage names; any type not listed becomes INTEGER.
     */
    private static String sqlType(BdDbColumn.TYPE type) {
        switch (type) {
            case TEXT:
                return "TEXT";
            case FLOAT:
                return "REAL";
            case BLOB:
                return "BLOB";
            default:
                return "INTEGER";
        }
    }
}
