/*
 * Exercises the about tabs, the feedback dialog and the calculator screen of MainActivity under
 * Robolectric. One AppServer, started once for the class through AppTestSupport, receives
 * feedback, and the tests compare the size of its sentryEvents list before and after sending.
 * calculate selects a calculator by spinner position, fills fields from id/value pairs, clicks
 * calculate and returns the result text. Rejected input leaves an error dialog, which is read
 * through dialogMessage and dismissed so no later check sees it.
 */
package org.sellalix.app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.sellalix.app.AppTestSupport.dialogMessage;
import static org.sellalix.app.AppTestSupport.dismissDialog;
import static org.sellalix.app.AppTestSupport.shown;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.navigation.NavigationView;
import com.google.gson.JsonObject;

import io.realm.Realm;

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
import org.sellalix.app.user.User;

import server.AppServer;

@RunWith(RobolectricTestRunner.class)
public class AboutAndWidgetsTest {

  /**
   * Static because it is started and stopped once around all tests, so its event list accumulates
   * across tests in the class.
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

  private static MainActivity open(int navItem) {
    User.createUserWithMobile(Realm.getDefaultInstance(), "09121234567", "Sara", "Karimi", "u-1", "t-1");
    MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    NavigationView navigation = activity.findViewById(R.id.nav_view);
    activity.onNavigationItemSelected(navigation.getMenu().findItem(navItem));
    // Idles so the fragment opened from the drawer is attached before the caller looks up its
    // views.
    shadowOf(Looper.getMainLooper()).idle();
    return activity;
  }

  private static String text(MainActivity activity, int id) {
    return ((TextView) activity.findViewById(id)).getText().toString();
  }

  @Test
  public void theTwoTabsShowTheAboutAndContactTexts() {
    MainActivity activity = open(R.id.nav_about);
    ViewPager pager = activity.findViewById(R.id.about_tabs_vp);

    assertEquals(2, pager.getAdapter().getCount());
    // A substring match, since the shown text holds more than this phrase.
    assertTrue(text(activity, R.id.about_desc).contains("About this app"));
    pager.setCurrentItem(1, false);
    // The second tab's views exist only after the pager settles.
    shadowOf(Looper.getMainLooper()).idle();
    assertTrue(text(activity, R.id.contact_us_desc).contains("Contact us"));
  }

  /** Returns whether the feedback dialog stayed open. */
  private static boolean sendFeedback(MainActivity activity, String message) {
    // Robolectric invokes the options menu item as if it were tapped.
    shadowOf(activity).clickMenuItem(R.id.action_feedback);
    Dialog dialog = ShadowDialog.getLatestDialog();
    ((EditText) dialog.findViewById(R.id.feedback_message_input)).setText(message);
    ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    shadowOf(Looper.getMainLooper()).idle();
    // A dialog still showing means the message was rejected.
    return dialog.isShowing();
  }

  @Test
  public void feedbackSendsANonBlankMessageAsASentryEvent() {
    MainActivity activity = open(R.id.nav_about);
    // Counted relative to the current size, because events from other tests in the class stay on
    // the server.
    int before = server.sentryEvents().size();

    // A whitespace-only message keeps the dialog open and sends nothing.
    assertTrue(sendFeedback(activity, "   "));
    assertEquals(before, server.sentryEvents().size());

    assertFalse(sendFeedback(activity, "More stretching videos, please"));
    assertEquals(before + 1, server.sentryEvents().size());
    // The new event is the first one after the earlier count, at index before.
    JsonObject event = server.sentryEvents().get(before);
    assertEquals("User sent feedback", event.get("message").getAsString());
    assertEquals("More stretching videos, please", event.getAsJsonObject("extra").get("message").getAsString());
  }

