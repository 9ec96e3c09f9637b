/*
 * Holds an HTTP method, an endpoint and a SyncObject, and turns them into JSON with method,
 * endpoint and item keys, the form stored in the http_retry table.
 */
package com.pelnenix.bearing.net.queue;

import com.pelnenix.bearing.client.model.SyncObject;
import com.pelnenix.util.CCLogger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A call to the Compass Hub, kept so that it can be sent later.
 */
public class QueuedShareItem {
    private static final String TAG = QueuedShareItem.class.getSimpleName();

    public enum Method {
        POST,
        PUT,
        DELETE
    }

    private final Method method;
    private final String endpoint;
    private final SyncObject item;

    public QueuedShareItem(Method method, String endpoint, SyncObject item) {
        this.method = method;
        this.endpoint = endpoint;
        this.item = item;
    }

    public SyncObject getItem() {
        return item;
    }

    public JSONObject toJSON() {
        JSONObject json = new JSONObject();
        try {
            // A JSONException is logged and the object is returned as far as it was filled, so the
            // keys after the failing put are missing.
            json.put("method", method.name());
            json.put("endpoint", endpoint);
            json.put("item", item.toJSON());
        } catch (JSONException e) {
            CCLogger.error(TAG, e.getMessage());
        }
        return json;
    }
}
