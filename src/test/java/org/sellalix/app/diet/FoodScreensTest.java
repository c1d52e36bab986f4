/*
 * Drives the food screens of MainActivity under Robolectric against a local AppServer and the
 * bundled JSON assets. It also provides package-private helpers that DietReportTest imports.
 * startAt stores a user, builds the activity and picks a drawer item; navigate and idle handle
 * later navigation and flush the main looper. row lays out a RecyclerView so that a position has a
 * view holder, bundled reads an asset file to work out the expected texts, and openFood chains a
 * group tap and a food tap. The tests check the group, food list and details texts, the bounds of
 * the recording dialog, and how meal mode adds foods to a meal's Meal2 rows.
 */
package org.sellalix.app.diet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.sellalix.app.AppTestSupport.shown;

import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;

import io.realm.Realm;

import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.sellalix.app.AppTestSupport;
import org.sellalix.app.MainActivity;
import org.sellalix.app.R;
import org.sellalix.app.data.plan.DietPlan;
import org.sellalix.app.data.plan.Meal;
import org.sellalix.app.data.plan.Meal2;
import org.sellalix.app.data.plan.MealItem;
import org.sellalix.app.model.FoodLog;
import org.sellalix.app.ui.FragmentHelper;
import org.sellalix.app.user.User;
import org.sellalix.app.util.AppUtils;

import server.AppServer;

/** The food screens from the drawer: groups, a group's foods, a food's details and recording. */
@RunWith(RobolectricTestRunner.class)
public class FoodScreensTest {

  private static AppServer server;

  @BeforeClass
  public static void startServer() {
    server = AppTestSupport.startServer();
  }

  @AfterClass
  public static void stopServer() {
    server.stop();
  }

  static MainActivity startAt(int navItem) {
    // The user row is written before the activity is built, so the activity starts with a user
    // already in the default Realm.
    User.createUserWithMobile(Realm.getDefaultInstance(), "09121234567", "Sara", "Karimi", "u-1", "t-1");
    MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    navigate(activity, navItem);
    return activity;
  }

  static void navigate(MainActivity activity, int navItem) {
    NavigationView navigation = activity.findViewById(R.id.nav_view);
    // Calls the activity's drawer handler directly with the menu item instead of clicking the
    // drawer, then idles so the queued screen change runs.
    activity.onNavigationItemSelected(navigation.getMenu().findItem(navItem));
    idle();
  }

  static void idle() {
    // Runs the tasks queued on the main looper, such as fragment transactions and posted UI
    // updates, so the views are current before assertions.
    shadowOf(Looper.getMainLooper()).idle();
  }

  /** Lays the list out tall enough for every row and returns row i. */
  static View row(RecyclerView list, int i) {
    // An exact size of 1080 by 20000 pixels makes the list tall enough to bind every row the tests
    // use, so findViewHolderForAdapterPosition finds a holder for it.
    list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
        View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
    list.layout(0, 0, 1080, 20000);
    return list.findViewHolderForAdapterPosition(i).itemView;
  }

  static String text(View view, int id) {
    return ((TextView) view.findViewById(id)).getText().toString();
  }

  /** The rows of a bundled json file whose key equals value (all when key is null), by order. */
  static List<JSONObject> bundled(Context context, String file, String key, String value) throws Exception {
    // A Scanner with the \A delimiter reads the whole asset as one token.
    JSONArray array = new JSONArray(new java.util.Scanner(new InputStreamReader(context.getAssets().open(file)))
        .useDelimiter("\\A").next());
    List<JSONObject> rows = new ArrayList<>();
    for (int i = 0; i < array.length(); i++) {
      // With a key, value must not be null. Rows whose key field differs are skipped, and
      // getString throws if a row lacks the key.
      if (key == null || value.equals(array.getJSONObject(i).getString(key))) {
        rows.add(array.getJSONObject(i));
      }
    }
    // Sorted by order, with optInt counting a missing order as 0, so the indexes here line up with
    // the on-screen rows the tests compare.
    rows.sort(Comparator.comparingInt(o -> o.optInt("order")));
    return rows;
  }

  /** Opens group g of the drawer's food groups and then its food f; returns that food's row. */
  static JSONObject openFood(MainActivity activity, int g, int f) throws Exception {
    // Groups come in the same sorted order the list shows, so row g is this group.
    JSONObject group = bundled(activity, "json/FoodGroup.json", null, null).get(g);
    // The shown fragment's view is the group list itself, a RecyclerView.
    row((RecyclerView) shown(activity).getView(), g).performClick();
    idle();
    // Foods are filtered to group g by food_group and then sorted, so f indexes that group's food
    // list.
    JSONObject food = bundled(activity, "json/FoodStuff.json", "food_group", group.getString("uid")).get(f);
    RecyclerView foods = shown(activity).getView().findViewById(R.id.food_stuff_fragment_item_list_rv);
    row(foods, f).performClick();
    idle();
    return food;
  }

