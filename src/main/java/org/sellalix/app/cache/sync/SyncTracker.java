/*
 * Keeps one Realm row, with id 1, that records when sync last ran a check and when it last applied
 * an update. createTracker upserts that row with both dates cleared. findTracker fetches it and
 * returns null before it exists. logUpdate stamps one of the two dates in its own transaction, and
 * getLastUpdatedText turns the update date into ISO text.
 */
package org.sellalix.app.cache.sync;

import android.util.Log;

import io.realm.Realm;
import io.realm.RealmObject;
import io.realm.RealmQuery;
import io.realm.annotations.PrimaryKey;

import java.util.Date;

import org.sellalix.app.util.AppUtils;

public class SyncTracker extends RealmObject {
    private static final String TAG = "SyncTracker";

    @PrimaryKey
    Integer id;
    Date lastChecked;
    Date lastUpdated;

    /**
     * Upserts by primary key, so a second call resets both dates of the existing row. It opens its
     * own transaction, so it must not run inside another one; the returned object is the managed
     * copy.
     */
    public static SyncTracker createTracker(Realm realm) {
        realm.beginTransaction();
        SyncTracker tracker = new SyncTracker();
        tracker.setId(1);
        tracker.clearDates();
        tracker = realm.copyToRealmOrUpdate(tracker);
        realm.commitTransaction();

        return tracker;
    }

    public static SyncTracker findTracker(Realm realm) {
        RealmQuery<SyncTracker> q_tracker = realm.where(SyncTracker.class);
        q_tracker.equalTo("id", 1);

        return q_tracker.findFirst();
    }

    private void clearDates() {
        realmSet$lastUpdated(null);
        realmSet$lastChecked(null);
    }

    private void markChecked() {
        realmSet$lastChecked(new Date());
        Log.i(TAG, "Sync tracker last checked to " + realmGet$lastChecked());
    }

    private void markUpdated() {
        realmSet$lastUpdated(new Date());
        Log.i(TAG, "Sync tracker last updated to " + realmGet$lastUpdated());
    }

    /**
     * checkOnly true stamps only lastChecked and false stamps only lastUpdated. The stamp reaches
     * the stored row when this object is the managed row from createTracker or findTracker, and
     * this method must not be called inside another transaction.
     */
    public void logUpdate(Realm realm, boolean checkOnly) {
        Log.i(TAG, "SyncTracker Updated");

        realm.beginTransaction();

        if (!checkOnly) {
            markUpdated();
        } else {
            markChecked();
        }

        realm.commitTransaction();
    }

    /**
     * A null lastUpdated gives a fixed fallback date as text. The row is left as it is, so
     * this needs no write transaction.
     */
    public String getLastUpdatedText() {
        if (realmGet$lastUpdated() == null) {
            return "2019-09-09T00:00:00Z";
        }

        return AppUtils.formatIsoDate(realmGet$lastUpdated());
    }

    //<editor-fold desc="Getters and Setters">

    public void setId(Integer value) {
        realmSet$id(value);
    }

    public Date realmGet$lastUpdated() {
        return lastUpdated;
    }

    public Integer realmGet$id() {
        return id;
    }

    public void realmSet$id(Integer id) {
        this.id = id;
    }

    public void realmSet$lastUpdated(Date lastUpdated) {
        this.lastUpdated = lastUpdated;
    }

    public void realmSet$lastChecked(Date lastChecked) {
        this.lastChecked = lastChecked;
    }

    public Date realmGet$lastChecked() {
        return lastChecked;
    }
    //</editor-fold>
}
