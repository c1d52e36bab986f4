/*
 * Drives the workout list, phase list, phase exercise and scheduler screens of MainActivity under
 * Robolectric against the default Realm. Each test gets a freshly built activity. EventBus sticky
 * events are cleared before the activity is built and again after it is destroyed, because the
 * screens pass a PhaseOpenEvent between them as a sticky event. Tests seed data through model
 * methods such as Workout.createWorkout, WorkoutPhase.create, PhaseExercise.addToPhase and
 * WeekWorkout.addDay. They then act through views, contextual actions and dialogs, and check both
 * the screen and the stored counts. Limits come from MAX_WORKOUTS, MAX_PHASES and MAX_EXERCISES,
 * and each refusal is detected by polling for its snackbar text.
 */
package org.sellalix.app.workout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.sellalix.app.AppTestSupport.waitFor;

import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.navigation.NavigationView;

import io.realm.Realm;

import java.time.Duration;
import java.util.Date;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.sellalix.app.AppTestSupport;
import org.sellalix.app.MainActivity;
import org.sellalix.app.R;
import org.sellalix.app.data.model.PhaseExercise;
import org.sellalix.app.data.model.WeekWorkout;
import org.sellalix.app.data.model.Workout;
import org.sellalix.app.data.model.WorkoutPhase;
import org.sellalix.app.exercise.Exercise;
import org.sellalix.app.muscles.MuscleJsInterface;
import org.sellalix.app.util.AppUtils;

/**
 * The workout screens, reached from the drawer item nav_workflow of MainActivity.
 */
@RunWith(RobolectricTestRunner.class)
public class WorkoutScreensTest {

    private ActivityController<MainActivity> controller;
    private MainActivity activity;
    private Realm realm;

    @Before
    public void setUp() {
        // Cleared before the activity is built, so a sticky event left by an earlier test cannot
        // steer its first screen.
        EventBus.getDefault().removeAllStickyEvents();
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        realm = Realm.getDefaultInstance();
    }

    @After
    public void tearDown() {
        // Takes the activity through pause, stop and destroy in lifecycle order so its fragments
        // and listeners are torn down before the next test.
        controller.pause().stop().destroy();
        // Closes only the Realm instance this test opened in setUp.
        realm.close();
        EventBus.getDefault().removeAllStickyEvents();
    }

    private void idle() {
        // 900 ms, longer than the other helpers, so fragment transitions and pager scrolls posted
        // with delays finish before the asserts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(900));
    }

    /** The drawer's workout item, then the given tab of the workout tabs (0 today, 1 list). */
    private void openWorkoutTab(int tab) {
        NavigationView nav = activity.findViewById(R.id.nav_view);
        // Runs the drawer item's action as if it were selected.
        nav.getMenu().performIdentifierAction(R.id.nav_workflow, 0);
        idle();
        ((ViewPager) activity.findViewById(R.id.workout_viewpager)).setCurrentItem(tab);
        idle();
    }

    private View find(int id) {
        View view = activity.findViewById(id);
        // Fails at the lookup itself, naming no later NullPointerException, when the screen lacks
        // the view.
        assertNotNull(view);
        return view;
    }

    private View row(int recyclerId, int position) {
        RecyclerView rv = (RecyclerView) find(recyclerId);
        // Only rows that are laid out have holders; a null holder fails with the row's position in
        // the message.
        RecyclerView.ViewHolder holder = rv.findViewHolderForAdapterPosition(position);
        assertNotNull("no row " + position, holder);
        return holder.itemView;
    }

