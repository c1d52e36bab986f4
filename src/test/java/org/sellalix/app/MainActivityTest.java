/*
 * Checks MainActivity and the application start under Robolectric against one AppServer shared by
 * the whole class. The application starts before each test, so the first test only reads what that
 * start left behind: each bundled JSON asset stored in Realm exactly once, the migration record
 * and a single sync-once work, then Home with the drawer locked for an activity with no user. The
 * other tests store a user through startWithUser first, then drive the drawer and Back and read
 * the visible fragment through AppTestSupport.shown.
 */
package org.sellalix.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.sellalix.app.AppTestSupport.drawerOpen;
import static org.sellalix.app.AppTestSupport.settle;
import static org.sellalix.app.AppTestSupport.shown;

import android.widget.TextView;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import com.bumptech.glide.Glide;
import com.google.android.material.navigation.NavigationView;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import io.realm.Realm;
import io.realm.RealmModel;

import java.io.InputStreamReader;
import java.util.List;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.sellalix.app.account.HomeFragment;
import org.sellalix.app.data.model.WorkoutDay;
import org.sellalix.app.data.plan.DietPlanDay;
import org.sellalix.app.diet.DietReportTabsFragment;
import org.sellalix.app.diet.FoodGroupListFragment;
import org.sellalix.app.dietplan.ui.DietPlanTabsFragment;
import org.sellalix.app.exercise.Exercise;
import org.sellalix.app.exercise.ExerciseEquipment;
import org.sellalix.app.exercise.ExerciseGroup;
import org.sellalix.app.exercise.ExerciseMedia;
import org.sellalix.app.migration.MigrationDB;
import org.sellalix.app.model.FoodGroup;
import org.sellalix.app.model.FoodStuff;
import org.sellalix.app.model3.Muscle;
import org.sellalix.app.model3.MuscleGroup;
import org.sellalix.app.muscles.MusclesListFragment;
import org.sellalix.app.tracker.TrackerTabsFragment;
import org.sellalix.app.ui.about.AboutTabsFragment;
import org.sellalix.app.ui.selector.WidgetsFragment;
import org.sellalix.app.user.User;
import org.sellalix.app.workout.WorkoutTabFragment;

