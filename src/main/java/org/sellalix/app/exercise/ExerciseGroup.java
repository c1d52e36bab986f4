/*
 * Stores exercise groups as Realm rows and reconciles them with a bundled JSON asset and with
 * records pulled from a server. Only loadFromAssets opens a transaction; syncPull,
 * purgeSyncedDeleted and the delete path expect the caller to hold one already. syncPull protects
 * rows with synced false from being overwritten. Deleting a group first deletes, in the same hard
 * or soft mode, every exercise found by Exercise.findByGroupUid, then the group through
 * softOrHardDelete.
 */
package org.sellalix.app.exercise;

import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;

import io.realm.Realm;
import io.realm.RealmObject;
import io.realm.RealmQuery;
import io.realm.RealmResults;
import io.realm.annotations.PrimaryKey;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.sellalix.app.MainApp;
import org.sellalix.app.data.adapter.exercise.ExerciseGroupParser;
import org.sellalix.app.util.AppUtils;

/**
 * When we delete an ExerciseGroup whose deleted flag was never set (or on a hard delete), we remove it from Realm.
 * <p>
 * Otherwise we mark it as deleted and unsynced and keep it in Realm.
 *
 */

public class ExerciseGroup extends RealmObject {
    private static final String LOG_TAG = "ExerciseGroup";

    /**
     * Upserts key on this field, so a pulled or loaded group overwrites the stored row with equal
     * uid.
     */
    @PrimaryKey
    private String uid;

    private String name;
    private String category;
    private String description;

    /**
     * Null means the flag was never set and a delete erases the row; true, and also false, lead to
     * a kept tombstone instead.
     */
    private Boolean deleted;
    /**
     * False marks unpushed local state that syncPull leaves untouched and purgeSyncedDeleted does
     * not select.
     */
    private Boolean synced;

    private Date updatedAt;

    public ExerciseGroup() {
    }

    public String getUid() {
        return uid;
    }

    public String getName() {
        return name;
    }

    public void setDeleted(Boolean tombstone) {
        this.deleted = tombstone;
    }

