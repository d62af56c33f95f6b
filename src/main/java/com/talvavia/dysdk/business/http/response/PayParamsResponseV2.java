/*
 * Adds plugin payment fields to the order reply; getAppId uses optInt, so a missing or non-numeric
 * appId reads as 0.
 */
package com.talvavia.dysdk.business.http.response;

/**
 * 插件支付下单应答，另带appId、licenseKey、商品名
 */
public class PayParamsResponseV2 extends PayParamsResponse {

    public int getAppId() {
        return data.optInt("appId");
    }

    public String getLicenseKey() {
        return getDataString("licenseKey");
    }

    public String getProductName() {
        return getDataString("productName");
    }
}
