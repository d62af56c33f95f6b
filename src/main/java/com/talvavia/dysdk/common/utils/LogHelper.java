/*
 * Logs every message at error level; String.valueOf turns a null message into "null".
 */
package com.talvavia.dysdk.common.utils;

import android.util.Log;

/**
 * 日志
 */
public final class LogHelper {
    private LogHelper() {
    }

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }
}
