// Stand-in for Google Sign-In's GoogleSignInClient: the sign-in screen is an Intent (action
// "com.google.android.gms.auth.GOOGLE_SIGN_IN", extras "server_client_id" and "request_email") the
// host answers; signOut returns an already completed Task.
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

import com.google.android.gms.tasks.Task;

public class GoogleSignInClient {

    public static final String ACTION_SIGN_IN = "com.google.android.gms.auth.GOOGLE_SIGN_IN";

    private final GoogleSignInOptions options;

    GoogleSignInClient(GoogleSignInOptions options) {
        this.options = options;
    }

    public Intent getSignInIntent() {
        Intent intent = new Intent(ACTION_SIGN_IN);
        if (options.serverClientId != null) {
            intent.putExtra("server_client_id", options.serverClientId);
        }
        intent.putExtra("request_email", options.requestEmail);
        return intent;
    }

    public Task<Void> signOut() {
        return Task.forResult(null);
    }
}
