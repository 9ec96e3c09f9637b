package com.pelnenix.bearing.net.queue;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.pelnenix.bearing.client.account.AuthenticationHelper;
import com.pelnenix.bearing.client.eventguide.sync.SynchronizationClient;
import com.pelnenix.bearing.client.eventguide.sync.upsync.UpSyncHelper;
import com.pelnenix.bearing.client.global.service.HubError;
import com.pelnenix.bearing.client.model.Event;
import com.pelnenix.bearing.client.model.IUpSyncable;
import com.pelnenix.bearing.client.model.Rating;
import com.pelnenix.bearing.client.model.SyncObject;
import com.pelnenix.bearing.client.model.User;
import com.pelnenix.bearing.client.model.sync.DeletedItem;
import com.pelnenix.bearing.net.NetworkAvailabilityCheck;
import com.pelnenix.bearing.net.httpclient.CallbackRequestFactory;
import com.pelnenix.bearing.net.httpclient.HttpClientResultCallback;
import com.pelnenix.bearing.net.httpclient.NetworkQueue;
import com.pelnenix.util.CCLogger;
import com.cvent.oss.android.util.ThreadUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Sends create, update and delete calls for sync objects to the Compass Hub. When the device is
 * offline, the user is unauthenticated or the action is blocked, the item is queued for upsync
 * instead.
 */
public class CompassHubHandler
{

	private static final String TAG = CompassHubHandler.class.getSimpleName();

	/**
	 * Sends a request to the Compass Hub without extra headers
	 * 
	 * @param endpoint
	 *            - the full Compass Hub endpoint
	 * @param callback
	 *            - the HttpClientResultCallback object that determines if the call was successful or not
	 * @param params
	 *            - the parameters to be passed to the endpoint
	 */
	private void doRequest(int httpMethod, String endpoint, HttpClientResultCallback callback, JSONObject params)
	{
		// An empty map, so addAllHeaders adds nothing.
		this.doRequest(httpMethod, endpoint, callback, params, new HashMap<>());
	}

