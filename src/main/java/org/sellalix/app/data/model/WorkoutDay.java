/*
 * Keeps one Realm row per day of the week, keyed by a lowercase day name. loadFromAssets seeds the
 * rows from a bundled JSON file inside its own transaction, applyPull merges rows sent by the
 * server while keeping local unsynced edits, and purgeDeleted drops rows already confirmed as
 * deleted. findByDayIndex maps a 1..7 index onto those key names. applyPull and purgeDeleted open
 * no transaction themselves, so the caller must already be inside a Realm write transaction.
 */
package org.sellalix.app.data.model;

import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;

import io.realm.RealmQuery;
import io.realm.Realm;
import io.realm.org_sellalix_app_data_model_WorkoutDayRealmProxyInterface;
import io.realm.internal.RealmObjectProxy;
import io.realm.RealmObject;
import io.realm.RealmResults;
import io.realm.annotations.PrimaryKey;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.sellalix.app.MainApp;
import org.sellalix.app.cache.workout.DayAdapter;
import org.sellalix.app.util.AppUtils;

public class WorkoutDay extends RealmObject implements org_sellalix_app_data_model_WorkoutDayRealmProxyInterface {
    private static final String TAG = "WorkoutDay";

    /**
     * Because uid is the primary key, copyToRealmOrUpdate replaces a row with the same uid instead
     * of adding a second one, so loading the asset again or pulling the same day twice updates in
     * place.
     */
    @PrimaryKey
    private String uid;

    private String keyName;

    private String dayName;

    /**
     * These boxed flags can be null; purgeDeleted and applyPull match only exact true or false
     * values, so a row with a null flag is picked up by neither.
     */
    private Boolean deleted;
    private Boolean synced;
    private Date lastUpdate;

    public WorkoutDay() { if (this instanceof RealmObjectProxy) {
        ((RealmObjectProxy) this).realm$injectObjectContext();
    }}

    /**
     * Finds a workout day by its index, 1 being saturday and 7 friday.
     */
    public static WorkoutDay findByDayIndex(Realm realm, int dayIndex) {
        // Any index outside 1..7 leaves keyName null, so the query runs with a null key rather
        // than throwing. Example: dayIndex 3 gives "monday".
        String keyName = null;
        switch (dayIndex) {
            case 1: keyName = "saturday"; break;
            case 2: keyName = "sunday"; break;
            case 3: keyName = "monday"; break;
            case 4: keyName = "tuesday"; break;
            case 5: keyName = "wednesday"; break;
            case 6: keyName = "thursday"; break;
            case 7: keyName = "friday"; break;
        }
        RealmQuery<WorkoutDay> query = realm.where(WorkoutDay.class);
        query.equalTo("keyName", keyName);
        // Returns null when no row carries that key, such as before loadFromAssets has run.
        return query.findFirst();
    }

    /**
     * Loads the workout days from the bundled JSON asset.
     */
    public static void loadFromAssets(MainApp application, Realm realm) {
        Log.d(TAG, "loadJson");
        ArrayList<WorkoutDay> workoutDays = new ArrayList<>();
        GsonBuilder gsonBuilder = new GsonBuilder();
        // The adapter is registered under the list token but parsing uses WorkoutDayLoadType; both
        // describe ArrayList<WorkoutDay> and Gson matches adapters by that type, so DayAdapter
        // still handles the parse.
        gsonBuilder.registerTypeAdapter(new WorkoutDayListType().getType(), new DayAdapter());
        gsonBuilder.disableHtmlEscaping();
        Gson gson = gsonBuilder.create();
        try (InputStream is = application.getAssets().open("json/WorkoutDays.json"))
        {
            workoutDays = gson.fromJson(new InputStreamReader(is), new WorkoutDayLoadType().getType());
        }
        catch (IOException ex)
        {
            // On a read failure the stack trace is printed and workoutDays keeps the empty list
            // from above, so the transaction below still runs with nothing to copy.
            ex.printStackTrace();
        }
        // Covers Gson returning null for an empty asset.
        if (workoutDays != null) {
            realm.beginTransaction();
            realm.copyToRealmOrUpdate(workoutDays);
            realm.commitTransaction();
        }
    }

    public static void purgeDeleted(Realm realm) {
        RealmQuery<WorkoutDay> query = realm.where(WorkoutDay.class);
        // Only rows both deleted and already synced are removed; a logical delete that has not
        // been pushed yet stays.
        query.equalTo("synced", true);
        query.equalTo("deleted", true);
        RealmResults<WorkoutDay> toDelete = query.findAll();
        for (WorkoutDay del : toDelete) {
            del.deleteFromRealm();
        }
    }

