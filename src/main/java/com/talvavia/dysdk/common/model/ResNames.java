/*
 * Looks up resources by name through ResourceUtil and returns their ids or string text. One
 * instance is made on first use and keeps the application context of that first caller.
 */
package com.talvavia.dysdk.common.model;

import android.content.Context;

import com.talvavia.dysdk.model.ResourceUtil;

/**
 * 资源名到资源 id 和文字
 */
public final class ResNames {
    private static ResNames instance;
    private final Context context;

    private ResNames(Context context) {
        // Keeps the application context, so the cached instance holds no activity.
        this.context = context.getApplicationContext();
    }

    public static synchronized ResNames getInstance(Context context) {
        if (instance == null) {
            instance = new ResNames(context);
        }
        return instance;
    }

    public int getId(String name) {
        return ResourceUtil.getResId("id", name);
    }

    public int getStringId(String name) {
        return ResourceUtil.getResId("string", name);
    }

    public String getString(String name) {
        return context.getString(getStringId(name));
    }
}
