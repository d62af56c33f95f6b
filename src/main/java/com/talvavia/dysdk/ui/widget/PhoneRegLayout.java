/*
 * Drives the phone sign-up panel. It reads the phone, SMS code, password and optional email
 * fields, validates them in order and sends them to serverApi, or it asks the server to create a
 * whole account in one step. Each server answer comes back through a ResultCallback that first
 * dismisses the loading indicator. On success it stores the account through dataManager, reports
 * the sign-up to ShunbDySdkImp and hands a RegAccount to the PhoneRegCallback. A 60-second
 * CountDownTimer locks the SMS button after a code is sent, and stopCountDown is the only place
 * that unlocks it. One-key sign-up shows a ScreenshotDialog with the new credentials; if storage
 * permission is missing, the app settings page is opened and its result is handled in
 * onActivityResult.
 */
package com.talvavia.dysdk.ui.widget;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.CountDownTimer;
import android.provider.Settings;
import android.util.AttributeSet;
import android.util.Patterns;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.talvavia.dysdk.ShunbDySdkImp;
import com.talvavia.dysdk.business.ResultCallback;
import com.talvavia.dysdk.business.http.response.BaseResponse;
import com.talvavia.dysdk.common.utils.PermissionUtils;
import com.talvavia.dysdk.data.entity.RegAccount;
import com.talvavia.dysdk.ui.dialog.ScreenshotDialog;
import com.talvavia.dysdk.ui.dialog.ScreenshotListener;

/**
 * 手机注册面板：短信验证码注册、一键注册
 */
public class PhoneRegLayout extends BaseLayout implements View.OnClickListener {
    /**
     * Request code for the app settings page that is opened when storage permission is missing;
     * onActivityResult acts only on results that carry it.
     */
    public static final int REQUEST_PERMISSION_SETTING = 0x6702;
    /**
     * How long the SMS button stays locked, in milliseconds. With the 1000 ms tick in
     * startCountDown, the label counts down from 60s.
     */
    private static final long SMS_COUNT_DOWN = 60 * 1000L;

    /**
     * Implemented by the host. It receives the new account after either sign-up path, supplies the
     * Activity that hosts the screenshot dialog and the settings request, and handles the back
     * view.
     */
    public interface PhoneRegCallback {
        void onRegisterSuccess(RegAccount regAccount);

        Activity getActivity();

        void onBack(View v);
    }

    private final EditText editUsername;//手机号
    private final EditText editSmscode;
    private final EditText editPassword;
    private final EditText editEmail;
    /**
     * Kept as a field because the countdown disables it and rewrites its label every second.
     */
    private final Button btnSmsCode;
    /**
     * Non-null only while a countdown runs; stopCountDown cancels it and sets it back to null.
     */
    private CountDownTimer countDownTimer;
    /**
     * The dialog from the latest one-key sign-up. It is kept so a new dialog can replace it,
     * onActivityResult can save into it and release can dismiss it.
     */
    private ScreenshotDialog screenshotDialog;
    private PhoneRegCallback callback;

    /**
     * Looks up the views by resource name. The four clickable views are looked up with this as the
     * listener, so their clicks arrive in onClick.
     */
    public PhoneRegLayout(Context context, AttributeSet attrs) {
        super(context, attrs, "shunbdysdk_layout_user_reg");
        editUsername = findView("shunbdy_sdk_user_reg_phone_edit_username");
        editSmscode = findView("shunbdy_sdk_user_reg_phone_edit_smscode");
        editPassword = findView("shunbdy_sdk_user_reg_phone_edit_password");
        editEmail = findView("shunbdy_sdk_user_reg_phone_edit_email");
        btnSmsCode = findView("shunbdy_sdk_user_reg_phone_btn_smsVerifycode", this);
        findView("shunbdy_sdk_user_reg_phone_btn_reg", this);
        findView("shunbdy_sdk_user_reg_phone_btn_oneReg", this);
        findView("shunbdy_sdk_user_reg_phone_view_back", this);
    }

