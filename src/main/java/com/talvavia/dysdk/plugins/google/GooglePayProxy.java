/*
 * Forwards Google in-app payment calls to a plugin class that is found and built only through
 * reflection, so this class compiles without the payment library. The class name comes from
 * PayPluginEnum.GOOGLE, and createInstance builds the object from an Activity, the fixed value 3
 * and the public key. pay, disconnectPayService and forwardActivityResult each look up a method by
 * name on that object and invoke it. With no instance, every call does nothing; reflection
 * failures are printed, and only pay reports them to its caller.
 */
package com.talvavia.dysdk.plugins.google;

import android.app.Activity;
import android.content.Intent;

import com.talvavia.dysdk.common.callback.PayCallback;
import com.talvavia.dysdk.model.PayPluginEnum;
import com.talvavia.dysdk.plugins.ReflectPlugin;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;

public class GooglePayProxy extends ReflectPlugin {

    /**
     * Private no-argument constructor keeps callers on the two-argument form.
     */
    private GooglePayProxy() {
        //not used
    }

    /**
     * @param publicKey 谷歌Console密钥，为空不验证签名
     */
    public GooglePayProxy(Activity activity, String publicKey) {
        super(activity, publicKey);
    }

    @Override
    protected String getClassName() {
        return PayPluginEnum.GOOGLE.getClassName();
    }

    @Override
    protected void createInstance(Object... args) {
        // If the plugin class was not found, instance stays unset and every later call becomes a
        // no-op.
        if (pluginClass != null) {
            try {
                // 内购服务 API 版本 3
                Constructor constructor = pluginClass.getDeclaredConstructor(Activity.class, int.class, String.class);
                // args[0] must be an Activity and args[1] a String. A wrong type or a too-short
                // array throws inside the try, is printed, and leaves instance unset.
                instance = constructor.newInstance((Activity) args[0], 3, (String) args[1]);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void pay(String googlePayload, String sku, String googleVersion,
                    PayCallback googlePayCallback) {

        if (!isInstanceNull()) {
            try {
                // The lookup needs the exact name and the parameter types (String, String, String,
                // PayCallback); a different plugin signature ends in the catch as
                // NoSuchMethodException.
                Method method = instance.getClass().getMethod("toPay", String.class, String.class,String.class,PayCallback.class);
                method.setAccessible(true);
                method.invoke(instance,googlePayload,sku,googleVersion,googlePayCallback);

            } catch (Exception e) {
                e.printStackTrace();
                // Lookup errors and exceptions thrown inside toPay, which arrive wrapped as
                // InvocationTargetException, are turned into a pay failure carrying the exception
                // text. With no instance the method returns without touching the callback.
                googlePayCallback.onPayFailed(e.toString());
            }
        }
    }

    public void disconnectPayService() {
        if (!isInstanceNull()) {
            try {
                Method method = instance.getClass().getMethod("disPayServiceConnection");
                method.setAccessible(true);
                method.invoke(instance);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
    public void forwardActivityResult(int requestCode, int resultCode, Intent data) {
        if (!isInstanceNull()) {
            try {
                // Passes the activity result on unchanged; the two ints are boxed for invoke and
                // unboxed again by reflection.
                Method method = instance.getClass().getMethod("onActivityResult", int.class, int.class,Intent.class);
                method.setAccessible(true);
                method.invoke(instance,requestCode,resultCode,data);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

}
