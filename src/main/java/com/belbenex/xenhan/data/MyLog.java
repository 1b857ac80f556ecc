package com.belbenex.xenhan.data;

import android.util.Log;

/**
 * Log wrapper that takes a null message, which android.util.Log refuses.
 */
public class MyLog {

    public static void e(String tag, String message) {
        Log.e(tag, String.valueOf(message));
    }

    public static void i(String tag, String message) {
        Log.i(tag, String.valueOf(message));
    }
}
