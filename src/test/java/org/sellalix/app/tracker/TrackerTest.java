/*
 * Drives the tracker screens of MainActivity under Robolectric, with the default time zone
 * switched to Asia/Tehran for each test and put back afterwards. record seeds the default Realm
 * with exercise sets and can move a set back to noon of an earlier day. openTracker creates a
 * user, builds the activity, selects the workout report drawer item and moves the tracker
 * ViewPager to one page. The tests then check the day's activity list, the date picker and the pie
 * chart. The last test binds LastRecordAdapter directly, outside any screen. Each UI action is
 * followed by idle so posted work has run before the asserts.
 */
package org.sellalix.app.tracker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.sellalix.app.AppTestSupport.shown;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.FrameLayout;
import android.widget.NumberPicker;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.data.PieEntry;
import com.github.mikephil.charting.interfaces.datasets.IPieDataSet;
import com.google.android.material.navigation.NavigationView;

import io.realm.Realm;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;

import net.time4j.PlainDate;
import net.time4j.calendar.PersianCalendar;

import org.junit.After;
import org.junit.Before;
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
import org.sellalix.app.exercise.ui.ExerciseDetailsFragment;
import org.sellalix.app.user.User;
import org.sellalix.app.util.AppUtils;

/** The exercise tracker: a day's recorded sets and the activity chart. */
@RunWith(RobolectricTestRunner.class)
public class TrackerTest {

  /**
   * Read when the instance is built, before liveInTehran changes the default, so restore can put
   * back the zone the JVM started with; without it, later tests would keep running in Tehran time.
   */
  private final TimeZone zone = TimeZone.getDefault();

  @Before
  public void liveInTehran() {
    // The app counts days in Tehran time; the device is there too.
    TimeZone.setDefault(TimeZone.getTimeZone("Asia/Tehran"));
  }

  @After
  public void restore() {
    TimeZone.setDefault(zone);
    // Resets Glide's shared instance so image loads started in one test don't carry over into the
    // next.
    Glide.tearDown();
  }

  private static void idle() {
    // Runs the main-looper tasks due within the next 100 ms; work posted with a longer delay stays
    // queued.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
  }

  /** The Persian date the given number of days back. */
  private static PersianCalendar daysAgo(int days) {
    // Today in the system zone (Tehran here) minus the given days, converted to the Persian
    // calendar, so picker values and labels can be compared against it.
    return PlainDate.nowInSystemTime().minus(days, net.time4j.CalendarUnit.DAYS).transform(PersianCalendar.class);
  }

  /** Records a set as the details screen does; a set of another day is then moved to its noon. */
  private static void record(Realm realm, String exercise, int daysAgo) {
    // Every set is first stored at the current time; only a set for an earlier day is then moved.
    ExerciseLog.record(realm, 8, 50.0, null, 60, exercise);
    if (daysAgo > 0) {
      PersianCalendar day = daysAgo(daysAgo);
      // persianToDate with 0 is taken as the start of that Persian day; adding 12 * 3600 * 1000 =
      // 43,200,000 ms moves it to noon, well inside the same day.
      Date noon = new Date(AppUtils.persianToDate(day.getYear(), day.getMonth().getValue(), day.getDayOfMonth(), 0)
          .getTime() + 12 * 3600 * 1000L);
      realm.beginTransaction();
      // Sorting by date_time and taking the last row picks the set that was just recorded, so
      // earlier sets of the same exercise keep their times.
      realm.where(ExerciseLog.class).equalTo("exercise.uid", exercise).sort("date_time").findAll().last()
          .setDateTimeText(AppUtils.formatIsoDate(noon));
      realm.commitTransaction();
    }
  }

  private static MainActivity openTracker(int page) {
    // A user row is written to Realm before the activity is built, so the activity starts with a
    // user present.
    User.createUserWithMobile(Realm.getDefaultInstance(), "09121234567", "Sara", "Karimi", "u-1", "t-1");
    MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    NavigationView navigation = activity.findViewById(R.id.nav_view);
    // Calls the drawer's selection handler directly rather than clicking the menu, then checks
    // that the tracker tabs fragment is the one shown.
    activity.onNavigationItemSelected(navigation.getMenu().findItem(R.id.nav_workout_report));
    assertTrue(shown(activity) instanceof TrackerTabsFragment);
    ((ViewPager) activity.findViewById(R.id.tracker_viewpager)).setCurrentItem(page, false);
    idle();
    return activity;
  }

  private static String name(String uid) {
    return Exercise.findByUid(Realm.getDefaultInstance(), uid).getName();
  }

  private static String rowText(RecyclerView list, int row, int id) {
    return ((TextView) list.getChildAt(row).findViewById(id)).getText().toString();
  }

