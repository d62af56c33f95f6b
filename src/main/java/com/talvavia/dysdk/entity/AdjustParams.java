/*
 * Mutable holder for an analytics app token plus one event token for each tracked event: login,
 * order, third-party purchase, Google purchase, invite, pass count, tutorial and achieved level.
 * Every field starts null and changes only through its setter. Nothing here checks or defaults a
 * value, so a null token has to be read as not configured. Each getter returns exactly what was
 * last set.
 */
package com.talvavia.dysdk.entity;

/**
 * Adjust 的应用 token 和各事件 token，由 SDK 配置填入
 */
public class AdjustParams {
    /**
     * Application-level token; each field below identifies one event rather than the application.
     */
    private String appToken;
    private String loginEventToken;
    private String orderEventToken;
    /**
     * Third-party purchases and Google purchases have separate tokens, so each payment route can
     * be reported as its own event.
     */
    private String thirdPartyPurchaseEventToken;
    private String googlePurchaseEventToken;
    private String inviteEventToken;
    private String passNumEventToken;
    private String tutorialEventToken;
    private String achievedLevelEventToken;

    public String getAppToken() {
        return appToken;
    }

    public void setAppToken(String appToken) {
        this.appToken = appToken;
    }

    public String getLoginEventToken() {
        return loginEventToken;
    }

    public void setLoginEventToken(String loginEventToken) {
        this.loginEventToken = loginEventToken;
    }

    public String getOrderEventToken() {
        return orderEventToken;
    }

    public void setOrderEventToken(String orderEventToken) {
        this.orderEventToken = orderEventToken;
    }

    public String getThirdPartyPurchaseEventToken() {
        return thirdPartyPurchaseEventToken;
    }

    public void setThirdPartyPurchaseEventToken(String thirdPartyPurchaseEventToken) {
        this.thirdPartyPurchaseEventToken = thirdPartyPurchaseEventToken;
    }

    public String getGooglePurchaseEventToken() {
        return googlePurchaseEventToken;
    }

    public void setGooglePurchaseEventToken(String googlePurchaseEventToken) {
        this.googlePurchaseEventToken = googlePurchaseEventToken;
    }

    public String getInviteEventToken() {
        return inviteEventToken;
    }

    public void setInviteEventToken(String inviteEventToken) {
        this.inviteEventToken = inviteEventToken;
    }

    public String getPassNumEventToken() {
        return passNumEventToken;
    }

    public void setPassNumEventToken(String passNumEventToken) {
        this.passNumEventToken = passNumEventToken;
    }

    public String getTutorialEventToken() {
        return tutorialEventToken;
    }

    public void setTutorialEventToken(String tutorialEventToken) {
        this.tutorialEventToken = tutorialEventToken;
    }

    public String getAchievedLevelEventToken() {
        return achievedLevelEventToken;
    }

    public void setAchievedLevelEventToken(String achievedLevelEventToken) {
        this.achievedLevelEventToken = achievedLevelEventToken;
    }
}
