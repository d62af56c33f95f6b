/*
 * Holds the state the whole SDK shares: config from an assets properties file, one LoginResult,
 * the game's callback and three analytics plugins. init must run first, because the getters and
 * report methods read fields it fills. Before init the plugin fields are null and the settings are
 * empty. UI code fills the login result, then calls a result method, which passes it to the game
 * callback and finishes the calling activity. The report and track methods send one event to one
 * or more plugins.
 */
package com.talvavia.dysdk;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import com.talvavia.dysdk.common.model.ResNames;
import com.talvavia.dysdk.common.utils.LogHelper;
import com.talvavia.dysdk.entity.AdjustParams;
import com.talvavia.dysdk.entity.ExitResult;
import com.talvavia.dysdk.entity.LoginResult;
import com.talvavia.dysdk.entity.PayParams;
import com.talvavia.dysdk.entity.PayResult;
import com.talvavia.dysdk.plugins.adjust.AdjustPlugin;
import com.talvavia.dysdk.plugins.facebook.FacebookPlugin;
import com.talvavia.dysdk.plugins.google.GoogleSdkProxy;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Properties;

/**
 * SDK 实现：保存配置、登录结果和插件，把结果交给游戏，把事件上报给各插件
 */
public final class ShunbDySdkImp {
    private static final String TAG = ShunbDySdkImp.class.getSimpleName();
    /**
     * assets 中的 SDK 配置
     */
    private static final String CONFIG_FILE = "shunbdy_sdk_config.properties";

    private static final ShunbDySdkImp instance = new ShunbDySdkImp();

    /**
     * Final, so getLoginResult always returns the same object, and any change made through it is
     * what onLoginSuccess later passes to the game.
     */
    private final LoginResult loginResult = new LoginResult();
    /**
     * Stays empty if the config can't be read; the getters then return their empty defaults and
     * every Adjust token becomes null.
     */
    private final Properties settings = new Properties();
    private Context context;
    private ShunbDySdk.SdkCallback callback;
    private FacebookPlugin facebookPlugin;
    private GoogleSdkProxy googleSdkProxy;
    private AdjustPlugin adjustPlugin;

    private ShunbDySdkImp() {
    }

    public static ShunbDySdkImp getInstance() {
        return instance;
    }

