/*
 * Thin helpers over one private shared-preferences file named by FILE_NAME. Writes and reads pick
 * the typed preference method from the runtime class name of the value or default. String,
 * Integer, Boolean, Float and Long are handled. Every write and removal is committed
 * synchronously.
 */
package com.telvivia.bizhi1.pub.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class HUAN_SharedPreferencesUtils {

        private final static String FILE_NAME = "share_data";

        public static void setParam(Context context, String paramName, Object paramValue) {
            // The simple class name selects the branch, so a null value throws here before
            // anything is opened.
            String type = paramValue.getClass().getSimpleName();
            SharedPreferences sharedPreferences = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPreferences.edit();

            // Any other type, for example a Double, matches no branch; the editor is still
            // committed but stores nothing.
            if ("String".equals(type)) {
                editor.putString(paramName, (String) paramValue);
            } else if ("Integer".equals(type)) {
                editor.putInt(paramName, (Integer) paramValue);
            } else if ("Boolean".equals(type)) {
                editor.putBoolean(paramName, (Boolean) paramValue);
            } else if ("Float".equals(type)) {
                editor.putFloat(paramName, (Float) paramValue);
            } else if ("Long".equals(type)) {
                editor.putLong(paramName, (Long) paramValue);
            }

            // commit writes synchronously on the calling thread, and its success result is
            // discarded.
            editor.commit();
        }


        public static void removeParam(Context context, String paramName) {
            SharedPreferences sharedPreferences = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.remove(paramName);
            editor.commit();
        }

        public static Object getParam(Context context, String paramName, Object defaultValue) {
            // The default's type decides which getter runs. Android's getters throw
            // ClassCastException if the key was stored with a different type.
            String type = defaultValue.getClass().getSimpleName();
            SharedPreferences sharedPreferences = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);

            if ("String".equals(type)) {
                return sharedPreferences.getString(paramName, (String) defaultValue);
            } else if ("Integer".equals(type)) {
                return sharedPreferences.getInt(paramName, (Integer) defaultValue);
            } else if ("Boolean".equals(type)) {
                return sharedPreferences.getBoolean(paramName, (Boolean) defaultValue);
            } else if ("Float".equals(type)) {
                return sharedPreferences.getFloat(paramName, (Float) defaultValue);
            } else if ("Long".equals(type)) {
                return sharedPreferences.getLong(paramName, (Long) defaultValue);
            }

            // Reached only for a default of an unsupported type, so callers casting the result to
            // a primitive would fail on unboxing.
            return null;
        }
}
