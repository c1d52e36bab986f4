/*
 * Tests FoodLog's nutrient math and its json round trip. setUp pulls one food group and one food
 * of it inside a single transaction, then logs 150 g of that food. The tests check that a log's
 * macros scale the food's per-100 g values by the amount, that a pushed payload pulled back keeps
 * its uid, amount and date and replaces the row by uid, and that pulled rows carrying keys the app
 * does not read are still stored and linked.
 */
package org.sellalix.app.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import io.realm.Realm;

import java.util.Map;

import org.junit.After;
import net.time4j.android.ApplicationStarter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class FoodLogTest {

    private Realm realm;

    @Before
    public void setUp() {
        // Time4J is started for the test application before any record is pulled or logged.
        ApplicationStarter.initialize(RuntimeEnvironment.getApplication(), false);
        Realm.init(RuntimeEnvironment.getApplication());
        realm = Realm.getDefaultInstance();
        // Both pulls share one transaction; the food names its group by uid g1, so the group is
        // pulled first.
        realm.beginTransaction();
        FoodGroup.applySyncPull(realm, JsonParser.parseString("[{\"uid\":\"g1\",\"name\":\"G\",\"order\":1,"
                + "\"image\":\"https://example.invalid/g.png\",\"last_update\":\"2020-01-01T00:00:00Z\","
                + "\"synced\":true,\"deleted\":false}]"));
        // Per 100 g; the other nutrients differ so a wrong getter shows.
        FoodStuff.applySyncPull(realm, JsonParser.parseString("[{\"uid\":\"f1\",\"food_group\":\"g1\","
                + "\"name\":\"F\",\"order\":1,\"image\":null,\"energy\":200,\"carbohydrate\":20,"
                + "\"protein\":10,\"fat\":4,\"selenium\":0.00001,\"vitamin_A\":0.0002,"
                + "\"thiamin_B1\":0.0003,\"manganese\":0.0004,\"last_update\":\"2020-01-01T00:00:00Z\","
                + "\"synced\":true,\"deleted\":false}]"));
        realm.commitTransaction();
        // Called after the commit, outside any open transaction; this 150 g entry of f1 is the
        // record every test reads.
        FoodLog.createEntry(realm, 150, "f1");
    }

    @After
    public void tearDown() {
        realm.close();
    }

    @Test
    public void macrosAndTotalsComeFromTheFoodsOwnValues() {
        FoodLog log = FoodLog.findByFoodStuffUidSorted(realm, "f1").get(0);
        // The 150 g amount scales the per-100 g values by 1.5: carbohydrate 20 gives 30, protein
        // 10 gives 15, fat 4 gives 6 and energy 200 gives 300.
        assertEquals(30.0, log.getCarbohydrate(), 1e-9);
        assertEquals(15.0, log.getProtein(), 1e-9);
        assertEquals(6.0, log.getFat(), 1e-9);
        assertEquals(300.0, log.getEnergy(), 1e-9);

        Map<String, Float> totals = FoodLog.computeNutrientTotals(realm, RuntimeEnvironment.getApplication(), 1);
        assertEquals(300f, totals.get("Energy"), 1e-3f);
        // Protein is given as a percent of the macro grams, with its grams in the key: 30 + 15 + 6
        // = 51 g, so 15 / 51 × 100 ≈ 29.41.
        assertEquals(15f / 51f * 100f, totals.get("Protein (15.0 g)"), 1e-3f);
    }

    @Test
    public void foodLogsGoToJsonAndBack() {
        String json = FoodLog.buildPushPayload(realm);
        JsonObject o = JsonParser.parseString(json).getAsJsonArray().get(0).getAsJsonObject();
        String uid = o.get("uid").getAsString();
        assertEquals("f1", o.get("food_stuff").getAsString());
        assertEquals(150, o.get("amount").getAsInt());
        // date_time is pushed as UTC ISO-8601 to the second, ending in Z.
        assertTrue(o.get("date_time").getAsString().matches("\\d{4}-\\d\\d-\\d\\dT\\d\\d:\\d\\d:\\d\\dZ"));
        assertTrue(o.has("last_update"));
        // Pushed records carry no deleted key.
        assertFalse(o.has("deleted"));

        realm.beginTransaction();
        // With the rows cleared, the pulled copy is the only FoodLog that can be found.
        realm.delete(FoodLog.class);
        FoodLog.applyPulledRecords(realm, JsonParser.parseString(json));
        realm.commitTransaction();
        FoodLog back = FoodLog.findByFoodStuffUid(realm, "f1").get(0);
        assertEquals(uid, back.getUid());
        assertEquals(150, (int) back.getAmount());
        // The stored date, formatted again, must equal the pushed string, so the round trip keeps
        // it to the second.
        assertEquals(o.get("date_time").getAsString(), org.sellalix.app.util.AppUtils.formatIsoDate(back.getDateTime()));

        // Upserted by uid: once pushed, a pulled copy replaces the row instead of adding one.
        realm.beginTransaction();
        FoodLog.markSyncedByUids(realm, new String[]{uid});
        // The same payload, with the same uid, is pulled a second time.
        FoodLog.applyPulledRecords(realm, JsonParser.parseString(json));
        realm.commitTransaction();
        assertEquals(1, realm.where(FoodLog.class).count());
    }

    @Test
    public void pulledRowsWithAKeyTheAppDoesNotReadStillLoad() {
        realm.beginTransaction();
        // These records carry an unread created key and leave out most fields, such as order,
        // image, last_update and synced; they must still be stored.
        FoodGroup.applySyncPull(realm, JsonParser.parseString("[{\"uid\":\"g2\",\"created\":\"2020\",\"name\":\"H\"}]"));
        // f2 names g2, pulled just above in the same transaction, as its group.
        FoodStuff.applySyncPull(realm, JsonParser.parseString("[{\"uid\":\"f2\",\"created\":\"2020\",\"food_group\":\"g2\"}]"));
        FoodLog.applyPulledRecords(realm, JsonParser.parseString("[{\"uid\":\"l2\",\"created\":\"2020\",\"amount\":50,"
                + "\"food_stuff\":\"f2\"}]"));
        realm.commitTransaction();
        assertEquals("H", FoodGroup.findByUid(realm, "g2").getName());
        assertEquals("g2", FoodStuff.findByUid(realm, "f2").getFoodGroup().getUid());
        assertEquals(50, (int) FoodLog.findByFoodStuffUid(realm, "f2").get(0).getAmount());
    }
}
