package org.sellalix.app;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import server.AppServer;

/**
 * The README's start command (mvn -B test -Dtest=StartApp): starts the server stand-in, then the
 * app as Android would (MainApp, then MainActivity) in Robolectric, writes what the screen shows to
 * target/start-screen.png and prints the texts it shows.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

  private static AppServer server;

  @BeforeClass
  public static void startServer() {
    server = AppTestSupport.startServer();
  }

  @AfterClass
  public static void stopServer() {
    server.stop();
  }

  private static void printTexts(View view) {
    if (!view.isShown()) {
      return;
    }
    if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
      System.out.println("  " + ((TextView) view).getText());
    }
    if (view instanceof ViewGroup) {
      for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
        printTexts(((ViewGroup) view).getChildAt(i));
      }
    }
  }

  @Test
  public void start() throws Exception {
    MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().visible().get();
    View screen = activity.getWindow().getDecorView();
    // Time for the slider's first image to arrive from the server.
    long end = System.currentTimeMillis() + 2000;
    AppTestSupport.waitFor(() -> System.currentTimeMillis() > end);

    Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
    screen.draw(new Canvas(bitmap));
    File png = new File("target/start-screen.png");
    try (OutputStream out = new FileOutputStream(png)) {
      bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
    }
    System.out.println("Screen of " + AppTestSupport.shown(activity).getClass().getSimpleName() + ", saved to "
        + png.getAbsolutePath() + ", shows:");
    printTexts(screen);
  }
}