  static String weight(Context context, int label, double grams) {
    // Builds the label, a colon and the weight as AppUtils.formatWeight writes it, the form the
    // macro and mineral texts use.
    return context.getString(label) + ": " + AppUtils.formatWeight(context, grams);
  }

  @Test
  public void groupsInOrderListTheirFoodsPer100gAndAFoodShowsItsDetails() throws Exception {
    MainActivity activity = startAt(R.id.nav_food_group);
    List<JSONObject> groups = bundled(activity, "json/FoodGroup.json", null, null);
    RecyclerView groupList = (RecyclerView) shown(activity).getView();
    // The group list shows one row per bundled group.
    assertEquals(groups.size(), groupList.getAdapter().getItemCount());
    for (int i = 0; i < groups.size(); i++) {
      assertEquals(groups.get(i).getString("name"), text(row(groupList, i), R.id.food_group_item_name));
    }

    row(groupList, 1).performClick();
    idle();
    View list = shown(activity).getView();
    assertTrue(shown(activity) instanceof FoodStuffListFragment);
    assertEquals(groups.get(1).getString("name"), text(list, R.id.food_group_item_name));
    List<JSONObject> foods = bundled(activity, "json/FoodStuff.json", "food_group", groups.get(1).getString("uid"));
    RecyclerView foodList = list.findViewById(R.id.food_stuff_fragment_item_list_rv);
    assertEquals(foods.size(), foodList.getAdapter().getItemCount());
    for (int i = 0; i < foods.size(); i++) {
      View food = row(foodList, i);
      assertEquals(foods.get(i).getString("name"), text(food, R.id.food_stuff_name));
      // Energy is shown as the bundled double's Java string plus kcal, so the values given per 100
      // appear unscaled in the list.
      assertEquals(foods.get(i).getDouble("energy") + " kcal", text(food, R.id.food_stuff_kcalories));
      assertEquals(weight(activity, R.string.carbohydrate, foods.get(i).getDouble("carbohydrate")), text(food, R.id.food_stuff_carbs));
      assertEquals(weight(activity, R.string.protein, foods.get(i).getDouble("protein")), text(food, R.id.food_stuff_protein));
      assertEquals(weight(activity, R.string.fat, foods.get(i).getDouble("fat")), text(food, R.id.food_stuff_fat));
    }

    row(foodList, 0).performClick();
    idle();
    assertTrue(shown(activity) instanceof FoodStuffDetailsFragment);
    View details = shown(activity).getView();
    JSONObject food = foods.get(0);
    assertEquals(food.getString("name"), text(details, R.id.food_stuff_name));
    assertEquals(groups.get(1).getString("name"), text(details, R.id.food_group_item_name));
    assertEquals(food.getDouble("energy") + " kcal", text(details, R.id.food_stuff_kcalories));
    int[] ids = {R.id.food_stuff_sugars, R.id.food_stuff_potassium, R.id.food_stuff_selenium, R.id.food_stuff_cholesterol};
    int[] labels = {R.string.sugars, R.string.potassium, R.string.selenium, R.string.cholesterol};
    String[] keys = {"sugars", "potassium", "selenium", "cholesterol"};
    for (int i = 0; i < ids.length; i++) {
      // Each assertion is labelled with its JSON key, so a failure names the nutrient.
      assertEquals(keys[i], weight(activity, labels[i], food.getDouble(keys[i])), text(details, ids[i]));
    }
    int[] vitaminIds = {R.id.food_stuff_vitaminC, R.id.food_stuff_thiaminB1, R.id.food_stuff_niacinB3,
        R.id.food_stuff_cholineB4, R.id.food_stuff_folateB9, R.id.food_stuff_vitaminB12};
    int[] vitaminLabels = {R.string.vitaminC, R.string.thiaminB1, R.string.niacinB3, R.string.cholineB4,
        R.string.folateB9, R.string.vitaminB12};
    String[] vitaminKeys = {"vitamin_C", "thiamin_B1", "niacin_B3", "choline_B4", "folate_B9", "vitamin_B12"};
    for (int i = 0; i < vitaminIds.length; i++) {
      // Vitamin texts put a right-to-left mark after the colon, unlike the plain form from the
      // weight helper.
      assertEquals(vitaminKeys[i], activity.getString(vitaminLabels[i]) + ":\u200f "
          + AppUtils.formatWeight(activity, food.getDouble(vitaminKeys[i])), text(details, vitaminIds[i]));
    }
  }

