/*
 * Parses one purchase record's JSON once, in the constructor. It keeps the raw JSON and the
 * signature for later verification and extracts productId and token.
 */
package com.talvavia.dysdk.google.pay;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 谷歌购买记录（INAPP_PURCHASE_DATA 的 json 和签名）
 */
public class PurchaseData {
    private final String itemType;
    private final String json;
    private final String signature;
    private final String productId;
    private final String token;

    /**
     * Throws JSONException before any field is assigned when json is not a valid JSON object.
     */
    public PurchaseData(String itemType, String json, String signature) throws JSONException {
        JSONObject o = new JSONObject(json);
        this.itemType = itemType;
        this.json = json;
        this.signature = signature;
        productId = o.optString("productId");
        // Prefers purchaseToken and falls back to token; optString gives an empty string when both
        // keys are absent.
        token = o.optString("purchaseToken", o.optString("token"));
    }

    public String getItemType() {
        return itemType;
    }

    public String getProductId() {
        return productId;
    }

    public String getToken() {
        return token;
    }

    public String getJson() {
        return json;
    }

    public String getSignature() {
        return signature;
    }
}
