/*
 * Drives the account screens of MainActivity end to end against two AppServer instances: the
 * default one from AppTestSupport with SMS sending off, and one with SMS on that a test selects by
 * setting MainApp.baseUrl before the activity starts. Helpers type into form views by id, click
 * buttons and read the message of the dialog each click shows, closing it so the next one can be
 * detected. Captcha codes are taken from whichever server issued the form's current captchaHash.
 * The tests cover registration by email and by mobile, login errors, a server that never answers,
 * password reset and logout.
 */
package org.sellalix.app.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.sellalix.app.AppTestSupport.dialogMessage;
import static org.sellalix.app.AppTestSupport.dismissDialog;
import static org.sellalix.app.AppTestSupport.field;
import static org.sellalix.app.AppTestSupport.shown;
import static org.sellalix.app.AppTestSupport.waitFor;

import android.content.Context;
import android.widget.CheckBox;
import android.widget.EditText;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.work.WorkManager;

import com.bumptech.glide.Glide;
import com.google.android.material.navigation.NavigationView;

import io.realm.Realm;

import java.net.ServerSocket;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.sellalix.app.AppTestSupport;
import org.sellalix.app.MainActivity;
import org.sellalix.app.MainApp;
import org.sellalix.app.R;
import org.sellalix.app.muscles.MusclesListFragment;
import org.sellalix.app.user.User;

import server.AppServer;

@RunWith(RobolectricTestRunner.class)
public class AccountTest {

  private static final String PASSWORD = "secret-password";

  /** The app's server, with its SMS service down; smsServer sends SMS and is used where a test says. */
  private static AppServer server;
  private static AppServer smsServer;

  @BeforeClass
  public static void startServer() {
    smsServer = AppServer.start(0);
    server = AppTestSupport.startServer(false);
  }

  @AfterClass
  public static void stopServer() {
    server.stop();
    smsServer.stop();
  }

  @After
  public void releaseImages() {
    Glide.tearDown();
  }

  private static MainActivity start() {
    return Robolectric.buildActivity(MainActivity.class).setup().get();
  }

  /** The drawer header, which opens the profile for a stored user. */
  private static Fragment openHeader(MainActivity activity) {
    ((NavigationView) activity.findViewById(R.id.nav_view)).getHeaderView(0).performClick();
    return shown(activity);
  }

  /** The code of the form's captcha once its hash differs from the one given (null for the first). */
  private static String captchaAfter(Fragment form, String previousHash) {
    // Waiting for a hash other than previousHash matters after a rejected attempt: the form
    // requests a new captcha, and reading before it arrives would return the old code.
    waitFor(() -> field(form, "captchaHash") != null && !field(form, "captchaHash").equals(previousHash));
    // Captcha hashes are random, so the server that issued it is the one that knows it.
    String hash = (String) field(form, "captchaHash");
    // The default server is asked first; a null from it means the hash came from the SMS server.
    return server.captchaCode(hash) != null ? server.captchaCode(hash) : smsServer.captchaCode(hash);
  }

  private static String captchaOf(Fragment form) {
    return captchaAfter(form, null);
  }

  private static void type(Fragment form, int id, String text) {
    ((EditText) form.requireView().findViewById(id)).setText(text);
  }

  private static void click(Fragment form, int id) {
    form.requireView().findViewById(id).performClick();
  }

  /** Asks for the dialog the click shows, and closes it. */
  private static String clickForDialog(Fragment form, int id) {
    click(form, id);
    // A click may answer only after a network round trip, so the dialog is waited for rather than
    // read at once.
    waitFor(() -> dialogMessage() != null);
    String message = dialogMessage();
    // Closing the dialog lets the next clickForDialog wait for a new one instead of reading this
    // message again.
    dismissDialog();
    return message;
  }

