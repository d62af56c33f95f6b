/*
 * Wraps an event-reporting and Google sign-in class, named by a fixed string, that is loaded and
 * built by reflection from a Context. Each report method maps one call onto a matching upload
 * method of that object, first turning PayParams.Currency values into their string form.
 * startGoogleLogin, logout and fetchIdToken drive sign-in in the same way. Every call is skipped
 * when there is no instance, and every reflection or plugin exception is printed and swallowed, so
 * callers never see a failure; fetchIdToken returns an empty string in that case.
 */
package com.talvavia.dysdk.plugins.google;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.talvavia.dysdk.common.utils.LogHelper;
import com.talvavia.dysdk.entity.PayParams;
import com.talvavia.dysdk.plugins.ReflectPlugin;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;

public final class GoogleSdkProxy extends ReflectPlugin {

    @Override
    protected String getClassName() {
        // The class is found only by this fully qualified name, so renaming it on the plugin side
        // disables every method here without a compile error.
        return "com.talvavia.dysdk.google.GoogleSdk2";
    }

    private GoogleSdkProxy() {
        //not used
    }

    public GoogleSdkProxy(Context context) {
        super(context);
    }

    @Override
    protected void createInstance(Object... args) {
        if (pluginClass != null) {
            try {
                // Needs a constructor that takes exactly a Context; args[0] is passed as is, so a
                // non-Context argument fails in newInstance and is only logged.
                Constructor constructor = pluginClass.getDeclaredConstructor(Context.class);
                instance = constructor.newInstance(args[0]);
            } catch (Exception e) {
                e.printStackTrace();
                LogHelper.e(getClass().getSimpleName(), "createInstance failed");
            }
        }
    }
    public void reportLogin(){

        if (!isInstanceNull()) {
            try {
                // Calls the no-argument uploadLogin; the remaining no-argument reports (normal and
                // one-key register, invite, share) follow the same pattern with their own method
                // names.
                Method method = instance.getClass().getMethod("uploadLogin");
                method.setAccessible(true);
                method.invoke(instance);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void reportNormalRegister(){

        if (!isInstanceNull()) {
            try {
                Method method = instance.getClass().getMethod("uploadNormalRegister");
                method.setAccessible(true);
                method.invoke(instance);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void reportOneKeyRegister(){

        if (!isInstanceNull()) {
            try {
                Method method = instance.getClass().getMethod("uploadOneKeyRegister");
                method.setAccessible(true);
                method.invoke(instance);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void reportOrder(PayParams.Currency currency,double amount){

        if (!isInstanceNull()) {

            try {
                // The currency is converted with getValue because the plugin method takes (String,
                // double). A null currency throws NullPointerException inside the try, and the
                // event is dropped silently.
                Method method = instance.getClass().getMethod("uploadOrder",String.class,double.class);
                method.setAccessible(true);
                method.invoke(instance,currency.getValue(),amount);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void reportPurchase(double price ,PayParams.Currency currency){

        if (!isInstanceNull()) {

            try {
                // Same data as reportOrder, but the plugin's parameter order is price first, then
                // the currency string, so the lookup types must stay in that order.
                Method method = instance.getClass().getMethod("uploadPurchase",double.class,String.class);
                method.setAccessible(true);
                method.invoke(instance,price,currency.getValue());

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void reportInvite(){

        if (!isInstanceNull()) {

            try {
                Method method = instance.getClass().getMethod("uploadInvite");
                method.setAccessible(true);
                method.invoke(instance);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void reportShare(){

        if (!isInstanceNull()) {

            try {
                Method method = instance.getClass().getMethod("uploadShare");
                method.setAccessible(true);
                method.invoke(instance);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    public void reportCompletedTutorial(String content,String contentId,boolean success){

        if (!isInstanceNull()) {

            try {
                // The boolean is boxed for invoke and matched against the primitive boolean.class
                // parameter.
                Method method = instance.getClass().getMethod("uploadCompletedTutorial", String.class,String.class,boolean.class);
                method.setAccessible(true);
                method.invoke(instance,content,contentId,success);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void reportAchievedLevel(String levelName){

        if (!isInstanceNull()) {

            try {
                Method method = instance.getClass().getMethod("uploadAchievedLevel", String.class);
                method.setAccessible(true);
                method.invoke(instance,levelName);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    public void reportSpentCredits(String activityName,String label,String payType,double money){

        if (!isInstanceNull()) {

            try {
                // Lookup types must match the four arguments position by position: three Strings,
                // then a double.
                Method method = instance.getClass().getMethod("uploadSpentCredits", String.class,String.class,String.class,double.class);
                method.setAccessible(true);
                method.invoke(instance,activityName,label,payType,money);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    public void reportUnlockedAchievement(String description){

        if (!isInstanceNull()) {

            try {
                Method method = instance.getClass().getMethod("uploadUnlockedAchievement", String.class);
                method.setAccessible(true);
                method.invoke(instance,description);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    public void reportViewedContent(String activityName,String label,String payType,PayParams.Currency currency,double money){

        if (!isInstanceNull()) {

            try {
                // Five parameters; the currency goes in fourth place as its string value, ahead of
                // the amount.
                Method method = instance.getClass().getMethod("uploadViewedContent", String.class,String.class,String.class,String.class,double.class);
                method.setAccessible(true);
                method.invoke(instance,activityName,label,payType,currency.getValue(),money);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    public void reportPassNum(int num){

        if (!isInstanceNull()) {

            try {
                Method method = instance.getClass().getMethod("uploadPassNum", int.class);
                method.setAccessible(true);
                method.invoke(instance,num);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * getAdvertId is looked up with an Object second parameter, so callBack is handed over
     * untyped. This method returns nothing, so any result has to come back through callBack.
     */
    public void fetchAdvertId(Context context,CallBack callBack){

        if (!isInstanceNull()) {

            try {

                Method method = instance.getClass().getMethod("getAdvertId", Context.class,Object.class);
                method.setAccessible(true);
                method.invoke(instance,context,callBack);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    public void startGoogleLogin(Activity activity, int requestCode, String webClientId) {

        if (!isInstanceNull()) {

            try {
                // requestCode and webClientId are passed on unchanged with the given activity.
                Method method = instance.getClass().getMethod("showGoogleLogin", Activity.class,int.class,String.class);
                method.setAccessible(true);
                method.invoke(instance,activity,requestCode,webClientId);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }



    public void logout(Activity activity) {

        if (!isInstanceNull()) {

            try {
                Method method = instance.getClass().getMethod("logoutGoogle", Activity.class);
                method.setAccessible(true);
                method.invoke(instance,activity);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }



    public String fetchIdToken(Activity activity, Intent data) {

        if (!isInstanceNull()) {

            try {
                Method method = instance.getClass().getMethod("getIdToken", Activity.class,Intent.class);
                method.setAccessible(true);
                // A null from the plugin passes through the cast as null, while a missing instance
                // or any exception yields "" below, so callers must handle both null and empty.
                return (String) method.invoke(instance,activity,data);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return "";
    }

}
