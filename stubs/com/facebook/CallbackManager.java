// Stand-in for the Facebook SDK's CallbackManager: LoginManager, ShareDialog and GameRequestDialog
// register a callback under their request code; the activity forwards onActivityResult here and the
// result Intent becomes that callback: extra "error" -> onError, RESULT_OK -> onSuccess with what the
// registrant reads from the Intent, otherwise onCancel.
package com.facebook;

import android.app.Activity;
import android.content.Intent;

import java.util.HashMap;
import java.util.Map;

public final class CallbackManager {

    /**
     * 从成功的结果 Intent 读出回调的结果，数据不全时抛出 FacebookException
     */
    public interface ResultReader<T> {
        T read(Intent data) throws FacebookException;
    }

    private final Map<Integer, ResultHandler> handlers = new HashMap<Integer, ResultHandler>();

    private interface ResultHandler {
        void onActivityResult(int resultCode, Intent data);
    }

    private CallbackManager() {
    }

    public synchronized <T> void registerCallback(int requestCode, final FacebookCallback<T> callback,
                                                  final ResultReader<T> reader) {
        handlers.put(requestCode, new ResultHandler() {
            @Override
            public void onActivityResult(int resultCode, Intent data) {
                String error = data == null ? null : data.getStringExtra("error");
                if (error != null) {
                    callback.onError(new FacebookException(error));
                } else if (resultCode == Activity.RESULT_OK) {
                    T result;
                    try {
                        result = reader.read(data == null ? new Intent() : data);
                    } catch (FacebookException e) {
                        callback.onError(e);
                        return;
                    }
                    callback.onSuccess(result);
                } else {
                    callback.onCancel();
                }
            }
        });
    }

    /**
     * @return true when a handler took the result
     */
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        ResultHandler handler;
        synchronized (this) {
            handler = handlers.get(requestCode);
        }
        if (handler == null) {
            return false;
        }
        handler.onActivityResult(resultCode, data);
        return true;
    }

    public static class Factory {
        public static CallbackManager create() {
            return new CallbackManager();
        }
    }
}
