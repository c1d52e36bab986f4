/*
 * setUp builds one chain of rows in the default Realm: a pulled food group and food, the DAYS
 * fixture with an extra key, a four-week plan, a Breakfast meal, an item of amount 150 of that
 * food, a Meal2 row holding the item, and one schedule for week 2, day 2. Each codec test pushes
 * its model's unsynced rows, checks the first object with first, deletes that model's rows and
 * pulls the JSON back through withNote. It then checks the restored fields and links. One further
 * test marks rows pushed and expects later edits to bring them back into the next payload.
 */
package org.sellalix.app.data.plan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import io.realm.Realm;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.sellalix.app.model.FoodGroup;
import org.sellalix.app.model.FoodStuff;

/**
 * Each diet-plan codec through its model's own sync methods: rows -> push JSON -> pull back.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class PlanSyncTest {

    /**
     * A UTC timestamp to the second with no fraction, which every pushed last_update must match.
     */
    private static final String DATE = "\\d{4}-\\d\\d-\\d\\dT\\d\\d:\\d\\d:\\d\\dZ";

    private Realm realm;
    /**
     * The uids and rows made in setUp, which the tests compare the pulled data against.
     */
    private String plan;
    private String meal;
    private MealItem item;
    private Meal2 pack;

    @Before
    public void setUp() {
        Realm.init(RuntimeEnvironment.getApplication());
        realm = Realm.getDefaultInstance();
        write(() -> {
            FoodGroup.applySyncPull(realm, JsonParser.parseString("[{\"uid\":\"g1\",\"name\":\"G\","
                    + "\"order\":1,\"image\":\"https://example.invalid/g.png\","
                    + "\"last_update\":\"2020-01-01T00:00:00Z\",\"synced\":true,\"deleted\":false}]"));
            // The food's food_group value g1 names the group pulled just before it.
            FoodStuff.applySyncPull(realm, JsonParser.parseString("[{\"uid\":\"f1\",\"food_group\":\"g1\","
                    + "\"name\":\"F\",\"order\":1,\"image\":null,\"energy\":52,\"last_update\":"
                    + "\"2020-01-01T00:00:00Z\",\"synced\":true,\"deleted\":false}]"));
            DietPlanDay.applyPull(realm, JsonParser.parseString(withNote(DietPlanTest.DAYS)));
        });
        DietPlan.createDietPlan(realm, "Plan", 4);
        plan = DietPlan.findAllByDeleted(realm, false).get(0).getUid();
        Meal.create(realm, plan, "Breakfast", Meal.parseTimeOfDay("08"), Meal.parseTimeOfDay("09"));
        meal = Meal.queryByDietPlan(realm, plan).get(0).getUid();
        item = MealItem.create(realm, "f1", meal, 150);
        pack = Meal2.createMeal(realm, item.getUid(), meal, true);
        // This single schedule, week 2 on day index 2, is what mealSchedules expects to see pushed
        // as days sun and week 2.
        MealSchedule.addMealEntry(realm, meal, 2, 2);
    }

    @After
    public void tearDown() {
        realm.close();
    }

    private void write(Runnable work) {
        realm.beginTransaction();
        work.run();
        realm.commitTransaction();
    }

    /** The same JSON with a key no case reads, in its first object, as a newer server may send. */
    private static String withNote(String json) {
        // The brace is escaped because replaceFirst reads its pattern as a regex.
        return json.replaceFirst("\\{", "{\"note\": \"x\",");
    }

    /**
     * Parses a push payload and checks the rules every pushed object shares: a last_update
     * matching DATE, synced false and no deleted key. It returns the first object for the field
     * checks.
     */
    private static JsonObject first(String json) {
        JsonObject o = JsonParser.parseString(json).getAsJsonArray().get(0).getAsJsonObject();
        assertTrue(o.get("last_update").getAsString().matches(DATE));
        assertFalse(o.get("synced").getAsBoolean());
        assertFalse(o.has("deleted"));
        return o;
    }

    @Test
    public void dietPlans() {
        String json = DietPlan.buildPushPayload(realm);
        JsonObject o = first(json);
        assertEquals("Plan", o.get("name").getAsString());
        assertEquals(4, o.get("weeks").getAsInt());
        assertEquals("", o.get("start_date").getAsString());
        write(() -> {
            // Deleting every plan first makes the pull recreate the row, so the assertions below
            // read only what came back from the JSON.
            realm.delete(DietPlan.class);
            DietPlan.applyPull(realm, JsonParser.parseString(withNote(json)));
        });
        assertEquals(4, DietPlan.findByUid(realm, plan).getWeeks());
        assertEquals(1, DietPlan.findByUid(realm, plan).getOrder());
    }

    @Test
    public void meals() {
        String json = Meal.toJsonUnsynced(realm);
        JsonObject o = first(json);
        assertEquals(plan, o.get("diet_plan").getAsString());
        // The 08 start is pushed as a full timestamp at 08:00 on a fixed day, and after the pull
        // getTimeRange joins the start and end hours as 08-09.
        assertEquals("2000-01-01T08:00:00Z", o.get("start_time").getAsString());
        write(() -> {
            realm.delete(Meal.class);
            Meal.applyPulled(realm, JsonParser.parseString(withNote(json)));
        });
        assertEquals("Breakfast", Meal.findByUid(realm, meal).getName());
        // The pulled meal links back to the plan row through its diet_plan uid.
        assertEquals(plan, Meal.findByUid(realm, meal).getDietPlan().getUid());
        assertEquals("08-09", Meal.findByUid(realm, meal).getTimeRange());
    }

    @Test
    public void mealItems() {
        String json = MealItem.toJsonUnsynced(realm);
        JsonObject o = first(json);
        assertEquals("f1", o.get("food_stuff").getAsString());
        // The item's quantity is pushed as amount and read back through getQuantity.
        assertEquals(150, o.get("amount").getAsInt());
        write(() -> {
            realm.delete(MealItem.class);
            MealItem.applyPulled(realm, JsonParser.parseString(withNote(json)));
        });
        MealItem back = MealItem.findByUid(realm, item.getUid());
        assertEquals(150, (int) back.getQuantity());
        // getFood resolves the food_stuff uid f1 to the food pulled in setUp, whose name is F.
        assertEquals("F", back.getFood().getName());
        assertEquals(meal, back.getMeal().getUid());
    }

    @Test
    public void foodPackages() {
        String json = Meal2.serializeUnsynced(realm);
        JsonObject o = first(json);
        // A Meal2 row pushes the uid of its item under meal_food_stuff along with its meal uid,
        // and the true passed in setUp comes out as is_replacement.
        assertEquals(item.getUid(), o.get("meal_food_stuff").getAsString());
        assertEquals(meal, o.get("meal").getAsString());
        assertTrue(o.get("is_replacement").getAsBoolean());
        write(() -> {
            realm.delete(Meal2.class);
            Meal2.mergePulledMeals(realm, JsonParser.parseString(withNote(json)));
        });
        Meal2 back = Meal2.findMealsSorted(realm, meal, false).get(0);
        assertEquals(pack.getUid(), back.getUid());
        // The pulled row sits at position 1, the first in its meal.
        assertEquals(1, back.getPosition());
        // joinFoodNames reads the names of the row's foods, here the single food F.
        assertEquals("F", back.joinFoodNames());
        // findByFoodStuffUid maps the item uid back to the Meal2 row that holds it.
        assertEquals(pack.getUid(), Meal2.findByFoodStuffUid(realm, item.getUid()).getUid());
    }

    @Test
    public void pushedPackagesAndSchedulesKeepTheirPlaceAndPushTheirChanges() {
        // Adds day index 1 for the meal in week 2, which removeDay takes away again below.
        MealSchedule.addMealEntry(realm, meal, 2, 1);
        String schedule = realm.where(MealSchedule.class).findFirst().getUid();
        write(() -> {
            // Both rows are expected to count as synced after this, so only the edits below can
            // put them back into a payload.
            Meal2.markPushed(realm, new String[]{pack.getUid()});
            MealSchedule.markSyncedByUids(realm, new String[]{schedule});
        });
        // A new package takes the slot after the live ones, the pushed one included.
        assertEquals(2, Meal2.createMeal(realm, item.getUid(), meal, false).getPosition());
        // Adding a second item to the pushed Meal2 row must make it unsynced, and the next line
        // finds its uid in the payload.
        Meal2.findByUid(realm, pack.getUid()).addFoodStuffByUid(realm, MealItem.create(realm, "f1", meal, 50).getUid());
        assertTrue(Meal2.serializeUnsynced(realm).contains(pack.getUid()));
        // Removing day index 1 from the pushed schedule must likewise bring it back into the
        // schedule payload.
        write(() -> MealSchedule.removeDay(realm, schedule, 1));
        assertTrue(MealSchedule.buildPushPayloadSchedules(realm).contains(schedule));
    }

    @Test
    public void mealSchedules() {
        String json = MealSchedule.buildPushPayloadSchedules(realm);
        JsonObject o = first(json);
        // The schedule's day index 2 is pushed as the DAYS uid sun, and its week as a number.
        assertEquals("sun", o.get("days").getAsString());
        assertEquals(2, o.get("week").getAsInt());
        String uid = o.get("uid").getAsString();
        write(() -> {
            realm.delete(MealSchedule.class);
            MealSchedule.applyPulledSchedules(realm, JsonParser.parseString(withNote(json)));
        });
        // buildMealSummary for week 2, day 2 names the restored meal, which shows the schedule's
        // links survived the pull.
        assertEquals("Breakfast", MealSchedule.buildMealSummary(realm, plan, 2, 2));
        // Rows are upserted by uid: a second pull of a pushed schedule replaces it.
        write(() -> MealSchedule.markSyncedByUids(realm, new String[]{uid}));
        // The same JSON as before, this time without the extra key.
        write(() -> MealSchedule.applyPulledSchedules(realm, JsonParser.parseString(json)));
        assertEquals(1, realm.where(MealSchedule.class).count());
    }
}
