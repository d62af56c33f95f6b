/*
 * Wraps one product-details JSON string. productId and price are read at construction, and the raw
 * JSON is kept for toString.
 */
package com.talvavia.dysdk.google.pay;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 谷歌商品详情（getSkuDetails 返回的 json）
 */
public class SkuDetails {
    private final PayHelper.ItemType itemType;
    private final String productId;
    private final String price;
    private final String json;

    /**
     * Throws JSONException on unparseable JSON; a missing productId or price becomes an empty
     * string through optString.
     */
    public SkuDetails(PayHelper.ItemType itemType, String json) throws JSONException {
        JSONObject o = new JSONObject(json);
        this.itemType = itemType;
        this.json = json;
        productId = o.optString("productId");
        // price is kept as the JSON string and is never parsed into a number.
        price = o.optString("price");
    }

    public PayHelper.ItemType getItemType() {
        return itemType;
    }

    public String getProductId() {
        return productId;
    }

    public String getPrice() {
        return price;
    }

    @Override
    public String toString() {
        return "SkuDetails:" + json;
    }
}