    private boolean isDeletedUnset() {
        return deleted == null;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    private void touchUpdatedAt(Date updatedAt) {
        this.updatedAt = updatedAt;
    }

    public void setUpdatedAt(String updatedAt) {
        touchUpdatedAt(AppUtils.parseIsoDate(updatedAt));
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setSynced(Boolean synced) {
        this.synced = synced;
    }

    /**
     * Parses json/ExerciseGroup.json and upserts the groups in its own transaction, so it cannot
     * be nested inside another one. An IOException is only printed, and the still-empty list is
     * then committed with no effect.
     */
    public static void loadFromAssets(MainApp mainApp, Realm realm) {
        Log.d(LOG_TAG, "loadJson");
        ArrayList<ExerciseGroup> groups = new ArrayList<>();
        final String filename = "json/ExerciseGroup.json";
        GsonBuilder builder = new GsonBuilder();
        // Registered under ArrayList<ExerciseGroup>; since GroupLoadListType yields the same
        // generic type, Gson uses this parser for the fromJson call below.
        builder.registerTypeAdapter(new GroupListType().getType(), new ExerciseGroupParser());
        builder.disableHtmlEscaping();
        final Gson gson = builder.create();
        try (InputStream is = mainApp.getAssets().open(filename)) {
            groups = gson.fromJson(new InputStreamReader(is), new GroupLoadListType().getType());
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Gson yields null when the asset is empty, and the transaction is then skipped.
        if (groups != null) {
            realm.beginTransaction();
            realm.copyToRealmOrUpdate(groups);
            realm.commitTransaction();
        }
    }

    private void softOrHardDelete(Realm realm, boolean hardDelete) {
        // Any non-null deleted value, including false, takes the tombstone branch unless
        // hardDelete is set.
        if (isDeletedUnset() || hardDelete) {
            // Logged first, as the uid is unreadable once the row is deleted.
            Log.i(LOG_TAG, String.format("safe delete: %s", getUid()));
            deleteFromRealm(); // EXTERMINATE!!!
        } else {
            setDeleted(true);
            touchUpdatedAt(new Date());
            // synced false keeps the tombstone out of purgeSyncedDeleted and shields it from
            // syncPull until it is marked synced.
            setSynced(false);
            Log.i(LOG_TAG, String.format("logical delete: %s", getUid()));
            realm.copyToRealmOrUpdate(this);
        }
    }

    /**
     * Expects a stored group for uid. Example: a group with three exercises and hardDelete false
     * leaves three exercise tombstones plus a group tombstone, or erases each whose deleted flag
     * was null.
     */
    private static void deleteCascade(Realm realm, String uid, boolean hardDelete) {
        ExerciseGroup exerciseGroup = findByUid(realm, uid);
        // cascade to relations
        List<Exercise> exercises = Exercise.findByGroupUid(realm, uid);
        if (exercises != null) {
            for (Exercise item : exercises) {
                Exercise.deleteExercise(realm, item.getUid(), hardDelete);
            }
        }
        exerciseGroup.softOrHardDelete(realm, hardDelete);
    }

    private static ExerciseGroup findByUid(Realm realm, String uid) {
        RealmQuery<ExerciseGroup> query = realm.where(ExerciseGroup.class);
        query.equalTo("uid", uid);
        return query.findFirst();
    }

    /**
     * Only tombstones already marked synced are selected, and each is erased with its exercises
     * via hardDelete true.
     */
    public static void purgeSyncedDeleted(Realm realm) {
        RealmQuery<ExerciseGroup> query = realm.where(ExerciseGroup.class);
        query.equalTo("synced", true);
        query.equalTo("deleted", true);
        RealmResults<ExerciseGroup> list = query.findAll();
        for (ExerciseGroup item : list) {
            deleteCascade(realm, item.getUid(), true);
        }
    }

    /**
     * Example: pulled uids X and Y, with local X unsynced and no local Y; only Y is upserted,
     * inserting a new row, and X keeps its local fields.
     */
    public static void syncPull(Realm realm, JsonElement jsonElement) {
        ArrayList<ExerciseGroup> exerciseGroups;
        ArrayList<ExerciseGroup> exerciseGroupsToRemove = new ArrayList<>();
        // parse JSON
        GsonBuilder builder = new GsonBuilder();
        builder.registerTypeAdapter(new GroupSyncListType().getType(), new ExerciseGroupParser());
        builder.disableHtmlEscaping();
        final Gson gson = builder.create();
        exerciseGroups = gson.fromJson(jsonElement, new GroupPullListType().getType());
        if (!exerciseGroups.isEmpty()) {
            RealmQuery<ExerciseGroup> query;
            List<String> uids = new ArrayList<>();
            // filter synced
            for (ExerciseGroup item : exerciseGroups) {
                uids.add(item.getUid());
            }
            query = realm.where(ExerciseGroup.class);
            query.in("uid", uids.toArray(new String[0]));
            query.equalTo("synced", false);
            RealmResults<ExerciseGroup> unsynced = query.findAll();
            Log.i(LOG_TAG, String.format("Out of syncPull objects: %s", unsynced.toString()));
            // Each pulled record sharing a uid with an unsynced local row is queued, so repeated
            // uids are all dropped.
            for (ExerciseGroup item : unsynced) {
                for (ExerciseGroup e : exerciseGroups) {
                    if (e.getUid().equals(item.getUid())) {
                        exerciseGroupsToRemove.add(e);
                    }
                }
            }
            if (!exerciseGroupsToRemove.isEmpty()) {
                // The queued items are the same instances held in the pulled list, so removeAll
                // drops exactly those.
                exerciseGroups.removeAll(exerciseGroupsToRemove);
            }
            if (!exerciseGroups.isEmpty()) {
                realm.copyToRealmOrUpdate(exerciseGroups);
            }
        }
    }
}
