package com.evtavo.like_counter.billing;

/** Outcome of a billing operation: a response code and a message. */
public class BillingResult {

    private final int response;
    private final String message;

    BillingResult(int response, String message) {
        this.response = response;
        this.message = message;
    }

    /** True when the store (or the helper) answered OK. */
    public boolean isSuccess() {
        return response == BillingHelper.RESPONSE_OK;
    }

    public boolean isFailure() {
        return !isSuccess();
    }

    @Override
    public String toString() {
        return message + " (response " + response + ": " + describe(response) + ")";
    }

    // Readable names of the store's and the helper's response codes
    private static String describe(int code) {
        switch (code) {
            case 0: return "OK";
            case 1: return "User canceled";
            case 2: return "Service unavailable";
            case 3: return "Billing unavailable";
            case 4: return "Item unavailable";
            case 5: return "Developer error";
            case 6: return "Error";
            case 7: return "Item already owned";
            case 8: return "Item not owned";
            case BillingHelper.HELPER_BAD_RESPONSE: return "Bad response received";
            case BillingHelper.HELPER_VERIFICATION_FAILED: return "Purchase signature verification failed";
            case BillingHelper.HELPER_UNKNOWN_PURCHASE_RESPONSE: return "Unknown purchase response";
            default: return "Unknown response";
        }
    }
}
