/*
 * Wraps a Facebook integration class that is loaded by name and built with a Context through a
 * constructor override. The tracking methods mirror the Adjust wrapper but pass their data
 * directly instead of tokens. The lower section relays login, sharing, invites, like views and
 * deferred links. Objects from the target, such as the callback manager, share dialog and invite
 * dialog, come back as plain Object and are handed back unchanged to later calls;
 * getCallbackManager is the only source here of the callbackManager those calls take. Every call
 * is a no-op when no instance exists, and every exception is swallowed.
 */
package com.talvavia.dysdk.plugins.facebook;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.widget.FrameLayout;

import com.talvavia.dysdk.common.utils.LogHelper;
import com.talvavia.dysdk.entity.PayParams;
import com.talvavia.dysdk.plugins.ReflectPlugin;

import java.lang.reflect.Method;

/**
 * Facebook插件
 */
public class FacebookPlugin extends ReflectPlugin
{
    @Override
    protected String getClassName() {
        return "com.talvavia.dysdk.facebook.FacebookSdk2";
    }

    /**
     * Calling super() leads to createInstance with no arguments, where params[0] throws inside the
     * try, so an object built this way never gets an instance.
     */
    private FacebookPlugin()
    {

    }

    public FacebookPlugin(Context context) {
        // The Context becomes the single constructor argument of the target.
        super(context);
    }


    @Override
    protected void createInstance(Object... params) {
        if (null != pluginClass) {
            try {
                // Looks up a constructor taking exactly Context; the runtime value in params[0]
                // must be assignable to it.
                instance = pluginClass.getDeclaredConstructor(Context.class).newInstance(params[0]);
            }
            catch (Exception e)
            {
                e.printStackTrace();
                // Logs in addition to the stack trace, so a failed build shows up under this
                // class's tag.
                LogHelper.e(getClass().getSimpleName(), "createInstance failed");
            }
        }
    }