    /**
     * May stay null. Every use checks for null first, and showScreenshotDialog then falls back to
     * getActivity().
     */
    public void setCallBack(PhoneRegCallback callback) {
        this.callback = callback;
    }

    /**
     * 收到短信后填入验证码
     */
    public void setSmsCode(String smsCode) {
        editSmscode.setText(smsCode);
    }

    @Override
    public void onClick(View v) {
        // The ids come from resNames at run time rather than from compile-time constants, so they
        // are compared in an if chain instead of a switch.
        int id = v.getId();
        if (id == resNames.getId("shunbdy_sdk_user_reg_phone_btn_smsVerifycode")) {
            getSmsCode();
        } else if (id == resNames.getId("shunbdy_sdk_user_reg_phone_btn_reg")) {
            register();
        } else if (id == resNames.getId("shunbdy_sdk_user_reg_phone_btn_oneReg")) {
            oneKeyRegister();
        } else if (id == resNames.getId("shunbdy_sdk_user_reg_phone_view_back")) {
            if (callback != null) {
                callback.onBack(v);
            }
        }
    }

    /**
     * 获取短信验证码
     */
    private void getSmsCode() {
        String phone = textOf(editUsername);
        // Only emptiness is checked here; the format of the number is left to the server.
        if (isEmpty(phone)) {
            showResToast("shunbdy_sdk_msg_empty_phone_number");
            return;
        }
        showLoading("shunbdy_sdk_msg_loading");
        serverApi.getSmsCode(phone, new ResultCallback<BaseResponse>() {
            @Override
            public void onResult(BaseResponse result) {
                // Dismissed before anything else, so the indicator goes away on failure as well as
                // on success.
                dismissLoading();
                if (result.isSuccess()) {
                    // The button is locked only after the server accepts the request, so a failed
                    // send can be retried at once.
                    startCountDown();
                }
                // The server's message is shown for both outcomes: the confirmation on success or
                // the reason on failure.
                if (!isEmpty(result.getMessage())) {
                    showToast(result.getMessage());
                }
            }
        });
    }

    /**
     * 手机号注册
     */
    private void register() {
        String phone = textOf(editUsername);
        String code = textOf(editSmscode);
        // Declared final because the callback below both saves and passes on this same password.
        final String password = textOf(editPassword);
        String email = textOf(editEmail);
        // The checks run in this order, and the first one that fails shows its toast and sends
        // nothing. Email is optional: it is matched against Patterns.EMAIL_ADDRESS only when
        // filled in, so an empty field passes and "not-an-email" fails.
        if (isEmpty(phone)) {
            showResToast("shunbdy_sdk_msg_empty_phone_number");
        } else if (isEmpty(code)) {
            showResToast("shunbdy_sdk_msg_empty_verifycode_sms");
        } else if (isEmpty(password)) {
            showResToast("shunbdy_sdk_msg_empty_password");
        } else if (!isEmpty(email) && !Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
            showResToast("shunbdy_sdk_msg_email_error");
        } else {
            // Captured by the callback as the fallback account name.
            final String account = phone;
            showLoading("shunbdy_sdk_msg_reging");
            serverApi.registerByPhone(phone, code, password, email, new ResultCallback<BaseResponse>() {
                @Override
                public void onResult(BaseResponse result) {
                    dismissLoading();
                    if (!result.isSuccess()) {
                        showToast(result.getMessage());
                        return;
                    }
                    String regAccount = result.getDataString("account");
                    // If the server reports no account, the typed phone number becomes the
                    // account, e.g. 13800138000.
                    regAccount = isEmpty(regAccount) ? account : regAccount;
                    // Registration is done, so any running countdown is cancelled and the SMS
                    // button is restored.
                    stopCountDown();
                    ShunbDySdkImp.getInstance().reportNormalRegister();
                    // Saved before the host is told, so the stored credentials already exist when
                    // onRegisterSuccess runs.
                    dataManager.saveAccount(regAccount, password);
                    if (callback != null) {
                        callback.onRegisterSuccess(new RegAccount(regAccount, password));
                    }
                }
            });
        }
    }

