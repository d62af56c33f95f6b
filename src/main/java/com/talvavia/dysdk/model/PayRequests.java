/*
 * Static helpers that post payment requests to fixed server paths: order creation and purchase
 * verification, for Google billing and for the plugin store. Each public method delegates to post.
 * post copies the caller's map, adds the current login uid and passes the result to ServerApi
 * together with the expected response class.
 */
package com.talvavia.dysdk.model;

import com.talvavia.dysdk.ShunbDySdkImp;
import com.talvavia.dysdk.business.ResultCallback;
import com.talvavia.dysdk.business.ServerApi;
import com.talvavia.dysdk.business.http.response.BaseResponse;
import com.talvavia.dysdk.business.http.response.PayParamsResponse;
import com.talvavia.dysdk.business.http.response.PayParamsResponseV2;
import com.talvavia.dysdk.business.http.response.PurchaseVerifyResponse;

import java.util.HashMap;
import java.util.Map;

/**
 * 支付相关请求，参数中加上当前登录用户的uid
 */
public class PayRequests {

    public static void requestGooglePayParams(Map<String, String> params, ResultCallback<PayParamsResponse> cb) {
        post("pay/google_order", params, PayParamsResponse.class, cb);
    }

    public static void verifyGooglePurchase(Map<String, String> params, ResultCallback<PurchaseVerifyResponse> cb) {
        post("pay/google_verify", params, PurchaseVerifyResponse.class, cb);
    }

    public static void requestPluginPayParams(Map<String, String> params, ResultCallback<PayParamsResponseV2> cb) {
        post("pay/onestore_order", params, PayParamsResponseV2.class, cb);
    }

    public static void verifyPluginPurchase(Map<String, String> params, ResultCallback<PurchaseVerifyResponse> cb) {
        post("pay/onestore_verify", params, PurchaseVerifyResponse.class, cb);
    }

    private static <T extends BaseResponse> void post(String path, Map<String, String> params,
                                                      Class<T> type, ResultCallback<T> cb) {
        ShunbDySdkImp sdk = ShunbDySdkImp.getInstance();
        // Copying leaves the caller's map unchanged, and a null map becomes an empty one.
        Map<String, String> all = params == null ? new HashMap<String, String>() : new HashMap<>(params);
        // Overwrites any uid key the caller supplied. The value comes from the shared LoginResult,
        // which holds a null uid until a successful login fills it.
        all.put("uid", sdk.getLoginResult().getUid());
        ServerApi.getInstance(sdk.getContext()).post(path, all, type, cb);
    }
}
