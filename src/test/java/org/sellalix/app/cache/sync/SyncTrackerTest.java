package org.sellalix.app.cache.sync;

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
        tracker.logUpdate(realm, false);

        SyncTracker stored = SyncTracker.findTracker(realm);
        assertNotNull(stored.realmGetLastUpdated());
        assertNull(stored.realmGetLastChecked());
        realm.close();
    }
}