    //激活APP
    public void activateApp(Application application)
    {
        if (isInstanceNull())
        {
            return;
        }

        try
        {
            Method method = instance.getClass().getMethod("activateApp", new Class[]{Application.class});
            method.setAccessible(true);
            method.invoke(instance, application);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    //汇报登录
    public  void reportLogin()
    {
        if (isInstanceNull())
        {
            return;
        }

        try
        {
            Method method = instance.getClass().getMethod("uploadLogin", new Class[]{String.class});
            method.setAccessible(true);
            // The event name is fixed to "login"; callers cannot change it.
            method.invoke(instance, "login");
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }
    /**
     * 普通注册
     */
    public  void reportNormalRegister()
    {
        if (isInstanceNull())
        {
            return;
        }

        try
        {
            Method method = instance.getClass().getMethod("uploadNormalRegister");
            method.setAccessible(true);
            method.invoke(instance);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * 一键注册
     */
    public  void reportOneKeyRegister()
    {
        if (isInstanceNull())
        {
            return;
        }

        try
        {
            Method method = instance.getClass().getMethod("uploadOneKeyRegister");
            method.setAccessible(true);
            method.invoke(instance);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * 汇报订单
     * @param currency
     * @param feeInCurrency
     */
    public void reportOrder(PayParams.Currency currency, double feeInCurrency)
    {
        if (isInstanceNull())
        {
            return;
        }

        try
        {
            Method method = instance.getClass().getMethod("uploadOrder", new Class[] {String.class, double.class});
            method.setAccessible(true);
            // Only the currency value and the amount are sent, currency first, matching the
            // String, double lookup.
            method.invoke(instance, currency.getValue(), feeInCurrency);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * 汇报购买
     * @param feeInCurrency
     * @param currency
     */
    public void reportPurchase(double feeInCurrency, PayParams.Currency currency) {
        if (isInstanceNull())
        {
            return;
        }

        try
        {
            // The order here is amount first, then currency, the reverse of uploadOrder; the
            // lookup types must follow the target's signature exactly.
            Method method = instance.getClass().getMethod("uploadPurchase", new Class[] {double.class, String.class});
            method.setAccessible(true);
            method.invoke(instance, feeInCurrency, currency.getValue());
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    public void reportInvite()
    {
        if (isInstanceNull())
        {
            return;
        }

        try
        {
            Method method = instance.getClass().getMethod("uploadInvite");
            method.setAccessible(true);
            method.invoke(instance);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }


    public void reportShare()
    {
        if (isInstanceNull())
        {
            return;
        }

        try
        {
            Method method = instance.getClass().getMethod("uploadShare");
            method.setAccessible(true);
            method.invoke(instance);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * 汇报 完成新手
     */
    public void reportTutorial(String contentData, String contentId, boolean success)
    {
        if (isInstanceNull())
        {
            return;
        }

        try
        {
            Method method = instance.getClass().getMethod("uploadCompletedTutorial", new Class[] {String.class, String.class, boolean.class});
            method.setAccessible(true);
            // success is a primitive boolean in the lookup, so the boxed value is unwrapped when
            // invoked.
            method.invoke(instance, contentData, contentId, success);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }


    public void reportAchievedLevel(String level)
    {
        if (isInstanceNull())
        {
            return;
        }

        try
        {
            Method method = instance.getClass().getMethod("uploadAchievedLevel", new Class[] {String.class});
            method.setAccessible(true);
            method.invoke(instance, level);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }


    /**
     * 汇报 用虚拟币购买物品
     */
    public void reportSpentCredits(String contentData, String contentId, String contentType, double price)
    {
        if (isInstanceNull())
        {
            return;
        }

        try
        {
            Method method = instance.getClass().getMethod("uploadSpentCredits", new Class[] {String.class, String.class, String.class, double.class});
            method.setAccessible(true);
            // The four values pass through in the order they are declared; price must match a
            // primitive double.
            method.invoke(instance, contentData, contentId, contentType, price);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * 汇报 取得某种成就
     */
    public void reportUnlockedAchievement(String description)
    {
        if (isInstanceNull())
        {
            return;
        }

        try
        {
            Method method = instance.getClass().getMethod("uploadUnlockedAchievement", new Class[] {String.class});
            method.setAccessible(true);
            method.invoke(instance, description);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * 汇报 查看内容事件
     */
    public void reportViewedContent(String contentType, String contentData, String contentId, PayParams.Currency currency, double feeInCurrency)
    {
        if (isInstanceNull())
        {
            return;
        }

        try
        {
            Method method = instance.getClass().getMethod("uploadViewedContent", new Class[] {String.class, String.class, String.class, String.class, double.class});
            method.setAccessible(true);
            method.invoke(instance, contentType, contentData, contentId, currency.getValue(), feeInCurrency);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * 汇报 过关事件
     */
    public void reportPassNum(int currentNum)
    {
        if (isInstanceNull())
        {
            return;
        }

        try
        {
            Method method = instance.getClass().getMethod("uploadPassNum", new Class[] {int.class});
            method.setAccessible(true);
            // Only the level number is sent; no event name goes with it.
            method.invoke(instance, currentNum);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }


    //------------------------以下Facebook专用----------------------------------------------------------------

    //运用FB回调去获取FB直接返给我们的信息
    public  void fetchDeferredLink(Activity activity, CallBack callBack)
    {
        if (isInstanceNull())
        {
            return;
        }

        try
        {
            // The callback is declared as Object in the lookup, so any CallBack instance matches.
            Method method = instance.getClass().getMethod("fetchDeferredAppLinkData", new Class[] {Activity.class, Object.class});
            method.setAccessible(true);
            // This method returns nothing, so any data reaches the caller only through callBack.
            method.invoke(instance, activity, callBack);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    //退出FB
    public  void logOut()
    {
        if (isInstanceNull())
        {
            return;
        }

        try
        {
            Method method = instance.getClass().getMethod("logOut");
            method.setAccessible(true);
            // Takes no arguments; with no instance it does nothing.
            method.invoke(instance);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    public FrameLayout getLikeView(Context context) {

        FrameLayout likeLayout = null;

        if (isInstanceNull())
        {
            // Logs under this class's name, unlike the other getters here, which return their
            // default silently.
            LogHelper.e(getClass().getSimpleName(), "getLikeView isInstanceNull");
            return likeLayout;
        }

        try
        {
            Method method = instance.getClass().getMethod("getLikeView", new Class[] {Context.class});
            method.setAccessible(true);
            // The cast throws ClassCastException if the target returns another type; it is caught
            // and null is returned.
            likeLayout = (FrameLayout) method.invoke(instance, context);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        return likeLayout;
    }

    public void setLikeObject(FrameLayout frameLayout, String objectId)
    {
        if (isInstanceNull())
        {
            return;
        }

        try
        {
            // The lookup name setObjectIdAndType differs from this method's name; frameLayout and
            // objectId pass through in that order.
            Method method = instance.getClass().getMethod("setObjectIdAndType", new Class[] {FrameLayout.class, String.class});
            method.setAccessible(true);
            method.invoke(instance, frameLayout, objectId);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    public Object getCallbackManager()
    {
        Object callbackManager = null;
        if (isInstanceNull())
        {
            return callbackManager;
        }

        try
        {
            Method method = instance.getClass().getMethod("getCallbackManager");
            method.setAccessible(true);
            // Returned untyped; pass it unchanged to registerLoginCallback, getShareDialog,
            // getInviteDialog and onActivityResult.
            callbackManager = method.invoke(instance);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return callbackManager;
    }

    public void onActivityResult(Object callbackManager, int requestCode, int resultCode, Intent data)
    {
        if (isInstanceNull())
        {
            return;
        }

        try
        {
            // Forwards the host's activity result together with the callback manager, which is
            // declared as Object in the lookup.
            Method method = instance.getClass().getMethod("onActivityResult", new Class[] {Object.class, int.class, int.class, Intent.class});
            method.setAccessible(true);
            method.invoke(instance, callbackManager, requestCode, resultCode, data);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    public Object getShareDialog(Activity activity, Object callbackManager, CallBack.ShareCallBack callBack)
    {
        Object shareDialog = null;
        if (isInstanceNull())
        {
            return shareDialog;
        }

        try
        {
            Method method = instance.getClass().getMethod("getShareDialog", new Class[] {Activity.class, Object.class, Object.class});
            method.setAccessible(true);
            // Null when the instance is missing or the call fails; shareLink then receives that
            // null.
            shareDialog = method.invoke(instance, activity, callbackManager, callBack);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return shareDialog;
    }

    public void shareLink(Context context, Object shareDialog, String gameurl, String text)
    {
        if (isInstanceNull())
        {
            return;
        }

        try
        {
            Method method = instance.getClass().getMethod("shareLink", new Class[] {Context.class, Object.class, String.class, String.class});
            method.setAccessible(true);
            // shareDialog should be the object from getShareDialog; it is passed through
            // untouched.
            method.invoke(instance, context, shareDialog, gameurl, text);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    public Object getInviteDialog(Activity activity, Object callbackManager, Object callBack)
    {
        Object inviteDialog = null;
        if (isInstanceNull())
        {
            return inviteDialog;
        }

        try
        {
            Method method = instance.getClass().getMethod("getInviteDialog", new Class[] {Activity.class, Object.class, Object.class});
            method.setAccessible(true);
            // callBack is typed Object here, unlike getShareDialog's ShareCallBack, so any value
            // is forwarded.
            inviteDialog = method.invoke(instance, activity, callbackManager, callBack);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return inviteDialog;
    }

    public void showInvite(Object inviteDialog, String tip)
    {
        if (isInstanceNull())
        {
            return;
        }

        try
        {
            // inviteDialog should be the object from getInviteDialog; tip is passed as the second
            // argument.
            Method method = instance.getClass().getMethod("showInvite", new Class[] {Object.class, String.class});
            method.setAccessible(true);
            method.invoke(instance, inviteDialog, tip);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    public boolean isTokenExpired()
    {
        // Defaults to expired, so a missing plugin or a failed call makes callers treat the token
        // as expired.
        boolean isExpired = true;
        if (isInstanceNull())
        {
            return isExpired;
        }

        try
        {
            Method method = instance.getClass().getMethod("isExpiredOfCurrentAccessToken");
            method.setAccessible(true);
            // The cast unboxes a Boolean; a null result throws NullPointerException, which is
            // caught, and the default true remains.
            isExpired = (boolean) method.invoke(instance);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        return isExpired;
    }

    public String getCurrentUserId()
    {
        // Stays the empty string when the plugin is absent or the call fails; a null returned by
        // the target is passed through as null.
        String userId = "";

        if (isInstanceNull())
        {
            return userId;
        }

        try
        {
            Method method = instance.getClass().getMethod("getCurrentUserId");
            method.setAccessible(true);
            // The cast throws ClassCastException for any other type; it is caught, leaving the
            // empty default.
            userId = (String) method.invoke(instance);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return userId;
    }

    public String getCurrentToken()
    {
        String token = "";
        if (isInstanceNull())
        {
            return token;
        }

        try
        {
            Method method = instance.getClass().getMethod("getCurrentToken");
            method.setAccessible(true);
            // Same handling as getCurrentUserId: a failed cast or call keeps the empty default.
            token = (String) method.invoke(instance);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return token;
    }

    public void login(Activity activity)
    {
        if (isInstanceNull())
        {
            return;
        }

        try
        {
            // The lookup name is toFBLogin, not login.
            Method method = instance.getClass().getMethod("toFBLogin", new Class[] {Activity.class});
            method.setAccessible(true);
            method.invoke(instance, activity);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    public void registerLoginCallback(Object callbackManager, CallBack.LoginCallBack callBack)
    {
        if (isInstanceNull())
        {
            return;
        }

        try
        {
            Method method = instance.getClass().getMethod("registerLoginCallback", new Class[] {Object.class, Object.class});
            method.setAccessible(true);
            // Both parameters are Object in the lookup, so the typed LoginCallBack is handed over
            // as is.
            method.invoke(instance, callbackManager, callBack);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }
}
