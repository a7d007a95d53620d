package com.evtavo.like_counter.billing;

import org.json.JSONException;
import org.json.JSONObject;

/** An owned (signature-checked) in-app purchase. */
public class Purchase {

    private final String sku;
    private final String developerPayload;

    // Built from the store's purchase JSON
    Purchase(String purchaseJson) throws JSONException {
        JSONObject o = new JSONObject(purchaseJson);
        sku = o.getString("productId");
        developerPayload = o.optString("developerPayload", "");
    }

    public String getSku() {
        return sku;
    }

    /** The payload given when buying; never null. */
    public String getDeveloperPayload() {
        return developerPayload;
    }
}
