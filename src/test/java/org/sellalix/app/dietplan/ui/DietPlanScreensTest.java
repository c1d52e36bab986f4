/*
 * Robolectric tests that drive MainActivity's diet plan screens from the drawer, create plans,
 * meals, foods and schedules through the same dialogs and contextual bars a user taps, then check
 * both the stored Realm rows and the views. Most UI steps are followed by draining the paused main
 * looper, so posted work finishes before an assertion reads the screen. The helpers build on one
 * another: newPlan feeds newPlanWithMeal, and addMeal and addFood assume the screen the previous
 * step left open. The activity, its controller and a Realm instance are opened in setUp and closed
 * in tearDown.
 */
package org.sellalix.app.dietplan.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.sellalix.app.AppTestSupport.shown;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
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
import org.sellalix.app.data.plan.DietPlan;
import org.sellalix.app.data.plan.Meal;
import org.sellalix.app.data.plan.Meal2;
import org.sellalix.app.data.plan.MealItem;
import org.sellalix.app.data.plan.MealSchedule;
import org.sellalix.app.diet.FoodStuffDetailsFragment;
import org.sellalix.app.model.FoodStuff;
import org.sellalix.app.ui.FragmentHelper;
import org.sellalix.app.util.AppUtils;

/** The diet plan screens, reached through MainActivity's drawer item nav_food_plan. */
@RunWith(RobolectricTestRunner.class)
public class DietPlanScreensTest {

    /**
     * Built anew for each test in setUp; tearDown walks the controller down through pause, stop
     * and destroy.
     */
    private ActivityController<MainActivity> controller;
    private MainActivity activity;
    private Realm realm;

    @Before
    public void setUp() {
        // Cleared before the activity is built, so a sticky event left by an earlier test, such as
        // the PageSelectEvent that aTabAskedForBeforeTheTabsAreBuiltIsSelected posts, cannot reach
        // this test's screens.
        EventBus.getDefault().removeAllStickyEvents();
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        // This test's own Realm reference, used for queries and direct writes; tearDown closes it
        // after the activity is destroyed.
        realm = Realm.getDefaultInstance();
        NavigationView drawer = activity.findViewById(R.id.nav_view);
        // Selects the menu item as a drawer tap would, and idle then runs whatever the selection
        // posted, so every test starts on the diet plan tabs.
        drawer.getMenu().performIdentifierAction(R.id.nav_food_plan, 0);
        idle();
    }

    @After
    public void tearDown() {
        controller.pause().stop().destroy();
        realm.close();
        EventBus.getDefault().removeAllStickyEvents();
    }

    private static void idle() {
        // Runs every task already queued on the main looper, without moving the clock forward past
        // tasks that are delayed.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void page(int pagerId, int index) {
        ((ViewPager) activity.findViewById(pagerId)).setCurrentItem(index);
        // The pager does not build the page's views synchronously here; idling lets the new page
        // lay out before it is searched.
        idle();
    }

    /** The row at position of the list with this id, laid out. */
    private View row(int listId, int position) {
        return row((RecyclerView) activity.findViewById(listId), position);
    }

    private static View row(RecyclerView list, int position) {
        // Robolectric gives a RecyclerView no layout pass of its own, so it is measured and laid
        // out at a fixed 480 by 2000 pixels; only rows that fit in that area exist, and
        // findViewByPosition returns null for any other position.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 2000);
        return list.getLayoutManager().findViewByPosition(position);
    }

    /** Whether a text (a snackbar's message) with this string is on screen. */
    private boolean shows(int message) {
        // Searches the whole window's view tree, so a snackbar counts wherever it is attached.
        return contains(activity.getWindow().getDecorView(), activity.getString(message));
    }

