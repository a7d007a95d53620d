package com.evtavo.like_counter.billing;

import org.json.JSONException;
import org.json.JSONObject;

/** What the store tells about a product on sale. */
public class SkuDetails {

    private final String price;

    // Built from the store's sku details JSON
    SkuDetails(String detailsJson) throws JSONException {
        price = new JSONObject(detailsJson).getString("price");
    }

    /** The formatted price, e.g. "€1.99". */
    public String getPrice() {
        return price;
    }
}