    /**
     * 一键注册：服务器生成账号密码，弹出截图对话框
     */
    private void oneKeyRegister() {
        // Sends no input; both account and password are read from the server's response data.
        showLoading("shunbdy_sdk_msg_reging");
        serverApi.oneKeyRegister(new ResultCallback<BaseResponse>() {
            @Override
            public void onResult(BaseResponse result) {
                dismissLoading();
                if (!result.isSuccess()) {
                    showToast(result.getMessage());
                    return;
                }
                String account = result.getDataString("account");
                String password = result.getDataString("password");
                ShunbDySdkImp.getInstance().reportOneKeyRegister();
                dataManager.saveAccount(account, password);
                // The dialog shows the generated credentials so the user can keep a copy. It is
                // shown before the host's callback runs.
                showScreenshotDialog(account, password);
                if (callback != null) {
                    callback.onRegisterSuccess(new RegAccount(account, password));
                }
            }
        });
    }

    private void showScreenshotDialog(String account, String password) {
        // The callback's Activity is preferred; when there is no callback, the layout falls back
        // to getActivity().
        final Activity activity = callback == null ? getActivity() : callback.getActivity();
        // Any earlier dialog is dismissed first, so this layout never has two screenshot dialogs
        // open.
        if (screenshotDialog != null) {
            screenshotDialog.dismiss();
        }
        screenshotDialog = new ScreenshotDialog(activity);
        // The resource string is a format with two slots, filled with the account and then the
        // password.
        screenshotDialog.setMessage(String.format(getResString("shunbdy_sdk_msg_screenshot"), account, password));
        screenshotDialog.setListener(new ScreenshotListener() {
            @Override
            public void onPermissionDenied() {
                //没有存储权限，去应用设置页开启
                showResToast("shunbdy_sdk_msg_request_permission_desc_external_storage");
                // The package URI opens this app's details page, where the storage permission can
                // be turned on.
                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                        Uri.fromParts("package", activity.getPackageName(), null));
                // Started for a result, so returning from settings reaches onActivityResult with
                // REQUEST_PERMISSION_SETTING.
                activity.startActivityForResult(intent, REQUEST_PERMISSION_SETTING);
            }
        });
        screenshotDialog.show();
    }

    /**
     * Returns early for other request codes and when no dialog exists. resultCode is not read:
     * whether the permission was granted is checked directly, and the screenshot is saved only
     * then.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_PERMISSION_SETTING || screenshotDialog == null) {
            return;
        }
        //从设置页返回
        if (PermissionUtils.hasPermission(getContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            screenshotDialog.saveScreenshot();
        } else {
            showResToast("shunbdy_sdk_msg_request_permission_fail");
        }
    }

    /**
     * Calling stopCountDown first cancels any running timer, so repeated successes never leave two
     * timers writing to the button.
     */
    private void startCountDown() {
        stopCountDown();
        btnSmsCode.setEnabled(false);
        countDownTimer = new CountDownTimer(SMS_COUNT_DOWN, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Rounds up to whole seconds: 59001 ms shows 60s, 1000 ms shows 1s, and 1 ms still
                // shows 1s.
                btnSmsCode.setText((millisUntilFinished + 999) / 1000 + "s");
            }

            @Override
            public void onFinish() {
                // stopCountDown re-enables the button and sets the default label; the next line
                // then replaces that label with the retry text.
                stopCountDown();
                btnSmsCode.setText(getResString("shunbdy_sdk_msg_get_again"));//重新获取
            }
        };
        countDownTimer.start();
    }

    /**
     * 停止倒计时并恢复按钮
     */
    private void stopCountDown() {
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
        btnSmsCode.setEnabled(true);
        btnSmsCode.setText(getResString("shunbdy_sdk_btn_reg_phone_get_smscode"));
    }

    /**
     * Cancels the timer, hides the loading indicator and drops the dialog. After this call nothing
     * the panel started keeps running or stays on screen.
     */
    public void release() {
        stopCountDown();
        dismissLoading();
        if (screenshotDialog != null) {
            screenshotDialog.dismiss();
            screenshotDialog = null;
        }
    }
}
