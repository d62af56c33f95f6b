package com.talvavia.dysdk.model;

import com.talvavia.dysdk.common.utils.LogHelper;
import com.talvavia.dysdk.plugins.ReflectPlugin;

/**
 * 支付插件定义
 */

public enum PayPluginEnum {
    GOOGLE("com.talvavia.dysdk.google.pay.PayHelper", "google"),
    ONESTORE("com.talvavia.dysdk.onestore.pay.PayHelper", "onestore");

    private boolean hasClass;
    private String className;
    private String name;

    PayPluginEnum(String className, String name) {
        this.className = className;
        this.name = name;
        Object object = null;
        try {
            // 判断支付插件是否引入
            object = Class.forName(className);
        } catch (ClassNotFoundException e) {
            LogHelper.e(ReflectPlugin.class.getSimpleName(),"NotFound "+className);
        } catch (Exception e) {
            e.printStackTrace();
        }
        this.hasClass = !(object == null);
    }

    public String getClassName() {
        return className;
    }

    public String getName() {
        return name;
    }

    public boolean isHasClass() {
        return hasClass;
    }
}
