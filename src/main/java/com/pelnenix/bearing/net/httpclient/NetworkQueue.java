/*
 * A lazily created singleton holding one Volley RequestQueue with no cache and a HurlStack
 * network. CallbackRequest sends a JSON body, hands the JSON answer or a mapped HubError to an
 * optional callback, and merges extra headers over Volley's.
 */
package com.pelnenix.bearing.net.httpclient;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.NoCache;
import com.pelnenix.bearing.client.global.service.HubError;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * The one queue through which the app's HTTP requests are sent.
 */
public class NetworkQueue {
    private static NetworkQueue instance;

    private final RequestQueue requestQueue;

    private NetworkQueue() {
        // With NoCache every request goes to the network; start launches the dispatcher threads,
        // so requests added later are sent with no further call.
        requestQueue = new RequestQueue(new NoCache(), new BasicNetwork(new HurlStack()));
        requestQueue.start();
    }

    /**
     * Synchronized so that concurrent first calls still create a single queue and a single set of
     * dispatcher threads.
     */
    public static synchronized NetworkQueue getInstance() {
        if (instance == null) {
            instance = new NetworkQueue();
        }
        return instance;
    }

    public <T> void addToRequestQueue(Request<T> request) {
        requestQueue.add(request);
    }

    /**
     * A request with a JSON body and a JSON answer, which hands its result to a callback.
     */
    public static class CallbackRequest extends JsonObjectRequest {
        private final Map<String, String> headers = new HashMap<>();

        public CallbackRequest(int method, String endpoint, final HttpClientResultCallback callback, JSONObject params) {
            // Volley delivers both listeners on the main thread; a null callback lets the request
            // be sent and its outcome dropped.
            super(method, endpoint, params,
                    response -> {
                        if (callback != null) {
                            callback.didFinishWithResult(response);
                        }
                    },
                    volleyError -> {
                        if (callback != null) {
                            callback.didFinishWithError(toHubError(volleyError));
                        }
                    });
        }

        private static HubError toHubError(VolleyError volleyError) {
            HubError error = new HubError();
            // A failure with no response, as when the connection is refused, has no status and
            // counts as 0, giving DEVICE_OFFLINE; 401 or 403 gives UNAUTHORIZED_REQUEST; 404 or
            // 500 gives ERROR_PROCESSING_ITEM.
            int status = volleyError.networkResponse == null ? 0 : volleyError.networkResponse.statusCode;
            error.setStatusCode(status == 0 ? HubError.HubErrorCode.DEVICE_OFFLINE
                    : status == 401 || status == 403 ? HubError.HubErrorCode.UNAUTHORIZED_REQUEST
                    : HubError.HubErrorCode.ERROR_PROCESSING_ITEM);
            error.setHubErrorMessage(volleyError.toString());
            return error;
        }

        /**
         * Must be called before the queue sends the request, because getHeaders reads the map
         * then; a key given again replaces its earlier value.
         */
        public void addAllHeaders(Map<String, String> extraHeaders) {
            headers.putAll(extraHeaders);
        }

        @Override
        public Map<String, String> getHeaders() throws AuthFailureError {
            // Builds a fresh map so the parent's map is not changed; on a key present in both, the
            // extra header wins.
            Map<String, String> all = new HashMap<>(super.getHeaders());
            all.putAll(headers);
            return all;
        }
    }
}
