package com.evtavo.like_counter.billing;

import java.util.HashMap;
import java.util.Map;

/** Owned purchases and product details, by sku. */
public class Inventory {

    private final Map<String, Purchase> purchases = new HashMap<>();
    private final Map<String, SkuDetails> details = new HashMap<>();

    Inventory() {
    }

    /** The owned purchase of the sku, or null when it is not owned. */
    public Purchase getPurchase(String sku) {
        return purchases.get(sku);
    }

    /** The details of the sku, or null when they were not asked or not sold. */
    public SkuDetails getSkuDetails(String sku) {
        return details.get(sku);
    }

    void addPurchase(Purchase p) {
        purchases.put(p.getSku(), p);
    }

    void addSkuDetails(String sku, SkuDetails d) {
        details.put(sku, d);
    }
}
