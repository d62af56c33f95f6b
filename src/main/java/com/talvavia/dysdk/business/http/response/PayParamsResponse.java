/*
 * Reads order fields from the data object by key; optString returns an empty string when a key is
 * absent.
 */
package com.talvavia.dysdk.business.http.response;

/**
 * 下单应答：商品id、订单号、payload
 */
public class PayParamsResponse extends BaseResponse {

    public String getProductId() {
        return getDataString("productId");
    }

    public String getOrderId() {
        return getDataString("orderId");
    }

    public String getPayload() {
        return getDataString("payload");
    }
}