  @Test
  public void recordingRefusesAmountsOutside1To10000AndListsAGoodOneWithScaledEnergy() throws Exception {
    MainActivity activity = startAt(R.id.nav_food_group);
    JSONObject food = openFood(activity, 0, 0);
    View details = shown(activity).getView();

    details.findViewById(R.id.food_stuff_details_fab).performClick();
    idle();
    AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
    EditText amount = dialog.findViewById(R.id.food_stuff_tracker_dialog_value_input);
    // The empty text, 0 and 10001 are each refused: the dialog stays open and no FoodLog row is
    // written.
    for (String refused : new String[] {"", "0", "10001"}) {
      amount.setText(refused);
      dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
      idle();
      assertTrue(refused, dialog.isShowing());
      assertEquals(refused, 0, Realm.getDefaultInstance().where(FoodLog.class).count());
    }

    // 250 lies within 1 to 10000, so the dialog closes and one record is stored.
    amount.setText("250");
    dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    idle();
    assertFalse(dialog.isShowing());
    FoodLog log = Realm.getDefaultInstance().where(FoodLog.class).findFirst();
    assertEquals(food.getString("uid"), log.getFoodStuff().getUid());
    assertEquals(250, (int) log.getAmount());
    // The last-activity list on the details screen is expected to pick up the new record.
    RecyclerView records = details.findViewById(R.id.food_stuff_tracker_last_activity_include);
    assertEquals(1, records.getAdapter().getItemCount());
    View record = row(records, 0);
    assertEquals("250", text(record, R.id.food_stuff_tracker_last_activity_amount));
    // Amount 250 scales the energy given per 100 by 2.5, shown to one decimal without a unit.
    assertEquals(String.format("%.1f", food.getDouble("energy") * 2.5),
        text(record, R.id.food_stuff_tracker_last_activity_energy));
  }

  @Test
  public void mealModeAddsAFoodToTheMealsLastPackageUnlessANewPackageIsAsked() throws Exception {
    MainActivity activity = startAt(R.id.nav_food_group);
    Realm realm = Realm.getDefaultInstance();
    // Builds a plan, a Breakfast meal and one Meal2 row holding an item of amount 50 of the first
    // bundled food, so the meal already has a last package.
    DietPlan.createDietPlan(realm, "Plan", 4);
    String planUid = realm.where(DietPlan.class).findFirst().getUid();
    Meal.create(realm, planUid, "Breakfast", Meal.parseTimeOfDay("07"), Meal.parseTimeOfDay("09"));
    String mealUid = realm.where(Meal.class).findFirst().getUid();
    List<JSONObject> foods = bundled(activity, "json/FoodStuff.json", null, null);
    MealItem first = MealItem.create(realm, foods.get(0).getString("uid"), mealUid, 50);
    Meal2.createMeal(realm, first.getUid(), mealUid, false);
    String packageUid = realm.where(Meal2.class).findFirst().getUid();
    // Loads the group list in meal mode with the meal and package uids, in place of the drawer
    // screen.
    FragmentHelper.loadFragment(activity.getSupportFragmentManager(),
        FoodGroupListFragment.newInstance(mealUid, packageUid), "FoodGroupListFragment-Meal", false);
    idle();

    openFood(activity, 0, 1);
    // In meal mode, opening a food shows an amount dialog instead of the details screen.
    AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
    ((EditText) dialog.findViewById(R.id.meal_food_stuff_package_amount_input)).setText("120");
    dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    idle();

    // With the package box left unchecked, the 120 item joins the existing package, which now
    // holds 2 foods, and no new Meal2 row appears.
    assertEquals(1, Meal2.countByMealUid(realm, mealUid, false));
    Meal2 lastPackage = Meal2.findByUid(realm, packageUid);
    assertEquals(2, lastPackage.getFoodStuffs().size());
    assertEquals(120, (int) lastPackage.getFoodStuffs().get(1).getQuantity());
    assertFalse(dialog.isShowing());

    // The food list is still shown, so the same food is tapped again.
    row(shown(activity).getView().findViewById(R.id.food_stuff_fragment_item_list_rv), 1).performClick();
    idle();
    dialog = (AlertDialog) ShadowDialog.getLatestDialog();
    ((EditText) dialog.findViewById(R.id.meal_food_stuff_package_amount_input)).setText("120");
    ((CheckBox) dialog.findViewById(R.id.meal_food_stuff_package_dialog_is_package)).setChecked(true);
    dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    idle();
    // Checking the package box starts a second Meal2 row for the food and leaves the first one's 2
    // foods as they were.
    assertEquals(2, Meal2.countByMealUid(realm, mealUid, false));
    assertEquals(2, Meal2.findByUid(realm, packageUid).getFoodStuffs().size());
  }
}
