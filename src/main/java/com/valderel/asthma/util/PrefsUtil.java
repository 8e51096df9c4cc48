/*
 * Reads and writes single values in the private "share_data" SharedPreferences file. put chooses
 * the typed setter from the runtime type of the value, and get chooses the typed getter from the
 * type of the default. Every write, including clearAll, is saved through EditorCompat, which calls
 * apply by reflection when it exists and commit otherwise.
 */
package com.valderel.asthma.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class PrefsUtil {

    public static void clearAll(Context context) {
        // Removes every key in the "share_data" file.
        SharedPreferences.Editor editor = context.getSharedPreferences("share_data", Context.MODE_PRIVATE).edit();
        editor.clear();
        EditorCompat.applyOrCommit(editor);
    }

    /**
     * 存储相价数据
     *
     * @param context
     * @param key
     * @param obj
     */
    public static void put(Context context, String key, Object obj) {
        SharedPreferences.Editor editor = context.getSharedPreferences("share_data", Context.MODE_PRIVATE).edit();

        // Any type not listed is stored as its toString() text, so a Double 1.5 is saved as "1.5"
        // and must be read back with a String default.
        if (obj instanceof String) {
            editor.putString(key, (String) obj);
        } else if (obj instanceof Integer) {
            editor.putInt(key, (Integer) obj);
        } else if (obj instanceof Boolean) {
            editor.putBoolean(key, (Boolean) obj);
        } else if (obj instanceof Float) {
            editor.putFloat(key, (Float) obj);
        } else if (obj instanceof Long) {
            editor.putLong(key, (Long) obj);
        } else {
            editor.putString(key, obj.toString());
        }

        EditorCompat.applyOrCommit(editor);
    }

    /**
     * 获取存储的数据
     *
     * @param context
     * @param key
     * @return
     */
    public static Object get(Context context, String key, Object defaultObj) {
        Object obj = null;
        SharedPreferences sp = context.getSharedPreferences("share_data", Context.MODE_PRIVATE);

        // The type of the default decides which getter runs, and a default of any other type
        // returns null without reading. The stored value must be of the same type, because the
        // platform getters throw ClassCastException on a type mismatch.
        if (defaultObj instanceof String) {
            obj = sp.getString(key, (String) defaultObj);
        } else if (defaultObj instanceof Integer) {
            obj = sp.getInt(key, (Integer) defaultObj);
        } else if (defaultObj instanceof Boolean) {
            obj = sp.getBoolean(key, (Boolean) defaultObj);
        } else if (defaultObj instanceof Float) {
            obj = sp.getFloat(key, (Float) defaultObj);
        } else if (defaultObj instanceof Long) {
            obj = sp.getLong(key, (Long) defaultObj);
        }

        return obj;
    }

    private static class EditorCompat {
        /**
         * Looked up once, when the class is first used.
         */
        private static final Method applyMethod = findApplyMethod();

        /**
         * Returns null if the Editor interface has no public apply method.
         */
        private static Method findApplyMethod() {
            try {
                Class<SharedPreferences.Editor> cls = SharedPreferences.Editor.class;
                return cls.getMethod("apply");
            } catch (NoSuchMethodException unused) {
                return null;
            }
        }

        public static void applyOrCommit(SharedPreferences.Editor editor) {
            // apply writes to disk asynchronously; if the reflective call throws, the code falls
            // through to the synchronous commit.
            if (applyMethod != null) {
                try {
                    applyMethod.invoke(editor);
                    return;
                } catch (IllegalArgumentException | IllegalAccessException | InvocationTargetException e) {
                    // Ignored
                }
            }
            editor.commit();
        }
    }
}
