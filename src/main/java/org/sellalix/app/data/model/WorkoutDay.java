package org.sellalix.app.data.model;

import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;

import io.realm.RealmQuery;
import io.realm.Realm;
import io.realm.f3;
import io.realm.internal.y;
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

public class WorkoutDay extends RealmObject implements f3 {
    private static final String TAG = "j";

    @PrimaryKey
    private String uid;

    private String keyName;

    private String dayName;

    private Boolean deleted;
    private Boolean synced;
    private Date lastUpdate;

    public WorkoutDay() { if (this instanceof y) {
        ((y) this).U2();
    }}

    /**
     * Finds a workout day by its index, 1 being saturday and 7 friday.
     */
    public static WorkoutDay findByDayIndex(Realm realm, int dayIndex) {
        // Any index outside 1 to 7 leaves keyName null, and that null is passed to the query; e.g.
        // 3 looks up "monday".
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
        return query.findFirst();
    }

    /**
     * Loads the workout days from the bundled JSON asset.
     */
    public static void loadFromAssets(MainApp application, Realm realm) {
        Log.d(TAG, "loadJson");
        ArrayList<WorkoutDay> workoutDays = new ArrayList<>();
        GsonBuilder gsonBuilder = new GsonBuilder();
        gsonBuilder.registerTypeAdapter(new WorkoutDayListType().getType(), new DayAdapter());
        gsonBuilder.disableHtmlEscaping();
        Gson gson = gsonBuilder.create();
        try (InputStream is = application.getAssets().open("json/WorkoutDays.json"))
        {
            // On IOException the error is only printed and workoutDays keeps the empty list from
            // above, so the transaction below still runs with nothing to write.
            workoutDays = gson.fromJson(new InputStreamReader(is), new WorkoutDayLoadType().getType());
        }
        catch (IOException ex)
        {
            ex.printStackTrace();
        }
        // The check guards the value assigned at the parse step; an IOException alone cannot leave
        // it null.
        if (workoutDays != null) {
            realm.beginTransaction();
            realm.copyToRealmOrUpdate(workoutDays);
            realm.commitTransaction();
        }
    }

    public static void purgeDeleted(Realm realm) {
        // Only rows whose deletion the server has already confirmed, synced and deleted both true,
        // are selected.
        RealmQuery<WorkoutDay> query = realm.where(WorkoutDay.class);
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

        serverObjects = gson.fromJson(responseObject, new WorkoutDayPullResponseType().getType());

        // An empty response writes nothing.
        if (!serverObjects.isEmpty()) {
            List<String> uidList = new ArrayList<>();
            for (WorkoutDay object: serverObjects) {
                uidList.add(object.getUid());
            }
            String[] uids = new String[uidList.size()];
            uids = uidList.toArray(uids);

            // Same rule as Workout.syncPull: server copies of uids that still have unsynced local
            // rows are dropped, so local edits are not overwritten before they are pushed.
            RealmQuery<WorkoutDay> selected = realm.where(WorkoutDay.class);
            selected.in("uid", uids);
            selected.equalTo("synced", false);
            RealmResults<WorkoutDay> results = selected.findAll();
            Log.i(TAG, String.format("Out of syncPull objects: %s", results.toString()));
            for (WorkoutDay tempObject : results) {
                for (WorkoutDay serverObject : serverObjects) {
                    if (serverObject.getUid().equals(tempObject.getUid())) {
                        toRemove.add(serverObject);
                    }
                }
            }
            if (!toRemove.isEmpty()) {
                serverObjects.removeAll(toRemove);
            }
            if (!serverObjects.isEmpty()) {
                realm.copyToRealmOrUpdate(serverObjects);
            }
        }
    }

    public String getUid() {
        return this.d();
    }

    public String getKeyName() {
        return this.q();
    }

    public void setSynced(Boolean synced) {
        this.f(synced);
    }

    public void setUid(String uid) {
        this.c(uid);
    }

    public void setKeyName(String keyName) {
        this.r(keyName);
    }

    public void setLastUpdateFromString(String lastUpdate) {
        g(AppUtils.parseIsoDate(lastUpdate));
    }

    public void setDayName(String dayName) {
        this.k(dayName);
    }

    public void setDeleted(Boolean deleted) {
        this.a(deleted);
    }

    /**
     * Unlike Workout, here a() and h() hold deleted while f() and e() hold synced; the named
     * setters above follow this mapping, so keep them in step when changing either.
     */
    @Override
    public void a(Boolean deleted) {
        this.deleted = deleted;
    }

    @Override
    public Date b() {
        return this.lastUpdate;
    }

    @Override
    public void c(String uid) {
        this.uid = uid;
    }

    @Override
    public String d() {
        return this.uid;
    }

    @Override
    public Boolean e() {
        return this.synced;
    }

    @Override
    public void f(Boolean synced) {
        this.synced = synced;
    }

    @Override
    public void g(Date lastUpdate) {
        this.lastUpdate = lastUpdate;
    }

    @Override
    public Boolean h() {
        return this.deleted;
    }

    @Override
    public void k(String dayName) { this.dayName = dayName; }

    @Override
    public String l() {
        return this.dayName;
    }

    @Override
    public String q() {
        return this.keyName;
    }

    @Override
    public void r(String keyName) {
        this.keyName = keyName;
    }
}
