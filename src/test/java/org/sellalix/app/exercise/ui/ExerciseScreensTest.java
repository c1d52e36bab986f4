/*
 * Robolectric tests for the exercise screens: the muscle map WebView, the per-area exercise lists,
 * an exercise's details with its thumbnail and video, and the dialog that records a set. Each test
 * builds its own activity with start, which stores a user and opens the map from the drawer. Map
 * taps are made by calling the JavaScript interface the map fragment registered, as the page
 * script would. Expected lists and media come from the bundled JSON assets themselves rather than
 * hard-coded values. The main looper is advanced with idleFor, so delayed work runs.
 */
package org.sellalix.app.exercise.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.sellalix.app.AppTestSupport.settle;
import static org.sellalix.app.AppTestSupport.shown;
import static org.sellalix.app.AppTestSupport.waitFor;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import cn.jzvd.Jzvd;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.target.ViewTarget;
import com.google.android.material.navigation.NavigationView;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import io.realm.Realm;

import java.io.InputStreamReader;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Scanner;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.sellalix.app.MainActivity;
import org.sellalix.app.R;
import org.sellalix.app.cache.log2.ExerciseLog;
import org.sellalix.app.exercise.Exercise;
import org.sellalix.app.muscles.MuscleJsInterface;
import org.sellalix.app.muscles.MusclesListFragment;
import org.sellalix.app.user.User;
import org.sellalix.app.util.media.MediaPlayer;
import org.sellalix.app.workout.WorkoutTabFragment;

/** The muscle map, the exercise lists, an exercise's details and recording a set. */
@RunWith(RobolectricTestRunner.class)
public class ExerciseScreensTest {

  @After
  public void releaseImages() {
    // Glide is a process-wide singleton, and one test installs it with a global listener; tearing
    // it down after each test gives the next test a fresh instance.
    Glide.tearDown();
  }

  /** A stored user, then the drawer's exercise item: the muscle map. */
  private static MainActivity start() {
    // The user is written before the activity is built, so setup already finds a stored user.
    User.createUserWithMobile(Realm.getDefaultInstance(), "09121234567", "Sara", "Karimi", "u-1", "t-1");
    MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    nav(activity, R.id.nav_exercise);
    return activity;
  }

  private static void nav(MainActivity activity, int item) {
    NavigationView navigation = activity.findViewById(R.id.nav_view);
    // Calls the activity's selection handler directly with the menu item, with no drawer click or
    // animation.
    activity.onNavigationItemSelected(navigation.getMenu().findItem(item));
  }

  private static void idle(long millis) {
    // Moves the paused looper's clock forward by millis, running any task that falls due within
    // that time, delayed ones included.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
  }

  /** What a page's area does: the page script calls the interface the fragment registered. */
  private static void tapArea(MainActivity activity, String key) {
    WebView web = activity.findViewById(R.id.webView);
    ((MuscleJsInterface) shadowOf(web).getJavascriptInterface("jsInterface")).areaClicked(key);
    idle(800);
  }

  private static JsonElement asset(String name) throws Exception {
    return JsonParser.parseReader(new InputStreamReader(RuntimeEnvironment.getApplication().getAssets().open(name)));
  }

  /** The uids of the bundled exercises of a muscle group, read from the bundled JSON itself. */
  private static List<String> bundledExercisesOf(String keyName) throws Exception {
    // Stays null if no group has the key; then equals(null) is false for every exercise and the
    // returned list is empty.
    String group = null;
    for (JsonElement g : asset("json/MuscleGroup.json").getAsJsonArray()) {
      if (g.getAsJsonObject().get("key_name").getAsString().equals(keyName)) {
        group = g.getAsJsonObject().get("uid").getAsString();
      }
    }
    List<String> uids = new ArrayList<>();
    for (JsonElement e : asset("json/Exercise.json").getAsJsonArray()) {
      // Exercises refer to their group by uid, so the key name is first turned into that uid.
      if (e.getAsJsonObject().get("muscle_group").getAsString().equals(group)) {
        uids.add(e.getAsJsonObject().get("uid").getAsString());
      }
    }
    return uids;
  }

  private static RecyclerView exerciseList(MainActivity activity) {
    // The cast fails the test with a ClassCastException when another screen is shown.
    return (RecyclerView) ((ExerciseListFragment) shown(activity)).getView();
  }

  private static List<String> listedUids(RecyclerView list) {
    List<String> uids = new ArrayList<>();
    for (Exercise exercise : ((ExerciseAdapter) list.getAdapter()).getData()) {
      uids.add(exercise.getUid());
    }
    return uids;
  }

