/*
 * Exercises DietPlan and DietPlanDay against the default Realm: creating plans, listing the live
 * ones by order, reordering, deleting, shortening a plan and purging synced deleted days. setUp
 * opens a Realm for each test and tearDown closes it. Calls the tests wrap in write run inside a
 * transaction, while createDietPlan, Meal.create and the other creators are called outside one.
 * PlanSyncTest reuses the DAYS fixture.
 */
package org.sellalix.app.data.plan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonParser;

import io.realm.Realm;
import io.realm.RealmResults;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class DietPlanTest {

    /**
     * Two pulled days, both synced. The first is flagged deleted and the second is live, and the
     * purge test expects them at day indexes 1 and 2.
     */
    static final String DAYS = "[{\"uid\":\"sat\",\"key_name\":\"saturday\",\"name_fa\":\"a\","
            + "\"last_update\":\"2020-01-01T00:00:00Z\",\"synced\":true,\"deleted\":true},"
            + "{\"uid\":\"sun\",\"key_name\":\"sunday\",\"name_fa\":\"b\","
            + "\"last_update\":\"2020-01-01T00:00:00Z\",\"synced\":true,\"deleted\":false}]";

    private Realm realm;

    @Before
    public void setUp() {
        Realm.init(RuntimeEnvironment.getApplication());
        realm = Realm.getDefaultInstance();
    }

    @After
    public void tearDown() {
        realm.close();
    }

    /**
     * Runs work inside one Realm transaction, for calls that expect their caller to already hold
     * one.
     */
    private void write(Runnable work) {
        realm.beginTransaction();
        work.run();
        realm.commitTransaction();
    }

    @Test
    public void plansAreWrittenFoundSortedAndDeleted() {
        DietPlan.createDietPlan(realm, "First", 4);
        DietPlan.createDietPlan(realm, "Second", 2);
        RealmResults<DietPlan> plans = DietPlan.findAllByDeleted(realm, false);
        assertEquals(2, plans.size());
        // The number passed to createDietPlan is the week count. Order comes from creation, so
        // First gets order 1 at index 0 and Second gets order 2 at index 1.
        assertEquals(2, plans.get(1).getOrder());
        String first = plans.get(0).getUid();
        String second = plans.get(1).getUid();
        write(() -> DietPlan.findByUid(realm, first).setOrder(3));
        // Raising First's order to 3 puts Second, still at 2, at the head of the sorted list.
        assertEquals("Second", DietPlan.findAllByDeleted(realm, false).get(0).getName());

        // Never pushed: the plan and its meals are removed outright.
        Meal.create(realm, first, "Lunch", Meal.parseTimeOfDay("12"), Meal.parseTimeOfDay("13"));
        // A plan never confirmed as pushed is expected to go outright, and the count on the next
        // lines shows its Lunch meal went with it.
        write(() -> DietPlan.deleteDietPlan(realm, first, false));
        assertNull(DietPlan.findByUid(realm, first));
        assertEquals(0, realm.where(Meal.class).count());
        // plans is the results object queried before the deletion, and it is expected to shrink to
        // 1 without a new query.
        assertEquals(1, plans.size());

        // Pushed: kept as a tombstone for the next push, gone from the list.
        write(() -> DietPlan.confirmPushed(realm, new String[]{second}));
        write(() -> DietPlan.deleteDietPlan(realm, second, false));
        assertTrue(DietPlan.findByUid(realm, second).isDeleted());
        assertFalse(DietPlan.findByUid(realm, second).isSynced());
        assertEquals(0, DietPlan.findAllByDeleted(realm, false).size());
    }

    @Test
    public void shorteningAPlanDropsTheSchedulesOfLaterWeeks() {
        // Pulls the DAYS fixture so the days exist for the schedule entries below.
        write(() -> DietPlanDay.applyPull(realm, JsonParser.parseString(DAYS)));
        DietPlan.createDietPlan(realm, "Plan", 3);
        String plan = DietPlan.findAllByDeleted(realm, false).get(0).getUid();
        Meal.create(realm, plan, "Dinner", Meal.parseTimeOfDay("19"), Meal.parseTimeOfDay("20"));
        MealSchedule.addMealEntry(realm, Meal.queryByDietPlan(realm, plan).get(0).getUid(), 3, 2);
        Meal.create(realm, plan, "Lunch", Meal.parseTimeOfDay("12"), Meal.parseTimeOfDay("13"));
        MealSchedule.addMealEntry(realm, Meal.queryByDietPlan(realm, plan).get(0).getUid(), 3, 2);
        // Both meals are scheduled in week 3 on day 2, the last week of the three-week plan.
        assertEquals(2, MealSchedule.queryWeekSchedules(realm, plan, 3, 2).size());

        // Cutting the plan from 3 weeks to 2 is expected to delete every schedule in week 3, which
        // here is all of them, while keeping the plan itself.
        DietPlan.updatePlan(realm, plan, "Plan", 2);
        assertEquals(0, realm.where(MealSchedule.class).count());
        assertEquals(2, DietPlan.findByUid(realm, plan).getWeeks());
    }

    @Test
    public void purgeRemovesTheSyncedDeletedDays() {
        write(() -> DietPlanDay.applyPull(realm, JsonParser.parseString(DAYS)));
        write(() -> DietPlanDay.deleteSyncedDeleted(realm));
        assertNull(DietPlanDay.findByDayIndex(realm, 1));
        assertNotNull(DietPlanDay.findByDayIndex(realm, 2));
    }
}
