package com.ralveren.basic.log;

/**
 * Hands the library's log lines on to android.util.Log.
 */
public class Log {
    public static void e(String tag, String message) {
        android.util.Log.e(tag, message);
    }
}
