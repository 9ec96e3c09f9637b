package com.pelnenix.bearing.client.eventguide.sync;

import android.content.ContentValues;

import com.pelnenix.bearing.BearingApplication;
import com.pelnenix.bearing.net.httpclient.HttpRetryContentProvider;
import com.pelnenix.bearing.net.queue.QueuedShareItem;

import java.util.UUID;

/**
 * Keeps the calls to the Compass Hub that could not be sent, for a later upsync.
 */
public class SynchronizationClient {
    private static final SynchronizationClient instance = new SynchronizationClient();

    public static SynchronizationClient getInstance() {
        return instance;
    }

    /**
     * Keeps the item as a row of the selected event's http_retry table.
     */
    public void enqueueUpsyncItem(QueuedShareItem item) {
        ContentValues values = new ContentValues();
        values.put("oid", UUID.randomUUID().toString());
        values.put("json", item.toJSON().toString());
        BearingApplication.getContext().getContentResolver().insert(HttpRetryContentProvider.getUri("http_retry").build(), values);
    }
}
