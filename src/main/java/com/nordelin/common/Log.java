/*
 * Wraps android.util.Log under one fixed tag and filters every call against a process-wide level
 * that starts at SILENT, so nothing is logged until setLevel raises it.
 */
package com.nordelin.common;

import com.nordelin.ads.ErrorCode;

public class Log {

    private static final String LOGTAG = "NordeLin";
    private static Level sLevel = Level.SILENT;

    public static void setLevel(final Level level) {
        sLevel = level;
    }

    public static int d(final String msg) {
        return d(msg, null);
    }

    public static int d(final String msg, final Throwable t) {
        // Because of enum order, compareTo > -1 means "at least this level"; a suppressed call
        // returns -1 instead of the byte count that android.util.Log returns.
        return (sLevel.compareTo(Level.DEBUG) > -1) ? android.util.Log.d(LOGTAG, msg, t) : -1;
    }

    public static int w(final String msg) {
        return w(msg, null);
    }

    public static int w(final String msg, final Throwable t) {
        return (sLevel.compareTo(Level.WARNING) > -1) ? android.util.Log.w(LOGTAG, msg, t) : -1;
    }

    public static int e(final ErrorCode errorCode) {
        return e(errorCode, null);
    }

    public static int e(final ErrorCode errorCode, final Throwable t) {
        if (sLevel.compareTo(Level.ERROR) > -1) {
            // Without a throwable the error code's toString is logged; with one, its localized
            // message is logged in place of the code.
            return t == null ? android.util.Log.e(LOGTAG, errorCode.toString()) : android.util.Log.e(LOGTAG, t.getLocalizedMessage(), t);
        } else {
            return -1;
        }
    }

    /**
     * Declaration order matters: each level also enables the levels declared before it, from ERROR
     * up to DEBUG.
     */
    public enum Level {
        SILENT,
        ERROR,
        WARNING,
        DEBUG
    }
}
