/*
 * Forwards tracking calls to a class loaded by name through ReflectPlugin. Each public method does
 * nothing when no instance exists; otherwise it looks up a public method on the instance by name
 * and exact parameter types and invokes it. Any exception is printed and swallowed, so callers
 * never see a failure. Event tokens are read from the shared AdjustParams at call time, so they
 * must be filled through getParams before the matching report call.
 */
package com.talvavia.dysdk.plugins.adjust;

import android.content.Context;

import com.talvavia.dysdk.entity.AdjustParams;
import com.talvavia.dysdk.entity.PayParams;
import com.talvavia.dysdk.plugins.ReflectPlugin;

import java.lang.reflect.Method;

public final class AdjustPlugin extends ReflectPlugin
{
    /**
     * Created empty with the plugin; getParams returns this same object, so callers fill tokens in
     * place rather than passing them per call.
     */
    private final AdjustParams params = new AdjustParams();


    /**
     * 获取插件类名
     *
     * @return
     */
    @Override
    protected String getClassName()
    {
        // A fixed name; if this class is not packaged, every method below becomes a no-op.
        return "com.talvavia.dysdk.adjust.AdjustSdk2";
    }

    /**
     * Adjust参数
     * @return
     */
    public AdjustParams getParams()
    {
        return params;
    }

