/*
 * Login panel offering account-and-password login plus Facebook and Google sign-in. Account login
 * goes through login to serverApi.login. Third-party sign-ins start in a plugin, come back through
 * getFacebookCallback or onActivityResult, and continue through thirdLogin to
 * serverApi.thirdLogin. Both server paths end in handleLoginResponse. On success it fills the
 * SDK's shared LoginResult; on failure it builds a new one; either way the result goes out through
 * LoginCallback.onLoginResult. The host activity must forward onActivityResult here for Google
 * sign-in to finish.
 */
package com.talvavia.dysdk.ui.widget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;

import com.talvavia.dysdk.ShunbDySdk;
import com.talvavia.dysdk.ShunbDySdkImp;
import com.talvavia.dysdk.business.ResultCallback;
import com.talvavia.dysdk.business.http.response.BaseResponse;
import com.talvavia.dysdk.data.entity.RegAccount;
import com.talvavia.dysdk.entity.LoginResult;
import com.talvavia.dysdk.plugins.facebook.CallBack;
import com.talvavia.dysdk.plugins.facebook.FacebookPlugin;
import com.talvavia.dysdk.plugins.google.GoogleSdkProxy;

/**
 * 登录面板：账号密码登录、Facebook 登录、Google 登录
 */
public class LoginLayout extends BaseLayout implements View.OnClickListener {
    /**
     * Request code passed to startGoogleLogin and checked in onActivityResult; it must not collide
     * with other request codes the host activity uses.
     */
    public static final int REQUEST_GOOGLE_LOGIN = 0x6701;

    public interface LoginCallback {
        void onToPhoneRegister(View toPhoneReg);

        void onToFindPassword();

        void onLoginResult(LoginResult loginResult);
    }

    private final EditText editUsername;
    private final EditText editPassword;
    private final CheckBox cboxPsw;//记住密码
    private final CheckBox cboxAutoLogin;//自动登录
    private LoginCallback callback;