    /**
     * Stores the workout days received from the server, except those with unsynced local changes.
     */
    public static void applyPull(Realm realm, JsonElement responseObject) {
        ArrayList<WorkoutDay> toRemove = new ArrayList<>();
        ArrayList<WorkoutDay> serverObjects;
        GsonBuilder gsonBuilder = new GsonBuilder();
        gsonBuilder.registerTypeAdapter(new WorkoutDayPushType().getType(), new DayAdapter());
        gsonBuilder.disableHtmlEscaping();
        Gson gson = gsonBuilder.create();

        // As in loadFromAssets, the adapter sits on WorkoutDayPushType while parsing uses
        // WorkoutDayPullResponseType, and both are ArrayList<WorkoutDay>.
        serverObjects = gson.fromJson(responseObject, new WorkoutDayPullResponseType().getType());

        if (!serverObjects.isEmpty()) {
            List<String> uidList = new ArrayList<>();
            for (WorkoutDay object: serverObjects) {
                uidList.add(object.getUid());
            }
            String[] uids = new String[uidList.size()];
            uids = uidList.toArray(uids);

            RealmQuery<WorkoutDay> selected = realm.where(WorkoutDay.class);
            selected.in("uid", uids);
            // Local rows with synced == false win over the server copy. Example: the server sends
            // A, B and C while local B is unsynced, so only A and C are written. Local rows whose
            // synced is null are not matched, so the server copy overwrites them.
            selected.equalTo("synced", false);
            RealmResults<WorkoutDay> results = selected.findAll();
            Log.i(TAG, String.format("Out of syncPull objects: %s", results.toString()));
            for (WorkoutDay localObject : results) {
                for (WorkoutDay serverObject : serverObjects) {
                    if (serverObject.getUid().equals(localObject.getUid())) {
                        toRemove.add(serverObject);
                    }
                }
            }
            if (!toRemove.isEmpty()) {
                // toRemove holds the same objects as serverObjects, so removeAll drops exactly the
                // skipped entries.
                serverObjects.removeAll(toRemove);
            }
            if (!serverObjects.isEmpty()) {
                realm.copyToRealmOrUpdate(serverObjects);
            }
        }
    }

    public String getUid() {
        return this.realmGet$uid();
    }

    public String getKeyName() {
        return this.realmGet$keyName();
    }

    public void setSynced(Boolean synced) {
        this.realmSet$synced(synced);
    }

    public void setUid(String uid) {
        this.realmSet$uid(uid);
    }

    /**
     * findByDayIndex finds this row only when keyName is one of its seven lowercase names, such as
     * "saturday".
     */
    public void setKeyName(String keyName) {
        this.realmSet$keyName(keyName);
    }

    public void setLastUpdateFromString(String lastUpdate) {
        realmSet$lastUpdate(AppUtils.parseIsoDate(lastUpdate));
    }

    public void setDayName(String dayName) {
        this.realmSet$dayName(dayName);
    }

    public void setDeleted(Boolean deleted) {
        this.realmSet$deleted(deleted);
    }

    /**
     * The named setters above write through these realmSet$ accessors, so keep them in step when
     * changing either.
     */
    @Override
    public void realmSet$deleted(Boolean deleted) {
        this.deleted = deleted;
    }

    @Override
    public Date realmGet$lastUpdate() {
        return this.lastUpdate;
    }

    @Override
    public void realmSet$uid(String uid) {
        this.uid = uid;
    }

    @Override
    public String realmGet$uid() {
        return this.uid;
    }

    @Override
    public Boolean realmGet$synced() {
        return this.synced;
    }

    @Override
    public void realmSet$synced(Boolean synced) {
        this.synced = synced;
    }

    @Override
    public void realmSet$lastUpdate(Date lastUpdate) {
        this.lastUpdate = lastUpdate;
    }

    @Override
    public Boolean realmGet$deleted() {
        return this.deleted;
    }

    @Override
    public void realmSet$dayName(String dayName) { this.dayName = dayName; }

    @Override
    public String realmGet$dayName() {
        return this.dayName;
    }

    @Override
    public String realmGet$keyName() {
        return this.keyName;
    }

    @Override
    public void realmSet$keyName(String keyName) {
        this.keyName = keyName;
    }
}
