/*
 * Loads the bundled muscle groups and then the muscles into an empty Realm. It checks the counts,
 * which stored field holds which json key, and that each muscle links to its groups.
 * BundledDataTestSupport supplies the MainApp and the empty store, and the test closes the Realm
 * itself.
 */
package org.sellalix.app.model3;

import static org.junit.Assert.assertEquals;

import io.realm.OrderedRealmCollection;
import io.realm.Realm;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.sellalix.app.BundledDataTestSupport;
import org.sellalix.app.MainApp;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class MuscleLoadTest {

    @Test
    public void groupsThenMusclesAreStoredWithTheirGroups() {
        MainApp app = BundledDataTestSupport.mainApp();
        Realm realm = BundledDataTestSupport.emptyRealm();

        // MainApp.loadInitialData's order: a muscle links the groups stored before it.
        MuscleGroup.loadJson(app, realm);
        Muscle.loadJson(app, realm);

        assertEquals(11, realm.where(MuscleGroup.class).count());
        assertEquals(13, realm.where(Muscle.class).count());
        // key_name is kept in description, name_en in iconUrl.
        MuscleGroup chest = realm.where(MuscleGroup.class).equalTo("description", "chest").findFirst();
        // The group found by its key_name chest has uid mg-chest and English name Chest.
        assertEquals("mg-chest", chest.getUid());
        assertEquals("Chest", chest.getNameEnglish());

        Muscle trapezius = realm.where(Muscle.class).equalTo("uid", "m-trapezius").findFirst();
        List<String> groups = new ArrayList<>();
        for (Object group : trapezius.realmGet$muscleGroups()) {
            groups.add(((MuscleGroup) group).getUid());
        }
        // The trapezius links to two groups, read back in this order.
        assertEquals(List.of("mg-back", "mg-shoulders"), groups);

        // Only one muscle links to the cardio group, and its description is Heart.
        OrderedRealmCollection<Muscle> cardio = Muscle.findByMuscleGroupUid(realm, "mg-cardio");
        assertEquals(1, cardio.size());
        assertEquals("Heart", cardio.get(0).realmGet$description());
        // No @After in this class, so the Realm is closed here.
        realm.close();
    }
}