	/**
	 * Sends a request with the given headers to the Compass Hub through the network queue
	 * 
	 * @param httpMethod
	 *            - the Volley request method
	 * @param endpoint
	 *            - the full Compass Hub endpoint
	 * @param callback
	 *            - the HttpClientResultCallback object that determines if the call was successful or not
	 * @param params
	 *            - the parameters to be passed to the endpoint
	 * @param headers
	 *            - additional headers for the request
	 */
	private void doRequest(int httpMethod, String endpoint, HttpClientResultCallback callback, JSONObject params, Map<String, String> headers)
	{
		NetworkQueue.CallbackRequest request = CallbackRequestFactory.createRequest(httpMethod, endpoint, callback, params);
		request.addAllHeaders(headers);
		// 8000 ms initial timeout, one retry, multiplier 1.0. The retry's timeout doubles to 16000
		// ms, so the worst case is about 24 s.
		request.setRetryPolicy(new DefaultRetryPolicy(8000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
		NetworkQueue.getInstance().addToRequestQueue(request);
	}

	/**
	 * Deletes the resource in the compass hub.
	 * 
	 * @param endpoint
	 *            - endpoint to the hub
	 * @param item
	 *            - the item to remove
	 */
	public boolean doDelete(String endpoint, SyncObject item)
	{
		// track the deleted item
		DeletedItem di = DeletedItem.from(item);
		// The deletion is recorded before the network attempt. A save failure is only logged and
		// the delete still proceeds.
		try {
			di.save();
		} catch (Exception e) {
			CCLogger.error(TAG, "doDelete", String.format("Error saving deleted item [deletedItem=%s]. Error message = %s", di, e.getLocalizedMessage()), e);
		}
		QueuedShareItem queuedItem = new QueuedShareItem(QueuedShareItem.Method.DELETE, endpoint, item);
		// A deferred delete has no callback, so the error is reported to no one.
		if (handleLater(null, queuedItem)) {
			return false;
		}
		// The body is the queued item's JSON, not upsync params.
		this.doRequest(Request.Method.DELETE, endpoint, null, queuedItem.toJSON());
		return true;
	}

	/**
	 * Updates an existing resource in the compass hub
	 * 
	 * @param endpoint
	 *            - endpoint to the hub
	 * @param item
	 *            - the item to update in
	 */
	public boolean doUpdate(String endpoint, SyncObject item)
	{
		return doUpdate(endpoint, item, null);
	}

	/**
	 * Updates an existing resource in the compass hub and allow the developer to utilize a callback for the call to Compass Hub
	 * 
	 * @param endpoint
	 *            - endpoint to the hub
	 * @param item
	 *            - the item to update in
	 * @param callback
	 *            - a callback object to handle the result of the call
	 */
	public boolean doUpdate(String endpoint, SyncObject item, HttpClientResultCallback callback)
	{
		// Stays null for items that are not IUpSyncable. The flag is true here and false in
		// doCreate.
		JSONObject params = null;
		if(item instanceof IUpSyncable) {
			params = UpSyncHelper.getParamsForSyncObject((IUpSyncable)item, true);
		}
		QueuedShareItem queuedItem = new QueuedShareItem(QueuedShareItem.Method.PUT, endpoint, item);
		if (handleLater(callback, queuedItem)) {
			return false;
		}
		this.doRequest(Request.Method.PUT, endpoint, callback, params);
		return true;
	}

	/**
	 * creates a new resource in the compass hub
	 * 
	 * @param endpoint
	 *            - endpoint to the hub
	 * @param item
	 *            - the item to create in
	 */
	public void doCreate(String endpoint, SyncObject item)
	{
		doCreate(endpoint, item, null);
	}

	/**
	 * creates a new resource in the compass hub and allow the developer to utilize a callback for the call to Compass Hub
	 * 
	 * @param endpoint
	 *            - endpoint to the hub
	 * @param item
	 *            - the item to create in
	 * @param callback
	 *            - a callback object to handle the result of the call
	 */
	public boolean doCreate(String endpoint, SyncObject item, HttpClientResultCallback callback)
	{
		JSONObject params = null;
		if(item instanceof IUpSyncable) {
			params = UpSyncHelper.getParamsForSyncObject((IUpSyncable)item, false);
		}
		QueuedShareItem queuedItem = new QueuedShareItem(QueuedShareItem.Method.POST, endpoint, item);
		if (handleLater(callback, queuedItem)) {
			return false;
		}
		this.doRequest(Request.Method.POST, endpoint, callback, params);
		return true;
	}

	/**
	 * Returns true when the request is deferred. In that case the callback gets an error and the
	 * item is enqueued.
	 */
	protected boolean handleLater(HttpClientResultCallback callback, QueuedShareItem queuedItem)
	{
		final boolean hasNetwork = NetworkAvailabilityCheck.isNetworkAvailable();
		final boolean isAuthenticated = AuthenticationHelper.isAuthenticated();
		final boolean blockedFromSync = blockedFromSyncForType(queuedItem);
		if (hasNetwork && isAuthenticated && !blockedFromSync) {
			return false;
		}

		final HubError error = new HubError();
		// Offline wins. If online and authenticated, the block must be the cause. Otherwise the
		// error is unauthorized, even when the item is also blocked.
		if (!hasNetwork)
			error.setStatusCode(HubError.HubErrorCode.DEVICE_OFFLINE);
		else if (isAuthenticated)
		{
			error.setStatusCode(HubError.HubErrorCode.ERROR_PROCESSING_ITEM);
			error.setHubErrorMessage("Blocked from sync for this type of action.");
		}
		else
			error.setStatusCode(HubError.HubErrorCode.UNAUTHORIZED_REQUEST);

		// report the failure to the caller on the main thread
		ThreadUtil.runOnMainThread(() -> {
			// The null check runs inside the main-thread task.
			if (callback != null)
				callback.didFinishWithError(error);
		});

		// Enqueued whatever the reason, including blocked ratings.
		SynchronizationClient.getInstance().enqueueUpsyncItem(queuedItem);

		return true;
	}

	private boolean blockedFromSyncForType(QueuedShareItem queuedItem) {
		final User user = User.getInstance();
		final String eventOid = Event.getSelectedEventOid();
		// Only Rating items are blocked, and only when the user is blocked from the selected
		// event.
		return user.isBlockedFromEvent(eventOid) && queuedItem.getItem() instanceof Rating;
	}

}
