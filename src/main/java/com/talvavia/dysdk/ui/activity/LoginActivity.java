/*
 * Hosts the SDK's account screens in one window (login, phone registration, account switching,
 * password recovery and exit confirmation) and moves between them by toggling visibility from each
 * layout's callback. Login and exit outcomes are reported to ShunbDySdkImp along with this
 * activity. While the activity is alive it listens for incoming SMS and fills the registration
 * layout with a code parsed from the message. It forwards activity results to the Facebook plugin
 * when one exists, then to the login and registration layouts. Intent extras pick the first
 * screen: "exitLogin" with an active login shows the exit panel; otherwise "login" starts login
 * right away.
 */
package com.talvavia.dysdk.ui.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.telephony.SmsMessage;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.talvavia.dysdk.ShunbDySdk;
import com.talvavia.dysdk.ShunbDySdkImp;
import com.talvavia.dysdk.common.annotation.LayoutInject;
import com.talvavia.dysdk.common.annotation.ResInjectType;
import com.talvavia.dysdk.common.annotation.ViewInject;
import com.talvavia.dysdk.data.entity.RegAccount;
import com.talvavia.dysdk.entity.ExitResult;
import com.talvavia.dysdk.entity.LoginResult;
import com.talvavia.dysdk.ui.widget.ExitLayout;
import com.talvavia.dysdk.ui.widget.FindPswLayout;
import com.talvavia.dysdk.ui.widget.LoginLayout;
import com.talvavia.dysdk.ui.widget.PhoneRegLayout;
import com.talvavia.dysdk.ui.widget.SwitchAccountLayout;

