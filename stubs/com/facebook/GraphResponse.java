/** Stand-in for the Facebook SDK's GraphResponse: the JSON answer of a Graph request, or an error. */
package com.facebook;

import org.json.JSONObject;

public class GraphResponse {

    private final JSONObject json;
    private final String errorMessage;

    GraphResponse(JSONObject json, String errorMessage) {
        this.json = json;
        this.errorMessage = errorMessage;
    }

    static GraphResponse success(JSONObject json) {
        return new GraphResponse(json, null);
    }

    static GraphResponse error(String message) {
        return new GraphResponse(null, message);
    }

    /** The answer, or null when the request failed. */
    public JSONObject getJSONObject() {
        return json;
    }

    @Override
    public String toString() {
        return json != null ? json.toString() : "error: " + errorMessage;
    }
}