  private static MainActivity openDetails(String keyName, int position) {
    MainActivity activity = start();
    tapArea(activity, keyName);
    RecyclerView list = exerciseList(activity);
    idle(100);
    // findViewHolderForAdapterPosition only finds laid-out rows, hence the idle(100) just before
    // it.
    list.findViewHolderForAdapterPosition(position).itemView.performClick();
    assertTrue(shown(activity) instanceof ExerciseDetailsFragment);
    idle(100);
    return activity;
  }

  @Test
  public void theButtonTurnsThePagesAndEachAreaListsItsGroupsExercises() throws Exception {
    MainActivity activity = start();
    String[] pages = {"muscle-front", "muscle-back", "cardio", "muscle-front"};
    // Captures the key in each areaClicked('key') call of a page's HTML, so every area the page
    // offers is tapped.
    Pattern area = Pattern.compile("jsInterface\\.areaClicked\\('(\\w+)'\\)");
    int areas = 0;
    for (int page = 0; page < pages.length; page++) {
      if (page > 0) {
        // The fab turns the page: front, back, cardio, then front again; page 3 only checks this
        // wrap-around and stops.
        activity.findViewById(R.id.fab).performClick();
      }
      // Back from a list builds the map's view again, on the page it showed.
      String url = shadowOf((WebView) activity.findViewById(R.id.webView)).getLastLoadedUrl();
      assertEquals("file:///android_asset/html/" + pages[page] + ".html", url);
      if (page == 3) {
        break;
      }
      String html = new Scanner(RuntimeEnvironment.getApplication().getAssets()
          .open(url.substring("file:///android_asset/".length()))).useDelimiter("\\A").next();
      Matcher keys = area.matcher(html);
      while (keys.find()) {
        areas++;
        tapArea(activity, keys.group(1));
        RecyclerView list = exerciseList(activity);
        List<String> expected = bundledExercisesOf(keys.group(1));
        assertFalse(keys.group(1), expected.isEmpty());
        assertEquals(keys.group(1), expected.size(), listedUids(list).size());
        assertTrue(keys.group(1), listedUids(list).containsAll(expected));
        idle(100);
        Exercise first = ((ExerciseAdapter) list.getAdapter()).getItem(0);
        TextView name = list.getChildAt(0).findViewById(R.id.exercise_item_name);
        assertEquals(first.getDisplayName(), name.getText().toString());

        activity.onBackPressed();
        // Waits until the map is shown again before the next area, since its WebView is looked up
        // anew.
        waitFor(() -> shown(activity) instanceof MusclesListFragment);
      }
    }
    // Eleven areas across the three pages; the count changes if the bundled HTML does.
    assertEquals(11, areas);
  }