@LayoutInject(name = "shunbdysdk_activity_user_login")
public class LoginActivity extends BaseActivity {
    @ViewInject(name = "shunbdy_sdk_user_login_root", type = ResInjectType.VIEW)
    private LoginLayout loginLayout;
    @ViewInject(name = "shunbdy_sdk_user_reg_phone_root", type = ResInjectType.VIEW)
    private PhoneRegLayout phoneRegLayout;
    @ViewInject(name = "shunbdy_sdk_user_switch_account_root", type = ResInjectType.VIEW)
    private SwitchAccountLayout switchAccountLayout;
    @ViewInject(name = "shunbdy_sdk_user_findpsw_root", type = ResInjectType.VIEW)
    private FindPswLayout findPswLayout;
    @ViewInject(name = "shunbdy_sdk_user_exit", type = ResInjectType.VIEW)
    private ExitLayout exitLayout;
    private final String logTag=LoginActivity.class.getSimpleName()+"_";
    /**
     * Held as Object so this class needs no Facebook types; null when there is no Facebook plugin,
     * which also turns off the Facebook forwarding in onActivityResult.
     */
    private Object facebookCallbackManager;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // requestWindowFeature has to run before any content view is set, so this window setup
        // comes before super.onCreate.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setFinishOnTouchOutside(false);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS,WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        super.onCreate(savedInstanceState);
        Window window=getWindow();
        // With decor padding removed, the window spans the full width and is only as tall as its
        // content.
        window.getDecorView().setPadding(0,0,0,0);
        WindowManager.LayoutParams lp=window.getAttributes();
        lp.width= WindowManager.LayoutParams.MATCH_PARENT;
        lp.height= WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp);
        loginLayout.setCallBack(new LoginLayout.LoginCallback() {
            @Override
            public void onToPhoneRegister(View toPhoneReg) {
                phoneRegLayout.setVisibility(View.VISIBLE);
                loginLayout.setVisibility(View.GONE);
            }

            @Override
            public void onToFindPassword() {
                loginLayout.setVisibility(View.GONE);
                findPswLayout.setVisibility(View.VISIBLE);
            }

            @Override
            public void onLoginResult(LoginResult loginResult) {
                // On failure the error is shown and only the status is copied into the SDK's
                // shared LoginResult; the SDK is not told, so the user stays on this screen.
                if(loginResult.isSeccuss()){
                    ShunbDySdkImp.getInstance().onLoginSuccess(LoginActivity.this);
                }else{
                    showToast(loginResult.getErrorMsg());
                    ShunbDySdkImp.getInstance().getLoginResult().setStatus(loginResult.getStatus());
                }
            }
        });
        phoneRegLayout.setCallBack(new PhoneRegLayout.PhoneRegCallback() {
            @Override
            public void onRegisterSuccess(RegAccount regAccount) {
                phoneRegLayout.setVisibility(View.GONE);
                loginLayout.setVisibility(View.VISIBLE);
                // After a registration the login panel returns and receives the new account.
                loginLayout.setRegAccount(regAccount);
            }
            @Override
            public Activity getActivity() {
                return LoginActivity.this;
            }

            @Override
            public void onBack(View v) {
                phoneRegLayout.setVisibility(View.GONE);
                loginLayout.setVisibility(View.VISIBLE);
            }
        });
        switchAccountLayout.setCallBack(new SwitchAccountLayout.SwitchAccountCallback() {
            @Override
            public void onSelectAccount(View v) {
                // Selecting an account is handled exactly like the login button.
                onLogin(v);
            }

            @Override
            public void onToLogin(View toLogin) {
                loginLayout.setVisibility(View.VISIBLE);
                switchAccountLayout.setVisibility(View.GONE);
            }

            @Override
            public void onLogin(View login) {
                ShunbDySdkImp.getInstance().onLoginSuccess(LoginActivity.this);
            }
        });
        findPswLayout.setCallBack(new FindPswLayout.FindPswCallback() {
            @Override
            public void onBack() {
                loginLayout.setVisibility(View.VISIBLE);
                findPswLayout.setVisibility(View.GONE);
            }

            @Override
            public void onFinish() {
                loginLayout.setVisibility(View.VISIBLE);
                findPswLayout.setVisibility(View.GONE);
            }
        });
        exitLayout.setCallBack(new ExitLayout.ExitCallback() {
            @Override
            public void onExit(View exit) {
                // The shared login result is marked LOGOUT before the exit result is reported, so
                // whatever reacts to onExitResult already sees the user as logged out. The login
                // panel is made visible again.
                getLoginResult().setStatus(LoginResult.Status.LOGOUT).setErrorMsg(getResString("shunbdy_sdk_tips_exit_ok"));
                loginLayout.setVisibility(View.VISIBLE);
                exitLayout.setVisibility(View.GONE);
                ExitResult result=new ExitResult();
                result.setStatus(ExitResult.Status.SECCUSS).setErrorMsg(getResString("shunbdy_sdk_tips_exit_ok"));
                ShunbDySdkImp.getInstance().onExitResult(LoginActivity.this,result);
            }

            @Override
            public void onCancel(View cancel) {
                // Cancelling keeps the exit panel showing and reports CANCEL with its own message.
                loginLayout.setVisibility(View.GONE);
                exitLayout.setVisibility(View.VISIBLE);
                ExitResult result=new ExitResult();
                result.setStatus(ExitResult.Status.CANCEL).setErrorMsg(getResString("shunbdy_sdk_tips_exit_cancel"));
                ShunbDySdkImp.getInstance().onExitResult(LoginActivity.this,result);
            }
        });
        // Registered here and unregistered in onDestroy, where the field is nulled so unregister
        // runs only once.
        smsReceiver=new SMSBroadcastReceiver();
        IntentFilter filter=new IntentFilter(smsAction);
        registerReceiver(smsReceiver,filter);
        // getFacebookPlugin is checked for null before getCallbackManager is called on it.
        facebookCallbackManager = ShunbDySdkImp.getInstance().getFacebookPlugin() == null ? null : ShunbDySdkImp.getInstance().getFacebookPlugin().getCallbackManager();
        if(facebookCallbackManager!=null){
            ShunbDySdkImp.getInstance().getFacebookPlugin().registerLoginCallback(facebookCallbackManager,loginLayout.getFacebookCallback());
        }
        // Both conditions are needed for the exit panel; an exitLogin request with no user logged
        // in falls back to the login panel.
        if(getIntent().getBooleanExtra("exitLogin",false)&& ShunbDySdk.getInstance().isLogin()){
            loginLayout.setVisibility(View.GONE);
            exitLayout.setVisibility(View.VISIBLE);
        }else{
            loginLayout.setVisibility(View.VISIBLE);
            exitLayout.setVisibility(View.GONE);
            if(getIntent().getBooleanExtra("login",false)){
                loginLayout.startLogin();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        log(getClass().getSimpleName() + " onActivityResult ", "===========");
        // Facebook gets the result first. Both layouts are then called for every result; any
        // filtering by requestCode is left to them.
        if(facebookCallbackManager!=null){
            ShunbDySdkImp.getInstance().getFacebookPlugin().onActivityResult(facebookCallbackManager,requestCode,resultCode,data);
        }
        loginLayout.onActivityResult(requestCode,resultCode,data);
        phoneRegLayout.onActivityResult(requestCode,resultCode,data);
   }

    @Override
    protected void onRestart() {
        super.onRestart();
        log(logTag, getClass().getSimpleName() + " onRestart ");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if(smsReceiver!=null){
            unregisterReceiver(smsReceiver);
            smsReceiver=null;
        }
        // Released after the SMS receiver is gone, so no message can reach the layout once it is
        // released.
        phoneRegLayout.release();
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back and Home key-downs are consumed, so these keys cannot leave the screen; leaving
        // goes through the layouts' own actions.
        if (keyCode == KeyEvent.KEYCODE_BACK ||keyCode == KeyEvent.KEYCODE_HOME){
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    private SMSBroadcastReceiver smsReceiver;
    /**
     * Incoming-SMS broadcast action, used both for the IntentFilter and as the check in onReceive.
     */
    private final String smsAction="android.provider.Telephony.SMS_RECEIVED";
    public  class SMSBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (smsAction.equals(intent.getAction())) {
                //接收短信。
                String sms = "";
                Bundle bundle = intent.getExtras();        // 获得Bundle类
                //使用PDU方式接收短信。
                Object[] smsArray = (Object[]) bundle.get("pdus");
                Log.i("WEI", "pdu number="+smsArray.length);
                for(int index=0;index<smsArray.length;index++){
                    SmsMessage msg = SmsMessage.createFromPdu((byte[]) smsArray[index]);
                    Log.i("WEi", "From : " + msg.getDisplayOriginatingAddress());
                    Log.i("WEI", "SMS length : " + msg.getDisplayMessageBody().length());
                    sms += msg.getDisplayMessageBody();
                }
                // sms is never null at this point, so this only copies it.
                String smsStr = sms == null ? "" : sms.toString();
                final String smsCodeKey = "验证码是";
                // The code is the text after the last occurrence of the marker, up to the next
                // comma. For example, "...<marker>123456,..." gives smsCode "123456"; text with no
                // comma after the marker is ignored.
                int codePosition = smsStr.lastIndexOf(smsCodeKey);
                if (codePosition > -1 && smsStr.indexOf(",", codePosition) > -1) {
                    smsStr = smsStr.substring(codePosition + smsCodeKey.length());
                    String smsCode = smsStr.substring(0, smsStr.indexOf(","));
                    // The code is filled in only while the registration panel is visible.
                    if (phoneRegLayout.getVisibility() == View.VISIBLE) {
                        phoneRegLayout.setSmsCode(smsCode);
                    }
                }
            }
        }
    }
}
