package com.evtavo.like_counter.billing;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;

import com.android.vending.billing.InAppBillingService;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.List;

/**
 * The app's in-app billing helper: sets up the store, lists the owned
 * purchases (only those whose signature verifies with the app's public key)
 * and runs the purchase flow. Work runs on the calling thread; listeners are
 * called later on the main thread, and never after dispose().
 */
public class BillingHelper {

    static final int RESPONSE_OK = 0;
    static final int RESPONSE_USER_CANCELED = 1;
    // Helper's own error codes (as in IabHelper)
    static final int HELPER_BAD_RESPONSE = -1002;
    static final int HELPER_VERIFICATION_FAILED = -1003;
    static final int HELPER_UNKNOWN_PURCHASE_RESPONSE = -1006;

    public interface OnSetupListener {
        void onSetupFinished(BillingResult result);
    }

    public interface InventoryListener {
        void onQueryInventoryFinished(BillingResult result, Inventory inventory);
    }

    public interface PurchaseFinishedListener {
        void onPurchaseFinished(BillingResult result, Purchase purchase);
    }

    private final Context context;
    private final String base64PublicKey;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private boolean setupDone;
    private boolean disposed;

    // The purchase flow waiting for its activity result
    private PurchaseFinishedListener pendingListener;
    private int pendingRequestCode;

