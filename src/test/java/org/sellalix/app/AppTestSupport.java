package org.sellalix.app;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.view.menu.ActionMenuItemView;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStreamReader;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.UUID;
import java.util.function.BooleanSupplier;

import org.robolectric.shadows.ShadowDialog;

import server.AppServer;

/** The server stand-in for a test class, and waits on the main looper for what the app posts. */
public final class AppTestSupport {

  private AppTestSupport() {}

  /** Starts the server on a free port and points the app's server and Sentry settings at it. */
  public static AppServer startServer() {
    return startServer(true);
  }

  /** The same, with the server's SMS sending on or off. */
  public static AppServer startServer(boolean smsSending) {
    AppServer server = AppServer.start(0, smsSending);
    System.setProperty("sellalix.baseUrl", server.baseUrl());
    System.setProperty("sellalix.sentryDsn", server.sentryDsn());
    return server;
  }

  /** Runs the main looper (where Ion delivers its answers) until the condition holds. */
  public static void waitFor(BooleanSupplier condition) {
    long end = System.currentTimeMillis() + 15000;
    while (!condition.getAsBoolean()) {
      assertTrue("timed out", System.currentTimeMillis() < end);
      shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
      try {
        Thread.sleep(10);
      } catch (InterruptedException e) {
        throw new AssertionError(e);
      }
    }
  }

  /** Lets the drawer's slide animation run to its end. */
  public static void settle(DrawerLayout drawer) {
    for (int i = 0; i < 100; i++) {
      shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
      drawer.computeScroll();
    }
  }

  public static boolean drawerOpen(MainActivity activity) {
    return ((DrawerLayout) activity.findViewById(R.id.drawer_layout)).isDrawerOpen(GravityCompat.START);
  }

  public static Fragment shown(MainActivity activity) {
    return activity.getSupportFragmentManager().findFragmentById(R.id.fragment);
  }

  /** The message of the dialog shown last, or null when none is showing. */
  public static String dialogMessage() {
    Dialog dialog = ShadowDialog.getLatestDialog();
    if (dialog == null || !dialog.isShowing()) {
      return null;
    }
    return String.valueOf(((TextView) dialog.findViewById(android.R.id.message)).getText());
  }

  public static void dismissDialog() {
    ShadowDialog.getLatestDialog().dismiss();
  }

  public static Object field(Object owner, String name) {
    try {
      Field field = owner.getClass().getDeclaredField(name);
      field.setAccessible(true);
      return field.get(owner);
    } catch (ReflectiveOperationException e) {
      throw new AssertionError(e);
    }
  }

  private static JsonObject call(AppServer server, String path, String form) throws Exception {
    HttpURLConnection http = (HttpURLConnection) new URL(server.baseUrl() + path).openConnection();
    if (form != null) {
      http.setDoOutput(true);
      http.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
      try (OutputStream out = http.getOutputStream()) {
        out.write(form.getBytes(StandardCharsets.UTF_8));
      }
    }
    boolean ok = http.getResponseCode() < 400;
    return JsonParser.parseReader(new InputStreamReader(ok ? http.getInputStream() : http.getErrorStream()))
        .getAsJsonObject();
  }

  /** An account made on the server directly, as another device would; returns its email. */
  public static String newAccount(AppServer server, String password) throws Exception {
    String email = UUID.randomUUID() + "@example.org";
    String hash = call(server, "api/auth/captcha/", null).get("hash_code").getAsString();
    String form = "first_name=Sara&last_name=Karimi&agreement=True&email=" + URLEncoder.encode(email, "UTF-8")
        + "&password1=" + password + "&password2=" + password
        + "&captcha.hash_code=" + hash + "&captcha.code=" + server.captchaCode(hash);
    assertTrue(call(server, "api/auth/register/", form).has("ok"));
    return email;
  }

  /** Taps the item of the contextual action bar that a long press opened. */
  public static void clickAction(Activity activity, int itemId) {
    shadowOf(Looper.getMainLooper()).idle();
    assertTrue("no action " + itemId, clickAction(activity.getWindow().getDecorView(), itemId));
    shadowOf(Looper.getMainLooper()).idle();
  }

  private static boolean clickAction(View view, int itemId) {
    if (view instanceof ActionMenuItemView && view.isShown()
        && ((ActionMenuItemView) view).getItemData().getItemId() == itemId) {
      return view.performClick();
    }
    if (view instanceof ViewGroup) {
      for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
        if (clickAction(((ViewGroup) view).getChildAt(i), itemId)) {
          return true;
        }
      }
    }
    return false;
  }
}
