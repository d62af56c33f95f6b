// Stand-in for the Facebook SDK's ShareDialog: show() starts the share screen as an Intent (action
// "com.facebook.SHARE", extras "content_url" and "mode", request code 64207); the result Intent
// registered through the CallbackManager becomes the callback: extra "error" -> onError,
// RESULT_OK -> onSuccess with extra "post_id", otherwise onCancel.
package com.facebook.share.widget;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;

public final class ShareDialog {

    public static final int REQUEST_CODE = 64207;
    public static final String ACTION_SHARE = "com.facebook.SHARE";

    public enum Mode {
        WEB
    }

    private final Activity activity;
    private FacebookCallback<Sharer.Result> callback;

    public ShareDialog(Activity activity) {
        this.activity = activity;
    }

    /**
     * Link content is the only kind this dialog shares.
     */
    public static boolean canShow(Class<?> contentType) {
        return contentType == ShareLinkContent.class;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<Sharer.Result> callback) {
        this.callback = callback;
        callbackManager.registerCallback(REQUEST_CODE, callback, new CallbackManager.ResultReader<Sharer.Result>() {
            @Override
            public Sharer.Result read(Intent data) {
                return new Sharer.Result(data.getStringExtra("post_id"));
            }
        });
    }

    public void show(ShareLinkContent content, Mode mode) {
        Uri url = content == null ? null : content.getContentUrl();
        if (url == null || !("http".equals(url.getScheme()) || "https".equals(url.getScheme()))) {
            fail("Content url must be an http:// or https:// url");
            return;
        }
        if (activity == null) {
            fail("ShareDialog has no activity");
            return;
        }
        Intent intent = new Intent(ACTION_SHARE);
        intent.putExtra("content_url", url.toString());
        intent.putExtra("mode", mode == null ? Mode.WEB.name() : mode.name());
        try {
            activity.startActivityForResult(intent, REQUEST_CODE);
        } catch (ActivityNotFoundException e) {
            fail("No activity handles " + ACTION_SHARE);
        }
    }

    private void fail(String message) {
        if (callback != null) {
            callback.onError(new FacebookException(message));
        }
    }
}
