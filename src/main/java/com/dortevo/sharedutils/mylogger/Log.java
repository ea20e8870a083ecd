/*
 * Formats each message with String.format, so a literal % must be written %%, then logs it through
 * android.util.Log at debug or error level.
 */
package com.dortevo.sharedutils.mylogger;

/**
 * Logs through android.util.Log with String.format arguments.
 */
public final class Log {
    private Log() {
    }

    public static void d(String tag, String msg, Object... args) {
        android.util.Log.d(tag, String.format(msg, args));
    }

    public static void e(String tag, String msg, Object... args) {
        android.util.Log.e(tag, String.format(msg, args));
    }
}