  @Test
  public void pickingADateListsThatDaysSetsOnlyAndARowOpensItsExercise() {
    Realm realm = Realm.getDefaultInstance();
    // Bench press today, push-up three days ago, squat four days ago; page 1 opens on today.
    record(realm, "ex-bench-press", 0);
    record(realm, "ex-push-up", 3);
    record(realm, "ex-squat", 4);
    MainActivity activity = openTracker(1);
    RecyclerView list = activity.findViewById(R.id.tracker_exercise_activity_rv);
    ExerciseLog today = realm.where(ExerciseLog.class).equalTo("exercise.uid", "ex-bench-press").findFirst();

    // Only today's bench-press set is listed.
    assertEquals(1, list.getAdapter().getItemCount());
    assertEquals(today.getExercise().getName(), rowText(list, 0, R.id.exercise_tracker_activity_item_1));
    assertEquals(activity.getString(R.string.weight) + ": " + today.getWeightText(),
        rowText(list, 0, R.id.exercise_tracker_activity_item_3));
    assertEquals(activity.getString(R.string.time) + ": " + today.getTimeText(),
        rowText(list, 0, R.id.exercise_tracker_activity_item_7));

    // The date button opens the Persian date picker dialog.
    activity.findViewById(R.id.tracker_exercise_activity_date_button).performClick();
    idle();
    Dialog picker = ShadowDialog.getLatestDialog();
    PersianCalendar day = daysAgo(3);
    ((NumberPicker) picker.findViewById(R.id.stub_date_picker_year)).setValue(day.getYear());
    ((NumberPicker) picker.findViewById(R.id.stub_date_picker_month)).setValue(day.getMonth().getValue());
    ((NumberPicker) picker.findViewById(R.id.stub_date_picker_day)).setValue(day.getDayOfMonth());
    ((AlertDialog) picker).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    idle();

    // The button label is year/month/day in Persian digits, with no zero padding because the ints
    // are concatenated as they are.
    assertEquals(AppUtils.toPersianDigits(day.getYear() + "/" + day.getMonth().getValue() + "/" + day.getDayOfMonth()),
        ((TextView) activity.findViewById(R.id.tracker_exercise_activity_date_button)).getText().toString());
    // Only the push-up from three days ago is listed; the squat, one day earlier, stays out.
    assertEquals(1, list.getAdapter().getItemCount());
    assertEquals(name("ex-push-up"), rowText(list, 0, R.id.exercise_tracker_activity_item_1));

    list.getChildAt(0).performClick();
    assertTrue(shown(activity) instanceof ExerciseDetailsFragment);
    // The row opens the details screen with the exercise uid under the argument key param1.
    assertEquals("ex-push-up", shown(activity).getArguments().getString("param1"));
  }

  /** The chart's slices, label and share, against the expected pairs. */
  private static void assertSlices(PieChart chart, Object... expected) {
    // The chart holds a single data set, and its entries are the slices.
    IPieDataSet set = chart.getData().getDataSet();
    // expected holds label/value pairs, so half its length is the number of slices.
    assertEquals(expected.length / 2, set.getEntryCount());
    Map<String, Float> slices = new HashMap<>();
    for (int i = 0; i < set.getEntryCount(); i++) {
      PieEntry entry = set.getEntryForIndex(i);
      slices.put(entry.getLabel(), entry.getValue());
    }
    for (int i = 0; i < expected.length; i += 2) {
      // Shares are floats, so they are compared within 0.01.
      assertEquals((String) expected[i], (float) expected[i + 1], slices.get(expected[i]), 0.01f);
    }
  }

  @Test
  public void theChartShowsEachExercisesShareOfThePeriodTheSeekBarPicks() {
    Realm realm = Realm.getDefaultInstance();
    // Three bench presses today, one push-up yesterday and one squat ten days ago.
    for (int i = 0; i < 3; i++) {
      record(realm, "ex-bench-press", 0);
    }
    record(realm, "ex-push-up", 1);
    record(realm, "ex-squat", 10);
    MainActivity activity = openTracker(0);
    PieChart chart = activity.findViewById(R.id.tracker_piechart);
    SeekBar seekBar = activity.findViewById(R.id.tracker_piechart_seekbar);
    TextView label = activity.findViewById(R.id.tracker_piechart_seekbar_label);

    // Progress 0 covers today only: 3 of 3 sets are bench press, so 100.
    assertSlices(chart, name("ex-bench-press"), 100f);

    seekBar.setProgress(1);
    assertEquals(activity.getString(R.string.persian_number_1) + " " + activity.getString(R.string.week_ago),
        label.getText().toString());
    // One week back adds yesterday's push-up: 3 of 4 sets is 75, and 1 of 4 is 25.
    assertSlices(chart, name("ex-bench-press"), 75f, name("ex-push-up"), 25f);

    seekBar.setProgress(2);
    // The next step reaches back past ten days: 3/5 = 60, 1/5 = 20, 1/5 = 20.
    assertSlices(chart, name("ex-bench-press"), 60f, name("ex-push-up"), 20f, name("ex-squat"), 20f);

    seekBar.setProgress(0);
    assertEquals(activity.getString(R.string.today), label.getText().toString());
    // Moving back to today drops the older sets again.
    assertSlices(chart, name("ex-bench-press"), 100f);
  }

  @Test
  public void aRecordRowBoundAgainAtAnotherPositionLosesItsFormerHighlight() {
    Realm realm = Realm.getDefaultInstance();
    // Four sets, all recorded today.
    for (int i = 0; i < 4; i++) {
      record(realm, "ex-bench-press", 0);
    }
    // The adapter is built on the application context with a copy of all logs, with no activity
    // involved.
    LastRecordAdapter adapter = new LastRecordAdapter(RuntimeEnvironment.getApplication(),
        new ArrayList<>(realm.where(ExerciseLog.class).findAll()));
    // The FrameLayout only serves as a parent for inflation; the same holder is reused for both
    // bindings.
    LastRecordViewHolder holder = adapter.onCreateViewHolder(new FrameLayout(RuntimeEnvironment.getApplication()), 0);
    adapter.onBindViewHolder(holder, 0);
    // Binding position 0 and then position 3 into the same holder; the asserts require that no
    // medal, no distinct weight colour and no bold weight remain from the first binding.
    adapter.onBindViewHolder(holder, 3);

    assertNull(holder.medal.getDrawable());
    assertEquals(holder.date.getCurrentTextColor(), holder.weight.getCurrentTextColor());
    assertTrue(holder.weight.getTypeface() == null || !holder.weight.getTypeface().isBold());
  }
}