    /**
     * 初始化
     * @param context
     */
    public void initSdk(Context context)
    {
        if (!isInstanceNull())
        {
            try
            {
                // getMethod needs the exact declared parameter types; a mismatch throws
                // NoSuchMethodException, which is printed, and the app token is never passed on.
                Method method = instance.getClass().getMethod("onCreate", new Class[]{Context.class, String.class});
                method.setAccessible(true);
                // Passes the app token held at this moment, so it must be set before initSdk runs.
                method.invoke(instance, context, params.getAppToken());
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
    }

    public void resumeSdk()
    {
        // Same guard in every method: with no instance the call returns silently, without logging.
        if (!isInstanceNull())
        {
            try
            {
                // Takes no arguments; nothing here ties it to an Activity, so the caller must
                // invoke resumeSdk and pauseSdk itself.
                Method method = instance.getClass().getMethod("onResume");
                method.setAccessible(true);
                method.invoke(instance);
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
    }

    public void pauseSdk()
    {
        if (!isInstanceNull())
        {
            try
            {
                Method method = instance.getClass().getMethod("onPause");
                method.setAccessible(true);
                method.invoke(instance);
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
    }

    //=====================埋点==============================

    /**
     * 汇报 登录事件
     */
    public void uploadLogin()
    {
        if (!isInstanceNull())
        {
            try
            {
                // Reflective invocation wraps any exception thrown by the target in
                // InvocationTargetException, which the catch below also swallows.
                Method method = instance.getClass().getMethod("uploadLogin", String.class);
                method.setAccessible(true);
                method.invoke(instance, params.getLoginEventToken());
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
    }

    /**
     * 普通注册
     */
    public void reportNormalRegister()
    {
        if (!isInstanceNull())
        {
            try
            {
                // Register reports carry no token from params; the target receives no arguments.
                Method method = instance.getClass().getMethod("uploadNormalRegister");
                method.setAccessible(true);
                method.invoke(instance);
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
    }

    /**
     * 一键注册
     */
    public void reportOneKeyRegister()
    {
        if (!isInstanceNull())
        {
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
    }

    /**
     * 支付订单事件
     */
    public void reportOrder(PayParams.Currency currency, double feeInCurrency)
    {
        if (!isInstanceNull())
        {
            try
            {
                Method method = instance.getClass().getMethod("uploadOrder", String.class);
                method.setAccessible(true);
                method.invoke(instance, params.getOrderEventToken());
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
    }

    /**
     * 汇报 购买成功事件--第三方渠道
     */
    public void reportThirdPartyPurchase(double feeInCurrency, PayParams.Currency currency)
    {
        if (!isInstanceNull())
        {
            try
            {
                // The double.class entry must match a primitive double parameter, and invoke
                // unboxes feeInCurrency for it. currency.getValue() sends the currency as its
                // value; a null currency throws NullPointerException inside the try and the event
                // is dropped.
                Method method = instance.getClass().getMethod("uploadPurchaseOfThirdParty", new Class[] {String.class, double.class, String.class});
                method.setAccessible(true);
                method.invoke(instance, params.getThirdPartyPurchaseEventToken(), feeInCurrency, currency.getValue());
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
    }

    /**
     * 汇报 购买成功事件--Google Play
     */
    public void reportGooglePurchase(double feeInCurrency, PayParams.Currency currency)
    {
        if (!isInstanceNull())
        {
            try
            {
                Method method = instance.getClass().getMethod("uploadPurchaseOfGoogle", new Class[] {String.class, double.class, String.class});
                method.setAccessible(true);
                // Same signature as the third-party variant but a different method name and the
                // Google purchase token, so the two channels are reported as separate events.
                method.invoke(instance, params.getGooglePurchaseEventToken(), feeInCurrency, currency.getValue());
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
    }

    /**
     * 汇报 邀请事件
     */
    public void reportInvite()
    {
        if (!isInstanceNull())
        {
            try
            {
                Method method = instance.getClass().getMethod("uploadInvite", String.class);
                method.setAccessible(true);
                // Unlike the Facebook wrapper's uploadInvite, this call passes a token from
                // params.
                method.invoke(instance, params.getInviteEventToken());
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
    }

    /**
     * 汇报 分享事件
     */
    public void reportShare()
    {
        if (!isInstanceNull())
        {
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
    }

    /**
     * 汇报 过关事件
     * @param passNum 关卡数
     */
    public void reportPassNum(int passNum)
    {
        if (!isInstanceNull())
        {
            try
            {
                Method method = instance.getClass().getMethod("uploadPassNum", String.class, int.class);
                method.setAccessible(true);
                // passNum is boxed for invoke and unwrapped to the int parameter; the token comes
                // first, matching the String, int lookup order.
                method.invoke(instance, params.getPassNumEventToken(), passNum);
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
    }

    /**
     * 完成新手事件
     */
    public void reportTutorial()
    {
        if (!isInstanceNull())
        {
            try
            {
                Method method = instance.getClass().getMethod("uploadCompletedTutorial", String.class);
                method.setAccessible(true);
                // Tutorial completion sends only its token from params.
                method.invoke(instance, params.getTutorialEventToken());
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
    }


    public void reportAchievedLevel(String level)
    {
        if (!isInstanceNull())
        {
            try
            {
                Method method = instance.getClass().getMethod("uploadAchievedLevel", String.class, String.class);
                method.setAccessible(true);
                // level is forwarded as given, after the achieved-level token.
                method.invoke(instance, params.getAchievedLevelEventToken(), level);
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
    }



    public void reportSpentCredits(String goldCount, String goodsType, String goodsName, double goodsCount)
    {
        if (!isInstanceNull())
        {
            try
            {
                Method method = instance.getClass().getMethod("uploadSpentCredits", new Class[] {String.class, String.class, String.class, double.class});
                method.setAccessible(true);
                // No event token is sent here; all four values come straight from the caller in
                // the order String, String, String, double.
                method.invoke(instance, goldCount, goodsType, goodsName, goodsCount);
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
    }

    public void reportUnlockedAchievement(String achievementId)
    {
        if (!isInstanceNull())
        {
            try
            {
                Method method = instance.getClass().getMethod("uploadUnlockedAchievement", String.class);
                method.setAccessible(true);
                // achievementId is the only argument; no token from params is involved.
                method.invoke(instance, achievementId);
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
    }

    public void reportViewedContent(String contentType, String content, String contentId, PayParams.Currency currency, double price)
    {
        if (!isInstanceNull())
        {
            try
            {
                Method method = instance.getClass().getMethod("uploadViewedContent", new Class[] {String.class, String.class, String.class, String.class, double.class});
                method.setAccessible(true);
                // currency is converted with getValue and placed fourth, before price, to match
                // the lookup; a null currency throws inside the try and nothing is sent.
                method.invoke(instance, contentType, content, contentId, currency.getValue(), price);
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
    }
}
