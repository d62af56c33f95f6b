// Stand-in for the Facebook SDK's LoginManager: starts the login screen as an Intent (action
// "com.facebook.LOGIN", request code 64206) and turns the host's result Intent into the callback:
// extra "error" -> onError; RESULT_OK with extras "user_id" and "access_token" -> the token becomes
// current and onSuccess; RESULT_CANCELED -> onCancel.
package com.facebook.login;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.text.TextUtils;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;

import java.util.ArrayList;
import java.util.Collection;

public class LoginManager {

    public static final int REQUEST_CODE = 64206;
    public static final String ACTION_LOGIN = "com.facebook.LOGIN";

    /** 登录令牌有效期: 60天 */
    private static final long TOKEN_LIFETIME_MS = 60L * 24 * 60 * 60 * 1000;

    private static LoginManager instance;

    private LoginBehavior loginBehavior;
    /** 最近注册的回调，登录界面无法打开时用它报错 */
    private FacebookCallback<LoginResult> lastCallback;

    private LoginManager() {
    }

    public static synchronized LoginManager getInstance() {
        if (instance == null) {
            instance = new LoginManager();
        }
        return instance;
    }

    public LoginManager setLoginBehavior(LoginBehavior loginBehavior) {
        this.loginBehavior = loginBehavior;
        return this;
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        Intent intent = new Intent(ACTION_LOGIN);
        intent.putStringArrayListExtra("permissions",
                permissions == null ? new ArrayList<String>() : new ArrayList<String>(permissions));
        if (loginBehavior != null) {
            intent.putExtra("login_behavior", loginBehavior.name());
        }
        try {
            activity.startActivityForResult(intent, REQUEST_CODE);
        } catch (ActivityNotFoundException e) {
            if (lastCallback != null) {
                lastCallback.onError(new FacebookException("No activity handles " + ACTION_LOGIN));
            }
        }
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        lastCallback = callback;
        callbackManager.registerCallback(REQUEST_CODE, callback, new CallbackManager.ResultReader<LoginResult>() {
            @Override
            public LoginResult read(Intent data) {
                String userId = data.getStringExtra("user_id");
                String token = data.getStringExtra("access_token");
                if (TextUtils.isEmpty(userId) || TextUtils.isEmpty(token)) {
                    throw new FacebookException("Login result has no user_id or access_token");
                }
                // The expiry is fixed here at 60 days from the moment the result is read, whereas
                // the Facebook SDK takes it from the login response.
                AccessToken accessToken = new AccessToken(token, userId,
                        System.currentTimeMillis() + TOKEN_LIFETIME_MS);
                AccessToken.setCurrentAccessToken(accessToken);
                return new LoginResult(accessToken);
            }
        });
    }

    /**
     * Only the current token is cleared here; the Facebook SDK's logOut also clears the current
     * Profile.
     */
    public void logOut() {
        AccessToken.setCurrentAccessToken(null);
    }
}
