// Stand-in for Firebase Analytics: instead of uploading, each event is written as one line with
// android.util.Log.i, tag "FirebaseAnalytics": "event=<name> key=value ..." (keys sorted).
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import java.util.TreeSet;

public final class FirebaseAnalytics {

    private static final String TAG = "FirebaseAnalytics";

    private static FirebaseAnalytics instance;

    private FirebaseAnalytics() {
    }

    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new FirebaseAnalytics();
        }
        return instance;
    }

    @SuppressWarnings("deprecation")
    public void logEvent(String name, Bundle params) {
        StringBuilder sb = new StringBuilder("event=").append(name);
        if (params != null) {
            for (String key : new TreeSet<String>(params.keySet())) {
                sb.append(' ').append(key).append('=').append(params.get(key));
            }
        }
        Log.i(TAG, sb.toString());
    }
}
