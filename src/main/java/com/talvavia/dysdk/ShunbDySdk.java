/*
 * Gives the game one entry point that starts work and returns nothing. init passes the activity
 * and callback to ShunbDySdkImp. login and exit start LoginActivity, and a boolean extra picks the
 * screen. pay shows a PayProcessDialog, and isLogin reads the shared login result. Results reach
 * the game later through SdkCallback.
 */
package com.talvavia.dysdk;

import android.app.Activity;
import android.content.Intent;

import com.talvavia.dysdk.entity.ExitResult;
import com.talvavia.dysdk.entity.LoginResult;
import com.talvavia.dysdk.entity.PayParams;
import com.talvavia.dysdk.entity.PayResult;
import com.talvavia.dysdk.ui.activity.LoginActivity;
import com.talvavia.dysdk.ui.dialog.PayProcessDialog;

/**
 * SDK 对游戏的接口：初始化、登录、退出、支付，结果通过 SdkCallback 交给游戏
 */
public final class ShunbDySdk {

    /**
     * 游戏接收 SDK 结果的回调，均在主线程调用
     */
    public interface SdkCallback {
        void onLoginResult(LoginResult result);

        void onPayResult(PayResult result);

        void onExitResult(ExitResult result);
    }

    /**
     * Created eagerly when the class loads, so getInstance never returns null and needs no
     * locking.
     */
    private static final ShunbDySdk instance = new ShunbDySdk();

    private ShunbDySdk() {
    }

    public static ShunbDySdk getInstance() {
        return instance;
    }

    /**
     * 读取配置并创建各插件，其他接口之前调用
     */
    public void init(Activity activity, SdkCallback callback) {
        ShunbDySdkImp.getInstance().init(activity, callback);
    }

    /**
     * 打开登录界面；已登录时显示切换账号
     */
    public void login(Activity activity) {
        Intent intent = new Intent(activity, LoginActivity.class);
        // Login and exit start the same LoginActivity; only the extra key, "login" or "exitLogin",
        // tells it which screen to show.
        intent.putExtra("login", true);
        activity.startActivity(intent);
    }

    /**
     * 打开退出界面（已登录时）
     */
    public void exit(Activity activity) {
        Intent intent = new Intent(activity, LoginActivity.class);
        intent.putExtra("exitLogin", true);
        activity.startActivity(intent);
    }

    /**
     * 支付，需已登录
     */
    public void pay(Activity activity, PayParams params) {
        new PayProcessDialog(activity, params).show();
    }

    public boolean isLogin() {
        // Reads the single LoginResult that ShunbDySdkImp creates at construction, so this call
        // does not depend on init having run.
        return ShunbDySdkImp.getInstance().getLoginResult().isSeccuss();
    }
}
