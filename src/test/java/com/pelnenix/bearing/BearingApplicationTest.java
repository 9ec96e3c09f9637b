/*
 * Checks under Robolectric that the manifest makes BearingApplication the application class and
 * registers GameContentProvider and HttpRetryContentProvider under their authorities.
 */
package com.pelnenix.bearing;

import static org.junit.Assert.assertTrue;

import android.content.ContentResolver;

import com.pelnenix.bearing.game.content.GameContentProvider;
import com.pelnenix.bearing.net.httpclient.HttpRetryContentProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BearingApplicationTest {
    @Test
    public void manifestStartsTheApplicationAndBothProviders() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof BearingApplication);
        ContentResolver resolver = BearingApplication.getContext().getContentResolver();
        // acquireContentProviderClient returns null for an unknown authority, so a missing
        // registration fails with a NullPointerException rather than a failed assertion.
        assertTrue(resolver.acquireContentProviderClient("com.pelnenix.appsLfdhetofN.game.provider").getLocalContentProvider() instanceof GameContentProvider);
        assertTrue(resolver.acquireContentProviderClient("com.pelnenix.appsLfdhetofN.httpretry.provider").getLocalContentProvider() instanceof HttpRetryContentProvider);
    }
}
