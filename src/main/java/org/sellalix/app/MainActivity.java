/*
 * Hosts the navigation drawer and swaps screens into it through FragmentHelper.loadFragment,
 * reusing a fragment already registered under the same tag before creating a new one. onCreate
 * opens a Realm instance kept until onDestroy, tags Sentry with the stored user, builds the
 * toolbar and drawer toggle, and picks the first screen: HomeFragment with a locked drawer or
 * MusclesListFragment with it unlocked. Drawer menu clicks and profileClick load the other
 * screens. Back presses close the drawer before touching the back stack, and pauses, back presses
 * and drawer openings all stop Jzvd playback. drawerLayout and drawerToggle are assigned in
 * onCreate, so setDrawerEnabled and the click handlers assume it has run.
 */
package org.sellalix.app;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.FragmentManager;

import com.google.android.material.navigation.NavigationView;

import cn.jzvd.Jzvd;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import io.realm.Realm;

import java.util.HashMap;
import java.util.Map;

import org.sellalix.app.user.User;
import org.sellalix.app.ui.FragmentHelper;
import org.sellalix.app.ui.about.AboutTabsFragment;
import org.sellalix.app.account.HomeFragment;
import org.sellalix.app.account.LoginFragment;
import org.sellalix.app.account.ProfileFragment;
import org.sellalix.app.diet.DietReportTabsFragment;
import org.sellalix.app.diet.FoodGroupListFragment;
import org.sellalix.app.dietplan.ui.DietPlanTabsFragment;
import org.sellalix.app.exercise.ui.ExerciseDetailsFragment;
import org.sellalix.app.muscles.MusclesListFragment;
import org.sellalix.app.ui.selector.WidgetsFragment;
import org.sellalix.app.tracker.TrackerTabsFragment;
import org.sellalix.app.workout.WorkoutTabFragment;

