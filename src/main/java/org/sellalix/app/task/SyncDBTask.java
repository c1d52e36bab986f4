/*
 * Runs one background sync pass as a WorkManager worker. It ensures a SyncTracker exists, then
 * pulls, pushes and cleans through ModelSynchronizer inside a single Realm write transaction. A
 * pull or push failure skips the later steps and cancels the transaction, so a failed pass keeps
 * no pulled rows, confirmations or purges.
 */
package org.sellalix.app.task;

import android.content.Context;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import io.realm.Realm;

import java.util.concurrent.ExecutionException;

import org.sellalix.app.MainApp;
import org.sellalix.app.cache.sync.SyncTracker;
import org.sellalix.app.util.HttpStatusException;

public class SyncDBTask extends Worker {

    private static final String logTag = "SyncDBTask";

    /**
     * @param appContext   The application {@link Context}
     * @param workerParams Parameters to setup the internal state of this worker
     */
    public SyncDBTask(@NonNull Context appContext, @NonNull WorkerParameters workerParams) {
        super(appContext, workerParams);
    }

    @NonNull
    @Override
    public Result doWork() {
        Log.i(logTag, "doWork");
        MainApp app = (MainApp) getApplicationContext();
        ModelSynchronizer modelSynchronizer = new ModelSynchronizer(getApplicationContext(), app);

        boolean hasError = false;
        Realm realm = Realm.getDefaultInstance();
        SyncTracker syncTracker = SyncTracker.findTracker(realm);

        // The tracker is found or created before the transaction opens.
        if (syncTracker == null) {
            syncTracker = SyncTracker.createTracker(realm);
        }
        // The transaction stays open across both network calls so everything below commits or
        // rolls back together.
        realm.beginTransaction();

        Log.i(logTag, "syncTracker is :" + syncTracker.toString());
        try {
            modelSynchronizer.pullAll(realm, syncTracker);
        } catch (ExecutionException | InterruptedException | HttpStatusException | RuntimeException e) {
            Log.i(logTag, "Connection failed.");
            hasError = true;
        }

        if (!hasError) {
            try {
                modelSynchronizer.pushAll(realm);
            } catch (ExecutionException | InterruptedException | HttpStatusException | RuntimeException e) {
                Log.i(logTag, "Connection failed.");
                hasError = true;
            }
        }
        if (!hasError) {
            modelSynchronizer.cleanModels(realm);
        }
        if (!hasError) {
            Log.i(logTag, "Sync successfully done");
            realm.commitTransaction();
        } else {
            Log.e(logTag, "Sync failed and roll backed");
            realm.cancelTransaction();
        }
        // This runs after the commit or cancel and receives hasError.
        syncTracker.logUpdate(realm, hasError);
        realm.close();

        // Success is returned even after a failed pass, so WorkManager does not retry this run.
        return Result.success();
    }
}
