/*
 * Drives CompassHubHandler against a local CompassHubStub HTTP server. The first test sends
 * create, update and delete calls that reach the stub, checks what it stores, and checks the error
 * for an unknown item. The second covers calls that return false and report at once: signed out,
 * blocked from the event, offline. Those are kept as rows of the selected event's http_retry
 * table, and an offline delete also leaves a DeletedItem. Recorder collects what the callbacks
 * receive.
 */
package com.pelnenix.bearing.net.queue;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.pelnenix.bearing.BearingApplication;
import com.pelnenix.bearing.client.global.service.HubError;
import com.pelnenix.bearing.client.model.Event;
import com.pelnenix.bearing.client.model.Rating;
import com.pelnenix.bearing.client.model.SyncObject;
import com.pelnenix.bearing.client.model.User;
import com.pelnenix.bearing.hub.CompassHubStub;
import com.pelnenix.bearing.net.httpclient.HttpClientResultCallback;
import com.pelnenix.bearing.net.httpclient.HttpRetryContentProvider;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class CompassHubHandlerTest {
    private final CompassHubHandler handler = new CompassHubHandler();
    /**
     * A fresh stub per test, stopped in tearDown; the endpoint uses the port it reports.
     */
    private CompassHubStub hub;
    private String endpoint;

    /** Keeps the answers and errors that a call hands back, and the thread of each error. */
    private static class Recorder implements HttpClientResultCallback {
        final List<JSONObject> results = new ArrayList<>();
        final List<HubError> errors = new ArrayList<>();
        /**
         * Starts true and is ANDed at each error, so a single error delivered off the main looper
         * makes it false.
         */
        boolean errorsOnMainThread = true;

        public void didFinishWithResult(JSONObject result) {
            results.add(result);
        }

        public void didFinishWithError(HubError error) {
            errors.add(error);
            errorsOnMainThread &= Looper.myLooper() == Looper.getMainLooper();
        }

        void waitFor(int answers) throws InterruptedException {
            // Polls up to 400 times at 25 ms, about ten seconds, idling the main looper each time
            // so Volley's posted deliveries run; on timeout it returns silently and the asserts
            // that follow fail.
            for (int i = 0; i < 400 && results.size() + errors.size() < answers; i++) {
                Thread.sleep(25);
                shadowOf(Looper.getMainLooper()).idle();
            }
        }
    }

    @Before
    public void setUp() throws Exception {
        hub = new CompassHubStub(0);
        endpoint = "http://localhost:" + hub.getPort() + "/ratings";
        // The selected event, auth token and blocked set are static or singleton state shared by
        // all tests, so each is reset here before every test.
        Event.setSelectedEventOid("event-1");
        User.getInstance().setAuthToken("token");
        User.getInstance().setBlockedEventOids(Set.of());
    }

    @After
    public void tearDown() {
        hub.stop();
    }

    private static Rating rating(String oid, int value) {
        Rating rating = new Rating();
        rating.setOid(oid);
        rating.setValue(value);
        return rating;
    }

    private static List<String> queuedItems() throws Exception {
        List<String> items = new ArrayList<>();
        try (Cursor cursor = BearingApplication.getContext().getContentResolver().query(
                HttpRetryContentProvider.getUri("http_retry").build(), new String[]{"json"}, null, null, null)) {
            while (cursor.moveToNext()) {
                JSONObject queued = new JSONObject(cursor.getString(0));
                items.add(queued.getString("method") + " " + queued.getString("endpoint") + " " + queued.getJSONObject("item").getString("oid"));
            }
        }
        return items;
    }

    @Test
    public void createUpdateAndDeleteReachTheHub() throws Exception {
        Recorder created = new Recorder();
        assertTrue(handler.doCreate(endpoint, rating("local-1", 3), created));
        assertTrue(handler.doCreate(endpoint, rating("local-2", 4), created));
        created.waitFor(2);
        // The hub's answers carry the oids under which it stored the items; later calls address
        // them by these oids in the URL.
        String first = created.results.get(0).getString("oid");
        String second = created.results.get(1).getString("oid");
        // The second answer equals what the stub keeps under that oid.
        assertEquals(hub.getItems("/ratings").get(second).toString(), created.results.get(1).toString());

        Recorder updated = new Recorder();
        assertTrue(handler.doUpdate(endpoint + "/" + first, rating(first, 5), updated));
        updated.waitFor(1);
        assertEquals(5, hub.getItems("/ratings").get(first).getInt("value"));

        // doDelete takes no callback, so the test polls the stub until only one item is left.
        assertTrue(handler.doDelete(endpoint + "/" + second, rating(second, 4)));
        for (int i = 0; i < 400 && hub.getItems("/ratings").size() > 1; i++) {
            Thread.sleep(25);
        }
        assertEquals(Set.of(first), hub.getItems("/ratings").keySet());

        Recorder missing = new Recorder();
        // No item with oid 404 exists, so the stub fails the call with a status that is neither 0,
        // 401 nor 403, which maps to ERROR_PROCESSING_ITEM.
        assertTrue(handler.doUpdate(endpoint + "/404", rating("404", 1), missing));
        missing.waitFor(1);
        assertEquals(HubError.HubErrorCode.ERROR_PROCESSING_ITEM, missing.errors.get(0).getStatusCode());
    }

    @Test
    public void deferredCallsAreReportedAndQueued() throws Exception {
        // Without a token doUpdate returns false, and the error is already recorded when it
        // returns, with no looper idling.
        User.getInstance().setAuthToken(null);
        Recorder signedOut = new Recorder();
        assertFalse(handler.doUpdate(endpoint + "/r1", rating("r1", 2), signedOut));
        assertEquals(HubError.HubErrorCode.UNAUTHORIZED_REQUEST, signedOut.errors.get(0).getStatusCode());

        User.getInstance().setAuthToken("token");
        // Blocking event-1, the selected event, makes doCreate of a rating fail with the blocked
        // message.
        User.getInstance().setBlockedEventOids(Set.of("event-1"));
        Recorder blocked = new Recorder();
        assertFalse(handler.doCreate(endpoint, rating("r2", 2), blocked));
        assertEquals(HubError.HubErrorCode.ERROR_PROCESSING_ITEM, blocked.errors.get(0).getStatusCode());
        assertEquals("Blocked from sync for this type of action.", blocked.errors.get(0).getHubErrorMessage());
        Recorder notRating = new Recorder();
        // A plain SyncObject is still sent while event-1 is blocked, so the block shown here
        // depends on the item's type.
        assertTrue(handler.doCreate(endpoint, new SyncObject(), notRating));
        notRating.waitFor(1);
        assertEquals(1, notRating.results.size());

        // With no active network NetworkAvailabilityCheck gives false.
        shadowOf((ConnectivityManager) BearingApplication.getContext().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        Recorder offline = new Recorder();
        assertFalse(handler.doCreate(endpoint, rating("r3", 2), offline));
        assertEquals(HubError.HubErrorCode.DEVICE_OFFLINE, offline.errors.get(0).getStatusCode());
        // The offline error was delivered on the main looper.
        assertTrue(offline.errorsOnMainThread);
        assertFalse(handler.doDelete(endpoint + "/r4", rating("r4", 1)));
        // The offline delete also saved a DeletedItem, r4 mapped to Rating.
        assertEquals("Rating", BearingApplication.getContext().getSharedPreferences("deleted_items", Context.MODE_PRIVATE).getString("r4", null));

        // Gives any request sent by mistake time to reach the stub; the one stored item is the
        // SyncObject created above.
        Thread.sleep(200);
        assertEquals(1, hub.getItems("/ratings").size());
        // All four deferred calls were queued, each with its method, endpoint and the item's own
        // oid, and they come back in the order they were made.
        assertEquals(List.of("PUT " + endpoint + "/r1 r1", "POST " + endpoint + " r2", "POST " + endpoint + " r3", "DELETE " + endpoint + "/r4 r4"), queuedItems());
    }
}
