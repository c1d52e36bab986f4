/*
 * Robolectric tests that load the bundled exercise JSON into an empty Realm through the app's own
 * loaders, then check row counts, lookups by muscle group, media URLs, the weight, reps and
 * duration flags, and the description HTML. The app class is replaced by a plain Application, so
 * the app class's startup code does not run and each test stores only what its own calls load.
 * Other tests check that a pulled row with an unexpected key is still stored, and that an exercise
 * whose muscle group was never loaded still builds a description.
 */
package org.sellalix.app.exercise;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonParser;

import io.realm.Realm;
import io.realm.RealmResults;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.sellalix.app.BundledDataTestSupport;
import org.sellalix.app.MainApp;
import org.sellalix.app.model3.Muscle;
import org.sellalix.app.model3.MuscleGroup;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ExerciseLoadTest {

    @Test
    public void exercisesAreStoredWithGroupsEquipmentMediaAndFlags() {
        // mainApp supplies the asset access the loaders read from, and emptyRealm a Realm with no
        // rows, so the counts below come from these loaders alone.
        MainApp app = BundledDataTestSupport.mainApp();
        Realm realm = BundledDataTestSupport.emptyRealm();

        // The order of MainApp.loadInitialData: each parser links rows stored before it.
        MuscleGroup.loadJson(app, realm);
        Muscle.loadJson(app, realm);
        ExerciseGroup.loadFromAssets(app, realm);
        ExerciseEquipment.loadFromAssets(app, realm);
        Exercise.importFromAssets(app, realm);
        ExerciseMedia.loadFromAssets(app, realm);

        // Row counts of the bundled assets: these change whenever the JSON files do.
        assertEquals(3, realm.where(ExerciseGroup.class).count());
        assertEquals(7, realm.where(ExerciseEquipment.class).count());
        assertEquals(14, realm.where(Exercise.class).count());
        assertEquals(28, realm.where(ExerciseMedia.class).count());

        // The list of a muscle page's area, in the bundled order.
        RealmResults<Exercise> chest = Exercise.findByMuscleGroupKey(realm, "chest");
        // Chest lists exactly two exercises, in the same order as the bundled file.
        assertEquals(2, chest.size());
        assertEquals("ex-bench-press", chest.get(0).getUid());
        assertEquals("ex-push-up", chest.get(1).getUid());
        assertEquals(2, Exercise.findByMuscleGroupKey(realm, "cardio").size());

        Exercise bench = chest.get(0);
        assertEquals("Chest", bench.getPrimaryMuscleGroupName());
        // Both URLs are looked up from the stored ExerciseMedia rows, which is why these methods
        // take the Realm.
        assertEquals("https://example.invalid/media/bench-press.jpg", bench.findImageUrl(realm));
        assertEquals("https://example.invalid/media/bench-press.mp4", bench.findVideoUrl(realm));
        // wrt "2,2,0": weight and reps required, no duration.
        assertTrue(bench.isWeightRequired() && bench.isRepsRequired());
        assertFalse(bench.hasDuration());
        String html = bench.buildDescriptionHtml();
        // Equipment, detailed muscle and category by their Persian names, other groups in English.
        assertTrue(html.contains("هالتر، ") && html.contains("سینه‌ای بزرگ، ") && html.contains("قدرتی، "));
        assertTrue(html.contains("Shoulders، ") && html.contains("Triceps، "));

        // The plank is the duration-only case, the opposite of the bench press above.
        Exercise plank = Exercise.findByUid(realm, "ex-plank");
        assertTrue(plank.isDurationRequired());
        assertFalse(plank.hasReps() || plank.hasWeight());
        realm.close();
    }

    @Test
    public void pulledRowsWithAKeyTheParserDoesNotKnowAreStillRead() {
        Realm realm = BundledDataTestSupport.emptyRealm();
        // syncPull writes rows, so it is run inside a transaction that the test opens and commits.
        realm.beginTransaction();
        // Besides uid and name_fa, the row carries an image object and a synced flag; reading it
        // must not stop on them.
        ExerciseEquipment.syncPull(realm, JsonParser.parseString(
                "[{\"uid\":\"eq-new\",\"name_fa\":\"کش\",\"image\":{\"url\":\"x\"},\"synced\":true}]"));
        realm.commitTransaction();
        // getName returns the value that arrived as name_fa.
        assertEquals("کش", realm.where(ExerciseEquipment.class).equalTo("uid", "eq-new").findFirst().getName());
        realm.close();
    }

    @Test
    public void anExerciseWhoseMuscleGroupIsNotStoredStillHasADescription() {
        MainApp app = BundledDataTestSupport.mainApp();
        Realm realm = BundledDataTestSupport.emptyRealm();
        // MuscleGroup and Muscle are never loaded, so the exercise refers to a group that is not
        // stored.
        ExerciseGroup.loadFromAssets(app, realm);
        ExerciseEquipment.loadFromAssets(app, realm);
        Exercise.importFromAssets(app, realm);

        Exercise bench = Exercise.findByUid(realm, "ex-bench-press");
        // The missing group gives an empty name rather than an exception, and the equipment still
        // appears in the description.
        assertEquals("", bench.getPrimaryMuscleGroupName());
        assertTrue(bench.buildDescriptionHtml().contains("هالتر، "));
        realm.close();
    }
}
