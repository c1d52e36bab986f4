/*
 * Tests the app's background sync end to end against a local AppServer started once for the class.
 * A test logs in through the real login screen, which schedules "sync-once" work that waits for a
 * network. goOnline then fakes a validated Wi-Fi network and runs the connectivity callbacks on a
 * background thread, so the work runs and must end SUCCEEDED. The tests check that one record of
 * each pushed model is pushed and marked synced, and that a fresh run signed into the same account
 * pulls them back, then purges a workout the server deleted. They also check that pulled records
 * with an unread key still load, and that a failing push leaves every record unsynced.
 * WorkManager's constraint trackers are reset before the class, after each test and on each fresh
 * run.
 */
package org.sellalix.app.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.sellalix.app.AppTestSupport.field;
import static org.sellalix.app.AppTestSupport.shown;
import static org.sellalix.app.AppTestSupport.waitFor;

import android.app.Application;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.os.Looper;
import android.widget.EditText;

import androidx.fragment.app.Fragment;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import androidx.work.impl.constraints.trackers.Trackers;

import com.bumptech.glide.Glide;
import com.google.android.material.navigation.NavigationView;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpServer;

import io.realm.Realm;
import io.realm.RealmModel;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetwork;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.sellalix.app.AppTestSupport;
import org.sellalix.app.MainActivity;
import org.sellalix.app.MainApp;
import org.sellalix.app.R;
import org.sellalix.app.cache.cycle2.SyncItem;
import org.sellalix.app.cache.log2.ExerciseLog;
import org.sellalix.app.cache.sync.SyncTracker;
import org.sellalix.app.data.model.PhaseExercise;
import org.sellalix.app.data.model.WeekWorkout;
import org.sellalix.app.data.model.Workout;
import org.sellalix.app.data.model.WorkoutDay;
import org.sellalix.app.data.model.WorkoutPhase;
import org.sellalix.app.data.plan.DietPlan;
import org.sellalix.app.data.plan.Meal;
import org.sellalix.app.data.plan.Meal2;
import org.sellalix.app.data.plan.MealItem;
import org.sellalix.app.data.plan.MealSchedule;
import org.sellalix.app.exercise.Exercise;
import org.sellalix.app.model.FoodLog;
import org.sellalix.app.model.FoodStuff;
import org.sellalix.app.muscles.MusclesListFragment;
import org.sellalix.app.user.User;
import org.sellalix.app.util.AppUtils;

import server.AppServer;

@RunWith(RobolectricTestRunner.class)
public class SyncDBTaskTest {

  /**
   * Every account made here uses this password, so logIn can sign into any account made by
   * newAccount.
   */
  private static final String PASSWORD = "secret-password";
  /** The models of the push slots, each with one record made by {@link #makeRecords}. */
  private static final Class<?>[] PUSHED = {Workout.class, WorkoutPhase.class, WeekWorkout.class,
      PhaseExercise.class, ExerciseLog.class, FoodLog.class, DietPlan.class, Meal.class, MealItem.class,
      Meal2.class, MealSchedule.class};

  private static AppServer server;

  @BeforeClass
  public static void startServer() {
    // One AppServer serves every test; each test that signs in makes its own account, so their
    // records don't mix.
    server = AppTestSupport.startServer();
    // WorkManager's constraint trackers are one per process: each test's app gets its own, so
    // the work other tests left waiting for the network never runs here.
    Trackers.setInstance(null);
  }

  @AfterClass
  public static void stopServer() {
    server.stop();
  }

  @After
  public void releaseTrackers() {
    Glide.tearDown();
    Trackers.setInstance(null);
  }

  private static Application app() {
    return RuntimeEnvironment.getApplication();
  }

  private static Realm realm() {
    return Realm.getDefaultInstance();
  }

  /** Signs in through the login screen; the app schedules its sync, which waits for the network. */
  private static void logIn(String email) {
    MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    ((NavigationView) activity.findViewById(R.id.nav_view)).getHeaderView(0).performClick();
    Fragment form = shown(activity);
    // The form sets its captcha hash once the captcha arrives; the code typed below must answer
    // that hash.
    waitFor(() -> field(form, "captchaHash") != null);
    ((EditText) form.requireView().findViewById(R.id.login_form_email_input)).setText(email);
    ((EditText) form.requireView().findViewById(R.id.login_form_password_input)).setText(PASSWORD);
    ((EditText) form.requireView().findViewById(R.id.login_form_captcha_input))
        .setText(server.captchaCode((String) field(form, "captchaHash")));
    form.requireView().findViewById(R.id.login_form_login_btn).performClick();
    // Reaching the muscles list marks a completed login.
    waitFor(() -> shown(activity) instanceof MusclesListFragment);
  }

