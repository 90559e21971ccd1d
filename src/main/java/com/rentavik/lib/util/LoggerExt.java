/*
 * Fills numbered placeholders in a message and writes it to the Android log at the chosen level,
 * through one shared instance.
 */
package com.rentavik.lib.util;

import android.util.Log;

/**
 * Logger of the library. Messages take their arguments in the places {0}, {1}...
 */
public final class LoggerExt {

    private static final LoggerExt INSTANCE = new LoggerExt();

    private LoggerExt() {
    }

    public static LoggerExt getInstance() {
        return INSTANCE;
    }

    static String format(String message, Object... args) {
        // A null message becomes the text "null" instead of failing.
        String result = String.valueOf(message);
        if (args != null) {
            for (int i = 0; i < args.length; i++) {
                // Every occurrence of each placeholder is replaced in index order, e.g. "to {0}
                // code {1}" with ("u", 404) gives "to u code 404"; placeholders without an
                // argument stay as written.
                result = result.replace("{" + i + "}", String.valueOf(args[i]));
            }
        }
        return result;
    }

    public void logDebug(String tag, String message, Object... args) {
        Log.d(tag, format(message, args));
    }

    public void logInfo(String tag, String message, Object... args) {
        Log.i(tag, format(message, args));
    }

    public void logWarning(String tag, String message, Object... args) {
        Log.w(tag, format(message, args));
    }

    public void logError(String tag, String message, Object... args) {
        Log.e(tag, format(message, args));
    }

    public void logThrowable(String tag, Throwable throwable) {
        // A throwable without a message logs the text "null", with its stack trace attached.
        Log.e(tag, String.valueOf(throwable.getMessage()), throwable);
    }
}