    private static boolean contains(View view, String text) {
        // Matches only a visible TextView whose entire text equals the string; contentEquals also
        // compares styled CharSequence text correctly.
        if (view instanceof TextView && view.isShown() && text.contentEquals(((TextView) view).getText())) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (contains(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** Clicks the button, then returns the dialog it opened. */
    private static Dialog dialogOf(View button) {
        button.performClick();
        idle();
        // getLatestDialog returns the most recently shown dialog, so if the click opens nothing,
        // an older dialog comes back.
        return ShadowDialog.getLatestDialog();
    }

    private static void fill(Dialog dialog, int id, String value) {
        ((EditText) dialog.findViewById(id)).setText(value);
    }

    private static void confirm(Dialog dialog) {
        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    /** Long-presses the view, then taps the action of the contextual bar it opened. */
    private void cab(View view, int itemId) {
        view.performLongClick();
        AppTestSupport.clickAction(activity, itemId);
    }

    private View todayView() {
        // The tab host is found by its tag, then its child fragments are searched for the
        // DietPlanFragment page; null if that page was never created.
        Fragment tabs = activity.getSupportFragmentManager().findFragmentByTag("DietPlanTabFragment");
        for (Fragment page : tabs.getChildFragmentManager().getFragments()) {
            if (page instanceof DietPlanFragment) {
                return page.getView();
            }
        }
        return null;
    }

    /**
     * Tab 1 holds the plan list and its fab2 button. This returns null when the dialog refused the
     * input, because then no plan with that name is stored.
     */
    private DietPlan newPlan(String name, String weeks) {
        page(R.id.diet_plan_viewpager, 1);
        Dialog dialog = dialogOf(activity.findViewById(R.id.fab2));
        fill(dialog, R.id.diet_plan_new_name_input, name);
        fill(dialog, R.id.diet_plan_list_add_week, weeks);
        confirm(dialog);
        return realm.where(DietPlan.class).equalTo("name", name).findFirst();
    }

    /** Creates a plan with the dialog, opens it and adds one meal with the meal dialog. */
    private Meal newPlanWithMeal() {
        // Tapping row 0 assumes the new plan is the first row, which holds because each caller
        // starts from an empty list.
        newPlan("Plan", "4");
        row(R.id.diet_plan_list_rv, 0).performClick();
        idle();
        // Hours are typed as four digits, start then end, so "0810" is stored and shown as
        // "08-10", as the meal tests assert.
        addMeal("Breakfast", "0810");
        return realm.where(Meal.class).equalTo("name", "Breakfast").findFirst();
    }

    /** Returns whether the meal dialog stayed open. */
    private boolean addMeal(String name, String hours) {
        Dialog dialog = dialogOf(activity.findViewById(R.id.meal_list_fab));
        fill(dialog, R.id.meal_new_name_input, name);
        fill(dialog, R.id.meal_new_form_time_range_input, hours);
        confirm(dialog);
        // true means the dialog refused the input and stayed open; false means the meal was
        // accepted.
        return dialog.isShowing();
    }

    /** From the meal's package list: the add button, the first group, the first food, the dialog. */
    private void addFood(boolean newPackage, boolean replacement) {
        // The returned dialog is not used; the click and idle leave a list on screen, and its
        // first row (a group) is tapped next.
        dialogOf(activity.findViewById(R.id.meal_food_stuff_package_list_fab));
        row((RecyclerView) shown(activity).getView(), 0).performClick();
        idle();
        Dialog dialog = dialogOf(row(R.id.food_stuff_fragment_item_list_rv, 0));
        CheckBox isPackage = dialog.findViewById(R.id.meal_food_stuff_package_dialog_is_package);
        // The box is only toggled when it is enabled and differs from the wanted state; a disabled
        // box keeps whatever the dialog set.
        if (isPackage.isEnabled() && isPackage.isChecked() != newPackage) {
            isPackage.performClick();
        }
        if (replacement) {
            ((CheckBox) dialog.findViewById(R.id.meal_food_stuff_package_dialog_is_replacement))
                    .performClick();
        }
        fill(dialog, R.id.meal_food_stuff_package_amount_input, "150");
        confirm(dialog);
        // Fails at this point if the amount or the options were refused, rather than at a later,
        // less clear assertion.
        assertFalse(dialog.isShowing());
        // Two backs pop the food list and then the group list, returning to the meal's package
        // list for the next call.
        activity.onBackPressed();
        activity.onBackPressed();
        idle();
    }

    @Test
    public void planIsCreatedEditedAndDeleted() {
        // The dialog's week field is typed as text, and the stored plan reads it back as the int
        // 4.
        DietPlan plan = newPlan("Cutting", "4");
        assertEquals(4, plan.getWeeks());
        assertEquals("Cutting", text(row(R.id.diet_plan_list_rv, 0), R.id.diet_plan_list_item_1));

        // The edit dialog opens prefilled with the stored weeks, "4", before the new values are
        // typed.
        cab(row(R.id.diet_plan_list_rv, 0), R.id.diet_plan_cab_edit);
        Dialog edit = ShadowDialog.getLatestDialog();
        assertEquals("4", ((EditText) edit.findViewById(R.id.diet_plan_list_add_week)).getText().toString());
        fill(edit, R.id.diet_plan_new_name_input, "Bulking");
        fill(edit, R.id.diet_plan_list_add_week, "6");
        confirm(edit);
        // plan is a live Realm object, so it shows the committed edit without being queried again.
        assertEquals("Bulking", plan.getName());
        assertEquals(6, plan.getWeeks());

        cab(row(R.id.diet_plan_list_rv, 0), R.id.diet_plan_cab_delete);
        // countByDeleted with false counts plans not marked deleted, so this holds whether
        // deleting removes the row or only flags it.
        assertEquals(0, DietPlan.countByDeleted(realm, false));
    }

    @Test
    public void planDialogRefusesNineWeeksAndASixteenthPlan() {
        // Nine weeks is refused with a snackbar and no row is stored, while eight is accepted
        // further down, so the limit lies between them.
        assertNull(newPlan("Long", "9"));
        assertTrue(shows(R.string.diet_plan_weeks_max));
        // i runs from 1 to 14, writing 14 plans straight to Realm; with "Fifteenth" from the
        // dialog there are 15, and the sixteenth is refused.
        for (int i = 1; i < 15; i++) {
            DietPlan.createDietPlan(realm, "Plan " + i, 2);
        }
        assertEquals("Fifteenth", newPlan("Fifteenth", "8").getName());
        assertNull(newPlan("Sixteenth", "2"));
        assertTrue(shows(R.string.diet_plan_max_limitation));
        assertEquals(15, DietPlan.countByDeleted(realm, false));
    }

    @Test
    public void mealIsAddedWithItsHoursEditedAndDeleted() {
        Meal meal = newPlanWithMeal();
        // The typed "0810" has become "08-10" both in the row and on the list item.
        assertEquals("08-10", meal.getTimeRange());
        assertEquals("08-10", text(row(R.id.meal_list_rv, 0), R.id.meal_list_item_3));

        cab(row(R.id.meal_list_rv, 0), R.id.meal_cab_edit);
        Dialog edit = ShadowDialog.getLatestDialog();
        assertEquals("08-10", ((EditText) edit.findViewById(R.id.meal_new_form_time_range_input)).getText().toString());
        fill(edit, R.id.meal_new_name_input, "Lunch");
        // The edit dialog shows the stored "08-10", and a newly typed "1214" is stored as "12-14".
        fill(edit, R.id.meal_new_form_time_range_input, "1214");
        confirm(edit);
        assertEquals("Lunch", meal.getName());
        assertEquals("12-14", meal.getTimeRange());

        cab(row(R.id.meal_list_rv, 0), R.id.meal_cab_delete);
        // Counts every Meal row, so the meal row is removed, not just hidden.
        assertEquals(0, realm.where(Meal.class).count());
    }

    @Test
    public void mealDialogRefusesABackwardRangeAndASeventhMeal() {
        Meal meal = newPlanWithMeal();
        String planUid = meal.getDietPlan().getUid();
        // "1008" starts after it ends, so the form error is shown and the dialog stays open; the
        // next addMeal opens a fresh dialog.
        assertTrue(addMeal("Late", "1008"));
        assertTrue(shows(R.string.form_fields_error));
        assertEquals(1, Meal.countActive(realm, planUid, false));
        for (int i = 2; i <= 6; i++) {
            // i = 2 types "1212", a range whose start equals its end, which is accepted; meals 2
            // through 6 bring the plan to six.
            assertFalse(addMeal("Meal " + i, "1" + i + "1" + i));
        }
        assertEquals(6, Meal.countActive(realm, planUid, false));
        // "2022" is a valid range, so the only reason for refusing it is the six-meal limit.
        addMeal("Seventh", "2022");
        assertTrue(shows(R.string.meal_max_limitation));
        assertEquals(6, Meal.countActive(realm, planUid, false));
    }

    @Test
    public void foodsAreAddedToPackagesAndDeleted() {
        Meal meal = newPlanWithMeal();
        // Opening the meal shows its package list, where addFood starts.
        row(R.id.meal_list_rv, 0).performClick();
        idle();

        // true, false starts a new package holding one food; its quantity is the 150 that addFood
        // types.
        addFood(true, false);
        Meal2 first = Meal2.findLastByMealUid(realm, meal.getUid());
        assertEquals(1, first.getFoodStuffs().size());
        assertEquals(150, (int) first.getFoodStuffs().get(0).getQuantity());
        // false adds the food to the existing package, so the same live Meal2 now holds two foods.
        addFood(false, false);
        assertEquals(2, first.getFoodStuffs().size());
        // A new package marked as a replacement becomes its own flagged Meal2, making two packages
        // for the meal.
        addFood(true, true);
        Meal2 replacement = Meal2.findLastByMealUid(realm, meal.getUid());
        assertNotEquals(first.getUid(), replacement.getUid());
        assertTrue(replacement.getFlagged());
        assertEquals(2, Meal2.countByMealUid(realm, meal.getUid(), false));

        // A holder that showed the replacement's highlighted title shows a plain package plainly.
        RecyclerView packages = activity.findViewById(R.id.meal_food_stuff_package_list_rv);
        FoodStuffPackageAdapter adapter = (FoodStuffPackageAdapter) packages.getAdapter();
        // A holder created directly and not yet bound gives the default title color as the
        // baseline; position 1 is the flagged replacement.
        FoodStuffPackageAdapter.PackageViewHolder holder = adapter.createViewHolder(packages, 0);
        int plain = holder.titleView.getCurrentTextColor();
        adapter.bindViewHolder(holder, 1);
        assertNotEquals(plain, holder.titleView.getCurrentTextColor());
        adapter.bindViewHolder(holder, 0);
        assertEquals(plain, holder.titleView.getCurrentTextColor());

        View firstPackage = row(R.id.meal_food_stuff_package_list_rv, 0);
        // Deletes the first food of the first package's inner list. The first package keeps one
        // food and two MealItem rows remain, so the item row itself is deleted.
        cab(row((RecyclerView) firstPackage.findViewById(R.id.meal_food_stuff_package_list_inner_rv), 0),
                R.id.meal_food_stuff_cab_delete);
        assertEquals(1, first.getFoodStuffs().size());
        assertEquals(2, realm.where(MealItem.class).count());

        // Deleting the replacement package also removes its one MealItem, leaving one package and
        // one item.
        cab(row(R.id.meal_food_stuff_package_list_rv, 1), R.id.meal_food_stuff_package_cab_delete);
        assertEquals(1, Meal2.countByMealUid(realm, meal.getUid(), false));
        assertEquals(1, realm.where(MealItem.class).count());

        // Deleting the last food of a package deletes the package too.
        firstPackage = row(R.id.meal_food_stuff_package_list_rv, 0);
        cab(row((RecyclerView) firstPackage.findViewById(R.id.meal_food_stuff_package_list_inner_rv), 0),
                R.id.meal_food_stuff_cab_delete);
        assertEquals(0, Meal2.countByMealUid(realm, meal.getUid(), false));
    }

    /** Leaves the diet plans by back, runs meanwhile, then opens them anew from the drawer. */
    private void reopenDietPlans(Runnable meanwhile) {
        // Back leaves the diet plan tabs, so meanwhile runs while those screens are not shown.
        activity.onBackPressed();
        idle();
        meanwhile.run();
        NavigationView drawer = activity.findViewById(R.id.nav_view);
        drawer.getMenu().performIdentifierAction(R.id.nav_food_plan, 0);
        idle();
    }

    @Test
    public void aTabAskedForBeforeTheTabsAreBuiltIsSelected() {
        // The sticky event is posted while the tabs do not exist, and the rebuilt tabs still open
        // on page 1.
        reopenDietPlans(() -> EventBus.getDefault().postSticky(new PageSelectEvent(1)));
        assertEquals(1, ((ViewPager) activity.findViewById(R.id.diet_plan_viewpager)).getCurrentItem());
    }

    @Test
    public void aPackageFoodShowsItsOwnDetailsWhileAnotherFoodsWaitOnTheBackStack() {
        // Two bundled foods with different names, so the details screen can show which one it
        // loaded.
        FoodStuff food = realm.where(FoodStuff.class).findAll().get(0);
        FoodStuff other = realm.where(FoodStuff.class).notEqualTo("name", food.getName()).findFirst();
        // Details of another food, opened as the food screens open them, stay under the same tag.
        reopenDietPlans(() -> FragmentHelper.loadFragment(activity.getSupportFragmentManager(),
                FoodStuffDetailsFragment.newInstance(other.getUid()), "FoodStuffDetailsFragment", false));
        Meal meal = newPlanWithMeal();
        // Writes a MealItem of 100 for the food and a package holding it straight to Realm,
        // bypassing addFood.
        Meal2.createMeal(realm, MealItem.create(realm, food.getUid(), meal.getUid(), 100).getUid(), meal.getUid(), false);
        row(R.id.meal_list_rv, 0).performClick();
        idle();
        View pack = row(R.id.meal_food_stuff_package_list_rv, 0);
        row((RecyclerView) pack.findViewById(R.id.meal_food_stuff_package_list_inner_rv), 0).performClick();
        idle();
        // The details show the tapped food, not the other food whose details were left under the
        // same tag.
        assertEquals(food.getName(), text(shown(activity).getView(), R.id.food_stuff_name));
    }

    @Test
    public void mealIsScheduledOnADayShownInTheGridAndRemoved() {
        Meal meal = newPlanWithMeal();
        // Page 1 of the meal pager is the scheduler; its seek bar label starts at week 1, in
        // Persian digits.
        page(R.id.meal_viewpager, 1);
        assertEquals(activity.getString(R.string.week) + " " + AppUtils.toPersianDigits("1"),
                text(activity.findViewById(R.id.meal_viewpager), R.id.diet_plan_scheduler_seekbar_label));
        GridView grid = activity.findViewById(R.id.diet_plan_scheduler_gv);
        // Grid positions count from 0 and days from 1, so the cell at position 2 is day 3 of week
        // 1, as existsForDay checks.
        grid.performItemClick(grid.getChildAt(2), 2, 0);
        idle();
        row(R.id.meal_list_rv, 0).performClick();
        idle();
        assertTrue(MealSchedule.existsForDay(realm, meal.getUid(), 1, 3));

        // The grid is looked up again because the views are rebuilt after the assignment.
        grid = activity.findViewById(R.id.diet_plan_scheduler_gv);
        assertEquals("Breakfast", text(grid.getChildAt(2), R.id.diet_plan_scheduler_meal_name));
        // The day is filled: a meal tap on the rebuilt list opens its packages again.
        page(R.id.meal_viewpager, 0);
        row(R.id.meal_list_rv, 0).performClick();
        idle();
        assertTrue(shown(activity) instanceof FoodStuffPackageListFragment);
        activity.onBackPressed();
        idle();

        page(R.id.meal_viewpager, 1);
        grid = activity.findViewById(R.id.diet_plan_scheduler_gv);
        // Removing the entry empties the cell, which then shows the no-meal text.
        cab(grid.getChildAt(2), R.id.diet_plan_scheduler_item_delete);
        assertFalse(MealSchedule.existsForDay(realm, meal.getUid(), 1, 3));
        assertEquals(activity.getString(R.string.no_meal),
                text(grid.getChildAt(2), R.id.diet_plan_scheduler_meal_name));
    }

    @Test
    public void startedPlanShowsOnTheTodayTabWithItsDays() {
        Meal meal = newPlanWithMeal();
        // Scheduling the meal for today's weekday in week 1 gives the Today tab something to show
        // once the plan is started.
        MealSchedule.addMealEntry(realm, meal.getUid(), 1, AppUtils.getTodayWeekday());
        activity.onBackPressed();
        idle();

        // Starting the plan switches the tab pager to page 0, where todayView finds the started
        // plan.
        cab(row(R.id.diet_plan_list_rv, 0), R.id.diet_plan_cab_start_plan);
        ViewPager tabs = activity.findViewById(R.id.diet_plan_viewpager);
        assertEquals(0, tabs.getCurrentItem());
        View today = todayView();
        assertEquals("Plan", text(today, R.id.diet_plan_list_item_1));
        assertEquals("Breakfast", text(row(R.id.diet_plan_meal_list_rv, 0), R.id.meal_list_item_1));

        SeekBar days = activity.findViewById(R.id.diet_plan_scheduler_seekbar);
        // Seven right-key presses move the seek bar seven steps, so its label, which starts at 1,
        // ends in 8; nothing is scheduled there, so no meal shows and the list is empty.
        for (int i = 0; i < 7; i++) {
            days.onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT));
        }
        assertTrue(text(today, R.id.diet_plan_scheduler_seekbar_label).endsWith(AppUtils.toPersianDigits("8")));
        assertEquals(activity.getString(R.string.no_meal), text(today, R.id.diet_plan_scheduler_meal_name));
        assertEquals(0, ((RecyclerView) activity.findViewById(R.id.diet_plan_meal_list_rv)).getAdapter().getItemCount());
    }
}
