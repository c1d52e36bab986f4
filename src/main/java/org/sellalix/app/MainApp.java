/*
 * Sets up process-wide libraries before any activity runs: multidex, Joda and Time4J time data,
 * Sentry, the default Realm configuration and the Calligraphy font through ViewPump. onCreate then
 * reads a MigrationDB record, seeding it from shared preferences when absent, to decide whether to
 * import the bundled asset data into Realm. The import runs when the JSON data has not been loaded
 * yet or the stored schema version differs from the current one. The class also holds the server
 * base URL with its relative API paths, and hands out one lazily built video cache proxy per
 * process.
 */
package org.sellalix.app;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import androidx.multidex.MultiDex;
import androidx.multidex.MultiDexApplication;

import com.danikula.videocache.HttpProxyCacheServer;

import io.sentry.Sentry;
import io.sentry.android.AndroidSentryClientFactory;

import io.github.inflationx.calligraphy3.CalligraphyConfig;
import io.github.inflationx.calligraphy3.CalligraphyInterceptor;
import io.github.inflationx.viewpump.ViewPump;
import io.realm.Realm;
import io.realm.RealmConfiguration;

import net.danlew.android.joda.JodaTimeAndroid;
import net.time4j.android.ApplicationStarter;

import org.sellalix.app.data.defaults.DefaultData;
import org.sellalix.app.model.FoodGroup;
import org.sellalix.app.model.FoodStuff;
import org.sellalix.app.data.plan.DietPlanDay;
import org.sellalix.app.exercise.Exercise;
import org.sellalix.app.exercise.ExerciseGroup;
import org.sellalix.app.exercise.ExerciseEquipment;
import org.sellalix.app.exercise.ExerciseMedia;
import org.sellalix.app.migration.AppRealmMigration;
import org.sellalix.app.migration.MigrationDB;
import org.sellalix.app.model3.Muscle;
import org.sellalix.app.model3.MuscleGroup;
import org.sellalix.app.data.model.WorkoutDay;
import org.sellalix.app.util.AppUtils;

public class MainApp extends MultiDexApplication {

  private HttpProxyCacheServer proxy;

  private Realm realm;

  /**
   * Taken from the sellalix.baseUrl system property when set, otherwise the default; it ends in a
   * slash and the paths below have no leading slash.
   */
  public String baseUrl = System.getProperty("sellalix.baseUrl", "https://app-server.example/");

  public String staticMobilePath = "static/mobile/";
  public String captchaPath = "api/auth/captcha/";
  public String loginPath = "api/auth/login/";
  public String registerPath = "api/auth/register/";
  public String registerMobilePath = "api/auth/register/mobile/";
  public String verifyMobilePath = "api/auth/verify/mobile/";
  public String passwordResetPath = "api/auth/password/reset/";
  public String pullPath = "api/sync/pull/";
  public String pullAllPath = "api/sync/pull_all/";
  public String pushPath = "api/sync/push/";
  public String pushAllPath = "api/sync/push_all/";
  public String workoutShareSendPath = "api/workout/share/send/";
  public String workoutShareReceivePath = "api/workout/share/receive/";
  public String dietShareSendPath = "api/diet/share/send/";
  public String dietShareReceivePath = "api/diet/share/receive/";

  public String apiVersionParam = "api_version=2";

  public String defaultLanguage = "fa";

  /**
   * Builds the video cache proxy on first request and keeps it on the application. The context must
   * belong to this app, because its application context is cast to MainApp.
   */
  public static HttpProxyCacheServer getProxy(Context context) {

    MainApp app = (MainApp) context.getApplicationContext();

    HttpProxyCacheServer proxy = app.proxy;

    if (proxy == null) {
      proxy = app.newProxy();
      app.proxy = proxy;
    }

    return proxy;
  }