  private static boolean drawerUnlocked(MainActivity activity) {
    DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);
    return drawer.getDrawerLockMode(GravityCompat.START) == DrawerLayout.LOCK_MODE_UNLOCKED;
  }

  /** Home, then the registration by mobile form filled; the captcha code is the issued one if null. */
  private static Fragment mobileForm(MainActivity activity, String captcha) {
    click(shown(activity), R.id.home_btn);
    Fragment form = shown(activity);
    assertTrue(form instanceof RegisterMobileFragment);
    type(form, R.id.register_mobile_form_first_name_input, "Sara");
    type(form, R.id.register_mobile_form_last_name_input, "Karimi");
    type(form, R.id.register_mobile_form_mobile_input, "09121234567");
    // A fixed code skips waiting for a captcha, for a server that never serves one.
    type(form, R.id.register_mobile_form_captcha_input, captcha != null ? captcha : captchaOf(form));
    ((CheckBox) form.requireView().findViewById(R.id.register_mobile_form_agreement_chkbx)).setChecked(true);
    return form;
  }

  /** The registration by mobile form filled and sent; returns the message it shows. */
  private static String registerByMobile(MainActivity activity) {
    return clickForDialog(mobileForm(activity, null), R.id.register_mobile_form_register_btn);
  }

  /** Home, then registration by mobile: the server's SMS is down, so its message, then the email form. */
  private static Fragment registerByMobileWithoutSms(MainActivity activity) {
    // The SMS-less server answers with an error and stores no verification code, and the app moves
    // on to the email registration form.
    assertEquals("No SMS could be sent to 09121234567.", registerByMobile(activity));
    assertNull(server.lastVerificationCode("09121234567"));
    assertTrue(shown(activity) instanceof RegisterFragment);
    return shown(activity);
  }

  /** The email form, checked locally first, makes the account and opens Login; returns the email. */
  private static String registerByEmail(MainActivity activity) {
    Fragment form = registerByMobileWithoutSms(activity);
    // A random address keeps each registration new on the server, which lives for the whole class.
    String email = UUID.randomUUID() + "@example.org";
    type(form, R.id.register_form_first_name_input, "Sara");
    type(form, R.id.register_form_last_name_input, "Karimi");
    type(form, R.id.register_form_email_input, email);
    type(form, R.id.register_form_password_input, PASSWORD);
    type(form, R.id.register_form_password_repeat_input_2, PASSWORD);
    // The form's local checks run one at a time: here everything but the captcha and the agreement
    // is filled, so the form refuses before any request is sent.
    assertEquals("تکمیل تمام فیلدهای ثبت نام الزامی می باشد", clickForDialog(form, R.id.register_form_register_btn));
    type(form, R.id.register_form_captcha_input, "x");
    // With the captcha now set, an address without @ triggers the next local message.
    type(form, R.id.register_form_email_input, "sara.example.org");
    assertEquals("ایمیل وارد شده معتبر نمی باشد", clickForDialog(form, R.id.register_form_register_btn));
    type(form, R.id.register_form_email_input, email);
    // A repeat that differs by one character triggers the following check.
    type(form, R.id.register_form_password_repeat_input_2, PASSWORD + "2");
    assertEquals("کلمه عبور وارد شده با کلمه عبور تکرار شده همخوانی ندارد",
        clickForDialog(form, R.id.register_form_register_btn));
    type(form, R.id.register_form_password_repeat_input_2, PASSWORD);
    // Every text field is now valid; only the agreement box is still unchecked.
    assertEquals("پذیرش توافقت نامه برای ثبت نام الزامی می باشد", clickForDialog(form, R.id.register_form_register_btn));

    ((CheckBox) form.requireView().findViewById(R.id.register_form_agreement_chkbx)).setChecked(true);
    // The issued captcha is typed only now, so the server sees a single, valid request.
    type(form, R.id.register_form_captcha_input, captchaOf(form));
    assertEquals("Your account is made, you can sign in now.", clickForDialog(form, R.id.register_form_register_btn));
    assertTrue(shown(activity) instanceof LoginFragment);
    return email;
  }

  @Test
  public void withoutSmsRegisterByEmailThenLogInShowingTheServersErrorsWithANewCaptcha() throws Exception {
    Context app = RuntimeEnvironment.getApplication();
    // The id of the sync-once work enqueued at application start, kept to show that login enqueues
    // a new one under the same unique name.
    UUID installSync = WorkManager.getInstance(app).getWorkInfosForUniqueWork("sync-once").get().get(0).getId();
    MainActivity activity = start();
    String email = registerByEmail(activity);
    Fragment form = shown(activity);
    type(form, R.id.login_form_email_input, email);
    type(form, R.id.login_form_password_input, PASSWORD);
    // Waits for the login form's own captcha and keeps its hash, so its replacement can be
    // recognized after the server rejects this attempt.
    captchaOf(form);
    String hash = (String) field(form, "captchaHash");
    type(form, R.id.login_form_captcha_input, "WRONG");

    // The server rejects the wrong captcha and the form loads a new one, which captchaAfter waits
    // for.
    assertEquals("The captcha code is wrong.", clickForDialog(form, R.id.login_form_login_btn));
    type(form, R.id.login_form_captcha_input, captchaAfter(form, hash));
    hash = (String) field(form, "captchaHash");
    type(form, R.id.login_form_password_input, "not-the-password");
    // A correct captcha with a wrong password reaches the credential check, whose error is shown
    // as the server words it, and no user is stored.
    assertEquals("Unable to log in with provided credentials.", clickForDialog(form, R.id.login_form_login_btn));
    assertNull(User.findUser(Realm.getDefaultInstance()));

    type(form, R.id.login_form_password_input, PASSWORD);
    type(form, R.id.login_form_captcha_input, captchaAfter(form, hash));
    click(form, R.id.login_form_login_btn);
    waitFor(() -> shown(activity) instanceof MusclesListFragment);

    assertEquals("Sara Karimi", User.findUser(Realm.getDefaultInstance()).getFullName());
    // A different id under sync-once means the login replaced the installation's work with a new
    // sync.
    assertNotEquals(installSync,
        WorkManager.getInstance(app).getWorkInfosForUniqueWork("sync-once").get().get(0).getId());
    assertTrue(drawerUnlocked(activity));
  }

  @Test
  public void registerByMobileThenVerifyWithTheIssuedCode() {
    ((MainApp) RuntimeEnvironment.getApplication()).baseUrl = smsServer.baseUrl();
    MainActivity activity = start();
    assertEquals("A verification code was sent to 09121234567.", registerByMobile(activity));
    Fragment verify = shown(activity);
    assertTrue(verify instanceof VerifyMobileFragment);
    String code = smsServer.lastVerificationCode("09121234567");

    String wrong = "The verification code is wrong.";
    // A code one character short gets some answer other than the wrong-code message.
    type(verify, R.id.verify_mobile_form_vc_input, code.substring(1));
    assertNotEquals(wrong, clickForDialog(verify, R.id.verify_mobile_form_btn));
    // Picks a code certain to differ from the issued one: 11111 if the issued code is 00000,
    // otherwise 00000.
    type(verify, R.id.verify_mobile_form_vc_input, code.equals("00000") ? "11111" : "00000");
    assertEquals(wrong, clickForDialog(verify, R.id.verify_mobile_form_btn));

    type(verify, R.id.verify_mobile_form_vc_input, code);
    click(verify, R.id.verify_mobile_form_btn);
    waitFor(() -> shown(activity) instanceof MusclesListFragment);
    assertEquals("09121234567", User.findUser(Realm.getDefaultInstance()).getMobile());
  }

  @Test
  public void registeringByMobileWithASilentServerKeepsTheScreenResponsive() throws Exception {
    // Port 0 gives a free port; the socket listens, so the system takes connections, but nothing
    // is ever read or answered.
    ServerSocket silent = new ServerSocket(0);
    ((MainApp) RuntimeEnvironment.getApplication()).baseUrl = "http://127.0.0.1:" + silent.getLocalPort() + "/";
    Fragment form = mobileForm(start(), "12345");
    // The server takes the connection, answers nothing and goes away after three seconds.
    Executors.newSingleThreadScheduledExecutor().schedule(() -> {
      silent.close();
      return null;
    }, 3, TimeUnit.SECONDS);
    long before = System.currentTimeMillis();
    click(form, R.id.register_mobile_form_register_btn);

    // The tap returns at once, while the request is under way, with no answer shown yet.
    assertTrue(System.currentTimeMillis() - before < 3000);
    // The disabled button keeps a second request from going out while the first is pending.
    assertFalse(form.requireView().findViewById(R.id.register_mobile_form_register_btn).isEnabled());
    assertNull(dialogMessage());
    // Once the server is gone, the connection error shows and the form is free again.
    waitFor(() -> dialogMessage() != null);
    dismissDialog();
    // After the error the button is enabled again, so the user can retry.
    assertTrue(form.requireView().findViewById(R.id.register_mobile_form_register_btn).isEnabled());
  }

  @Test
  public void forgottenPasswordShowsTheServersAnswerThenTheLoginScreen() {
    MainActivity activity = start();
    String email = registerByEmail(activity);
    click(shown(activity), R.id.login_form_forget_btn);
    Fragment form = shown(activity);
    assertTrue(form instanceof ForgetFragment);
    type(form, R.id.forget_form_email_input, email);
    type(form, R.id.forget_form_captcha_input, captchaOf(form));

    assertEquals("A link to set a new password was sent to " + email + ".",
        clickForDialog(form, R.id.forget_form_forget_btn));
    // Once the answer is dismissed, the app has returned to Login.
    assertTrue(shown(activity) instanceof LoginFragment);

    // Asked again, then left before the answer: the Login screen stays.
    click(shown(activity), R.id.login_form_forget_btn);
    form = shown(activity);
    type(form, R.id.forget_form_email_input, email);
    type(form, R.id.forget_form_captcha_input, captchaOf(form));
    click(form, R.id.forget_form_forget_btn);
    // Back comes before the answer arrives; executePendingTransactions applies the pop at once, so
    // the late answer finds the form already left.
    activity.onBackPressed();
    activity.getSupportFragmentManager().executePendingTransactions();
    long end = System.currentTimeMillis() + 1500;
    // Leaves time for the late answer to come back.
    waitFor(() -> System.currentTimeMillis() > end);
    assertTrue(shown(activity) instanceof LoginFragment);
    // Login still shown and no dialog: an answer for a form the user has left neither shows its
    // message nor navigates.
    assertNull(dialogMessage());
  }

  @Test
  public void profileLogoutClearsTheStoredDataAndReturnsHomeLocked() {
    // Stored before start, so the drawer header belongs to this user and opens the profile.
    User.createUserWithMobile(Realm.getDefaultInstance(), "09121234567", "Sara", "Karimi", "u-1", "t-1");
    MainActivity activity = start();
    activity.getSharedPreferences("org.sellalix.app", Context.MODE_PRIVATE).edit()
        .putBoolean("forcedOnceByMobile", true).commit();
    Fragment profile = openHeader(activity);
    assertTrue(profile instanceof ProfileFragment);

    click(profile, R.id.profile_form_btn);

    assertNull(User.findUser(Realm.getDefaultInstance()));
    // The logout removes the flag committed above along with the stored user.
    assertFalse(activity.getSharedPreferences("org.sellalix.app", Context.MODE_PRIVATE).contains("forcedOnceByMobile"));
    assertTrue(shown(activity) instanceof HomeFragment);
    assertFalse(drawerUnlocked(activity));
  }
}
