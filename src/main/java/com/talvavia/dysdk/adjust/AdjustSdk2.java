/*
 * onCreate sets up Adjust with the app token, and onResume and onPause forward to Adjust's session
 * hooks. Each upload method builds an AdjustEvent and sends it through the private track helper.
 * Token uploads take their token from the caller. Named events get their name and their own
 * callback parameters as strings, and numbers are turned into text with String.valueOf.
 */
package com.talvavia.dysdk.adjust;

import android.content.Context;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustConfig;
import com.adjust.sdk.AdjustEvent;
import com.dratatro.thyj.BuildConfig;

/**
 * Wraps the Adjust SDK for AdjustPlugin, which loads it by name and calls it by reflection.
 * Events with a token are sent under that token; the ones without a token go out with an "event"
 * callback parameter naming them, plus their data.
 */
public final class AdjustSdk2 {

    public AdjustSdk2() {
    }

    /**
     * 初始化，debug 包用 sandbox 环境，release 包用 production
     * @param context
     * @param appToken
     */
    public void onCreate(Context context, String appToken) {
        // Fails fast with its own message when context is null.
        if (context == null) {
            throw new NullPointerException("context is null");
        }
        AdjustConfig config = new AdjustConfig(context, appToken, BuildConfig.DEBUG ? AdjustConfig.ENVIRONMENT_SANDBOX : AdjustConfig.ENVIRONMENT_PRODUCTION);
        Adjust.onCreate(config);
    }

    public void onResume() {
        Adjust.onResume();
    }

    public void onPause() {
        Adjust.onPause();
    }

    /**
     * 上传登录事件
     * @param token
     */
    public void uploadLogin(String token) {
        track(new AdjustEvent(token));
    }

    /**
     * 上传普通注册事件
     */
    public void uploadNormalRegister() {
        uploadRegister("normal");
    }

    /**
     * 上传一键注册事件
     */
    public void uploadOneKeyRegister() {
        uploadRegister("oneKey");
    }

    private void uploadRegister(String registerType) {
        AdjustEvent event = namedEvent("register");
        // registerType comes from the two public methods above, "normal" or "oneKey", and is sent
        // as registration_method.
        event.addCallbackParameter("registration_method", registerType);
        track(event);
    }

    /**
     * 上传下单事件
     * @param token
     */
    public void uploadOrder(String token) {
        track(new AdjustEvent(token));
    }

    /**
     * 上传支付--第三方渠道
     */
    public void uploadPurchaseOfThirdParty(String token, double revenue, String currency) {
        // Both purchase channels build the same revenue event; they differ only in the token the
        // caller passes in.
        uploadPurchase(token, revenue, currency);
    }

    /**
     * 上传支付--Google Play
     */
    public void uploadPurchaseOfGoogle(String token, double revenue, String currency) {
        uploadPurchase(token, revenue, currency);
    }

    private void uploadPurchase(String token, double revenue, String currency) {
        AdjustEvent event = new AdjustEvent(token);
        // The amount and currency code are passed on as given; no rounding or conversion happens
        // here.
        event.setRevenue(revenue, currency);
        track(event);
    }

    /**
     * 上传邀请事件
     */
    public void uploadInvite(String token) {
        track(new AdjustEvent(token));
    }

    /**
     * 上传分享事件
     */
    public void uploadShare() {
        track(namedEvent("share"));
    }

    /**
     * 上传闯关
     */
    public void uploadPassNum(String token, int passNum) {
        AdjustEvent event = new AdjustEvent(token);
        // Callback parameters are strings, so a pass count of 12 is sent as "12".
        event.addCallbackParameter("pass_num", String.valueOf(passNum));
        track(event);
    }

    /**
     * 上传完成新手
     */
    public void uploadCompletedTutorial(String token) {
        track(new AdjustEvent(token));
    }

    /**
     * 上传达到某一级
     */
    public void uploadAchievedLevel(String token, String level) {
        AdjustEvent event = new AdjustEvent(token);
        event.addCallbackParameter("level", level);
        track(event);
    }

    /**
     * 上传花费的虚拟币
     */
    public void uploadSpentCredits(String goldCount, String goodsType, String goodsName, double goodsCount) {
        AdjustEvent event = namedEvent("spent_credits");
        event.addCallbackParameter("gold_count", goldCount);
        event.addCallbackParameter("goods_type", goodsType);
        event.addCallbackParameter("goods_name", goodsName);
        // goodsCount is a double, so a count of 3 is sent as "3.0".
        event.addCallbackParameter("goods_count", String.valueOf(goodsCount));
        track(event);
    }

    /**
     * 上传解锁成就事件
     */
    public void uploadUnlockedAchievement(String description) {
        AdjustEvent event = namedEvent("unlocked_achievement");
        event.addCallbackParameter("description", description);
        track(event);
    }

    /**
     * 查看内容
     */
    public void uploadViewedContent(String contentType, String content, String contentId, String currency, double price) {
        AdjustEvent event = namedEvent("viewed_content");
        event.addCallbackParameter("content_type", contentType);
        event.addCallbackParameter("content", content);
        event.addCallbackParameter("content_id", contentId);
        event.addCallbackParameter("currency", currency);
        // price is a double as well, so 0.99 is sent as "0.99" and 1 as "1.0".
        event.addCallbackParameter("price", String.valueOf(price));
        track(event);
    }

    /**
     * 无token的事件，用 event 参数标明是什么事件
     */
    private AdjustEvent namedEvent(String name) {
        AdjustEvent event = new AdjustEvent(null);
        event.addCallbackParameter("event", name);
        return event;
    }

    private void track(AdjustEvent event) {
        // The one place events reach Adjust, so every upload goes through the same call.
        Adjust.trackEvent(event);
    }

}
