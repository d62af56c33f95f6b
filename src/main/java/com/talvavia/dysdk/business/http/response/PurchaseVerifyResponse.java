package com.talvavia.dysdk.business.http.response;

/**
 * 支付配置/验单应答
 */
public class PurchaseVerifyResponse extends BaseResponse {
}
