// Stand-in for the Facebook SDK's FacebookCallback: how login, share and game request results come back.
package com.facebook;

public interface FacebookCallback<RESULT> {

    void onSuccess(RESULT result);

    void onCancel();

    void onError(FacebookException error);
}
