/*
 * Checks that the http_retry table of HttpRetryContentProvider is kept per selected event: the URI
 * carries the event oid, rows written under event-1 vanish from view after switching to event-2
 * and come back after switching back.
 */
package com.pelnenix.bearing.net.httpclient;

import static org.junit.Assert.assertEquals;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.pelnenix.bearing.client.model.Event;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class HttpRetryContentProviderTest {
    private final ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();

    private String rows() {
        StringBuilder rows = new StringBuilder();
        // The URI is rebuilt on each call, so it follows the current event; rows sorted by oid are
        // rendered as oid=json; so one string compares them all.
        try (Cursor cursor = resolver.query(HttpRetryContentProvider.getUri("http_retry").build(), new String[]{"oid", "json"}, null, null, "oid")) {
            while (cursor.moveToNext()) {
                rows.append(cursor.getString(0)).append('=').append(cursor.getString(1)).append(';');
            }
        }
        return rows.toString();
    }

    @Test
    public void eachEventKeepsItsOwnRetryRows() {
        Event.setSelectedEventOid("event-1");
        Uri table = HttpRetryContentProvider.getUri("http_retry").build();
        // The path holds the name httpRetry, then the event oid, then the table path.
        assertEquals("content://com.pelnenix.appsLfdhetofN.httpretry.provider/httpRetry/event-1/http_retry", table.toString());
        for (String oid : new String[]{"r1", "r2"}) {
            ContentValues values = new ContentValues();
            values.put("oid", oid);
            values.put("json", "{\"n\":\"" + oid + "\"}");
            // Each insert returns the table URI with the row's oid appended.
            assertEquals(table + "/" + oid, resolver.insert(table, values).toString());
        }
        assertEquals("r1={\"n\":\"r1\"};r2={\"n\":\"r2\"};", rows());

        ContentValues change = new ContentValues();
        change.put("json", "{\"n\":\"again\"}");
        // The oid as a fourth segment picks the single row, so no selection is passed.
        assertEquals(1, resolver.update(HttpRetryContentProvider.getUri("http_retry").appendPath("r1").build(), change, null, null));
        assertEquals(1, resolver.delete(HttpRetryContentProvider.getUri("http_retry").appendPath("r2").build(), null, null));
        assertEquals("r1={\"n\":\"again\"};", rows());

        Event.setSelectedEventOid("event-2");
        // event-2 sees none of event-1's rows.
        assertEquals("", rows());
        Event.setSelectedEventOid("event-1");
        assertEquals("r1={\"n\":\"again\"};", rows());
    }
}