  /**
   * Runs the trigger on a background thread, as a device runs connectivity callbacks and
   * WorkManager runs workers, while the main looper (where Ion answers) is idled; then checks the
   * sync work ran to its end.
   */
  private static void inBackground(Runnable trigger) throws Exception {
    Thread thread = new Thread(trigger);
    thread.start();
    waitFor(() -> !thread.isAlive());
    // The first work entry of the unique name "sync-once" must be SUCCEEDED; any other state fails
    // the test.
    assertEquals(WorkInfo.State.SUCCEEDED,
        WorkManager.getInstance(app()).getWorkInfosForUniqueWork("sync-once").get().get(0).getState());
  }

  /**
   * The device comes online (a validated Wi-Fi network), which runs the sync work waiting for it.
   * The shadow posts its own capability callbacks to the main looper, which is idled before the
   * network is connected, so they find nothing to start there.
   */
  private static void goOnline() throws Exception {
    ConnectivityManager connectivity = app().getSystemService(ConnectivityManager.class);
    NetworkCapabilities validated = ShadowNetworkCapabilities.newInstance();
    shadowOf(validated).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
    shadowOf(connectivity).setNetworkCapabilities(ShadowNetwork.newInstance(ConnectivityManager.TYPE_WIFI), validated);
    shadowOf(Looper.getMainLooper()).idle();
    // The active network is set after the idle, so the app now sees a connected Wi-Fi.
    shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
        ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
    inBackground(() -> {
      // The callbacks are copied into a new list so a callback that registers or unregisters
      // during the loop cannot change the list being iterated.
      for (ConnectivityManager.NetworkCallback callback : new ArrayList<>(shadowOf(connectivity).getNetworkCallbacks())) {
        callback.onCapabilitiesChanged(connectivity.getActiveNetwork(), validated);
      }
    });
  }