    private String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private AlertDialog dialog() {
        // The most recent dialog Robolectric saw, even after it has been dismissed, so isShowing
        // can still be checked on it.
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private void type(int id, String value) {
        ((EditText) dialog().findViewById(id)).setText(value);
    }

    private void confirm() {
        // Idles after the click so the dialog's handler and any screen refresh have run.
        dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
    }

    /** Whether a snackbar with this message is on screen. */
    /** A snackbar shows once the one before it has timed out, so callers wait for it. */
    private boolean snackbarShows(int message) {
        // Searches the whole window for a TextView whose text equals the message.
        return containsText(activity.getWindow().getDecorView(), activity.getString(message));
    }

    private static boolean containsText(View view, String text) {
        // contentEquals compares against any CharSequence, including styled text.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return true;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                // Depth-first search that stops at the first match.
                if (containsText(((ViewGroup) view).getChildAt(i), text)) return true;
            }
        }
        return false;
    }

    private String createWorkout(String name, int weeks) {
        Workout.createWorkout(realm, name, weeks);
        // The uid is looked up by name, so names must be unique within a test.
        return realm.where(Workout.class).equalTo("name", name).findFirst().getUid();
    }

    private String createPhase(String workoutUid, String name) {
        WorkoutPhase.create(realm, workoutUid, name);
        return realm.where(WorkoutPhase.class).equalTo("name", name).findFirst().getUid();
    }

    @Test
    public void createWorkoutRefusesMoreThanEightWeeksAndFifteenWorkouts() {
        openWorkoutTab(1);
        // The empty-list label shows before any workout exists.
        assertEquals(activity.getString(R.string.workout_list_is_empty), text(activity.getWindow().getDecorView(), R.id.workout_list_empty));

        find(R.id.fab2).performClick();
        idle();
        type(R.id.workout_new_name_input, "Strength");
        // Nine weeks is one more than the allowed eight.
        type(R.id.workout_list_add_week, "9");
        confirm();
        // waitFor keeps polling until the snackbar appears, since it may queue behind an earlier
        // one.
        waitFor(() -> snackbarShows(R.string.workout_weeks_max));
        // The refused dialog stays open, and nothing is stored.
        assertTrue(dialog().isShowing());
        assertEquals(0, Workout.countByDeleted(realm, false));

        // Eight weeks is accepted, so the limit includes eight.
        type(R.id.workout_list_add_week, "8");
        confirm();
        assertFalse(dialog().isShowing());
        assertEquals("Strength", text(row(R.id.workout_list_rv, 0), R.id.workout_list_item_1));
        // The empty label hides once the list has a row.
        assertEquals(View.GONE, find(R.id.workout_list_empty).getVisibility());

        // Adds workouts 2 through MAX_WORKOUTS, which together with Strength fills the limit; the
        // count below expects 15.
        for (int i = 2; i <= Workout.MAX_WORKOUTS; i++) createWorkout("Plan " + i, 4);
        find(R.id.fab2).performClick();
        idle();
        type(R.id.workout_new_name_input, "One too many");
        type(R.id.workout_list_add_week, "4");
        confirm();
        waitFor(() -> snackbarShows(R.string.workout_max_limitation));
        // The extra workout was refused, so the count is still 15.
        assertEquals(15, Workout.countByDeleted(realm, false));
    }

    @Test
    public void editAndDeleteWorkoutFromItsContextualMenu() {
        createWorkout("Old name", 4);
        openWorkoutTab(1);

        // A long click starts the list's contextual action mode; clickAction then triggers one of
        // its items.
        row(R.id.workout_list_rv, 0).performLongClick();
        AppTestSupport.clickAction(activity, R.id.workout_cab_edit);
        // The edit dialog opens filled with the current name.
        assertEquals("Old name", ((EditText) dialog().findViewById(R.id.workout_new_name_input)).getText().toString());
        type(R.id.workout_new_name_input, "New name");
        type(R.id.workout_list_add_week, "6");
        confirm();
        View item = row(R.id.workout_list_rv, 0);
        assertEquals("New name", text(item, R.id.workout_list_item_1));
        // The second line shows the week count followed by the word for week.
        assertEquals("6 " + activity.getString(R.string.week), text(item, R.id.workout_list_item_2));

        row(R.id.workout_list_rv, 0).performLongClick();
        AppTestSupport.clickAction(activity, R.id.workout_cab_delete);
        assertEquals(0, ((RecyclerView) find(R.id.workout_list_rv)).getAdapter().getItemCount());
        // After the delete, no workout is counted as not deleted, and the list is empty.
        assertEquals(0, Workout.countByDeleted(realm, false));
    }

    private RecyclerView exerciseList() {
        // The fragment found by this tag has the RecyclerView as its root view.
        RecyclerView rv = (RecyclerView) activity.getSupportFragmentManager()
                .findFragmentByTag("ExerciseListFragment-WorkoutPhase").getView();
        // Measured and laid out by hand at 480x800 so the list has rows and
        // findViewHolderForAdapterPosition can return them.
        rv.measure(0, 0);
        rv.layout(0, 0, 480, 800);
        return rv;
    }

    /** From the phase's exercises: the muscle map in add-to-phase mode, then one muscle group. */
    private void openMuscleGroup(String keyName) {
        find(R.id.workout_phase_exercise_list_fab).performClick();
        idle();
        WebView webView = (WebView) find(R.id.webView);
        ((MuscleJsInterface) shadowOf(webView).getJavascriptInterface("jsInterface")).areaClicked(keyName);
        idle();
    }

    /** The workout list's first workout, then its phase tabs. */
    private void openPhases() {
        openWorkoutTab(1);
        // Clicking the first workout opens its phase tabs.
        row(R.id.workout_list_rv, 0).performClick();
        idle();
    }

    @Test
    public void addRenameAndDeletePhasesRefusingTheEleventh() {
        String workoutUid = createWorkout("Split", 4);
        openPhases();
        find(R.id.workout_phase_list_fab).performClick();
        idle();
        type(R.id.workout_phase_new_name_input, "Legs");
        confirm();
        assertEquals("Legs", text(row(R.id.workout_phase_list_rv, 0), R.id.workout_phase_list_item_1));
        // The phase count label sits in the list's parent and reads one phase.
        assertEquals("1 " + activity.getString(R.string.phase), text((View) find(R.id.workout_phase_list_rv).getParent(), R.id.workout_list_item_3));

        row(R.id.workout_phase_list_rv, 0).performLongClick();
        AppTestSupport.clickAction(activity, R.id.workout_phase_cab_edit);
        type(R.id.workout_phase_new_name_input, "Lower body");
        confirm();
        assertEquals("Lower body", text(row(R.id.workout_phase_list_rv, 0), R.id.workout_phase_list_item_1));
        row(R.id.workout_phase_list_rv, 0).performLongClick();
        AppTestSupport.clickAction(activity, R.id.workout_phase_cab_delete);
        assertEquals(0, ((RecyclerView) find(R.id.workout_phase_list_rv)).getAdapter().getItemCount());

        // The earlier phase was deleted, so this adds exactly MAX_PHASES phases; the count below
        // expects 10.
        for (int i = 1; i <= WorkoutPhase.MAX_PHASES; i++) createPhase(workoutUid, "Phase " + i);
        find(R.id.workout_phase_list_fab).performClick();
        idle();
        type(R.id.workout_phase_new_name_input, "Eleventh");
        confirm();
        waitFor(() -> snackbarShows(R.string.workout_phase_max_limitation));
        // The eleventh phase was refused, so 10 remain.
        assertEquals(10, WorkoutPhase.countByWorkout(realm, workoutUid, false));
    }

    @Test
    public void addExercisesToAPhaseRefusingTheTwentyFirstAndDuplicates() {
        String phaseUid = createPhase(createWorkout("Split", 4), "Legs");
        openPhases();
        row(R.id.workout_phase_list_rv, 0).performClick();
        idle();
        openMuscleGroup("cardio");
        // The first exercise of the cardio group opens the add-to-phase dialog.
        exerciseList().findViewHolderForAdapterPosition(0).itemView.performClick();
        idle();
        // Typed with a leading zero; the row checked later still contains 03.
        type(R.id.workout_phase_exercise_dialog_reps_input, "03");
        type(R.id.workout_phase_exercise_duration_input, "45");
        type(R.id.workout_phase_exercise_dialog_reps_rest_input, "30");
        type(R.id.workout_phase_exercise_dialog_next_rest_input, "90");
        ((CheckBox) dialog().findViewById(R.id.workout_phase_exercise_dialog_is_warm_up_set)).setChecked(true);
        confirm();
        // The success snackbar shows, and the dialog closes.
        waitFor(() -> snackbarShows(R.string.exercise_added_to_workout_phase));
        assertFalse(dialog().isShowing());
        // Picking the same exercise again is refused as a duplicate, so only one phase exercise is
        // stored.
        exerciseList().findViewHolderForAdapterPosition(0).itemView.performClick();
        idle();
        waitFor(() -> snackbarShows(R.string.exercise_already_added_to_workout_phase));
        assertEquals(1, PhaseExercise.findByPhaseUid(realm, phaseUid, false).size());

        // Back to the phase's exercises, which list the new one with its reps, duration and rests.
        activity.onBackPressed();
        idle();
        // The second back press leaves the muscle map and returns to the phase's exercise list.
        activity.onBackPressed();
        idle();
        View exerciseRow = row(R.id.workout_phase_exercise_list_rv, 0);
        // The first cardio exercise is expected to be the treadmill run.
        assertEquals(Exercise.findByUid(realm, "ex-treadmill-run").getName(),
                text(exerciseRow, R.id.workout_phase_exercise_list_item_1));
        String amount = text(exerciseRow, R.id.workout_phase_exercise_list_item_2);
        assertTrue(amount, amount.contains("03") && amount.contains("45"));
        String rests = text(exerciseRow, R.id.workout_phase_exercise_list_item_3);
        assertTrue(rests, rests.contains("30") && rests.contains("90")
                && rests.contains(activity.getString(R.string.workout_phase_exercise_warm_up)));

        // Starts at 1 because the treadmill run already counts, so the phase ends up at
        // MAX_EXERCISES; the count below expects 20.
        for (int i = 1; i < PhaseExercise.MAX_EXERCISES; i++) {
            // The same exercise is added repeatedly through the model, which accepts each one, as
            // the total of 20 shows.
            PhaseExercise.addToPhase(realm, "ex-leg-curl", phaseUid, "10", null, 30, 60, false);
        }
        openMuscleGroup("chest");
        // With the phase full, any exercise picked from the chest group is refused.
        exerciseList().findViewHolderForAdapterPosition(0).itemView.performClick();
        idle();
        waitFor(() -> snackbarShows(R.string.workout_exercise_max_limitation));
        assertEquals(20, PhaseExercise.findByPhaseUid(realm, phaseUid, false).size());
    }

    @Test
    public void scheduleAPhaseOnADayOfTheSecondWeekThenRemoveIt() {
        String workoutUid = createWorkout("Split", 4);
        createPhase(workoutUid, "Legs");
        openPhases();
        ViewPager pager = (ViewPager) find(R.id.workout_phase_viewpager);
        pager.setCurrentItem(1);
        idle();
        // The scheduler tab starts on week 1, with the number in Persian digits.
        assertEquals(activity.getString(R.string.week) + " " + AppUtils.toPersianDigits("1"),
                text(pager, R.id.workout_scheduler_seekbar_label));

        ((SeekBar) find(R.id.workout_scheduler_seekbar)).setProgress(1);
        GridView grid = (GridView) find(R.id.workout_scheduler_gv);
        // Grid position 2 is the third day; with seek-bar progress 1 that day falls in week 2.
        grid.performItemClick(grid.getAdapter().getView(2, null, grid), 2, 0);
        idle();
        // Clicking a day switches back to the phase list tab so a phase can be picked for it.
        assertEquals(0, pager.getCurrentItem());
        row(R.id.workout_phase_list_rv, 0).performClick();
        idle();
        waitFor(() -> snackbarShows(R.string.workout_phase_added_to_the_day));
        // The stored day is week 2, day 3: seek-bar progress 1 and grid position 2, both counted
        // from zero.
        assertNotNull(WeekWorkout.findForDay(realm, workoutUid, 2, 3));
        // The selection handed on after scheduling keeps the week and clears the day.
        PhaseOpenEvent selection = EventBus.getDefault().getStickyEvent(PhaseOpenEvent.class);
        // The sticky PhaseOpenEvent left after scheduling keeps week 2 and has no day.
        assertEquals(Integer.valueOf(2), selection.week);
        assertNull(selection.day);

        // Back on the scheduler, still on week 2, with the phase on the third day.
        assertEquals(1, pager.getCurrentItem());
        assertEquals(1, ((SeekBar) find(R.id.workout_scheduler_seekbar)).getProgress());
        grid = (GridView) find(R.id.workout_scheduler_gv);
        View day = grid.getAdapter().getView(2, null, grid);
        assertEquals("Legs", text(day, R.id.workout_scheduler_phase_name));

        // The long-click listener is called directly; it opens an action mode whose delete item
        // clears the day.
        grid.getOnItemLongClickListener().onItemLongClick(grid, day, 2, 0);
        idle();
        AppTestSupport.clickAction(activity, R.id.item_delete);
        day = grid.getAdapter().getView(2, null, grid);
        // The cleared day shows the rest label again.
        assertEquals(activity.getString(R.string.rest), text(day, R.id.workout_scheduler_phase_name));
        assertNull(WeekWorkout.findForDay(realm, workoutUid, 2, 3));
    }

    @Test
    public void startedWorkoutShowsTodaysPhaseAndTheSeekBarMovesThroughThePlan() {
        String workoutUid = createWorkout("Split", 2);
        String legs = createPhase(workoutUid, "Legs");
        String arms = createPhase(workoutUid, "Arms");
        PhaseExercise.addToPhase(realm, "ex-squat", legs, "10,10", null, 30, 60, false);
        PhaseExercise.addToPhase(realm, "ex-biceps-curl", arms, "12", null, 30, 60, false);
        Date now = new Date();
        // Legs goes on today's weekday in week 1, and Arms on the following day.
        WeekWorkout.addDay(realm, legs, 1, AppUtils.getWeekdayOffset(now, 0));
        WeekWorkout.addDay(realm, arms, 1, AppUtils.getWeekdayOffset(now, 1));
        openWorkoutTab(1);

        row(R.id.workout_list_rv, 0).performLongClick();
        // Starting the workout switches the pager to tab 0, which shows today's plan.
        AppTestSupport.clickAction(activity, R.id.workout_cab_start_workout);
        ViewPager pager = (ViewPager) find(R.id.workout_viewpager);
        assertEquals(0, pager.getCurrentItem());
        // instantiateItem returns the fragment the pager already holds for position 0.
        View today = ((Fragment) pager.getAdapter().instantiateItem(pager, 0)).getView();
        assertEquals("Split", text(today, R.id.workout_list_item_1));
        assertEquals("Legs", text(today, R.id.workout_scheduler_phase_name));
        RecyclerView exercises = today.findViewById(R.id.workout_phase_exercise_list_rv);
        assertEquals(Exercise.findByUid(realm, "ex-squat").getName(), text(exercises.findViewHolderForAdapterPosition(0).itemView,
                R.id.workout_phase_exercise_list_item_1));

        // A DPAD_RIGHT key press moves the seek bar one step forward, to day 2.
        today.findViewById(R.id.workout_scheduler_seekbar).onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT,
                new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT));
        idle();
        assertEquals(activity.getString(R.string.day) + " " + AppUtils.toPersianDigits("2"),
                text(today, R.id.workout_scheduler_seekbar_label));
        // Day 2 is the Arms phase, so its exercise now leads the list.
        assertEquals("Arms", text(today, R.id.workout_scheduler_phase_name));
        assertEquals(Exercise.findByUid(realm, "ex-biceps-curl").getName(), text(exercises.findViewHolderForAdapterPosition(0).itemView,
                R.id.workout_phase_exercise_list_item_1));
    }
}
