/*
 * Offers static error and verbose calls keyed by a tag; the exception form also logs the stack
 * trace.
 */
package com.ralrator.thearchhive.helper;

import android.util.Log;

/**
 * Writes the app's log lines through android.util.Log.
 */
public class Logger {

    public static void e(String tag, Exception ex) {
        // Prefixing "" turns a null message into the text "null", so an exception without a
        // message still logs with its trace.
        Log.e(tag, "" + ex.getMessage(), ex);
    }

    public static void e(String tag, String message) {
        Log.e(tag, message);
    }

    public static void v(String tag, String message) {
        Log.v(tag, message);
    }
}
