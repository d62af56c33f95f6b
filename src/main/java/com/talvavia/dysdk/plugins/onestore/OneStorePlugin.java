/*
 * Wraps a OneStore payment class named by PayPluginEnum.ONESTORE, built from an Activity, a test
 * flag and a public key. toPay starts a purchase that reports through PayCallback; terminate and
 * restartPlugin relay the target's terminate and onRestart. With no instance, each method logs the
 * missing class name and returns.
 */
package com.talvavia.dysdk.plugins.onestore;

import android.app.Activity;

import com.talvavia.dysdk.common.callback.PayCallback;
import com.talvavia.dysdk.common.utils.LogHelper;
import com.talvavia.dysdk.model.PayPluginEnum;
import com.talvavia.dysdk.plugins.ReflectPlugin;

import java.lang.reflect.Method;

public class OneStorePlugin extends ReflectPlugin
{
    public OneStorePlugin(Activity activity, int testflag, String publicKey){
        // The int is boxed into the varargs array and unboxed again by the (int) cast in
        // createInstance.
        super(activity, testflag, publicKey);
    }

    @Override
    protected String getClassName()
    {
        return PayPluginEnum.ONESTORE.getClassName();
    }

    @Override
    protected void createInstance(Object... params) {
        if (null != pluginClass) {
            try {
                // Arguments must arrive as Activity, then int, then String; a shorter array or a
                // wrong type throws inside the try and leaves instance null.
                instance = pluginClass.getDeclaredConstructor(Activity.class, int.class, String.class).newInstance((Activity) params[0],
                        (int) params[1], (String) params[2]);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 发起支付请求
     */
    public void toPay(String pdId, String title, String des, String profitCode, PayCallback callback) {
        if (isInstanceNull()) {
            LogHelper.e(getClass().getSimpleName(), "找不到插件 " + getClassName());
            // The callback is not called on this path, so the caller receives no result.
            return;
        }

        try {
            Method method = instance.getClass().getMethod("toPay", String.class, String.class,
                    String.class, String.class, PayCallback.class);
            method.setAccessible(true);
            method.invoke(instance, pdId, title, des, profitCode, callback);
        } catch (Exception e) {
            e.printStackTrace();
            // Lookup or invocation failures, including exceptions thrown by the target's toPay,
            // reach the caller as onPayFailed with the exception's text.
            callback.onPayFailed(e.toString());
        }
    }

    /**
     * 销毁
     */
    public void terminate() {
        if (isInstanceNull()) {
            LogHelper.e(getClass().getSimpleName(), "找不到插件 " + getClassName());
            return;
        }

        try {
            Method method = instance.getClass().getMethod("terminate");
            method.setAccessible(true);
            method.invoke(instance);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 重启服务
     */
    public void restartPlugin() {
        if (isInstanceNull()) {
            LogHelper.e(getClass().getSimpleName(), "找不到插件 " + getClassName());
            return;
        }

        try {
            // Named restartPlugin here, but it invokes the target's onRestart.
            Method method = instance.getClass().getMethod("onRestart");
            method.setAccessible(true);
            method.invoke(instance);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
