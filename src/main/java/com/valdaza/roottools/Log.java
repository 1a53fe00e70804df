/*
 * Thin wrapper over android.util.Log that logs every message under the single tag in LOGTAG, so
 * callers pass only the text; the two-argument e() also logs the exception's stack trace.
 */
package com.valdaza.roottools;

final class Log {

    // Gates the optional debug logging
    static final boolean DEBUG = true;

    public static final String LOGTAG = "roottools ";

    static final void v(String logMe) {
        android.util.Log.v(LOGTAG, logMe);
    }

    static final void e(String logMe) {
        android.util.Log.e(LOGTAG, logMe);
    }

    static final void e(String logMe, Exception ex) {
        android.util.Log.e(LOGTAG, logMe, ex);
    }

    static final void w(String logMe) {
        android.util.Log.w(LOGTAG, logMe);
    }

    static final void i(String logMe) {
        android.util.Log.i(LOGTAG, logMe);
    }
}
