package com.pelnenix.bearing.net.httpclient;

import org.json.JSONObject;

/**
 * Creates the requests that the network queue sends.
 */
public class CallbackRequestFactory {
    public static NetworkQueue.CallbackRequest createRequest(int method, String endpoint, HttpClientResultCallback callback, JSONObject params) {
        return new NetworkQueue.CallbackRequest(method, endpoint, callback, params);
    }
}