  /**
   * inputsAndValues alternates view ids and values; for example (weight id, 100, repeat id, 5)
   * fills two fields.
   */
  private static String calculate(MainActivity activity, int calculation, int... inputsAndValues) {
    ((Spinner) activity.findViewById(R.id.widgets_spinner)).setSelection(calculation);
    // Idles so the spinner's selection has swapped in that calculator's fields before they are
    // filled.
    shadowOf(Looper.getMainLooper()).idle();
    for (int i = 0; i < inputsAndValues.length; i += 2) {
      ((EditText) activity.findViewById(inputsAndValues[i])).setText(String.valueOf(inputsAndValues[i + 1]));
    }
    activity.findViewById(R.id.widgets_calculate_btn).performClick();
    return text(activity, R.id.widgets_result_txt);
  }

  @Test
  public void eachCalculatorGivesItsResultAndAnEmptyFieldShowsTheError() {
    MainActivity activity = open(R.id.nav_widgets);
    ((Spinner) activity.findViewById(R.id.body_fat_spinner)).setSelection(1);
    ((Spinner) activity.findViewById(R.id.activity_level_spinner)).setSelection(2);

    // 80 kg, male, body fat 14-20 % (0.95), moderate activity (1.65): 80 * 24 * 0.95 * 1.65.
    assertEquals("Your daily calorie need is 3010 kcal.",
        calculate(activity, 0, R.id.widgets_body_weight_input, 80));
    // The calorie need is 80 * 24 * 0.95 * 1.65 = 3009.6, shown as 3010; protein is 2 * 80 = 160 g
    // (640 kcal); fat is 25 % of 3009.6 = 752.4 kcal, which at 9 kcal/g is 83.6 g; the remaining
    // 1617.2 kcal at 4 kcal/g gives 404.3 g.
    assertEquals("Your daily need is 3010 kcal: protein 160.0 g, carbohydrate 404.3 g, fat 83.6 g.",
        calculate(activity, 1, R.id.widgets_protein_grams_input, 2, R.id.widgets_fat_percent_input, 25));
    // The expected 112.5 equals 100 * 36 / (37 - 5).
    assertEquals("Your one-rep max is 112.5 kg.",
        calculate(activity, 2, R.id.widgets_weight_input, 100, R.id.widgets_repeat_input, 5));
    // Exactly on the edge of a band: 81 kg at 180 cm is 25.0.
    assertEquals("Your BMI is 25.0 (overweight).",
        calculate(activity, 3, R.id.widgets_body_weight_input, 81, R.id.widgets_height_input, 180));
    // The expected 190 equals 220 - 30.
    assertEquals("Your maximum heart rate is 190 beats per minute.",
        calculate(activity, 4, R.id.widgets_age_input, 30));
    // 85 / 100 = 0.85, followed by the band label the screen shows.
    assertEquals("Your waist-to-hip ratio is 0.85 (طبیعی).",
        calculate(activity, 5, R.id.widgets_waist_input, 85, R.id.widgets_hip_input, 100));
    // None of the valid calculations opened an error dialog.
    assertNull(dialogMessage());

    ((EditText) activity.findViewById(R.id.widgets_height_input)).setText("");
    // The weight field still holds 81 from the BMI run above; with the height empty, the result
    // stays blank and the required-fields dialog appears.
    assertEquals("", calculate(activity, 3));
    assertEquals("تکمیل تمامی فیلدها الزامی می باشد", dialogMessage());
    // Dismissed so a later dialogMessage doesn't see this dialog.
    dismissDialog();
  }

  @Test
  public void aFieldThatIsNoNumberShowsTheInvalidValueError() {
    MainActivity activity = open(R.id.nav_widgets);
    ((EditText) activity.findViewById(R.id.widgets_height_input)).setText(".");
    // A lone "." cannot be parsed as a number, so the result stays blank and the invalid-value
    // dialog is shown.
    assertEquals("", calculate(activity, 3, R.id.widgets_body_weight_input, 80));
    assertEquals("مقدار وارد شده نامعتبر می باشد", dialogMessage());
    dismissDialog();
  }
}