import server.AppServer;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

  /**
   * Started before the first test and stopped after the last, so every test of the class talks to
   * the same server.
   */
  private static AppServer server;

  @BeforeClass
  public static void startServer() {
    server = AppTestSupport.startServer();
  }

  @AfterClass
  public static void stopServer() {
    server.stop();
  }

  @After
  public void releaseImages() {
    // Glide keeps one process-wide instance; tearing it down after each test stops the next test
    // from reusing the one built for the previous application.
    Glide.tearDown();
  }

  private static MainActivity startWithUser() {
    // The user must be in Realm before the activity is built, because the activity picks its first
    // screen and drawer lock at setup from the stored user.
    User.createUserWithMobile(Realm.getDefaultInstance(), "09121234567", "Sara", "Karimi", "u-1", "t-1");
    return Robolectric.buildActivity(MainActivity.class).setup().get();
  }

  private static JsonArray asset(String name) throws Exception {
    // getAsJsonArray throws if the asset's top level is not an array, so a malformed bundle fails
    // the test here.
    return JsonParser.parseReader(new InputStreamReader(RuntimeEnvironment.getApplication().getAssets().open(name)))
        .getAsJsonArray();
  }

  private static void assertLoadedOnce(String name, Class<? extends RealmModel> model) throws Exception {
    // The non-empty check keeps the comparison meaningful, since an empty asset and an empty table
    // would pass as 0 equals 0; equal counts show each record was stored once, neither skipped nor
    // duplicated.
    assertTrue(name, asset(name).size() > 0);
    assertEquals(name, asset(name).size(), Realm.getDefaultInstance().where(model).count());
  }

  @Test
  public void newInstallationLoadsEveryBundledFileSchedulesSyncAndShowsHomeLocked() throws Exception {
    assertLoadedOnce("json/MuscleGroup.json", MuscleGroup.class);
    assertLoadedOnce("json/Muscle.json", Muscle.class);
    JsonObject muscle = asset("json/Muscle.json").get(0).getAsJsonObject();
    // muscle_groups holds comma-separated group uids, so "a,b" yields "a"; the query below must
    // find the muscle linked to that group through its muscleGroups list.
    String group = muscle.get("muscle_groups").getAsString().split(",")[0];
    assertEquals(1, Realm.getDefaultInstance().where(Muscle.class).equalTo("uid", muscle.get("uid").getAsString())
        .equalTo("muscleGroups.uid", group).count());
    assertLoadedOnce("json/ExerciseGroup.json", ExerciseGroup.class);
    assertLoadedOnce("json/ExerciseEquipment.json", ExerciseEquipment.class);
    assertLoadedOnce("json/Exercise.json", Exercise.class);
    assertLoadedOnce("json/ExerciseMedia.json", ExerciseMedia.class);
    assertLoadedOnce("json/WorkoutDays.json", WorkoutDay.class);
    assertLoadedOnce("json/FoodGroup.json", FoodGroup.class);
    assertLoadedOnce("json/FoodStuff.json", FoodStuff.class);
    assertLoadedOnce("json/DietPlanDays.json", DietPlanDay.class);
    // The record the next start reads, so that it loads nothing again.
    MigrationDB migrationDB = MigrationDB.findSingleton(Realm.getDefaultInstance());
    assertTrue(migrationDB.getJsonDataLoaded());
    assertEquals(3, (int) migrationDB.getDbVersion());
    List<WorkInfo> sync = WorkManager.getInstance(RuntimeEnvironment.getApplication())
        .getWorkInfosForUniqueWork("sync-once").get();
    // Exactly one entry under the unique name shows the start enqueued the sync without
    // duplicates.
    assertEquals(1, sync.size());

    // No user is stored in this test, so the activity opens Home and locks the drawer closed.
    MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

    assertTrue(shown(activity) instanceof HomeFragment);
    DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);
    assertEquals(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, drawer.getDrawerLockMode(GravityCompat.START));
  }

  @Test
  public void storedUserWithMobileStartsOnTheMusclesListWithTheDrawerUnlocked() {
    MainActivity activity = startWithUser();

    assertTrue(shown(activity) instanceof MusclesListFragment);
    DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);
    assertEquals(DrawerLayout.LOCK_MODE_UNLOCKED, drawer.getDrawerLockMode(GravityCompat.START));
    TextView name = ((NavigationView) activity.findViewById(R.id.nav_view)).getHeaderView(0)
        .findViewById(R.id.user_username);
    assertEquals("Sara Karimi", name.getText().toString());
  }

  @Test
  public void eachDrawerItemOpensItsScreen() {
    MainActivity activity = startWithUser();
    NavigationView navigation = activity.findViewById(R.id.nav_view);
    // items and screens are parallel arrays: the drawer item at index i must open the fragment
    // type at the same index.
    int[] items = {R.id.nav_workflow, R.id.nav_workout_report, R.id.nav_food_group, R.id.nav_food_plan,
        R.id.nav_diet_report, R.id.nav_widgets, R.id.nav_about, R.id.nav_exercise};
    Class<?>[] screens = {WorkoutTabFragment.class, TrackerTabsFragment.class, FoodGroupListFragment.class,
        DietPlanTabsFragment.class, DietReportTabsFragment.class, WidgetsFragment.class,
        AboutTabsFragment.class, MusclesListFragment.class};

    // All items are selected one after another on one activity, so the last, nav_exercise, also
    // checks the way back to the muscles list from another screen.
    for (int i = 0; i < items.length; i++) {
      activity.onNavigationItemSelected(navigation.getMenu().findItem(items[i]));
      Fragment screen = shown(activity);
      // isResumed shows the transaction has run and the screen reached the resumed state, not
      // merely that it was added.
      assertTrue(screens[i].getSimpleName(), screens[i].isInstance(screen) && screen.isResumed());
    }
  }

  @Test
  public void backClosesAnOpenDrawerBeforeItPopsTheStack() {
    MainActivity activity = startWithUser();
    NavigationView navigation = activity.findViewById(R.id.nav_view);
    activity.onNavigationItemSelected(navigation.getMenu().findItem(R.id.nav_about));
    DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);
    // false opens the drawer without animation, so it is fully open before Back is pressed.
    drawer.openDrawer(GravityCompat.START, false);

    // The first Back only closes the drawer; settle waits for that before the state is read.
    activity.onBackPressed();
    settle(drawer);
    assertFalse(drawerOpen(activity));
    assertTrue(shown(activity) instanceof AboutTabsFragment);

    activity.onBackPressed();
    // With the drawer closed, Back pops About off the stack; waitFor allows the pop to finish
    // asynchronously.
    AppTestSupport.waitFor(() -> shown(activity) instanceof MusclesListFragment);
  }
}
