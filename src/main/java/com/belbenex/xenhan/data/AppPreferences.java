/*
 * Wraps the app's default SharedPreferences in typed getters and setters, and each setter writes
 * its value to storage as soon as it is set.
 */
package com.belbenex.xenhan.data;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class AppPreferences {
    SharedPreferences mSharepreferences;
    /**
     * One editor is created in the constructor and reused by every put method.
     */
    SharedPreferences.Editor editor;

    public AppPreferences(Context context) {
        mSharepreferences = PreferenceManager.getDefaultSharedPreferences(context);
        editor = mSharepreferences.edit();
    }

    public String getString(String key, String defaultValue) {
        return mSharepreferences.getString(key, defaultValue);
    }

    public int getInt(String key, int defaultValue) {
        return mSharepreferences.getInt(key, defaultValue);
    }
    /**
     * The primitive long read from SharedPreferences is boxed into a Long on return.
     */
    public Long getLong(String key, long defaultValue) {
        return mSharepreferences.getLong(key, defaultValue);
    }

    public void putString(String key, String value) {
        editor.putString(key, value);
        // commit writes synchronously on the calling thread, and its boolean success result is
        // ignored.
        editor.commit();
    }

    public void putInt(String key, int value) {
        editor.putInt(key, value);
        editor.commit();
    }

    public void putLong(String key, long value) {
        editor.putLong(key, value);
        editor.commit();
    }
}
