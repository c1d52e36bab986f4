/*
 * Stores one Realm row per weekday, each keyed by a uid and a lowercase keyName. The rows are
 * seeded from the bundled json/DietPlanDays.json asset and refreshed by server pulls.
 * loadFromAssets writes inside its own transaction, while applyPull and deleteSyncedDeleted write
 * without one and need the caller's. applyPull follows the same conflict rule as the plan pull: a
 * pulled day whose uid matches a local unsynced row is skipped.
 */
package org.sellalix.app.data.plan;

import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;

import io.realm.Realm;
import io.realm.RealmObject;
import io.realm.RealmQuery;
import io.realm.RealmResults;
import io.realm.annotations.Index;
import io.realm.annotations.PrimaryKey;
import io.realm.org_sellalix_app_data_plan_DietPlanDayRealmProxyInterface;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.sellalix.app.MainApp;
import org.sellalix.app.sync.codec.TranslatedNameSerializer;
import org.sellalix.app.util.AppUtils;

public class DietPlanDay extends RealmObject implements org_sellalix_app_data_plan_DietPlanDayRealmProxyInterface {

    @Index
    @PrimaryKey
    private String uid;
    /**
     * Lowercase English weekday name, which findByDayIndex queries on.
     */
    private String keyName;
    private Date date;
    private String title;
    /**
     * False marks a local change that has not been sent yet. applyPull skips pulled rows with that
     * uid.
     */
    private Boolean synced;
    private Boolean deleted;

    private final static String TAG = DietPlanDay.class.getSimpleName();

    public DietPlanDay() {
    }

    @Override
    public void realmSet$title(String title) {
        this.title = title;
    }

    @Override
    public void realmSet$synced(Boolean synced) {
        this.synced = synced;
    }

    @Override
    public void realmSet$deleted(Boolean deleted) {
        this.deleted = deleted;
    }

    @Override
    public void realmSet$uid(String uid) {
        this.uid = uid;
    }

    @Override
    public void realmSet$keyName(String keyName) { this.keyName = keyName; }

    /**
     * Index 1 is Saturday, counting up to 7 for Friday. Any other value leaves keyName null, so
     * the query looks for a row with no keyName. Example: 3 finds the monday row. It returns null
     * when no row matches.
     */
    public static DietPlanDay findByDayIndex(final Realm realmInstance, final int dayIndex) {
        String keyName = null;

        switch (dayIndex) {
            case 1:  keyName = "saturday";
                break;
            case 2:  keyName = "sunday";
                break;
            case 3:  keyName = "monday";
                break;
            case 4:  keyName = "tuesday";
                break;
            case 5:  keyName = "wednesday";
                break;
            case 6:  keyName = "thursday";
                break;
            case 7:  keyName = "friday";
                break;
        }

        RealmQuery<DietPlanDay> query = realmInstance.where(DietPlanDay.class);
        query.equalTo("keyName", keyName);
        return query.findFirst();
    }

    @Override
    public String realmGet$keyName() { return this.keyName; }

    @Override
    public String realmGet$title() { return this.title; }

    @Override
    public String realmGet$uid() {
        return uid;
    }

    @Override
    public void realmSet$date(Date date) {
        this.date = date;
    }

    @Override
    public Boolean realmGet$synced() {
        return this.synced;
    }

    @Override
    public Date realmGet$date() {
        return this.date;
    }

    @Override
    public Boolean realmGet$deleted() {
        return this.deleted;
    }

    public String getUid() { return this.realmGet$uid(); }

    /**
     * Removes day rows that are flagged deleted and whose deletion is already synced. The caller
     * must hold a write transaction.
     */
    public static void deleteSyncedDeleted(final Realm realmInstance) {
        RealmQuery<DietPlanDay> query = realmInstance.where(DietPlanDay.class);
        query.equalTo("synced", true);
        query.equalTo("deleted", true);

        RealmResults<DietPlanDay> dietPlanDays = query.findAll();

        for (DietPlanDay dietPlanDay: dietPlanDays) {
            dietPlanDay.deleteFromRealm();
        }
    }

    /**
     * The caller must hold a write transaction. Pulled days whose uid has a local row with synced
     * false are left out, so the local change is not overwritten; the rest are inserted or
     * overwritten by uid.
     */
    public static void applyPull(final Realm realmInstance, JsonElement json) {
        ArrayList<DietPlanDay> items;
        ArrayList<DietPlanDay> conflictItems = new ArrayList<>();

        GsonBuilder gsonBuilder = new GsonBuilder();
        gsonBuilder.registerTypeAdapter(new DietPlanDaySyncAdapterType().getType(), new TranslatedNameSerializer());
        gsonBuilder.setPrettyPrinting();
        Gson gson = gsonBuilder.create();

        items = gson.fromJson(json, new DietPlanDaySyncListType().getType());

        if (!items.isEmpty()) {
            List<String> uuids = new ArrayList<>();
            for (DietPlanDay dietPlanDay : items) {
                uuids.add(dietPlanDay.getUid());
            }

            RealmQuery<DietPlanDay> query = realmInstance.where(DietPlanDay.class);
            query.in("uid", uuids.toArray(new String[]{}));
            query.equalTo("synced", false);

            RealmResults<DietPlanDay> modifiedConflictList = query.findAll();

            Log.i(TAG, String.format("Out of syncPull objects: %s", modifiedConflictList.toString()));

            for (DietPlanDay dietPlanDay : modifiedConflictList) {
                // make sure it is really a conflict
                for (DietPlanDay pulledDay: items) {
                    if (pulledDay.getUid().equals(dietPlanDay.getUid())) {
                        conflictItems.add(pulledDay);
                    }
                }
            }

            if (!conflictItems.isEmpty()) {
                items.removeAll(conflictItems);
            }

            if (!items.isEmpty()) {
                realmInstance.copyToRealmOrUpdate(items);
            }
        }
    }

    public void setDeleted(Boolean deleted) { this.realmSet$deleted(deleted); }

    public void setUid(String uid) {
        this.realmSet$uid(uid);
    }

    public void setKeyName(String keyName) {
        this.realmSet$keyName(keyName);
    }

    public void setDateFromString(String date) {
        this.realmSet$date(AppUtils.parseIsoDate(date));
    }

    public void setTitle(String title) {
        this.realmSet$title(title);
    }

    public void setSynced(Boolean synced) {
        this.realmSet$synced(synced);
    }

    /**
     * Seeds the day rows from the asset file in its own transaction, overwriting rows with
     * matching uids. items starts as an empty list, so a failed open still reaches the write with
     * nothing to copy. The null check covers Gson returning null for an empty file.
     */
    public static void loadFromAssets(final MainApp app, final Realm realmInstance) {
        Log.d(TAG, "loadJson");
        ArrayList<DietPlanDay> items = new ArrayList<>();

        GsonBuilder gsonBuilder = new GsonBuilder();
        // The adapter registered for ArrayList<DietPlanDay> also serves the list type parsed
        // below, because both tokens stand for that same type.
        gsonBuilder.registerTypeAdapter(new DietPlanDayAdapterType().getType(), new TranslatedNameSerializer());
        gsonBuilder.setPrettyPrinting();
        Gson gson = gsonBuilder.create();

        try (InputStream is = app.getAssets().open("json/DietPlanDays.json")) {
            items = gson.fromJson(new InputStreamReader(is), new DietPlanDayJsonType().getType());
        } catch (IOException e) {
            e.printStackTrace();
        }

        if (items != null) {
            realmInstance.beginTransaction();
            realmInstance.copyToRealmOrUpdate(items);
            realmInstance.commitTransaction();
        }
    }
}
