// Stand-in for Google Sign-In's GoogleSignIn: reads the sign-in result Intent the host returned:
// extras "id_token"/"email" -> the account; int extra "status_code" -> ApiException with that code;
// null or no extras -> ApiException 12501 (cancelled).
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;

public final class GoogleSignIn {

    /** 用户取消登录 */
    private static final int SIGN_IN_CANCELLED = 12501;

    private GoogleSignIn() {
    }

    public static GoogleSignInClient getClient(Activity activity, GoogleSignInOptions options) {
        return new GoogleSignInClient(options);
    }

    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        if (data == null) {
            return Task.forException(new ApiException(SIGN_IN_CANCELLED));
        }
        if (data.hasExtra("status_code")) {
            return Task.forException(new ApiException(data.getIntExtra("status_code", SIGN_IN_CANCELLED)));
        }
        String idToken = data.getStringExtra("id_token");
        String email = data.getStringExtra("email");
        if (idToken == null && email == null) {
            return Task.forException(new ApiException(SIGN_IN_CANCELLED));
        }
        return Task.forResult(new GoogleSignInAccount(idToken, email));
    }
}
