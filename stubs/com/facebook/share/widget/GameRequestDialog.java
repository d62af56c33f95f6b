// Stand-in for the Facebook SDK's GameRequestDialog: show() starts the request screen as an Intent
// (action "com.facebook.GAME_REQUEST", extra "message", request code 64208); the result Intent
// registered through the CallbackManager becomes the callback: extra "error" -> onError,
// RESULT_OK -> onSuccess with extras "request_id" and "to" (String array), otherwise onCancel.
package com.facebook.share.widget;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.text.TextUtils;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.model.GameRequestContent;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class GameRequestDialog {

    public static final int REQUEST_CODE = 64208;
    public static final String ACTION_GAME_REQUEST = "com.facebook.GAME_REQUEST";

    public static final class Result {
        private final String requestId;
        private final List<String> recipients;

        public Result(String requestId, List<String> recipients) {
            this.requestId = requestId;
            this.recipients = recipients;
        }

        public String getRequestId() {
            return requestId;
        }

        public List<String> getRequestRecipients() {
            return recipients;
        }
    }

    private final Activity activity;
    private FacebookCallback<Result> callback;

    public GameRequestDialog(Activity activity) {
        this.activity = activity;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<Result> callback) {
        this.callback = callback;
        callbackManager.registerCallback(REQUEST_CODE, callback, new CallbackManager.ResultReader<Result>() {
            @Override
            public Result read(Intent data) {
                String[] to = data.getStringArrayExtra("to");
                List<String> recipients = to == null ? new ArrayList<String>()
                        : new ArrayList<String>(Arrays.asList(to));
                return new Result(data.getStringExtra("request_id"), recipients);
            }
        });
    }

    public void show(GameRequestContent content) {
        if (content == null || TextUtils.isEmpty(content.getMessage())) {
            fail("A game request needs a message");
            return;
        }
        Intent intent = new Intent(ACTION_GAME_REQUEST);
        intent.putExtra("message", content.getMessage());
        try {
            activity.startActivityForResult(intent, REQUEST_CODE);
        } catch (ActivityNotFoundException e) {
            fail("No activity handles " + ACTION_GAME_REQUEST);
        }
    }

    private void fail(String message) {
        if (callback != null) {
            callback.onError(new FacebookException(message));
        }
    }
}
