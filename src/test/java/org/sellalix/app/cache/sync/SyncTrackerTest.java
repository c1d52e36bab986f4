/*
 * Checks the sync tracker row in an empty Realm from BundledDataTestSupport. After a first
 * logUpdate with false, lastUpdated must be set and lastChecked must stay null. Before any update,
 * getLastUpdatedText must return a fixed fallback while the stored lastUpdated stays null.
 */
package org.sellalix.app.cache.sync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import io.realm.Realm;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.sellalix.app.BundledDataTestSupport;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class SyncTrackerTest {

    @Test
    public void theFirstUpdateAfterCreatingTheTrackerIsStored() {
        Realm realm = BundledDataTestSupport.emptyRealm();

        SyncTracker tracker = SyncTracker.createTracker(realm);
        // With false as the flag, the assertions below expect only lastUpdated to be set.
        tracker.logUpdate(realm, false);

        SyncTracker stored = SyncTracker.findTracker(realm);
        assertNotNull(stored.realmGet$lastUpdated());
        assertNull(stored.realmGet$lastChecked());
        realm.close();
    }

    @Test
    public void beforeAnyUpdateTheTextIsTheFallbackAndTheStoredRowStaysUnchanged() {
        Realm realm = BundledDataTestSupport.emptyRealm();
        SyncTracker.createTracker(realm);

        // The fallback is only returned, never stored: the next line looks the row up again and
        // still expects a null lastUpdated.
        assertEquals("2019-09-09T00:00:00Z", SyncTracker.findTracker(realm).getLastUpdatedText());
        assertNull(SyncTracker.findTracker(realm).realmGet$lastUpdated());
        realm.close();
    }
}
