/*
 * Password recovery panel in which the user enters an account and an email. findPassword validates
 * both locally, then asks the server and shows a blocking loading dialog until the reply arrives.
 * The back link and a successful reply are reported to the registered FindPswCallback; a failed
 * reply only shows the server's message.
 */
package com.talvavia.dysdk.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Patterns;
import android.view.View;
import android.widget.EditText;

import com.talvavia.dysdk.business.ResultCallback;
import com.talvavia.dysdk.business.http.response.BaseResponse;

/**
 * 找回密码面板：账号 + 邮箱
 */
public class FindPswLayout extends BaseLayout implements View.OnClickListener {

    public interface FindPswCallback {
        void onBack();

        void onFinish();
    }

    private final EditText editUsername;
    private final EditText editEmail;
    private FindPswCallback callback;

    public FindPswLayout(Context context, AttributeSet attrs) {
        super(context, attrs, "shunbdysdk_layout_user_getback_psw");
        editUsername = findView("shunbdy_sdk_user_findpsw_username");
        editEmail = findView("shunbdy_sdk_user_findpsw_edit_email");
        findView("shunbdy_sdk_user_findpsw_btn_ok", this);
        findView("shunbdy_sdk_user_findpsw_view_back", this);
    }

    public void setCallBack(FindPswCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onClick(View v) {
        // Ids are resolved by name on each click, in the same way as in the constructor's findView
        // calls.
        int id = v.getId();
        if (id == resNames.getId("shunbdy_sdk_user_findpsw_view_back")) {
            if (callback != null) {
                callback.onBack();
            }
        } else if (id == resNames.getId("shunbdy_sdk_user_findpsw_btn_ok")) {
            findPassword();
        }
    }

    private void findPassword() {
        String account = textOf(editUsername);
        String email = textOf(editEmail);
        // The checks run in order and stop at the first failure: empty account, then empty email,
        // then email format. Example: account "a" with email "abc" passes both emptiness checks
        // and then fails the pattern check.
        if (isEmpty(account)) {
            showResToast("shunbdy_sdk_msg_login_username_null");
        } else if (isEmpty(email)) {
            showResToast("shunbdy_sdk_msg_empty_content");
        } else if (!Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
            showResToast("shunbdy_sdk_msg_email_error");
        } else {
            showLoading("shunbdy_sdk_msg_getback_psw_modifying");
            // The loading dialog stays up until the reply arrives, which blocks repeat submissions
            // while the request is in flight.
            serverApi.findPassword(account, email, new ResultCallback<BaseResponse>() {
                @Override
                public void onResult(BaseResponse result) {
                    // The server message is shown for success and failure alike. onFinish fires
                    // only on success, and only when a callback is set.
                    dismissLoading();
                    showToast(result.getMessage());
                    if (result.isSuccess() && callback != null) {
                        callback.onFinish();
                    }
                }
            });
        }
    }
}