    public LoginLayout(Context context, AttributeSet attrs) {
        super(context, attrs, "shunbdysdk_layout_user_login");
        editUsername = findView("shunbdy_sdk_user_login_edit_username");
        editPassword = findView("shunbdy_sdk_user_login_edit_password");
        cboxPsw = findView("shunbdy_sdk_user_login_cbox_psw");
        cboxAutoLogin = findView("shunbdy_sdk_user_login_cbox_auto_login");
        findView("shunbdy_sdk_user_login_btn_login", this);
        findView("shunbdy_sdk_user_login_btn_fbLogin", this);
        findView("shunbdy_sdk_user_login_btn_ggLogin", this);
        findView("shunbdy_sdk_user_login_tview_reg", this);
        findView("shunbdy_sdk_user_login_view_findpsw", this);

        //填充上次保存的账号
        String account = dataManager.getAccount();
        String password = dataManager.getPassword();
        editUsername.setText(account);
        editPassword.setText(password);
        // Remember-password starts checked when no account is saved, or when the saved account has
        // a password. It starts unchecked only for an account saved with an empty password, which
        // is what login stores when the box was unchecked.
        cboxPsw.setChecked(isEmpty(account) || !isEmpty(password));
        // Set before the listeners are attached, so restoring the saved state neither writes it
        // back nor changes the other box.
        cboxAutoLogin.setChecked(dataManager.isAutoLogin());
        // The two boxes are linked: unchecking remember-password unchecks auto-login, and checking
        // auto-login checks remember-password. Auto-login therefore never stays on without
        // remember-password, and neither listener's change sets off the other in a loop.
        cboxPsw.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (!isChecked) {//不记住密码就不能自动登录
                    cboxAutoLogin.setChecked(false);
                }
            }
        });
        cboxAutoLogin.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The auto-login flag is saved at once on every toggle, whereas the account and
                // password are saved only after a successful login.
                dataManager.setAutoLogin(isChecked);
                if (isChecked) {
                    cboxPsw.setChecked(true);
                }
            }
        });
    }

    public void setCallBack(LoginCallback callback) {
        this.callback = callback;
    }

    /**
     * 注册成功后填入账号密码
     */
    public void setRegAccount(RegAccount regAccount) {
        // A null account leaves the fields as they are.
        if (regAccount == null) {
            return;
        }
        editUsername.setText(regAccount.getAccount());
        editPassword.setText(regAccount.getPassword());
    }

    /**
     * 未登录、开启自动登录且保存了账号密码时自动登录
     */
    public void startLogin() {
        String account = dataManager.getAccount();
        String password = dataManager.getPassword();
        // Every condition must hold. Auto-login is skipped if the SDK already reports a login, if
        // auto-login is off, or if either saved value is blank. A blank password is saved whenever
        // remember-password was unchecked.
        if (!ShunbDySdk.getInstance().isLogin() && dataManager.isAutoLogin() && !isEmpty(account) && !isEmpty(password)) {
            login(account, password);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == resNames.getId("shunbdy_sdk_user_login_btn_login")) {
            // Both fields are trimmed before the checks, so whitespace-only input counts as empty
            // and surrounding spaces are not sent.
            String account = textOf(editUsername);
            String password = textOf(editPassword);
            if (isEmpty(account)) {
                showResToast("shunbdy_sdk_msg_login_username_null");
            } else if (isEmpty(password)) {
                showResToast("shunbdy_sdk_msg_login_password_null");
            } else {
                login(account, password);
            }
        } else if (id == resNames.getId("shunbdy_sdk_user_login_btn_fbLogin")) {
            FacebookPlugin facebookPlugin = ShunbDySdkImp.getInstance().getFacebookPlugin();
            // A missing plugin reports FAIL straight through the callback instead of starting a
            // login.
            if (facebookPlugin == null) {
                notifyFail(LoginResult.Status.FAIL, "shunbdy_sdk_msg_fail_login");
            } else {
                facebookPlugin.login(getActivity());
            }
        } else if (id == resNames.getId("shunbdy_sdk_user_login_btn_ggLogin")) {
            GoogleSdkProxy proxy = ShunbDySdkImp.getInstance().getGoogleSdkProxy();
            if (proxy == null) {
                notifyFail(LoginResult.Status.FAIL, "shunbdy_sdk_msg_fail_login");
            } else {
                // The result comes back to the host activity under REQUEST_GOOGLE_LOGIN and
                // reaches this panel only through onActivityResult.
                proxy.startGoogleLogin(getActivity(), REQUEST_GOOGLE_LOGIN, ShunbDySdkImp.getInstance().getGoogleWebClientId());
            }
        } else if (id == resNames.getId("shunbdy_sdk_user_login_tview_reg")) {
            if (callback != null) {
                callback.onToPhoneRegister(v);
            }
        } else if (id == resNames.getId("shunbdy_sdk_user_login_view_findpsw")) {
            if (callback != null) {
                callback.onToFindPassword();
            }
        }
    }

    /**
     * 账号密码登录
     */
    private void login(final String account, final String password) {
        // The loading dialog stays up until handleLoginResponse dismisses it.
        showLoading("shunbdy_sdk_msg_logining");
        serverApi.login(account, password, new ResultCallback<BaseResponse>() {
            @Override
            public void onResult(BaseResponse result) {
                // The remember box is read when the reply arrives, not when the login started. If
                // it is unchecked, an empty password is saved, which later stops startLogin from
                // logging in automatically.
                handleLoginResponse(result, account, cboxPsw.isChecked() ? password : "");
            }
        });
    }

    /**
     * 第三方登录（facebook|google）
     */
    private void thirdLogin(String type, String userId, String token) {
        showLoading("shunbdy_sdk_msg_logining");
        serverApi.thirdLogin(type, userId, token, new ResultCallback<BaseResponse>() {
            @Override
            public void onResult(BaseResponse result) {
                // A null account skips saving credentials, so the account given to the game can
                // come only from the server reply.
                handleLoginResponse(result, null, null);
            }
        });
    }

    /**
     * 登录结果处理；account 不为空时保存账号（第三方登录不保存）
     */
    private void handleLoginResponse(BaseResponse response, String account, String savePassword) {
        // Dismissed first so that both the failure branch and the success branch close the dialog.
        dismissLoading();
        if (!response.isSuccess()) {
            notifyResult(new LoginResult().setStatus(LoginResult.Status.FAIL).setErrorMsg(response.getMessage()));
            return;
        }
        // If the server returns no account, the typed account is used instead. Example: typed
        // "alice" with an empty server account gives account "alice". A third-party login with no
        // server account gives null.
        String serverAccount = response.getDataString("account");
        if (account != null) {
            // Credentials are saved only after the server accepts them.
            dataManager.saveAccount(account, savePassword);
        }
        // Changes the SDK's shared instance in place, so PayRequests reads the new uid on its next
        // request.
        LoginResult loginResult = ShunbDySdkImp.getInstance().getLoginResult();
        // Clearing errorMsg keeps any earlier message off the shared object.
        loginResult.setUid(response.getDataString("uid"))
                .setToken(response.getDataString("token"))
                .setAccount(isEmpty(serverAccount) ? account : serverAccount)
                .setStatus(LoginResult.Status.SECCUSS)
                .setErrorMsg("");
        notifyResult(loginResult);
    }

    private void notifyFail(LoginResult.Status status, String msgName) {
        // Failures are reported with a new object, so the shared LoginResult keeps its last
        // successful state.
        notifyResult(new LoginResult().setStatus(status).setErrorMsg(getResString(msgName)));
    }

    private void notifyResult(LoginResult loginResult) {
        // The result is dropped when no callback is set.
        if (callback != null) {
            callback.onLoginResult(loginResult);
        }
    }

    /**
     * Facebook 登录回调（由 FacebookSdk2 反射调用）
     */
    public CallBack.LoginCallBack getFacebookCallback() {
        return new CallBack.LoginCallBack() {
            @Override
            public void onSuccess(String userId, String token) {
                // Facebook user id and token are sent to the server, which completes the login
                // through handleLoginResponse.
                thirdLogin("facebook", userId, token);
            }

            @Override
            public void onCancel() {
                notifyFail(LoginResult.Status.CANCEL, "shunbdy_sdk_msg_fail_login_cancel");
            }

            @Override
            public void onError(String error) {
                // The plugin's error text is discarded, and a generic resource message is reported
                // instead.
                notifyFail(LoginResult.Status.FAIL, "shunbdy_sdk_msg_fail_login");
            }
        };
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results for other request codes are ignored, so the host can forward every result here.
        if (requestCode != REQUEST_GOOGLE_LOGIN) {
            return;
        }
        //Google 登录结果
        Activity activity = getActivity();
        GoogleSdkProxy proxy = ShunbDySdkImp.getInstance().getGoogleSdkProxy();
        // A missing proxy or an empty token reports FAIL. The Google path sends an empty user id
        // and relies on the token alone.
        String token = proxy == null ? null : proxy.fetchIdToken(activity, data);
        if (isEmpty(token)) {
            notifyFail(LoginResult.Status.FAIL, "shunbdy_sdk_msg_fail_login");
        } else {
            thirdLogin("google", "", token);
        }
    }
}
