package com.pelnenix.bearing.net.httpclient;

import com.pelnenix.bearing.client.global.service.HubError;

import org.json.JSONObject;

/**
 * Receives the result of a call to the Compass Hub, on the main thread.
 */
public interface HttpClientResultCallback {
    void didFinishWithResult(JSONObject result);

    void didFinishWithError(HubError error);
}
