/*
 * Drives the diet report screen of MainActivity under Robolectric, with one local AppServer for
 * the whole class. Each test writes FoodLog rows through record and opens the report from the
 * drawer with the FoodScreensTest helpers. It then reads page 0, the macros pie chart, or page 1,
 * one day's records, of the report's ViewPager through page. Expected texts come from the bundled
 * FoodStuff.json rows, whose values are scaled by amount over 100, so an amount of 200 doubles
 * them. The last two tests switch between the report and the food screens and expect the details
 * screen to show the food opened last.
 */
package org.sellalix.app.diet;

import static org.junit.Assert.assertEquals;
import static org.sellalix.app.AppTestSupport.shown;
import static org.sellalix.app.diet.FoodScreensTest.bundled;
import static org.sellalix.app.diet.FoodScreensTest.idle;
import static org.sellalix.app.diet.FoodScreensTest.navigate;
import static org.sellalix.app.diet.FoodScreensTest.openFood;
import static org.sellalix.app.diet.FoodScreensTest.row;
import static org.sellalix.app.diet.FoodScreensTest.startAt;
import static org.sellalix.app.diet.FoodScreensTest.text;
import static org.sellalix.app.diet.FoodScreensTest.weight;

import android.view.View;
import android.widget.NumberPicker;
import android.widget.SeekBar;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.data.PieDataSet;

import io.realm.Realm;

import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.sellalix.app.AppTestSupport;
import org.sellalix.app.MainActivity;
import org.sellalix.app.R;
import org.sellalix.app.model.FoodLog;
import org.sellalix.app.util.AppUtils;

import server.AppServer;

/** The diet report from the drawer: a chosen day's records, and the macros chart of a period. */
@RunWith(RobolectricTestRunner.class)
public class DietReportTest {

  private static AppServer server;

  @BeforeClass
  public static void startServer() {
    // Started once before all tests and stopped once after them in stopServer.
    server = AppTestSupport.startServer();
  }

  @AfterClass
  public static void stopServer() {
    server.stop();
  }

  /** Records amount grams of a food as the details screen does, dated at the given time. */
  private static void record(JSONObject food, int amount, Date at) throws Exception {
    Realm realm = Realm.getDefaultInstance();
    // createEntry takes no date, so the new row is found again by its food uid and given the
    // wanted date. Because findFirst is used, each food can be recorded only once per test for the
    // right row to be redated.
    FoodLog.createEntry(realm, amount, food.getString("uid"));
    realm.beginTransaction();
    realm.where(FoodLog.class).equalTo("foodStuff.uid", food.getString("uid")).findFirst()
        .setDateTime(AppUtils.formatIsoDate(at));
    realm.commitTransaction();
  }

  /**
   * Selects the page without animation, lets the main looper run, and gets the page's fragment
   * from the adapter. instantiateItem is expected to return the fragment already created for that
   * position.
   */
  private static Fragment page(MainActivity activity, int position) {
    ViewPager pager = shown(activity).getView().findViewById(R.id.diet_report_tabs_vp);
    pager.setCurrentItem(position, false);
    idle();
    Object page = pager.getAdapter().instantiateItem(pager, position);
    return (Fragment) page;
  }

  @Test
  public void dayTabListsTheChosenDaysRecordsWithEnergyAndMacros() throws Exception {
    List<JSONObject> foods = bundled(RuntimeEnvironment.getApplication(),
        "json/FoodStuff.json", null, null);
    JSONObject chosen = foods.get(0);
    // Noon in Tehran of 1402/5/15, and of the day after.
    Date noon = new Date(AppUtils.persianToDate(1402, 5, 15, 0).getTime() + 12 * 3600 * 1000L);
    // Three records on three days: the chosen day, the day after and now. Only the first may be
    // listed once the chosen day is picked.
    record(chosen, 200, noon);
    record(foods.get(1), 100, new Date(noon.getTime() + 24 * 3600 * 1000L));
    record(foods.get(2), 100, new Date());
    MainActivity activity = startAt(R.id.nav_diet_report);

    // Page 1 is the day tab.
    View day = page(activity, 1).getView();
    day.findViewById(R.id.diet_report_activity_date_button).performClick();
    idle();
    // The date picker is an AlertDialog with separate year, month and day NumberPickers, set here
    // to the day recorded above.
    AlertDialog picker = (AlertDialog) ShadowDialog.getLatestDialog();
    ((NumberPicker) picker.findViewById(R.id.stub_date_picker_year)).setValue(1402);
    ((NumberPicker) picker.findViewById(R.id.stub_date_picker_month)).setValue(5);
    ((NumberPicker) picker.findViewById(R.id.stub_date_picker_day)).setValue(15);
    picker.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    idle();

    RecyclerView records = day.findViewById(R.id.diet_report_activity_rv);
    // Only the record from the chosen day is listed, not the one from the next day or the one from
    // today.
    assertEquals(1, records.getAdapter().getItemCount());
    View row = row(records, 0);
    assertEquals(chosen.getString("name"), text(row, R.id.diet_report_activity_item_1));
    // Amount 200 doubles the values given per 100, and energy is shown to one decimal after the
    // kcalories label.
    assertEquals(String.format("%s: %.1f", activity.getString(R.string.kcalories), chosen.getDouble("energy") * 2),
        text(row, R.id.diet_report_activity_item_3));
    // The macros use the same label, colon and weight text that FoodScreensTest.weight builds.
    assertEquals(weight(activity, R.string.carbohydrate, chosen.getDouble("carbohydrate") * 2),
        text(row, R.id.diet_report_activity_item_4));
    assertEquals(weight(activity, R.string.protein, chosen.getDouble("protein") * 2), text(row, R.id.diet_report_activity_item_5));
    assertEquals(weight(activity, R.string.fat, chosen.getDouble("fat") * 2), text(row, R.id.diet_report_activity_item_6));
  }