  /**
   * Runs every asset importer in this fixed order on the same open realm; onCreate is its only
   * caller and still holds that instance open.
   */
  private void loadInitialData() {
    Log.i("MainApp", "loadJsonData");

    MuscleGroup.loadJson(this, realm);
    Muscle.loadJson(this, realm);
    ExerciseGroup.loadFromAssets(this, realm);
    ExerciseEquipment.loadFromAssets(this, realm);

    Exercise.importFromAssets(this, realm);

    ExerciseMedia.loadFromAssets(this, realm);

    WorkoutDay.loadFromAssets(this, realm);

    FoodGroup.loadFromAssets(this, realm);

    FoodStuff.loadFromAssets(this, realm);

    DefaultData.insert(realm);

    DietPlanDay.loadFromAssets(this, realm);
  }

  private HttpProxyCacheServer newProxy() {
    return new HttpProxyCacheServer(this);
  }

  @Override
  protected void attachBaseContext(Context base) {
    MultiDex.install(this);
    super.attachBaseContext(base);
  }

  @Override
  public void onCreate() {
    super.onCreate();

    JodaTimeAndroid.init(this);
    ApplicationStarter.initialize(this, true);

    // The DSN comes from the sellalix.sentryDsn system property; the Sentry.capture calls below go
    // through the client set up here.
    Sentry.init(System.getProperty("sellalix.sentryDsn"), new AndroidSentryClientFactory(this));
    Realm.init(this);

    // Used twice: Realm runs AppRealmMigration when its file is older than this, and a mismatch
    // with the version stored in MigrationDB reloads asset data below.
    int schemaVersion = 3;

    // realm config
    RealmConfiguration.Builder config = new RealmConfiguration.Builder();
    config.schemaVersion(schemaVersion);
    config.migration(new AppRealmMigration());
    Realm.setDefaultConfiguration(config.build());

    realm = Realm.getDefaultInstance();

    // Start data migration and loading of the initial data

    MigrationDB migrationDB = MigrationDB.findSingleton(realm);

    // With no record yet, it is seeded from db_loaded and oldSchemaVersion in preferences,
    // defaulting to false and 0.
    if (migrationDB == null) {
      SharedPreferences preferences = getBaseContext().getSharedPreferences("org.sellalix.app", Context.MODE_PRIVATE);
      boolean loadDBInitialData = preferences.getBoolean("db_loaded", false);
      int oldSchemaVersion = preferences.getInt("oldSchemaVersion", 0);

      migrationDB = MigrationDB.create(realm, loadDBInitialData, oldSchemaVersion);
    }

    boolean jsonDataLoaded = migrationDB.getJsonDataLoaded();
    // Example: a stored version of 2 against schemaVersion 3 makes dbUpgraded true, so assets load
    // again and update records 3, and the next start skips the load.
    boolean dbUpgraded = migrationDB.getDbVersion() != schemaVersion;
    int oldVersion = migrationDB.getDbVersion();

    Log.i(
        "MainApp",
        String.format(
            "schemaVersion(%s), oldSchemaVersion:(%s), jsonDataLoaded(%s), dbUpgraded(%s)",
            schemaVersion, oldVersion, jsonDataLoaded, dbUpgraded));

    if (!jsonDataLoaded) {

      Sentry.capture("New installation detected.");

    } else if (dbUpgraded) {

      Sentry.capture("New upgrade db detected.");
    }

    if (!jsonDataLoaded || dbUpgraded) {

      loadInitialData();

      // update runs only after loadInitialData returns, so if an import throws the record keeps
      // its old values and the next start tries the load again.
      migrationDB.update(realm, true, schemaVersion);

      if (!jsonDataLoaded) {
        // Only a fresh install schedules a sync; an upgrade reloads assets without one.
        AppUtils.scheduleSync(getApplicationContext());
      }
    }

    // Closes this class's instance; activities open their own through the default configuration
    // set above.
    realm.close();

    ViewPump.Builder builder = ViewPump.builder();

    // setFontAttrId lets a view name its own font through the fontPath attribute instead of this
    // default.
    builder.addInterceptor(
        new CalligraphyInterceptor(
            new CalligraphyConfig.Builder()
                .setDefaultFontPath("fonts/IRAN_Sans-Regular.ttf")
                .setFontAttrId(R.attr.fontPath)
                .build()));

    ViewPump.init(builder.build());
  }
}
