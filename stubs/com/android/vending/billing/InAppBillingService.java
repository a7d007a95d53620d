/*
 * Stand-in for the Google Play store's in-app billing service: a plain, local
 * store in the spirit of the v3 service (getSkuDetails, getPurchases, buy).
 * It sells the one product "go_full" at the price it holds, keeps the owned
 * purchases in its own SharedPreferences file of the application context (so
 * every Robolectric test starts with an empty store), and owns nothing unless
 * a test's own call to recordPurchase records one. Its purchase screen always
 * ends not paid: the activity gets RESULT_CANCELED with RESPONSE_CODE 1
 * (user canceled).
 */
package com.android.vending.billing;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public final class InAppBillingService {

    // Response codes of the v3 service
    public static final int BILLING_RESPONSE_RESULT_OK = 0;
    public static final int BILLING_RESPONSE_RESULT_USER_CANCELED = 1;
    public static final int BILLING_RESPONSE_RESULT_ITEM_UNAVAILABLE = 4;
    public static final int BILLING_RESPONSE_RESULT_ITEM_ALREADY_OWNED = 7;

    // Bundle and Intent keys of the v3 service
    public static final String RESPONSE_CODE = "RESPONSE_CODE";
    public static final String DETAILS_LIST = "DETAILS_LIST";
    public static final String INAPP_PURCHASE_ITEM_LIST = "INAPP_PURCHASE_ITEM_LIST";
    public static final String INAPP_PURCHASE_DATA_LIST = "INAPP_PURCHASE_DATA_LIST";
    public static final String INAPP_DATA_SIGNATURE_LIST = "INAPP_DATA_SIGNATURE_LIST";
    public static final String INAPP_PURCHASE_DATA = "INAPP_PURCHASE_DATA";
    public static final String INAPP_DATA_SIGNATURE = "INAPP_DATA_SIGNATURE";

    // The one product on sale
    private static final String ITEM_TYPE_INAPP = "inapp";
    public static final String SKU_FULL = "go_full";
    public static final String PRICE_FULL = "\u20ac1.99";
    private static final String TITLE_FULL = "Full version (Like Counter)";

    private static final String PREFS_FILE = "play_store_stand_in_purchases";
    private static final String KEY_PURCHASES = "purchases";

    private InAppBillingService() {
    }

    /** In-app billing is always available in this store. */
    public static int isBillingSupported(Context context) {
        return BILLING_RESPONSE_RESULT_OK;
    }

    /** Details of the asked skus that the store sells (others are left out). */
    public static Bundle getSkuDetails(Context context, List<String> skus) {
        ArrayList<String> details = new ArrayList<>();
        if (skus != null) {
            for (String sku : skus) {
                if (!SKU_FULL.equals(sku)) continue;
                try {
                    JSONObject o = new JSONObject();
                    o.put("productId", SKU_FULL);
                    o.put("type", ITEM_TYPE_INAPP);
                    o.put("price", PRICE_FULL);
                    o.put("title", TITLE_FULL);
                    details.add(o.toString());
                } catch (JSONException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
        Bundle b = new Bundle();
        b.putInt(RESPONSE_CODE, BILLING_RESPONSE_RESULT_OK);
        b.putStringArrayList(DETAILS_LIST, details);
        return b;
    }

    /** The purchases the store keeps as owned: skus, purchase JSON and signatures. */
    public static Bundle getPurchases(Context context) {
        ArrayList<String> skus = new ArrayList<>();
        ArrayList<String> data = new ArrayList<>();
        ArrayList<String> signatures = new ArrayList<>();
        JSONArray owned = load(context);
        for (int i = 0; i < owned.length(); i++) {
            JSONObject entry = owned.optJSONObject(i);
            if (entry == null) continue;
            skus.add(entry.optString("sku"));
            data.add(entry.optString("data"));
            signatures.add(entry.optString("signature"));
        }
        Bundle b = new Bundle();
        b.putInt(RESPONSE_CODE, BILLING_RESPONSE_RESULT_OK);
        b.putStringArrayList(INAPP_PURCHASE_ITEM_LIST, skus);
        b.putStringArrayList(INAPP_PURCHASE_DATA_LIST, data);
        b.putStringArrayList(INAPP_DATA_SIGNATURE_LIST, signatures);
        return b;
    }

    /**
     * Opens the store's purchase screen for the sku. It always ends not paid:
     * later, on the main looper, the activity gets onActivityResult(requestCode,
     * RESULT_CANCELED, data with RESPONSE_CODE 1). Returns the response code of
     * starting the flow; when it is not OK no screen is shown.
     */
    public static int buy(final Activity activity, String sku, String developerPayload,
                          final int requestCode) {
        if (!SKU_FULL.equals(sku)) return BILLING_RESPONSE_RESULT_ITEM_UNAVAILABLE;
        if (isOwned(activity, sku)) return BILLING_RESPONSE_RESULT_ITEM_ALREADY_OWNED;

        final Intent data = new Intent();
        data.putExtra(RESPONSE_CODE, BILLING_RESPONSE_RESULT_USER_CANCELED);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                deliverResult(activity, requestCode, Activity.RESULT_CANCELED, data);
            }
        });
        return BILLING_RESPONSE_RESULT_OK;
    }

    /**
     * For tests only: records an owned purchase (purchase JSON with at least
     * productId, and its base64 signature). A later record of the same
     * productId replaces the earlier one.
     */
    public static void recordPurchase(Context context, String purchaseJson, String signature) {
        String sku;
        try {
            sku = new JSONObject(purchaseJson).getString("productId");
        } catch (JSONException | NullPointerException e) {
            throw new IllegalArgumentException("purchase JSON needs a productId: " + purchaseJson, e);
        }
        JSONArray owned = load(context);
        JSONArray kept = new JSONArray();
        for (int i = 0; i < owned.length(); i++) {
            JSONObject entry = owned.optJSONObject(i);
            if (entry != null && !sku.equals(entry.optString("sku"))) kept.put(entry);
        }
        try {
            JSONObject entry = new JSONObject();
            entry.put("sku", sku);
            entry.put("data", purchaseJson);
            entry.put("signature", signature == null ? "" : signature);
            kept.put(entry);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        prefs(context).edit().putString(KEY_PURCHASES, kept.toString()).commit();
    }

    private static boolean isOwned(Context context, String sku) {
        JSONArray owned = load(context);
        for (int i = 0; i < owned.length(); i++) {
            JSONObject entry = owned.optJSONObject(i);
            if (entry != null && sku.equals(entry.optString("sku"))) return true;
        }
        return false;
    }

    // onActivityResult is protected in Activity: call it by reflection
    private static void deliverResult(Activity activity, int requestCode, int resultCode, Intent data) {
        try {
            Method m = Activity.class.getDeclaredMethod("onActivityResult",
                    int.class, int.class, Intent.class);
            m.setAccessible(true);
            m.invoke(activity, requestCode, resultCode, data);
        } catch (InvocationTargetException e) {
            Throwable cause = e.getCause();
            if (cause instanceof RuntimeException) throw (RuntimeException) cause;
            if (cause instanceof Error) throw (Error) cause;
            throw new RuntimeException(cause);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private static SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE);
    }

    private static JSONArray load(Context context) {
        String raw = prefs(context).getString(KEY_PURCHASES, null);
        if (raw == null) return new JSONArray();
        try {
            return new JSONArray(raw);
        } catch (JSONException e) {
            return new JSONArray();
        }
    }
}
