package com.yy.udbauth.log;

import android.util.Log;

/**
 * Writes the SDK's own messages to android.util.Log.
 */
public class ALog {

    public static void d(String tag, String message) {
        Log.d(tag, message);
    }

    /**
     * Logs an error under the simple class name of the object that reports it.
     */
    public static void e(Object owner, String message) {
        // The tag comes from the runtime class of owner, and owner must not be null.
        Log.e(owner.getClass().getSimpleName(), message);
    }
}