    public BillingHelper(Context context, String base64PublicKey) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.base64PublicKey = base64PublicKey == null ? "" : base64PublicKey;
    }

    /** Connects to the store; the listener gets the outcome on the main thread. */
    public void startSetup(final OnSetupListener listener) {
        checkNotDisposed();
        int response = InAppBillingService.isBillingSupported(context);
        final BillingResult result;
        if (response == RESPONSE_OK) {
            setupDone = true;
            result = new BillingResult(RESPONSE_OK, "Setup successful.");
        } else {
            result = new BillingResult(response, "In-app billing is not supported.");
        }
        post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) listener.onSetupFinished(result);
            }
        });
    }

    /** Lists the owned purchases, with the details of the owned products. */
    public void queryInventoryAsync(InventoryListener listener) {
        queryInventoryAsync(true, null, listener);
    }

    /** Lists the owned purchases and, if asked, details of owned and more skus. */
    public void queryInventoryAsync(boolean querySkuDetails, List<String> moreSkus,
                                    final InventoryListener listener) {
        checkReady();
        final Inventory inventory = new Inventory();
        final BillingResult result = queryInventory(inventory, querySkuDetails, moreSkus);
        post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) listener.onQueryInventoryFinished(result, inventory);
            }
        });
    }

    /**
     * Opens the store's purchase screen for the sku. Its result comes back to
     * the activity's onActivityResult, which must hand it to handleActivityResult.
     */
    public void launchPurchaseFlow(Activity activity, String sku, int requestCode,
                                   final PurchaseFinishedListener listener, String developerPayload) {
        checkReady();
        if (pendingListener != null) {
            throw new IllegalStateException("Can't launch the purchase flow: another one is in progress.");
        }
        pendingListener = listener;
        pendingRequestCode = requestCode;
        int response = InAppBillingService.buy(activity, sku, developerPayload, requestCode);
        if (response != RESPONSE_OK) {
            // No screen was shown: answer now
            pendingListener = null;
            finishPurchase(listener, new BillingResult(response, "Unable to buy item " + sku + "."), null);
        }
    }

    /**
     * Handles the store's purchase result. Returns true when the request code
     * is that of the pending purchase flow; false otherwise.
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        if (disposed || pendingListener == null || requestCode != pendingRequestCode) return false;
        PurchaseFinishedListener listener = pendingListener;
        pendingListener = null;

        int response = responseCodeOf(data);
        if (resultCode == Activity.RESULT_OK && response == RESPONSE_OK) {
            String purchaseData = data.getStringExtra(InAppBillingService.INAPP_PURCHASE_DATA);
            String signature = data.getStringExtra(InAppBillingService.INAPP_DATA_SIGNATURE);
            if (purchaseData == null || signature == null) {
                finishPurchase(listener, new BillingResult(HELPER_BAD_RESPONSE,
                        "Purchase data or signature missing."), null);
            } else if (!verify(purchaseData, signature)) {
                finishPurchase(listener, new BillingResult(HELPER_VERIFICATION_FAILED,
                        "Purchase signature could not be verified."), null);
            } else {
                try {
                    Purchase purchase = new Purchase(purchaseData);
                    finishPurchase(listener, new BillingResult(RESPONSE_OK, "Success."), purchase);
                } catch (JSONException e) {
                    finishPurchase(listener, new BillingResult(HELPER_BAD_RESPONSE,
                            "Purchase data could not be read."), null);
                }
            }
        } else if (resultCode == Activity.RESULT_OK) {
            finishPurchase(listener, new BillingResult(response, "Problem purchasing item."), null);
        } else if (resultCode == Activity.RESULT_CANCELED) {
            // canceled with no code, or no data at all, is the user canceling
            int code = (data == null || response == RESPONSE_OK) ? RESPONSE_USER_CANCELED : response;
            finishPurchase(listener, new BillingResult(code, "Purchase not completed."), null);
        } else {
            finishPurchase(listener, new BillingResult(HELPER_UNKNOWN_PURCHASE_RESPONSE,
                    "Unknown purchase response."), null);
        }
        return true;
    }

    /** Stops the helper: no listener is called after this. */
    public void dispose() {
        disposed = true;
        setupDone = false;
        pendingListener = null;
        mainHandler.removeCallbacksAndMessages(null);
    }

    // Fills the inventory with the verified owned purchases and the asked details
    private BillingResult queryInventory(Inventory inventory, boolean querySkuDetails, List<String> moreSkus) {
        Bundle owned = InAppBillingService.getPurchases(context);
        int response = responseCodeOf(owned);
        if (response != RESPONSE_OK) {
            return new BillingResult(response, "Error refreshing inventory (purchases).");
        }
        List<String> dataList = owned.getStringArrayList(InAppBillingService.INAPP_PURCHASE_DATA_LIST);
        List<String> signatureList = owned.getStringArrayList(InAppBillingService.INAPP_DATA_SIGNATURE_LIST);
        if (dataList == null || signatureList == null || dataList.size() != signatureList.size()) {
            return new BillingResult(HELPER_BAD_RESPONSE, "Bad purchase list from the store.");
        }
        List<String> skus = new ArrayList<>();
        for (int i = 0; i < dataList.size(); i++) {
            String data = dataList.get(i);
            if (!verify(data, signatureList.get(i))) continue; // not verified: not owned
            try {
                Purchase p = new Purchase(data);
                inventory.addPurchase(p);
                if (!skus.contains(p.getSku())) skus.add(p.getSku());
            } catch (JSONException e) {
                // unreadable purchase: not owned
            }
        }
        if (!querySkuDetails) return new BillingResult(RESPONSE_OK, "Inventory refresh successful.");

        if (moreSkus != null) {
            for (String sku : moreSkus) {
                if (sku != null && !skus.contains(sku)) skus.add(sku);
            }
        }
        if (skus.isEmpty()) return new BillingResult(RESPONSE_OK, "Inventory refresh successful.");
        Bundle details = InAppBillingService.getSkuDetails(context, skus);
        response = responseCodeOf(details);
        if (response != RESPONSE_OK) {
            return new BillingResult(response, "Error refreshing inventory (sku details).");
        }
        List<String> detailsList = details.getStringArrayList(InAppBillingService.DETAILS_LIST);
        if (detailsList == null) {
            return new BillingResult(HELPER_BAD_RESPONSE, "Bad sku details from the store.");
        }
        for (String json : detailsList) {
            try {
                inventory.addSkuDetails(new JSONObject(json).getString("productId"),
                        new SkuDetails(json));
            } catch (JSONException e) {
                return new BillingResult(HELPER_BAD_RESPONSE, "Unreadable sku details from the store.");
            }
        }
        return new BillingResult(RESPONSE_OK, "Inventory refresh successful.");
    }

    // True only when the signature of the data verifies with the app's key
    private boolean verify(String data, String base64Signature) {
        if (data == null || base64Signature == null || base64Signature.isEmpty()) return false;
        PublicKey key = publicKey();
        if (key == null) return false;
        try {
            Signature sig = Signature.getInstance("SHA1withRSA");
            sig.initVerify(key);
            sig.update(data.getBytes(StandardCharsets.UTF_8));
            return sig.verify(Base64.decode(base64Signature, Base64.DEFAULT));
        } catch (Exception e) {
            return false;
        }
    }

    // The app's RSA key (base64 X.509), or null when empty or not decodable
    private PublicKey publicKey() {
        if (base64PublicKey.trim().isEmpty()) return null;
        try {
            byte[] encoded = Base64.decode(base64PublicKey, Base64.DEFAULT);
            return KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(encoded));
        } catch (Exception e) {
            return null;
        }
    }

    // RESPONSE_CODE of a store Bundle or Intent; missing means OK (as in v3)
    @SuppressWarnings("deprecation")
    private static int responseCodeOf(Bundle b) {
        Object o = b == null ? null : b.get(InAppBillingService.RESPONSE_CODE);
        if (o == null) return RESPONSE_OK;
        if (o instanceof Number) return ((Number) o).intValue();
        return HELPER_BAD_RESPONSE;
    }

    private static int responseCodeOf(Intent data) {
        return data == null ? HELPER_BAD_RESPONSE : responseCodeOf(data.getExtras());
    }

    private void finishPurchase(final PurchaseFinishedListener listener, final BillingResult result,
                                final Purchase purchase) {
        post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) listener.onPurchaseFinished(result, purchase);
            }
        });
    }

    // Runs the listener call later on the main thread, unless disposed by then
    private void post(final Runnable call) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (!disposed) call.run();
            }
        });
    }

    private void checkNotDisposed() {
        if (disposed) throw new IllegalStateException("BillingHelper was disposed.");
    }

    private void checkReady() {
        checkNotDisposed();
        if (!setupDone) throw new IllegalStateException("BillingHelper is not set up.");
    }
}
