/*
 * Loads the bundled workout days into an empty Realm and checks their dayIndex order, which runs
 * from Saturday at 1 to Friday at 7. It then marks Friday deleted and expects purgeDeleted to drop
 * that row and no other.
 */
package org.sellalix.app.data.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import io.realm.Realm;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.sellalix.app.BundledDataTestSupport;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class WorkoutDayTest {

    @Test
    public void weekDaysLoadSaturdayToFridayAndAConfirmedDeletionIsPurged() {
        Realm realm = BundledDataTestSupport.emptyRealm();

        WorkoutDay.loadFromAssets(BundledDataTestSupport.mainApp(), realm);

        assertEquals(7, realm.where(WorkoutDay.class).count());
        assertEquals("saturday", WorkoutDay.findByDayIndex(realm, 1).getKeyName());
        assertEquals("monday", WorkoutDay.findByDayIndex(realm, 3).getKeyName());
        assertEquals("wd-friday", WorkoutDay.findByDayIndex(realm, 7).getUid());

        // A day whose deletion the server confirmed goes; the others stay.
        realm.beginTransaction();
        WorkoutDay friday = WorkoutDay.findByDayIndex(realm, 7);
        friday.setDeleted(true);
        // purgeDeleted runs inside the same open transaction as the flag change, so it already
        // sees Friday as deleted before the commit.
        WorkoutDay.purgeDeleted(realm);
        realm.commitTransaction();

        // Index 7 no longer resolves and the count falls from 7 to 6, so none of the other days
        // went with Friday.
        assertNull(WorkoutDay.findByDayIndex(realm, 7));
        assertEquals(6, realm.where(WorkoutDay.class).count());
        realm.close();
    }
}
