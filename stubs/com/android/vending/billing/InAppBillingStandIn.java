// Stand-in for the Play Store side of in-app billing: a catalogue of SKUs and the purchases the
// user owns, both empty until the host (or a test) adds them. It answers unpaid: a purchase only
// exists when the host hands back the purchase screen's result or adds an owned purchase.
package com.android.vending.billing;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class InAppBillingStandIn extends IInAppBillingService.Stub {
    private static final int OK = 0;
    private static final int BILLING_UNAVAILABLE = 3;
    private static final int ITEM_UNAVAILABLE = 4;
    private static final int DEVELOPER_ERROR = 5;
    private static final int ITEM_ALREADY_OWNED = 7;
    private static final int ITEM_NOT_OWNED = 8;

    private final Context context;
    private final Map<String, String> skuPrices = new LinkedHashMap<>();
    /**
     * purchase data json -> signature
     */
    private final Map<String, String> owned = new LinkedHashMap<>();

    public InAppBillingStandIn(Context context) {
        this.context = context;
    }

    public void addSku(String productId, String price) {
        skuPrices.put(productId, price);
    }

    public void addOwnedPurchase(String purchaseDataJson, String signature) {
        owned.put(purchaseDataJson, signature);
    }

    @Override
    public int isBillingSupported(int apiVersion, String packageName, String type) {
        return apiVersion >= 3 && ("inapp".equals(type) || "subs".equals(type)) ? OK : BILLING_UNAVAILABLE;
    }

    /**
     * The Play Store's detail JSON also carries title, description and price in micros; this stub
     * writes only productId, type and price, and ignores apiVersion.
     */
    @Override
    public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
        Bundle result = new Bundle();
        ArrayList<String> details = new ArrayList<>();
        for (String sku : skusBundle.getStringArrayList("ITEM_ID_LIST")) {
            if (skuPrices.containsKey(sku)) {
                details.add("{\"productId\":" + JSONObject.quote(sku) + ",\"type\":" + JSONObject.quote(type)
                        + ",\"price\":" + JSONObject.quote(skuPrices.get(sku)) + "}");
            }
        }
        result.putInt("RESPONSE_CODE", OK);
        result.putStringArrayList("DETAILS_LIST", details);
        return result;
    }

    @Override
    public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
        Bundle result = new Bundle();
        if (!skuPrices.containsKey(sku)) {
            result.putInt("RESPONSE_CODE", ITEM_UNAVAILABLE);
        } else if (ownedProductIds().contains(sku)) {
            result.putInt("RESPONSE_CODE", ITEM_ALREADY_OWNED);
        } else {
            Intent purchase = new Intent("com.android.vending.billing.PURCHASE")
                    .putExtra("packageName", packageName).putExtra("sku", sku)
                    .putExtra("type", type).putExtra("developerPayload", developerPayload);
            result.putInt("RESPONSE_CODE", OK);
            result.putParcelable("BUY_INTENT", PendingIntent.getActivity(context, 0, purchase,
                    PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT));
        }
        return result;
    }

    /**
     * Unlike the Play Store service, this stub ignores type and continuationToken: every owned
     * purchase comes back in one bundle, with no continuation token.
     */
    @Override
    public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
        Bundle result = new Bundle();
        result.putInt("RESPONSE_CODE", OK);
        result.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", ownedProductIds());
        result.putStringArrayList("INAPP_PURCHASE_DATA_LIST", new ArrayList<>(owned.keySet()));
        result.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", new ArrayList<>(owned.values()));
        return result;
    }

    @Override
    public int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
        for (Iterator<String> it = owned.keySet().iterator(); it.hasNext(); ) {
            if (field(it.next(), "purchaseToken").equals(purchaseToken)) {
                it.remove();
                return OK;
            }
        }
        return purchaseToken == null ? DEVELOPER_ERROR : ITEM_NOT_OWNED;
    }

    private ArrayList<String> ownedProductIds() {
        ArrayList<String> ids = new ArrayList<>();
        for (String json : owned.keySet()) {
            ids.add(field(json, "productId"));
        }
        return ids;
    }

    private static String field(String json, String name) {
        try {
            return new JSONObject(json).optString(name);
        } catch (JSONException e) {
            return "";
        }
    }
}
