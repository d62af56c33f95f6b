/*
 * Shows the given text as a short toast in the given context.
 */
package com.talvavia.dysdk.common.utils;

import android.content.Context;
import android.widget.Toast;

/**
 * 提示
 */
public final class ToastUtils {
    private ToastUtils() {
    }

    public static void show(Context context, String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }
}