public class MainActivity extends AppCompatActivity
    implements NavigationView.OnNavigationItemSelectedListener,
        ExerciseDetailsFragment.OnFragmentInteractionListener,
        DrawerLayout.DrawerListener,
        DrawerLockListener {

  /**
   * Assigned in onCreate; setDrawerEnabled, onNavigationItemSelected and profileClick dereference
   * it without a null check.
   */
  private DrawerLayout drawerLayout;
  private ActionBarDrawerToggle drawerToggle;
  /**
   * Default Realm instance opened in onCreate and closed in onDestroy; updateUsernameView and
   * profileClick look the user up through it.
   */
  private Realm realm;
  private NavigationView navigationView;

  /**
   * Wrapping the base context with ViewPump makes the interceptor registered in MainApp.onCreate,
   * the Calligraphy default font, apply to views this activity inflates.
   */
  @Override
  protected void attachBaseContext(Context newBase) {
    super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
  }

  /**
   * Each menu id looks its fragment up by a fixed tag and creates one only when none is found, so
   * the lookup and the load must use the same string or a fresh fragment is built on every click.
   * An id matched by no branch loads nothing but still closes the drawer and returns true.
   */
  @Override
  public boolean onNavigationItemSelected(@NonNull MenuItem item) {

    // Handle navigation view item clicks here.
    int id = item.getItemId();

    if (id == R.id.nav_exercise) {
      FragmentManager fragmentManager = getSupportFragmentManager();
      MusclesListFragment exerciseFragment =
          (MusclesListFragment) fragmentManager.findFragmentByTag("MusclesListFragment");

      FragmentHelper.loadFragment(
          fragmentManager,
          exerciseFragment == null ? new MusclesListFragment() : exerciseFragment,
          "MusclesListFragment",
          false);
    } else if (id == R.id.nav_workflow) {

      FragmentManager fragmentManager = getSupportFragmentManager();
      WorkoutTabFragment workoutTabFragment =
          (WorkoutTabFragment) fragmentManager.findFragmentByTag("WorkoutTabFragment");

      if (workoutTabFragment == null) workoutTabFragment = new WorkoutTabFragment();

      FragmentHelper.loadFragment(fragmentManager, workoutTabFragment, "WorkoutTabFragment", false);

    } else if (id == R.id.nav_workout_report) {
      FragmentManager fragmentManager = getSupportFragmentManager();
      // The tag here is TrackerFragment rather than the class name; any other code that finds this
      // screen must use the same string.
      TrackerTabsFragment fragment =
          (TrackerTabsFragment) fragmentManager.findFragmentByTag("TrackerFragment");

      if (fragment == null) {
        fragment = new TrackerTabsFragment();
      }

      FragmentHelper.loadFragment(fragmentManager, fragment, "TrackerFragment", false);

    } else if (id == R.id.nav_food_group) {
      FragmentManager fragmentManager = getSupportFragmentManager();
      // Unlike the other tags this one starts in lowercase, and findFragmentByTag compares tags
      // case-sensitively.
      FoodGroupListFragment foodGroupListFragment =
          (FoodGroupListFragment) fragmentManager.findFragmentByTag("foodGroupListFragment");

      if (foodGroupListFragment == null) {
        foodGroupListFragment = new FoodGroupListFragment();
      }

      FragmentHelper.loadFragment(fragmentManager, foodGroupListFragment, "foodGroupListFragment", false);

    } else if (id == R.id.nav_food_plan) {
      FragmentManager fragmentManager = getSupportFragmentManager();
      DietPlanTabsFragment fragment =
          (DietPlanTabsFragment) fragmentManager.findFragmentByTag("DietPlanTabFragment");

      if (fragment == null) {
        fragment = new DietPlanTabsFragment();
      }

      FragmentHelper.loadFragment(fragmentManager, fragment, "DietPlanTabFragment", false);
    } else if (id == R.id.nav_diet_report) {
      FragmentManager fragmentManager = getSupportFragmentManager();
      DietReportTabsFragment fragment =
          (DietReportTabsFragment) fragmentManager.findFragmentByTag("DietReportFragment");

      if (fragment == null) {
        fragment = new DietReportTabsFragment();
      }

      FragmentHelper.loadFragment(fragmentManager, fragment, "DietReportFragment", false);

    } else if (id == R.id.nav_widgets) {
      FragmentManager fragmentManager = getSupportFragmentManager();
      WidgetsFragment widgetsFragment =
          (WidgetsFragment) fragmentManager.findFragmentByTag("WidgetsFragment");

      FragmentHelper.loadFragment(
          fragmentManager,
          widgetsFragment == null ? new WidgetsFragment() : widgetsFragment,
          "WidgetsFragment",
          false);
    } else if (id == R.id.nav_about) {

      FragmentManager fragmentManager = getSupportFragmentManager();
      AboutTabsFragment fragment = (AboutTabsFragment) fragmentManager.findFragmentByTag("AboutFragment");

      if (fragment == null) {
        fragment = new AboutTabsFragment();
      }

      FragmentHelper.loadFragment(fragmentManager, fragment, "AboutFragment", false);
    }

    drawerLayout.closeDrawer(GravityCompat.START);

    return true;
  }

  @Override
  public void setDrawerEnabled(boolean enabled) {
    // LOCK_MODE_LOCKED_CLOSED stops the user from swiping the drawer open, and the toggle stops
    // showing its drawer indicator. The delayed open below uses new Handler(), which takes the
    // calling thread's Looper, so this must be called on a Looper thread such as the main thread.
    drawerLayout.setDrawerLockMode(enabled ? DrawerLayout.LOCK_MODE_UNLOCKED : DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
    drawerToggle.setDrawerIndicatorEnabled(enabled);

    // After 1500 ms the drawer opens only if this call enabled it and the isDrawerOpen check on the
    // start edge is false. A disabling call schedules a runnable that does nothing.
    new Handler().postDelayed(() -> {
              // isDrawerOpen is checked when the runnable fires, not when it is posted, so a
              // drawer the user already opened during the 1500 ms is left as it is.
              if (enabled && !drawerLayout.isDrawerOpen(GravityCompat.START))
                drawerLayout.openDrawer(GravityCompat.START);
            },
        1500);
  }

  /**
   * Calls Jzvd.releaseAllVideos() and then sets both Jzvd orientations to SENSOR. It runs on back
   * press, on drawer open and on pause.
   */
  public void releaseVideos() {
    Jzvd.releaseAllVideos();
    // These orientation fields are static on Jzvd, so the reset applies to every player in the
    // process, not only to this activity's.
    Jzvd.FULLSCREEN_ORIENTATION = ActivityInfo.SCREEN_ORIENTATION_SENSOR;
    Jzvd.NORMAL_ORIENTATION = ActivityInfo.SCREEN_ORIENTATION_SENSOR;
  }

  /**
   * Reads header view 0 of the drawer, which must hold a TextView with id user_username, and needs
   * navigationView, which onCreate assigns before its first call. With no stored user the text is
   * left unchanged, so any name already shown stays. It is also called on every drawer opening, so
   * a name stored since the last call shows the next time the drawer opens.
   */
  public void updateUsernameView() {
    final User user = User.findUser(realm);

    Log.i("MainActivity", String.valueOf(navigationView));
    TextView usernameView = navigationView.getHeaderView(0).findViewById(R.id.user_username);
    if (user != null) usernameView.setText(user.getFullName());
  }

  @Override
  public void onBackPressed() {
    releaseVideos();

    // Looks the drawer up by id instead of reading drawerLayout; both refer to the
    // R.id.drawer_layout view that onCreate finds.
    DrawerLayout drawer = findViewById(R.id.drawer_layout);
    if (drawer.isDrawerOpen(GravityCompat.START)) {
      drawer.closeDrawer(GravityCompat.START);
    } else {
      FragmentManager supportFragmentManager = getSupportFragmentManager();

      int entryCount = supportFragmentManager.getBackStackEntryCount();
      Log.i("MainActivity", String.valueOf(entryCount));
      // popBackStack() runs only with at least one back-stack entry. An empty stack falls through
      // to the default back handling.
      if (entryCount >= 1) supportFragmentManager.popBackStack();
      else super.onBackPressed();
    }
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // getDefaultInstance relies on the default configuration that MainApp.onCreate sets before any
    // activity starts.
    realm = Realm.getDefaultInstance();

    // The same user snapshot drives both the Sentry tag and the choice of the first screen below.
    User user = User.findUser(realm);

    // For a stored user, the email, uid and a field map go to Sentry. The map's "mobile" key
    // carries getMobile(), which may be null.
    if (user != null) {
      Map<String, Object> fields = new HashMap<>();
      fields.put("mobile", user.getMobile());

      // The user is set on Sentry's context only when one is stored; with no stored user nothing
      // is set here.
      io.sentry.context.Context sentryContext = io.sentry.Sentry.getContext();
      io.sentry.event.UserBuilder userBuilder = new io.sentry.event.UserBuilder();
      userBuilder.setEmail(user.getEmail());
      userBuilder.setId(user.getUid());
      userBuilder.setData(fields);
      sentryContext.setUser(userBuilder.build());
    }

    // The layout must be set before the findViewById calls below, which would otherwise return
    // null.
    setContentView(R.layout.activity_main);

    Toolbar toolbar = findViewById(R.id.toolbar);
    setSupportActionBar(toolbar);

    drawerLayout = findViewById(R.id.drawer_layout);

    // Passing the toolbar lets the toggle handle taps on its navigation icon; syncState then makes
    // the icon match the drawer's current open or closed state.
    drawerToggle =
        new ActionBarDrawerToggle(
            this,
            drawerLayout,
            toolbar,
            R.string.navigation_drawer_open,
            R.string.navigation_drawer_close);

    drawerToggle.syncState();

    // Registering the activity here is what lets onDrawerOpened refresh the name and stop videos
    // on every opening.
    drawerLayout.addDrawerListener(this);
    navigationView = findViewById(R.id.nav_view);
    navigationView.setNavigationItemSelectedListener(this);

    // Runs before the restored-state return, so a recreated activity still shows the user name.
    updateUsernameView();

    // A restored activity already has its fragments.
    if (savedInstanceState != null) {
      return;
    }

    // The preference is read only for a stored user without a mobile. In every other case the flag
    // stays false.
    boolean forcedOnceByMobile = false;
    if (user != null && user.getMobile() == null) {
      // Same preferences file name and mode that MainApp reads through getBaseContext.
      SharedPreferences preferences = getApplicationContext().getSharedPreferences("org.sellalix.app", Context.MODE_PRIVATE);
      forcedOnceByMobile = preferences.getBoolean("forcedOnceByMobile", false);
    }

    // Home screen with a locked drawer when no user is stored, or when the user lacks a mobile and
    // the flag is unset. Everyone else starts on the muscles list with the drawer unlocked.
    if (user == null || (user.getMobile() == null && !forcedOnceByMobile)) {
      // Only locks the drawer; a later setDrawerEnabled(true) unlocks it and, 1500 ms on, opens it
      // unless it is already open.
      setDrawerEnabled(false);

      FragmentManager fragmentManager = getSupportFragmentManager();
      HomeFragment homeFragment =
          (HomeFragment) fragmentManager.findFragmentByTag("HomeFragment");

      // The last argument is true only for the two start screens here; menu and profile loads pass
      // false.
      FragmentHelper.loadFragment(
          fragmentManager,
          homeFragment == null ? new HomeFragment() : homeFragment,
          "HomeFragment",
          true);
    } else {
      // Unlocks directly rather than through setDrawerEnabled(true), so a normal start gets no
      // delayed auto-open.
      drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
      drawerToggle.setDrawerIndicatorEnabled(true);

      FragmentManager fragmentManager = getSupportFragmentManager();
      MusclesListFragment exerciseFragment =
          (MusclesListFragment) fragmentManager.findFragmentByTag("MusclesListFragment");

      FragmentHelper.loadFragment(
          fragmentManager,
          exerciseFragment == null ? new MusclesListFragment() : exerciseFragment,
          "MusclesListFragment",
          true);
    }
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    // realm is closed after super.onDestroy; updateUsernameView and profileClick must not run
    // after this point.
    realm.close();
  }

  @Override
  public void onDrawerSlide(@NonNull View drawerView, float slideOffset) {}

  @Override
  public void onDrawerOpened(@NonNull View drawerView) {
    // Refreshing on each opening picks up a name stored since the previous refresh.
    updateUsernameView();
    releaseVideos();
  }

  @Override
  public void onDrawerClosed(@NonNull View drawerView) {}

  @Override
  public void onDrawerStateChanged(int newState) {}

  @Override
  protected void onNewIntent(Intent intent) {
    Log.i("MainActivity", "onNewIntent");
    super.onNewIntent(intent);

    // Instead of updating the current screens, relaunches the received intent with CLEAR_TOP and
    // NEW_TASK added and finishes this instance. addFlags changes the passed Intent object itself,
    // the same object that setIntent stores.
    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    this.setIntent(intent);

    startActivity(intent);
    finish();
  }

  @Override
  protected void onPause() {
    super.onPause();
    // Stops playback whenever the activity leaves the foreground, so video does not continue
    // behind another screen.
    releaseVideos();
  }

  /**
   * Public, void and taking a View, the signature an android:onClick layout attribute needs.
   * Closes the drawer first, then shows LoginFragment when no user is stored or ProfileFragment
   * otherwise, each reused by its tag if present.
   */
  public void profileClick(View view) {

    drawerLayout.closeDrawer(GravityCompat.START);

    User user = User.findUser(realm);

    if (user == null) {
      FragmentManager fragmentManager = getSupportFragmentManager();

      LoginFragment loginFragment = (LoginFragment) fragmentManager.findFragmentByTag("LoginFragment");
      FragmentHelper.loadFragment(
          fragmentManager,
          loginFragment == null ? new LoginFragment() : loginFragment,
          "LoginFragment",
          false);
    } else {
      FragmentManager fragmentManager = getSupportFragmentManager();
      ProfileFragment profileFragment =
          (ProfileFragment) fragmentManager.findFragmentByTag("ProfileFragment");

      FragmentHelper.loadFragment(
          fragmentManager,
          profileFragment == null ? new ProfileFragment() : profileFragment,
          "ProfileFragment",
          false);
    }
  }
}
