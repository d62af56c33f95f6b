/*
 * Collects purchase records in insertion order. getItems returns the live list, so changes a
 * caller makes to it change this object too.
 */
package com.talvavia.dysdk.google.pay;

import java.util.ArrayList;

/**
 * 已购买未消耗的商品
 */
public class PurchaseList {
    private final ArrayList<PurchaseData> items = new ArrayList<>();

    public void add(PurchaseData data) {
        items.add(data);
    }

    public ArrayList<PurchaseData> getItems() {
        return items;
    }
}