    public void init(Activity activity, ShunbDySdk.SdkCallback callback) {
        this.callback = callback;
        // Keeps the application context rather than the activity, so the SDK does not hold the
        // activity after it ends.
        context = activity.getApplicationContext();
        // try-with-resources closes the asset stream. A failure is only logged, and init goes on
        // with whatever properties were loaded before it, so the plugins are still created.
        try (InputStream in = context.getAssets().open(CONFIG_FILE)) {
            // Read through a UTF-8 reader so non-ASCII values survive; Properties.load on a raw
            // InputStream would assume ISO-8859-1.
            settings.load(new InputStreamReader(in, StandardCharsets.UTF_8));
        } catch (Exception e) {
            LogHelper.e(TAG, ResNames.getInstance(context).getString("shunbdy_sdk_msg_fail_read_config_exception") + " " + e);
        }
        facebookPlugin = new FacebookPlugin(context);
        facebookPlugin.activateApp(activity.getApplication());
        googleSdkProxy = new GoogleSdkProxy(context);
        adjustPlugin = new AdjustPlugin();
        // All tokens are placed on the params before initSdk is called; a key missing from the
        // config leaves that token null.
        AdjustParams params = adjustPlugin.getParams();
        params.setAppToken(settings.getProperty("adjust_app_token"));
        params.setLoginEventToken(settings.getProperty("adjust_login_event_token"));
        params.setOrderEventToken(settings.getProperty("adjust_order_event_token"));
        params.setThirdPartyPurchaseEventToken(settings.getProperty("adjust_third_party_purchase_event_token"));
        params.setGooglePurchaseEventToken(settings.getProperty("adjust_google_purchase_event_token"));
        params.setInviteEventToken(settings.getProperty("adjust_invite_event_token"));
        params.setPassNumEventToken(settings.getProperty("adjust_pass_num_event_token"));
        params.setTutorialEventToken(settings.getProperty("adjust_tutorial_event_token"));
        params.setAchievedLevelEventToken(settings.getProperty("adjust_achieved_level_event_token"));
        adjustPlugin.initSdk(context);
        // Adjust 的会话统计跟随游戏的 Activity
        activity.getApplication().registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityResumed(Activity a) {
                adjustPlugin.resumeSdk();
            }

            @Override
            public void onActivityPaused(Activity a) {
                adjustPlugin.pauseSdk();
            }

            @Override
            public void onActivityCreated(Activity a, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityStarted(Activity a) {
            }

            @Override
            public void onActivityStopped(Activity a) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity a, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity a) {
            }
        });
    }

    public Context getContext() {
        return context;
    }

    public LoginResult getLoginResult() {
        return loginResult;
    }

    public String getServerUrl() {
        // With the empty default, ServerApi builds its URL from the bare path alone, such as
        // "user/login".
        return settings.getProperty("server_url", "");
    }

    public String getRegion() {
        return settings.getProperty("region", "");
    }

    /**
     * 谷歌 Console 公钥，为空时不校验签名
     */
    public String getGooglePayKey() {
        return settings.getProperty("google_pay_key", "");
    }

    public String getGoogleWebClientId() {
        return settings.getProperty("google_web_client_id", "");
    }

    public FacebookPlugin getFacebookPlugin() {
        return facebookPlugin;
    }

    public GoogleSdkProxy getGoogleSdkProxy() {
        return googleSdkProxy;
    }

    public AdjustPlugin getAdjustPlugin() {
        return adjustPlugin;
    }

    //=====================结果==============================

    /**
     * 登录结果已填好：上报登录，交给游戏，关闭登录界面
     */
    public void onLoginSuccess(Activity activity) {
        // All three plugins get the login report before the game callback runs, and the activity
        // is finished last.
        facebookPlugin.reportLogin();
        googleSdkProxy.reportLogin();
        adjustPlugin.uploadLogin();
        // With a null callback from init, results are dropped, but the plugin reports and finish
        // still happen.
        if (callback != null) {
            callback.onLoginResult(loginResult);
        }
        activity.finish();
    }

    public void onExitResult(Activity activity, ExitResult result) {
        if (callback != null) {
            callback.onExitResult(result);
        }
        activity.finish();
    }

    public void onPayResult(Activity activity, PayResult result, boolean finish) {
        // Reports to the game first, then finishes the activity only when finish is true; the
        // overload below reports without touching any activity.
        onPayResult(result);
        if (finish) {
            activity.finish();
        }
    }

    public void onPayResult(PayResult result) {
        if (callback != null) {
            callback.onPayResult(result);
        }
    }

    //=====================埋点==============================

    public void reportNormalRegister() {
        // Registration events go to all three plugins, unlike the purchase methods below, which
        // send to one plugin each.
        facebookPlugin.reportNormalRegister();
        googleSdkProxy.reportNormalRegister();
        adjustPlugin.reportNormalRegister();
    }

    public void reportOneKeyRegister() {
        facebookPlugin.reportOneKeyRegister();
        googleSdkProxy.reportOneKeyRegister();
        adjustPlugin.reportOneKeyRegister();
    }

    /**
     * 下单
     */
    public void trackPayStart(PayParams.Currency currency, double fee) {
        // The argument order here is currency then fee, the reverse of the purchase methods below.
        facebookPlugin.reportOrder(currency, fee);
        googleSdkProxy.reportOrder(currency, fee);
        adjustPlugin.reportOrder(currency, fee);
    }

    /**
     * 支付成功（谷歌和结算台都上报）：Firebase
     */
    public void trackPurchase(double fee, PayParams.Currency currency) {
        googleSdkProxy.reportPurchase(fee, currency);
    }

    /**
     * 谷歌支付成功：Facebook
     */
    public void trackPayment(double fee, PayParams.Currency currency) {
        // trackPayment and logPurchase make the same Facebook call. Only the Adjust methods differ
        // by channel: trackRevenue sends a Google purchase and reportPurchase a third-party one.
        facebookPlugin.reportPurchase(fee, currency);
    }

    /**
     * 谷歌支付成功：Adjust 收入
     */
    public void trackRevenue(double fee, PayParams.Currency currency) {
        adjustPlugin.reportGooglePurchase(fee, currency);
    }

    /**
     * 结算台支付成功：Facebook
     */
    public void logPurchase(double fee, PayParams.Currency currency) {
        facebookPlugin.reportPurchase(fee, currency);
    }

    /**
     * 结算台支付成功：Adjust 第三方渠道收入
     */
    public void reportPurchase(double fee, PayParams.Currency currency) {
        adjustPlugin.reportThirdPartyPurchase(fee, currency);
    }
}
