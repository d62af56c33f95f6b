/*
 * Builds a User-Agent fragment of the form ShunbDySdk/version (application id) from BuildConfig.
 */
package com.talvavia.dysdk.util;

import com.dratatro.thyj.BuildConfig;

/**
 * 结算台请求的 User-Agent 附加部分
 */
public final class UserAgentUtil {
    private UserAgentUtil() {
    }

    public static String getUserAgent() {
        return "ShunbDySdk/" + BuildConfig.VERSION_NAME + " (" + BuildConfig.APPLICATION_ID + ")";
    }
}
