// Stand-in for the Facebook SDK's AppLinkData: the deferred app link is the data Uri of the launching
// Intent when the Context is an Activity that has one, else null; the handler is called on a new
// thread, as after a network fetch.
package com.facebook.applinks;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class AppLinkData {

    public interface CompletionHandler {
        void onDeferredAppLinkDataFetched(AppLinkData appLinkData);
    }

    private final Uri targetUri;

    private AppLinkData(Uri targetUri) {
        this.targetUri = targetUri;
    }

    public Uri getTargetUri() {
        return targetUri;
    }

    public static void fetchDeferredAppLinkData(Context context, final CompletionHandler completionHandler) {
        if (context == null || completionHandler == null) {
            throw new IllegalArgumentException("context and completionHandler must not be null");
        }
        Uri uri = null;
        if (context instanceof Activity) {
            Intent intent = ((Activity) context).getIntent();
            if (intent != null) {
                uri = intent.getData();
            }
        }
        final AppLinkData appLinkData = uri == null ? null : new AppLinkData(uri);
        new Thread(new Runnable() {
            @Override
            public void run() {
                completionHandler.onDeferredAppLinkDataFetched(appLinkData);
            }
        }, "AppLinkData").start();
    }
}
