/*
 * Static helpers that log at error level under one fixed tag; the varargs form joins its pieces
 * with single spaces.
 */
package com.example.bletohud.bleDevice.log;

import android.util.Log;

/**
 * 日志输出，写入 android.util.Log。
 */
public class L {

    private static final String TAG = "bletohud";

    private L() {
    }

    public static void e(String... msgs) {
        Log.e(TAG, String.join(" ", msgs));
    }

    /**
     * Passes the throwable as well as its toString, so the stack trace is logged too.
     */
    public static void e(Throwable throwable) {
        Log.e(TAG, throwable.toString(), throwable);
    }
}
