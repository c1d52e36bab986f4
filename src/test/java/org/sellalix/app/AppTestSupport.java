package org.sellalix.app;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.widget.TextView;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.robolectric.shadows.ShadowDialog;

import server.AppServer;

/** The server stand-in for a test class, and waits on the main looper for what the app posts. */
public final class AppTestSupport {

  private AppTestSupport() {}

  /** Starts the server on a free port and points the app's server and Sentry settings at it. */
  public static AppServer startServer() {
    AppServer server = AppServer.start(0);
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
}
