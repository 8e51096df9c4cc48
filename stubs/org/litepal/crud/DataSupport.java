/*
 * Working replacement stand-in for the unserved LitePal 1.x library: the DataSupport base class
 * of the project's dbmodel classes, on Android's SQLite through org.litepal.LitePal. Rows are
 * really saved, found, updated and deleted. Table = lower-case simple class name; columns =
 * lower-case names of the non-static, non-transient fields of simple types, plus the id key.
 * Only the members the project calls.
 */
package org.litepal.crud;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.litepal.LitePal;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public class DataSupport {

    /** Row id once this object is saved or was read from the table; 0 before. */
    private long baseObjId;

    /**
     * Inserts this object as a new row (or rewrites its row when it is already saved) and
     * throws on failure. The new row id goes to the model's own id field, if it has one.
     */
    public void saveThrows() {
        SQLiteDatabase db = LitePal.getDatabase();
        ContentValues values = toValues(this, false);
        if (isSaved()) {
            db.update(tableName(getClass()), values, "id = ?", new String[]{String.valueOf(baseObjId)});
            return;
        }
        // A failed insert throws Android's SQLException here, unlike LitePal, whose saveThrows
        // throws its own DataSupportException.
        long rowId = db.insertOrThrow(tableName(getClass()), null, values);
        setRowId(this, rowId);
    }

    public boolean isSaved() {
        return baseObjId > 0;
    }

    /**
     * Writes this object's fields that hold a non-default value (not null, 0 or false) to every
     * row that matches the conditions, or to all rows when none are given.
     */
    public int updateAll(String... conditions) {
        ContentValues values = toValues(this, true);
        if (values.size() == 0) {
            return 0;
        }
        return LitePal.getDatabase().update(tableName(getClass()), values, whereClause(conditions), whereArgs(conditions));
    }

    /**
     * Writes this object's fields that hold a non-default value to the row with this id.
     */
    public int update(long id) {
        ContentValues values = toValues(this, true);
        if (values.size() == 0) {
            return 0;
        }
        return LitePal.getDatabase().update(tableName(getClass()), values, "id = ?", new String[]{String.valueOf(id)});
    }

    /**
     * The row with the lowest id, or null when the table is empty.
     */
    public static <T> T findFirst(Class<T> modelClass) {
        List<T> rows = query(modelClass, null, null, "1");
        return rows.isEmpty() ? null : rows.get(0);
    }

    /**
     * conditions[0] is a SQL where clause with ? placeholders, the rest are its arguments.
     */
    public static ClusterQuery where(String... conditions) {
        return new ClusterQuery(conditions);
    }

    /**
     * Deletes the rows that match the conditions, or all rows when none are given.
     */
    public static int deleteAll(Class<?> modelClass, String... conditions) {
        String where = whereClause(conditions);
        // Only this table loses rows here, whereas LitePal's deleteAll also deletes the rows of
        // associated tables that point at the deleted ones by foreign key.
        return LitePal.getDatabase().delete(tableName(modelClass), where == null ? "1" : where, whereArgs(conditions));
    }

    /**
     * Writes the values (keys are column or field names) to the rows that match the conditions,
     * or to all rows when none are given.
     */
    public static int updateAll(Class<?> modelClass, ContentValues values, String... conditions) {
        return LitePal.getDatabase().update(tableName(modelClass), values, whereClause(conditions), whereArgs(conditions));
    }

    /**
     * Writes the values (keys are column or field names) to the row with this id.
     */
    public static int update(Class<?> modelClass, ContentValues values, long id) {
        return LitePal.getDatabase().update(tableName(modelClass), values, "id = ?", new String[]{String.valueOf(id)});
    }

    static <T> List<T> query(Class<T> modelClass, String where, String[] args, String limit) {
        List<T> rows = new ArrayList<>();
        try (Cursor cursor = LitePal.getDatabase().query(tableName(modelClass), null, where, args, null, null, "id ASC", limit)) {
            Constructor<T> constructor = modelClass.getDeclaredConstructor();
            constructor.setAccessible(true);
            int idIndex = cursor.getColumnIndex("id");
            while (cursor.moveToNext()) {
                T row = constructor.newInstance();
                for (Field field : columnFields(modelClass)) {
                    int index = cursor.getColumnIndex(field.getName().toLowerCase(Locale.ROOT));
                    if (index >= 0 && !cursor.isNull(index)) {
                        field.set(row, readValue(cursor, index, field.getType()));
                    }
                }
                setRowId((DataSupport) row, cursor.getLong(idIndex));
                rows.add(row);
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("cannot read rows of " + modelClass.getName(), e);
        }
        return rows;
    }

    static String whereClause(String[] conditions) {
        return conditions == null || conditions.length == 0 ? null : conditions[0];
    }

    static String[] whereArgs(String[] conditions) {
        return conditions == null || conditions.length < 2 ? null : Arrays.copyOfRange(conditions, 1, conditions.length);
    }

    private static String tableName(Class<?> modelClass) {
        return modelClass.getSimpleName().toLowerCase(Locale.ROOT);
    }

    /** The row id goes to baseObjId and to the model's own id field (int or long), if any. */
    private static void setRowId(DataSupport model, long rowId) {
        model.baseObjId = rowId;
        Field idField = idField(model.getClass());
        if (idField == null) {
            return;
        }
        try {
            Class<?> type = idField.getType();
            if (type == long.class || type == Long.class) {
                idField.set(model, rowId);
            } else if (type == int.class || type == Integer.class) {
                idField.set(model, (int) rowId);
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    private static Field idField(Class<?> modelClass) {
        for (Class<?> c = modelClass; c != null && c != DataSupport.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                if (!Modifier.isStatic(field.getModifiers()) && field.getName().equalsIgnoreCase("id")) {
                    field.setAccessible(true);
                    return field;
                }
            }
        }
        return null;
    }

    /** The same fields LitePal makes columns of: non-static, non-transient, simple type, not id. */
    private static List<Field> columnFields(Class<?> modelClass) {
        List<Field> fields = new ArrayList<>();
        for (Class<?> c = modelClass; c != null && c != DataSupport.class && c != Object.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                int mod = field.getModifiers();
                if (Modifier.isStatic(mod) || Modifier.isTransient(mod) || field.isSynthetic()
                        || !isSimpleType(field.getType()) || field.getName().equalsIgnoreCase("id")) {
                    continue;
                }
                field.setAccessible(true);
                fields.add(field);
            }
        }
        return fields;
    }

    /**
     * Date, char, other model types and collections are not simple here. Such fields are neither
     * stored nor read, and no associations are kept, unlike LitePal, which stores dates and maps
     * model fields to foreign keys or join tables.
     */
    private static boolean isSimpleType(Class<?> type) {
        return type == String.class
                || type == int.class || type == Integer.class || type == long.class || type == Long.class
                || type == short.class || type == Short.class || type == boolean.class || type == Boolean.class
                || type == float.class || type == Float.class || type == double.class || type == Double.class;
    }

    /**
     * The model's column values. With skipDefaults, fields left at their default (null, 0,
     * false) are left out, as LitePal's instance updates do.
     */
    private static ContentValues toValues(Object model, boolean skipDefaults) {
        ContentValues values = new ContentValues();
        for (Field field : columnFields(model.getClass())) {
            Object value;
            try {
                value = field.get(model);
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
            String column = field.getName().toLowerCase(Locale.ROOT);
            if (skipDefaults && isDefault(field.getType(), value)) {
                continue;
            }
            if (value == null) {
                values.putNull(column);
            } else if (value instanceof String) {
                values.put(column, (String) value);
            } else if (value instanceof Boolean) {
                values.put(column, (Boolean) value ? 1 : 0);
            } else if (value instanceof Float || value instanceof Double) {
                values.put(column, ((Number) value).doubleValue());
            } else {
                values.put(column, ((Number) value).longValue());
            }
        }
        return values;
    }

    private static boolean isDefault(Class<?> type, Object value) {
        if (value == null) {
            return true;
        }
        if (!type.isPrimitive()) {
            return false;
        }
        if (value instanceof Boolean) {
            return !(Boolean) value;
        }
        return ((Number) value).doubleValue() == 0;
    }

    private static Object readValue(Cursor cursor, int index, Class<?> type) {
        if (type == String.class) {
            return cursor.getString(index);
        }
        if (type == int.class || type == Integer.class) {
            return cursor.getInt(index);
        }
        if (type == long.class || type == Long.class) {
            return cursor.getLong(index);
        }
        if (type == short.class || type == Short.class) {
            return cursor.getShort(index);
        }
        if (type == boolean.class || type == Boolean.class) {
            return cursor.getInt(index) != 0;
        }
        if (type == float.class || type == Float.class) {
            return cursor.getFloat(index);
        }
        return cursor.getDouble(index);
    }
}
