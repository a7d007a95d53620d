/** Stand-in for the Facebook SDK's GraphRequest: a Graph API request, answered by GraphServer from the graph data file. */
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.NetworkOnMainThreadException;

import dalvik.system.BlockGuard;

import java.util.LinkedHashMap;
import java.util.Map;

public class GraphRequest {

    public interface Callback {
        void onCompleted(GraphResponse response);
    }

    private final AccessToken accessToken;
    private final String graphPath;
    private final HttpMethod httpMethod;
    private final Callback callback;
    private Bundle parameters;

    public GraphRequest(AccessToken accessToken, String graphPath, Bundle parameters,
                        HttpMethod httpMethod, Callback callback) {
        this.accessToken = accessToken;
        this.graphPath = graphPath;
        this.parameters = parameters;
        this.httpMethod = httpMethod != null ? httpMethod : HttpMethod.GET;
        this.callback = callback;
    }

    public static GraphRequest newGraphPathRequest(AccessToken accessToken, String graphPath, Callback callback) {
        return new GraphRequest(accessToken, graphPath, null, HttpMethod.GET, callback);
    }

    public void setParameters(Bundle parameters) {
        this.parameters = parameters;
    }

    /**
     * Answers the request and calls the callback on this thread; the callback's exceptions reach the caller.
     * Like a socket, it first tells StrictMode that it uses the network: where the thread's policy refuses
     * that (Android's main thread, unless the app lifts it), the answer is an error.
     */
    public GraphResponse executeAndWait() {
        try {
            BlockGuard.getThreadPolicy().onNetwork();
        } catch (NetworkOnMainThreadException e) {
            return complete(GraphResponse.error(e.toString()));
        }
        return complete(GraphServer.answer(accessToken, httpMethod, graphPath, parameterMap()));
    }

    /** Answers the request later on the main thread and calls the callback there. */
    public void executeAsync() {
        // Here the answer itself is made on the main thread; the SDK sends the request from a
        // background task.
        new Handler(Looper.getMainLooper()).post(
                () -> complete(GraphServer.answer(accessToken, httpMethod, graphPath, parameterMap())));
    }

    private GraphResponse complete(GraphResponse response) {
        if (callback != null) {
            callback.onCompleted(response);
        }
        return response;
    }

    @SuppressWarnings("deprecation")
    private Map<String, String> parameterMap() {
        Map<String, String> map = new LinkedHashMap<>();
        if (parameters != null) {
            for (String key : parameters.keySet()) {
                map.put(key, String.valueOf(parameters.get(key)));
            }
        }
        return map;
    }
}