  @Test
  public void chartTabShowsThePeriodsMacrosWithTheEnergyTotalInTheCentre() throws Exception {
    List<JSONObject> foods = bundled(RuntimeEnvironment.getApplication(),
        "json/FoodStuff.json", null, null);
    JSONObject today = foods.get(0);
    JSONObject earlier = foods.get(1);
    // One record now and one ten days back; the chart's first state counts only today's record.
    record(today, 100, new Date());
    record(earlier, 100, new Date(System.currentTimeMillis() - 10L * 24 * 3600 * 1000));
    MainActivity activity = startAt(R.id.nav_diet_report);
    // Page 0 is the chart tab.
    View chartPage = page(activity, 0).getView();
    PieChart chart = chartPage.findViewById(R.id.diet_report_group_chart_piechart);

    assertMacros(activity, chart, today.getDouble("carbohydrate"), today.getDouble("protein"), today.getDouble("fat"));
    // The centre text is the energy total to one decimal with a kcal suffix.
    assertEquals(String.format("%.1f kcal", today.getDouble("energy")), chart.getCenterText().toString());

    ((SeekBar) chartPage.findViewById(R.id.diet_report_group_chart_piechart_seekbar)).setProgress(2);
    // Moving the seek bar to 2 widens the period enough to take in the record from ten days back,
    // so both foods are summed.
    assertMacros(activity, chart, today.getDouble("carbohydrate") + earlier.getDouble("carbohydrate"),
        today.getDouble("protein") + earlier.getDouble("protein"), today.getDouble("fat") + earlier.getDouble("fat"));
    assertEquals(String.format("%.1f kcal", today.getDouble("energy") + earlier.getDouble("energy")),
        chart.getCenterText().toString());
  }

  @Test
  public void aRowTappedWhileAnotherFoodsDetailsAreKeptShowsItsOwnFood() throws Exception {
    JSONObject rice = bundled(RuntimeEnvironment.getApplication(), "json/FoodStuff.json", null, null).get(0);
    record(rice, 100, new Date());
    MainActivity activity = startAt(R.id.nav_food_group);
    // Opens a different food first, index 1 in group 0, so a details screen is left behind before
    // the report is shown.
    openFood(activity, 0, 1);
    navigate(activity, R.id.nav_diet_report);
    // The day tab lists today's record without a date being picked, so row 0 is the rice record.
    row(page(activity, 1).getView().findViewById(R.id.diet_report_activity_rv), 0).performClick();
    idle();
    assertEquals(rice.getString("name"), text(shown(activity).getView(), R.id.food_stuff_name));
  }

  @Test
  public void aFoodOpenedWhileARowsDetailsAreKeptShowsItsOwnDetails() throws Exception {
    JSONObject rice = bundled(RuntimeEnvironment.getApplication(), "json/FoodStuff.json", null, null).get(0);
    record(rice, 100, new Date());
    MainActivity activity = startAt(R.id.nav_diet_report);
    row(page(activity, 1).getView().findViewById(R.id.diet_report_activity_rv), 0).performClick();
    idle();
    assertEquals(rice.getString("name"), text(shown(activity).getView(), R.id.food_stuff_name));
    navigate(activity, R.id.nav_food_group);
    // The food opened from the group list must replace the details kept from the report row.
    JSONObject lentil = openFood(activity, 0, 1);
    assertEquals(lentil.getString("name"), text(shown(activity).getView(), R.id.food_stuff_name));
  }

  /**
   * Compares the slice labels as a set, so the order of the slices does not matter. Each label is
   * the macro name followed by its grams to one decimal.
   */
  private static void assertMacros(MainActivity activity, PieChart chart, double carbs, double protein, double fat) {
    PieDataSet slices = (PieDataSet) chart.getData().getDataSet();
    Set<String> labels = new HashSet<>();
    for (int i = 0; i < slices.getEntryCount(); i++) {
      labels.add(slices.getEntryForIndex(i).getLabel());
    }
    Set<String> expected = new HashSet<>();
    expected.add(String.format("%s (%.1f g)", activity.getString(R.string.carbohydrate), carbs));
    expected.add(String.format("%s (%.1f g)", activity.getString(R.string.protein), protein));
    expected.add(String.format("%s (%.1f g)", activity.getString(R.string.fat), fat));
    assertEquals(expected, labels);
  }
}
