/*
 * Tests ExerciseLog's recording, best-record search, deletion and date queries on an empty Realm,
 * under a plain Application so that MainApp's own start and its bundled data stay out. setUp
 * inserts one exercise, uid ex-1, because logs are recorded against an exercise uid and their
 * getters depend on its flags; the Realm is closed after each test.
 */
package org.sellalix.app.cache.log2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import io.realm.Realm;
import io.realm.RealmResults;

import java.util.ArrayList;
import java.util.Date;

import net.time4j.android.ApplicationStarter;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.sellalix.app.BundledDataTestSupport;
import org.sellalix.app.exercise.Exercise;
import org.sellalix.app.util.AppUtils;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ExerciseLogTest {

    private Realm realm;

    @Before
    public void setUp() {
        realm = BundledDataTestSupport.emptyRealm();
        // Weight and reps required, no duration, as the bench press in the bundled data.
        Exercise exercise = new Exercise();
        exercise.setUid("ex-1");
        exercise.setFlagBits("2,2,0");
        realm.beginTransaction();
        realm.insert(exercise);
        realm.commitTransaction();
    }

    @After
    public void tearDown() {
        realm.close();
    }

    @Test
    public void aRecordedSetShowsWeightAndOneRepMaxUnderTheirOwnGetters() {
        ExerciseLog.record(realm, 5, 100.0, 30, 60, "ex-1");

        ExerciseLog log = ExerciseLog.findLastActivities(realm, "ex-1").first();
        assertEquals(100.0, log.getWeight(), 0);
        // The text getters use Persian digits, with one decimal for the weight and two for the
        // estimate.
        assertEquals("۱۰۰.۰", log.getWeightText());
        // Five reps divide the weight by 0.8888: 100 / 0.8888 = 112.5112..., which rounds to
        // 112.51 in the text.
        assertEquals(100 / 0.8888, log.getEstimatedMax(), 1e-9);
        assertEquals("۱۱۲.۵۱", log.getEstimatedMaxText());
        assertNull(log.getRpmValue()); // the exercise takes no duration
        assertEquals(Integer.valueOf(60), log.getSets());
        // A set without reps (weight only) has no estimate.
        assertNull(ExerciseLog.estimateOneRepMax(100.0, null));
    }

    @Test
    public void bestRecordsAreHeaviestMostRepsAndHighestOneRepMax() throws InterruptedException {
        // Ten reps at 90 give the higher estimate, 120.03, but the lighter weight.
        ExerciseLog.record(realm, 10, 90.0, null, 60, "ex-1"); // 1RM 120.03
        // The pause gives the two logs distinct record times, so the second is newer even on a
        // fast clock.
        Thread.sleep(5);
        ExerciseLog.record(realm, 5, 100.0, null, 60, "ex-1"); // 1RM 112.51, newer

        ArrayList<ExerciseLog> best = ExerciseLog.findLastRecords(realm, "ex-1");
        // The three records are heaviest weight, most reps and highest estimate; the older log
        // wins the last two, so it appears twice.
        assertEquals(3, best.size());
        assertEquals(100.0, best.get(0).getWeight(), 0);
        assertEquals(Integer.valueOf(10), best.get(1).getReps());
        assertEquals(90.0, best.get(2).getWeight(), 0);
    }

    @Test
    public void deletingALogAlreadyPushedKeepsItAsADeletionForTheNextPush() {
        ExerciseLog.record(realm, 5, 100.0, null, 60, "ex-1");
        String uid = realm.where(ExerciseLog.class).findFirst().getUid();
        realm.beginTransaction();
        // Within one transaction: a log marked as pushed is kept with its deleted flag set rather
        // than removed, so the next push can send the deletion.
        ExerciseLog.markPushed(realm, new String[]{uid});
        ExerciseLog.deleteById(realm, uid, false);
        realm.commitTransaction();

        ExerciseLog log = realm.where(ExerciseLog.class).equalTo("uid", uid).findFirst();
        assertNotNull(log);
        assertTrue(log.isDeleted());
        assertTrue(ExerciseLog.buildPushJson(realm).contains(uid));
    }

    @Test
    public void findByDateTakesYearMonthDayAndListsNewestFirst() {
        // persianToDate uses the time4j calendar, whose Android starter must first be initialized
        // with the test application.
        ApplicationStarter.initialize(RuntimeEnvironment.getApplication(), false);
        ExerciseLog.record(realm, 5, 100.0, null, 60, "ex-1");
        ExerciseLog.record(realm, 8, 80.0, null, 60, "ex-1");
        long dayStart = AppUtils.persianToDate(1402, 5, 20, 0).getTime();
        RealmResults<ExerciseLog> logs = realm.where(ExerciseLog.class).findAll();
        realm.beginTransaction();
        // Both logs move onto the same day, one and three hours after its start; the second result
        // gets the later time, and the assertions below expect that to be the 8-rep log.
        logs.get(0).realmSet$date_time(new Date(dayStart + 3600_000L));
        logs.get(1).realmSet$date_time(new Date(dayStart + 3 * 3600_000L));
        realm.commitTransaction();

        RealmResults<ExerciseLog> onDay = ExerciseLog.findByDate(realm, 1402, 5, 20);
        assertEquals(2, onDay.size());
        assertEquals(Integer.valueOf(8), onDay.get(0).getReps());
        // The following day holds neither log, so the query's bounds stop at the end of the day
        // asked for.
        assertEquals(0, ExerciseLog.findByDate(realm, 1402, 5, 21).size());
    }
}
