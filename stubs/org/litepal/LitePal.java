/*
 * Working replacement stand-in for the unserved LitePal 1.x library (org.litepal): initialize
 * reads assets/litepal.xml in LitePal's format and the database is opened on Android's SQLite,
 * with one table per mapped class. Only the members the project and DataSupport call.
 */
package org.litepal;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class LitePal {

    private static Context context;
    private static String dbName;
    private static int version;
    private static List<String> mappedClasses = new ArrayList<>();
    private static SQLiteOpenHelper helper;

    /**
     * Reads assets/litepal.xml (dbname, version, list of mapping classes). The database itself is
     * opened, and its tables created, on first use. Calling it again drops the database opened for
     * the previous context.
     */
    public static synchronized void initialize(Context ctx) {
        Context app = ctx.getApplicationContext();
        context = app != null ? app : ctx;
        if (helper != null) {
            helper.close();
            helper = null;
        }
        dbName = null;
        version = 1;
        mappedClasses = new ArrayList<>();
        try (InputStream in = context.getAssets().open("litepal.xml")) {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(in, "UTF-8");
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event != XmlPullParser.START_TAG) {
                    continue;
                }
                String tag = parser.getName();
                // Only the dbname, version and mapping tags are read. Other litepal.xml settings
                // such as cases are ignored here, so names are always lower case, unlike LitePal,
                // which honours cases.
                if ("dbname".equals(tag)) {
                    dbName = parser.getAttributeValue(null, "value");
                } else if ("version".equals(tag)) {
                    version = Integer.parseInt(parser.getAttributeValue(null, "value").trim());
                } else if ("mapping".equals(tag)) {
                    mappedClasses.add(parser.getAttributeValue(null, "class").trim());
                }
            }
        } catch (Exception e) {
            throw new IllegalStateException("cannot read assets/litepal.xml", e);
        }
        if (dbName == null || dbName.trim().isEmpty()) {
            throw new IllegalStateException("assets/litepal.xml names no dbname");
        }
        dbName = dbName.trim();
        if (!dbName.endsWith(".db")) {
            dbName = dbName + ".db";
        }
    }

    /**
     * The database of the last initialize call, opened (and its tables created) on first use.
     */
    public static synchronized SQLiteDatabase getDatabase() {
        if (context == null) {
            throw new IllegalStateException("LitePal.initialize(Context) has not been called");
        }
        if (helper == null) {
            helper = new SQLiteOpenHelper(context, dbName, null, version) {
                @Override
                public void onCreate(SQLiteDatabase db) {
                    createTables(db);
                }

                @Override
                public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                    // On a version bump this only creates tables that are missing; unlike
                    // LitePal's upgrade, columns added to or removed from a model never reach a
                    // table that already exists.
                    createTables(db);
                }
            };
        }
        return helper.getWritableDatabase();
    }

    private static void createTables(SQLiteDatabase db) {
        for (String className : mappedClasses) {
            Class<?> modelClass;
            try {
                modelClass = Class.forName(className);
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException("litepal.xml maps a missing class " + className, e);
            }
            StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ")
                    .append(modelClass.getSimpleName().toLowerCase(Locale.ROOT))
                    .append(" (id INTEGER PRIMARY KEY AUTOINCREMENT");
            // Columns: the non-static, non-transient fields of simple types, up to DataSupport.
            for (Class<?> c = modelClass; c != null && c != Object.class
                    && !c.getName().equals("org.litepal.crud.DataSupport"); c = c.getSuperclass()) {
                for (Field field : c.getDeclaredFields()) {
                    int mod = field.getModifiers();
                    String column = field.getName().toLowerCase(Locale.ROOT);
                    String type = columnType(field.getType());
                    if (Modifier.isStatic(mod) || Modifier.isTransient(mod) || field.isSynthetic()
                            || type == null || column.equals("id")) {
                        continue;
                    }
                    sql.append(", ").append(column).append(' ').append(type);
                }
            }
            db.execSQL(sql.append(')').toString());
        }
    }

    private static String columnType(Class<?> type) {
        if (type == String.class) {
            return "TEXT";
        }
        if (type == int.class || type == Integer.class || type == long.class || type == Long.class
                || type == short.class || type == Short.class || type == boolean.class || type == Boolean.class) {
            return "INTEGER";
        }
        if (type == float.class || type == Float.class || type == double.class || type == Double.class) {
            return "REAL";
        }
        // Date and char fields give no column here, unlike LitePal, which stores them too.
        return null;
    }
}
