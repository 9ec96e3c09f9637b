package com.pelnenix.bearing.net.httpclient;

import android.net.Uri;

import com.pelnenix.bearing.client.eventguide.model.EventBasedContentProvider;

/**
 * An event-based content provider for the HTTP retry entities
 */
public final class HttpRetryContentProvider extends EventBasedContentProvider {
    /**
     * Given the table path relative to the event, will return the URI.
     *
     * @param tablePath the table path
     * @return the URI for the content provider
     */
   public static Uri.Builder getUri(final String tablePath) {
        // Returns a builder rather than a Uri so callers can extend it. The "httpRetry" argument
        // is passed through to the base provider unchanged.
        return EventBasedContentProvider.getUri("com.pelnenix.appsLfdhetofN.httpretry.provider", tablePath, "httpRetry");
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getTableName() {
        // Backing table for retry entries. The oid column below identifies its rows.
        return "http_retry";
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getOidColumn() {
        return "oid";
    }
}
