/*
 * Callback a payment plugin uses to report start, success with the purchase JSON, failure with a
 * message, or cancellation.
 */
package com.talvavia.dysdk.common.callback;

/**
 * 支付插件的回调
 */
public interface PayCallback {
    void onPayStarted();

    /**
     * @param purchase json：purchaseData、dataSignature
     */
    void onPaySucceeded(String purchase);

    void onPayFailed(String error);

    void onPayCancelled();
}
