/*
 * Single callback through which the Google plugin delivers the advertising id.
 */
package com.talvavia.dysdk.plugins.google;

/**
 * Google插件回调。GoogleSdk2 按方法名反射调用（在子线程回调）。
 */
public interface CallBack {

    void onGetAdvertId(String advertId);
}