  /** The app starts afresh, as on another device: offline, with an empty store and its own WorkManager. */
  private static void freshRun() {
    // With no active network, the restarted app's sync waits again until goOnline.
    shadowOf(app().getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
    Trackers.setInstance(null);
    app().onCreate();
  }

  /** One record of every pushed model, made through the models' own methods. */
  private static void makeRecords() {
    Realm realm = realm();
    // The first bundled exercise and food are the targets the new records link to.
    String exercise = realm.where(Exercise.class).findFirst().getUid();
    String food = realm.where(FoodStuff.class).findFirst().getUid();
    // Each record made here is then found by findFirst, which relies on the store holding only
    // this one of its model.
    Workout.createWorkout(realm, "Strength", 4);
    String workout = realm.where(Workout.class).findFirst().getUid();
    WorkoutPhase.create(realm, workout, "Base");
    String phase = realm.where(WorkoutPhase.class).findFirst().getUid();
    WeekWorkout.addDay(realm, phase, 1, 1);
    PhaseExercise.addToPhase(realm, exercise, phase, "8", 40, 60, 90, false);
    ExerciseLog.record(realm, 8, 60.0, 30, 3, exercise);
    FoodLog.createEntry(realm, 150, food);
    DietPlan.createDietPlan(realm, "Lean", 2);
    Meal.create(realm, realm.where(DietPlan.class).findFirst().getUid(), "Breakfast", Meal.parseTimeOfDay("07"),
        Meal.parseTimeOfDay("09"));
    String meal = realm.where(Meal.class).findFirst().getUid();
    // The MealItem is made inline, and its uid is passed with the meal's uid to Meal2.
    Meal2.createMeal(realm, MealItem.create(realm, food, meal, 100).getUid(), meal, true);
    MealSchedule.addMealEntry(realm, meal, 1, 1);
  }

  @SuppressWarnings("unchecked")
  private static long count(Class<?> model, boolean synced) {
    // where takes a RealmModel class, so the Class<?> is cast; the cast is unchecked, hence the
    // warning is suppressed.
    return realm().where((Class<RealmModel>) model).equalTo("synced", synced).count();
  }

  @Test
  public void afterALoginTheScheduledWorkPushesTheDevicesRecordsAndMarksThemSynced() throws Exception {
    logIn(AppTestSupport.newAccount(server, PASSWORD));
    makeRecords();
    for (Class<?> model : PUSHED) {
      // Before going online, each pushed model holds exactly one unsynced record.
      assertEquals(model.getSimpleName(), 1, count(model, false));
    }

    goOnline();

    for (Class<?> model : PUSHED) {
      assertEquals(model.getSimpleName(), 0, count(model, false));
      // After the pass, none is left unsynced and the one record of each model is marked synced.
      assertEquals(model.getSimpleName(), 1, count(model, true));
    }
    assertTrue(User.findUser(realm()).isLoggedIn(realm()));
    // A completed pass sets lastUpdated on the sync tracker.
    assertNotNull(SyncTracker.findTracker(realm()).realmGet$lastUpdated());
  }

  @Test
  public void aSecondDeviceOfTheAccountPullsTheRecordsThenPurgesOneTheServerDeleted() throws Exception {
    String email = AppTestSupport.newAccount(server, PASSWORD);
    logIn(email);
    makeRecords();
    goOnline();

    // The store is empty on the fresh run, as the next line checks, so the records found later can
    // only have been pulled.
    freshRun();
    assertEquals(0, realm().where(Workout.class).count());
    logIn(email);
    goOnline();

    // The second run pulled exactly one synced record of each pushed model.
    for (Class<?> model : PUSHED) {
      assertEquals(model.getSimpleName(), 1, count(model, true));
    }
    Workout workout = Workout.findAllSorted(realm(), false).get(0);
    assertEquals("Strength", workout.getName());
    assertEquals("Base", WorkoutPhase.findByWorkout(realm(), workout.getUid()).get(0).getName());
    String food = realm().where(FoodLog.class).findFirst().getFoodStuff().getUid();
    assertEquals(150, (int) FoodLog.findByFoodStuffUid(realm(), food).get(0).getAmount());
    DietPlan plan = DietPlan.findAllByDeleted(realm(), false).get(0);
    assertEquals("Lean", plan.getName());
    assertEquals("Breakfast", Meal.queryByDietPlan(realm(), plan.getUid()).get(0).getName());

    // The server marks the pulled workout deleted; the next pass must drop it.
    assertTrue(server.markDeleted(10, workout.getUid()));
    // The device is already online here, so the scheduled sync runs at once and must succeed.
    inBackground(() -> AppUtils.scheduleSync(app()));
    assertEquals(0, Workout.findAllSorted(realm(), false).size());
    // The workout's phase is gone as well, so purging a workout takes its phases with it.
    assertEquals(0, realm().where(WorkoutPhase.class).count());
  }

  @Test
  public void pulledRecordsWithAKeyTheAppDoesNotReadAreStillStored() {
    Realm realm = realm();
    String exercise = realm.where(Exercise.class).findFirst().getUid();
    // A shared tail for every record: an unread user key plus last_update, synced and deleted,
    // closing the object and the array.
    String rest = "\"user\":7,\"last_update\":\"2024-01-01T00:00:00Z\",\"synced\":true,\"deleted\":false}]";
    realm.beginTransaction();
    // No login or network here: the pull methods are called directly in one transaction, and the
    // exercise log links to a bundled exercise by uid.
    SyncItem.pullSync(realm, JsonParser.parseString("[{\"uid\":\"cycle-1\"," + rest));
    Workout.syncPull(realm, JsonParser.parseString("[{\"uid\":\"workout-1\",\"name\":\"Strength\"," + rest));
    WorkoutDay.applyPull(realm, JsonParser.parseString("[{\"uid\":\"day-1\",\"key_name\":\"saturday\"," + rest));
    ExerciseLog.pullSync(realm, JsonParser.parseString("[{\"uid\":\"log-1\",\"exercise\":\"" + exercise + "\"," + rest));
    realm.commitTransaction();

    assertNotNull(realm.where(SyncItem.class).equalTo("uid", "cycle-1").findFirst());
    assertEquals("Strength", realm.where(Workout.class).equalTo("uid", "workout-1").findFirst().getName());
    assertEquals("saturday", realm.where(WorkoutDay.class).equalTo("uid", "day-1").findFirst().getKeyName());
    assertEquals(exercise, realm.where(ExerciseLog.class).equalTo("uid", "log-1").findFirst().getExercise().getUid());
  }

  @Test
  public void aServerErrorRollsTheWholePassBackAndLeavesTheRecordsUnsynced() throws Exception {
    logIn(AppTestSupport.newAccount(server, PASSWORD));
    makeRecords();
    // A server whose pull hands out the account's sync cycle and whose push fails.
    HttpServer failing = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
    failing.createContext("/", exchange -> {
      // pull_all answers 200 with an outer array of 25 arrays, "[[cycle]" plus 24 times ",[]" plus
      // "]", where only the first holds a record; every other request, the push among them,
      // answers 500.
      boolean pull = exchange.getRequestURI().getPath().endsWith("/pull_all/");
      byte[] body = (pull ? "[[{\"uid\":\"cycle\",\"is_active\":true,\"synced\":true}]" + ",[]".repeat(24) + "]" : "[]")
          .getBytes(StandardCharsets.UTF_8);
      exchange.sendResponseHeaders(pull ? 200 : 500, body.length);
      exchange.getResponseBody().write(body);
      exchange.close();
    });
    failing.start();
    ((MainApp) app()).baseUrl = "http://127.0.0.1:" + failing.getAddress().getPort() + "/";

    try {
      // try/finally stops the failing server even when the pass or its check throws; the work must
      // still end SUCCEEDED, as inBackground checks.
      goOnline();
    } finally {
      failing.stop(0);
    }

    for (Class<?> model : PUSHED) {
      // Every record is still unsynced: the failed push rolled the whole pass back.
      assertEquals(model.getSimpleName(), 1, count(model, false));
    }
    assertFalse(User.findUser(realm()).isLoggedIn(realm()));
    // lastUpdated stays null while lastChecked is set: the pass was tried but not completed, and
    // the user ends up signed out.
    assertNull(SyncTracker.findTracker(realm()).realmGet$lastUpdated());
    assertNotNull(SyncTracker.findTracker(realm()).realmGet$lastChecked());
  }
}
