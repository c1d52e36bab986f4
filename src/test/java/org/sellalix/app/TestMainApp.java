package org.sellalix.app;

import androidx.work.Configuration;
import androidx.work.impl.WorkManagerImpl;
import androidx.work.impl.utils.SerialExecutor;
import androidx.work.impl.utils.taskexecutor.TaskExecutor;

import java.util.concurrent.Executor;

/**
 * Robolectric starts this in place of MainApp (Test plus the manifest's application name): the
 * app's own start, after WorkManager is set up as androidx.startup does on a device (Robolectric
 * installs no manifest providers, so the manifest's InitializationProvider does not run here), with an
 * in-memory database and executors that run each task and work on the calling thread (what the
 * work-testing library does, which is not served at a usable version).
 */
public class TestMainApp extends MainApp {

  static {
    // A test that starts no server stand-in points the app at a closed local port, never at the
    // server address the app names.
    if (System.getProperty("sellalix.baseUrl") == null) {
      System.setProperty("sellalix.baseUrl", "http://127.0.0.1:9/");
    }
  }

  @Override
  public void onCreate() {
    Executor now = Runnable::run;
    SerialExecutor serial = new SerialExecutor(now);
    TaskExecutor tasks = new TaskExecutor() {
      @Override
      public void postToMainThread(Runnable runnable) {
        runnable.run();
      }

      @Override
      public Executor getMainThreadExecutor() {
        return now;
      }

      @Override
      public void executeOnBackgroundThread(Runnable runnable) {
        serial.execute(runnable);
      }

      @Override
      public SerialExecutor getBackgroundExecutor() {
        return serial;
      }
    };
    Configuration configuration = new Configuration.Builder().setExecutor(now).build();
    WorkManagerImpl.setDelegate(new WorkManagerImpl(this, configuration, tasks, true));
    super.onCreate();
  }
}