  @Test
  public void anExerciseOpensWithItsDescriptionThumbnailAndVideo() throws Exception {
    Map<View, Object> requested = new HashMap<>();
    RequestListener<Object> listener = new RequestListener<Object>() {
      @Override
      public boolean onLoadFailed(GlideException e, Object model, Target<Object> target, boolean first) {
        // Both callbacks record the model requested for each view, so the thumbnail URL is known
        // even when the load fails under Robolectric; returning false leaves Glide's own handling
        // in place.
        requested.put(((ViewTarget<?, ?>) target).getView(), model);
        return false;
      }

      @Override
      public boolean onResourceReady(Object resource, Object model, Target<Object> target, DataSource source,
          boolean first) {
        requested.put(((ViewTarget<?, ?>) target).getView(), model);
        return false;
      }
    };
    Glide.init(RuntimeEnvironment.getApplication(), new GlideBuilder().addGlobalRequestListener(listener));
    MainActivity activity = openDetails("chest", 0);

    String uid = shown(activity).getArguments().getString("param1");
    Exercise exercise = Realm.getDefaultInstance().where(Exercise.class).equalTo("uid", uid).findFirst();
    TextView info = activity.findViewById(R.id.exercise_details_info);
    assertTrue(info.getText().toString().contains(exercise.getNameEnglish()));
    String image = null;
    String video = null;
    int imageOrder = Integer.MAX_VALUE;
    int videoOrder = Integer.MAX_VALUE;
    for (JsonElement m : asset("json/ExerciseMedia.json").getAsJsonArray()) {
      JsonObject media = m.getAsJsonObject();
      // Read before the exercise filter, so every media entry must carry an order field.
      int order = media.get("order").getAsInt();
      if (!media.get("exercise").getAsString().equals(uid)) {
        continue;
      }
      // Keeps the lowest order per type: among image orders 2 and 1, the one with order 1 is
      // expected as the thumbnail.
      if (media.get("media_type").getAsString().equals("image") && order < imageOrder) {
        imageOrder = order;
        image = media.get("media_file").getAsString();
      } else if (media.get("media_type").getAsString().equals("video") && order < videoOrder) {
        videoOrder = order;
        video = media.get("media_file").getAsString();
      }
    }
    MediaPlayer player = activity.findViewById(R.id.videoplayer);
    assertEquals(video, player.jzDataSource.getCurrentUrl());
    ImageView thumbnail = player.thumbnailView;
    waitFor(() -> requested.containsKey(thumbnail));
    assertEquals(image, requested.get(thumbnail));

    // Play, continue past the mobile-network question, then Back: the list, with no crash.
    Jzvd.WIFI_TIP_DIALOG_SHOWED = false;
    player.startButton.performClick();
    ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE)
        .performClick();
    idle(100);
    // Preparing, not yet playing, since nothing is actually played in the test.
    assertEquals(Jzvd.STATE_PREPARING, player.state);
    activity.onBackPressed();
    waitFor(() -> shown(activity) instanceof ExerciseListFragment);
    // Opening the drawer after a play releases the video too.
    exerciseList(activity).findViewHolderForAdapterPosition(0).itemView.performClick();
    idle(100);
    ((MediaPlayer) activity.findViewById(R.id.videoplayer)).startButton.performClick();
    DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);
    drawer.openDrawer(GravityCompat.START);
    // settle finishes the drawer animation so isDrawerOpen reflects the final state.
    settle(drawer);
    assertTrue(drawer.isDrawerOpen(GravityCompat.START));
    // Opening the drawer leaves the details on screen; only the video is released.
    assertTrue(shown(activity) instanceof ExerciseDetailsFragment);
  }

  @Test
  public void anotherAreaListsItsOwnExercisesAndStaleOrPendingTapsOpenNothing() throws Exception {
    MainActivity activity = start();
    // The chest list is kept behind the map opened from the drawer.
    tapArea(activity, "chest");
    // Opening the map again from the drawer puts it in front of the chest list.
    nav(activity, R.id.nav_exercise);
    tapArea(activity, "back");
    RecyclerView list = exerciseList(activity);
    assertEquals(bundledExercisesOf("back").size(), listedUids(list).size());
    assertTrue(listedUids(list).containsAll(bundledExercisesOf("back")));

    // A tap after a write, before the list is laid out again.
    idle(100);
    // The holder is taken while the list is laid out; the empty write transaction then counts as a
    // write, and the click comes without idling, before the list lays out again.
    View row = list.findViewHolderForAdapterPosition(0).itemView;
    Realm.getDefaultInstance().beginTransaction();
    Realm.getDefaultInstance().commitTransaction();
    row.performClick();
    // The stale row's click opens nothing, and the list stays shown.
    assertTrue(shown(activity) instanceof ExerciseListFragment);

    // An area tapped just before the drawer leaves the map.
    nav(activity, R.id.nav_exercise);
    WebView web = activity.findViewById(R.id.webView);
    ((MuscleJsInterface) shadowOf(web).getJavascriptInterface("jsInterface")).areaClicked("chest");
    nav(activity, R.id.nav_workflow);
    idle(800);
    // After the 800 ms the workout screen is still shown; the pending tap did not open a list over
    // it.
    assertTrue(shown(activity) instanceof WorkoutTabFragment);
  }

  @Test
  public void anExerciseTappedInAListOpensEvenWhenTheTrackerKeptAnotherOnesDetails() {
    // A logged set for ex-squat gives the tracker's activity list a row whose details then stay
    // kept.
    ExerciseLog.record(Realm.getDefaultInstance(), 8, 50.0, null, 60, "ex-squat");
    MainActivity activity = start();
    nav(activity, R.id.nav_workout_report);
    ((ViewPager) activity.findViewById(R.id.tracker_viewpager)).setCurrentItem(1, false);
    idle(100);
    ((RecyclerView) activity.findViewById(R.id.tracker_exercise_activity_rv)).getChildAt(0).performClick();
    assertEquals("ex-squat", shown(activity).getArguments().getString("param1"));

    nav(activity, R.id.nav_exercise);
    tapArea(activity, "chest");
    RecyclerView list = exerciseList(activity);
    idle(100);
    String tapped = listedUids(list).get(1);
    list.findViewHolderForAdapterPosition(1).itemView.performClick();
    // The details opened match the tapped chest exercise, not the squat details the tracker left.
    assertEquals(tapped, shown(activity).getArguments().getString("param1"));
  }

  private static String lastSnackbar(View view) {
    // snackbar_text is the Material library's id for a snackbar's message view.
    if (view.getId() == com.google.android.material.R.id.snackbar_text) {
      return ((TextView) view).getText().toString();
    }
    String last = null;
    if (view instanceof ViewGroup) {
      for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
        String text = lastSnackbar(((ViewGroup) view).getChildAt(i));
        // A depth-first search that keeps the last match in child order, so when several snackbars
        // are present the one added last wins.
        last = text != null ? text : last;
      }
    }
    return last;
  }

  private static String text(View row, int id) {
    return ((TextView) row.findViewById(id)).getText().toString();
  }

  private static void submit(Dialog dialog, String weight, String reps, String rest) {
    ((EditText) dialog.findViewById(R.id.exercise_tracker_dialog_weight_input)).setText(weight);
    ((EditText) dialog.findViewById(R.id.exercise_tracker_dialog_reps_input)).setText(reps);
    ((EditText) dialog.findViewById(R.id.exercise_tracker_dialog_rest_input)).setText(rest);
    ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    // 100 ms lets the validation and any snackbar run before the caller checks.
    idle(100);
  }

  @Test
  public void recordingASetRefusesValuesOutOfRangeOrMissingAndListsAGoodOne() {
    MainActivity activity = openDetails("chest", 0);
    String uid = shown(activity).getArguments().getString("param1");
    Realm realm = Realm.getDefaultInstance();
    Exercise exercise = realm.where(Exercise.class).equalTo("uid", uid).findFirst();
    // The first chest exercise asks for weight and reps, and has no duration.
    assertTrue(exercise.isWeightRequired() && exercise.isRepsRequired() && !exercise.hasDuration());
    activity.findViewById(R.id.exercise_details_fab).performClick();
    Dialog dialog = ShadowDialog.getLatestDialog();
    String error = activity.getString(R.string.form_fields_error);

    // Each row is weight, reps and rest: too heavy, zero weight, too many reps, too long a rest,
    // missing reps, missing weight, a lone dot, and reps too large to fit in an int.
    String[][] refused = {{"600", "10", "60"}, {"0", "10", "60"}, {"80", "10001", "60"}, {"80", "8", "3601"},
        {"80", "", "60"}, {"", "8", "60"}, {".", "8", "60"}, {"80", "99999999999", "60"}};
    for (String[] values : refused) {
      submit(dialog, values[0], values[1], values[2]);
      assertTrue(String.join(",", values), dialog.isShowing());
      assertEquals(String.join(",", values), error, lastSnackbar(activity.getWindow().getDecorView()));
      assertEquals(0, realm.where(ExerciseLog.class).count());
      // Moves the clock 4 s between tries, giving the previous snackbar time to be dismissed.
      idle(4000);
    }

    submit(dialog, "80", "8", "60");
    assertFalse(dialog.isShowing());
    assertEquals(activity.getString(R.string.exercise_tracker_dialog_saved),
        lastSnackbar(activity.getWindow().getDecorView()));
    ExerciseLog log = realm.where(ExerciseLog.class).findFirst();
    assertEquals(uid, log.getExercise().getUid());
    assertEquals(80.0, log.getWeight(), 0);
    assertEquals(8, (int) log.getReps());
    // The third field, the 60 typed as rest, is read back through getSets.
    assertEquals(60, (int) log.getSets());

    RecyclerView activities = activity.findViewById(R.id.exercise_tracker_last_activity_include);
    RecyclerView records = activity.findViewById(R.id.exercise_tracker_last_record_include);
    // One logged set gives one row in the last-activity list.
    assertEquals(1, activities.getAdapter().getItemCount());
    View row = activities.getChildAt(0);
    assertEquals(log.getWeightText(), text(row, R.id.exercise_tracker_last_activity_weight));
    assertEquals(log.getRepsText(), text(row, R.id.exercise_tracker_last_activity_reps));
    // The best weight, the most reps and the best one-rep max: this one set each time.
    assertEquals(3, records.getAdapter().getItemCount());
    row = records.getChildAt(0);
    assertEquals(log.getWeightText(), text(row, R.id.exercise_tracker_last_record_weight));
    assertEquals(log.getRepsText(), text(row, R.id.exercise_tracker_last_record_reps));
    // Position 2 is the one-rep-max record; positions 0 and 1 show the weight and reps records.
    assertEquals(log.getEstimatedMaxText(), text(records.getChildAt(2), R.id.exercise_tracker_last_record_rpm));
  }
}
