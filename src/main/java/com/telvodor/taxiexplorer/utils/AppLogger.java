/*
 * Static wrappers that pass messages, format arguments and optional throwables straight to Timber
 * at debug, info, warn and error levels. init plants one tree that drops every message, so output
 * appears only if another tree is planted as well.
 */
package com.telvodor.taxiexplorer.utils;

import android.support.annotation.NonNull;

import timber.log.Timber;

public class AppLogger {

    /**
     * Call once at startup, since every call plants one more tree.
     */
    public static void init() {
        // This ensures no logs are out to Logcat
        Timber.plant(new CrashReportingTree());
    }

    public static void d(String message, Object... args) {
        Timber.d(message, args);
    }

    public static void d(Throwable t, String message, Object... args) {
        Timber.d(t, message, args);
    }

    public static void i(String message, Object... args) {
        Timber.i(message, args);
    }

    public static void i(Throwable t, String message, Object... args) {
        Timber.i(t, message, args);
    }

    public static void w(String message, Object... args) {
        Timber.w(message, args);
    }

    public static void w(Throwable t, String message, Object... args) {
        Timber.w(t, message, args);
    }

    public static void e(String message, Object... args) {
        Timber.e(message, args);
    }

    public static void e(Throwable t, String message, Object... args) {
        Timber.e(t, message, args);
    }

    /**
     * Receives every message Timber routes to it and writes nothing anywhere.
     */
    private static class CrashReportingTree extends Timber.Tree {
        @Override
        protected void log(int priority, String tag, @NonNull String message, Throwable t) {
            // Discards all log output.
        }
    }
}
