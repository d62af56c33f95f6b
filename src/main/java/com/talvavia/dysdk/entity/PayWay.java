/*
 * Payment methods for the chooser. Each has a numeric id that is returned to the caller, a
 * checkout path, a drawable name and an optional plugin. PAYPAL, MYCARD and ZGOLD have checkout
 * paths and no plugin. GOOGLE and ONESTORE have empty paths and are shown only when their plugin
 * class is present.
 */
package com.talvavia.dysdk.entity;

import com.talvavia.dysdk.model.PayPluginEnum;

/**
 * 支付方式：id、结算台路径、图标；谷歌和 OneStore 需要对应的支付插件
 */
public enum PayWay {
    PAYPAL(1, "pay/paypal", "shunbdy_sdk_paypal", null),
    MYCARD(2, "pay/mycard", "shunbdy_sdk_macard", null),
    GOOGLE(3, "", "shunbdy_sdk_googlepay", PayPluginEnum.GOOGLE),
    ZGOLD(4, "pay/zgold", "shunbdy_sdk_zgoldpay", null),
    ONESTORE(5, "", "shunbdy_sdk_onestore_pay", PayPluginEnum.ONESTORE);

    private final int id;
    private final String url;
    private final String icon;
    private final PayPluginEnum plugin;

    PayWay(int id, String url, String icon, PayPluginEnum plugin) {
        this.id = id;
        this.url = url;
        this.icon = icon;
        this.plugin = plugin;
    }

    public int getId() {
        return id;
    }

    public String getUrl() {
        return url;
    }

    public String getIcon() {
        return icon;
    }

    /**
     * 插件支付方式只在插件引入时显示
     */
    public boolean isShown() {
        return plugin == null || plugin.isHasClass();
    }
}
