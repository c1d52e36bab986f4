/*
 * Checks that the bundled json assets fill a fresh Realm with food groups, foods and diet-plan
 * days, and that each food comes back linked to its group. Each test opens the default Realm in
 * setUp and closes it in tearDown. The loaders are handed a bare MainApp, which first gets the
 * Robolectric application attached as its base context.
 */
package org.sellalix.app.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Context;

import io.realm.Realm;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;
import org.sellalix.app.MainApp;
import org.sellalix.app.data.plan.DietPlanDay;

/**
 * The loaders MainApp runs fill the store from the bundled json assets.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class AssetLoadTest {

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

    @Test
    public void foodsAndDaysLoadWithTheirLinks() {
        MainApp app = new MainApp();
        // attachBaseContext is not public, so it is called by reflection; it gives the bare
        // MainApp the Robolectric application as its context.
        ReflectionHelpers.callInstanceMethod(app, "attachBaseContext",
                ReflectionHelpers.ClassParameter.from(Context.class, RuntimeEnvironment.getApplication()));
        // Groups load first, then foods, then days; the foods are checked below for a link to a
        // stored group.
        FoodGroup.loadFromAssets(app, realm);
        FoodStuff.loadFromAssets(app, realm);
        DietPlanDay.loadFromAssets(app, realm);

        assertEquals(5, FoodGroup.findAllOrdered(realm).size());
        // Index 1 of the ordered groups is expected to be fruits; the first of its foods is
        // expected to be the apple.
        FoodGroup fruits = FoodGroup.findAllOrdered(realm).get(1);
        assertEquals("https://example.invalid/images/food_groups/fruits.png", fruits.getImageUrl());
        FoodStuff apple = FoodStuff.findByFoodGroup(realm, fruits.getUid()).get(0);
        assertEquals(fruits.getUid(), apple.getFoodGroup().getUid());
        assertEquals(52.0, apple.getKcalories(), 1e-9);
        assertEquals(0.0046, apple.getVitaminC(), 1e-9);
        // Every stored food must have a group; the food's name is the failure message.
        for (FoodStuff food : realm.where(FoodStuff.class).findAll()) {
            assertNotNull(food.getName(), food.getFoodGroup());
        }
        assertEquals(12, realm.where(FoodStuff.class).count());
        // Day index 1 is saturday and index 7 is friday, so the week is indexed from Saturday.
        assertEquals("saturday", DietPlanDay.findByDayIndex(realm, 1).realmGet$keyName());
        assertEquals("friday", DietPlanDay.findByDayIndex(realm, 7).realmGet$keyName());
    }
}
