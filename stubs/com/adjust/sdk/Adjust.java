// Stand-in for the Adjust SDK's Adjust: instead of sending, each call is written as one line with
// android.util.Log.i, tag "Adjust": "onCreate appToken=<t> environment=<e>", "onResume", "onPause",
// "trackEvent token=<token> [revenue=<v> currency=<code>] key=value ...". Events before a valid
// onCreate are dropped with an error line, as the SDK does when it is not set up.
package com.adjust.sdk;

import android.text.TextUtils;
import android.util.Log;

import java.util.Map;

public final class Adjust {

    private static final String TAG = "Adjust";

    private static AdjustConfig config;

    private Adjust() {
    }

    public static synchronized void onCreate(AdjustConfig adjustConfig) {
        if (adjustConfig == null || TextUtils.isEmpty(adjustConfig.appToken)) {
            Log.e(TAG, "Missing app token, Adjust not started");
            return;
        }
        if (!AdjustConfig.ENVIRONMENT_SANDBOX.equals(adjustConfig.environment)
                && !AdjustConfig.ENVIRONMENT_PRODUCTION.equals(adjustConfig.environment)) {
            Log.e(TAG, "Unknown environment " + adjustConfig.environment + ", Adjust not started");
            return;
        }
        config = adjustConfig;
        Log.i(TAG, "onCreate appToken=" + adjustConfig.appToken + " environment=" + adjustConfig.environment);
    }

    public static synchronized void onResume() {
        Log.i(TAG, "onResume");
    }

    public static synchronized void onPause() {
        Log.i(TAG, "onPause");
    }

    public static synchronized void trackEvent(AdjustEvent event) {
        if (config == null) {
            Log.e(TAG, "Adjust not started, event dropped");
            return;
        }
        if (event == null) {
            return;
        }
        StringBuilder sb = new StringBuilder("trackEvent token=")
                .append(event.eventToken == null ? "" : event.eventToken);
        if (event.revenue != null) {
            sb.append(" revenue=").append(event.revenue).append(" currency=").append(event.currency);
        }
        for (Map.Entry<String, String> entry : event.callbackParameters.entrySet()) {
            sb.append(' ').append(entry.getKey()).append('=').append(entry.getValue());
        }
        Log.i(TAG, sb.toString());
    }
}
