/*
 * Stores exercise equipment as Realm rows and reconciles them with JSON from a bundled asset and
 * from a server pull. loadFromAssets opens its own transaction, while syncPull, purgeSyncedDeleted
 * and the delete path write without one, so their callers must already hold a Realm write
 * transaction. syncPull upserts incoming records except those whose local row is still unsynced.
 * Deletion goes through deleteCascade, which removes the referencing exercises before the
 * equipment.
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
import org.sellalix.app.data.adapter.exercise.ExerciseEquipmentParser;
import org.sellalix.app.util.AppUtils;

/**
 * When we delete an ExerciseEquipment whose deleted flag was never set (or on a hard delete), we remove it from Realm.
 * <p>
 * Otherwise we mark it as deleted and unsynced and keep it in Realm.
 *
 */

public class ExerciseEquipment extends RealmObject {
    private static final String LOG_TAG = "ExerciseEquipment";
    /**
     * copyToRealmOrUpdate matches rows on this key, so an incoming record replaces the stored row
     * with the same uid.
     */
    @PrimaryKey
    private String uid;

    private String name;
    private String category;
    private String description;

    /**
     * Null means never set, and a delete then removes the row outright; any non-null value, even
     * false, leads to a kept tombstone.
     */
    private Boolean deleted;
    /**
     * False marks a pending local change: syncPull will not overwrite such rows and
     * purgeSyncedDeleted ignores them.
     */
    private Boolean synced;

    private Date updatedAt;

    public ExerciseEquipment() {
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
     * Reads json/ExerciseEquipment.json and upserts all parsed records in a transaction it opens
     * itself, so it must not run inside another write transaction. On IOException the trace is
     * printed and the empty starting list is committed, changing nothing.
     */
    public static void loadFromAssets(MainApp mainApp, Realm realm) {
        Log.d(LOG_TAG, "loadJson");
        ArrayList<ExerciseEquipment> equipments = new ArrayList<>();
        final String filename = "json/ExerciseEquipment.json";
        GsonBuilder builder = new GsonBuilder();
        // Gson looks adapters up by the generic type, not the token class, so this parser also
        // serves the EquipmentListType parse below.
        builder.registerTypeAdapter(new EquipmentListToken().getType(), new ExerciseEquipmentParser());
        builder.disableHtmlEscaping();
        final Gson gson = builder.create();
        try (InputStream is = mainApp.getAssets().open(filename)) {
            equipments = gson.fromJson(new InputStreamReader(is), new EquipmentListType().getType());
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Gson returns null for an asset with no JSON content, and then no transaction is opened.
        if (equipments != null) {
            realm.beginTransaction();
            realm.copyToRealmOrUpdate(equipments);
            realm.commitTransaction();
        }
    }

    /**
     * Expects a stored row for uid. Example: purging a tombstoned equipment used by two exercises
     * deletes both exercises with the same hardDelete value before the equipment itself.
     */
    private static void deleteCascade(Realm realm, String uid, boolean hardDelete) {
        ExerciseEquipment exerciseEquipment = findByUid(realm, uid);
        // cascade to relations
        List<Exercise> exercises = Exercise.findByEquipmentUid(realm, uid);
        if (exercises != null) {
            for (Exercise item : exercises) {
                Exercise.deleteExercise(realm, item.getUid(), hardDelete);
            }
        }
        exerciseEquipment.softOrHardDelete(realm, hardDelete);
    }

    private static ExerciseEquipment findByUid(Realm realm, String uid) {
        RealmQuery<ExerciseEquipment> query = realm.where(ExerciseEquipment.class);
        query.equalTo("uid", uid);
        return query.findFirst();
    }

    /**
     * Selects tombstones already marked synced and hard-deletes each together with its referencing
     * exercises.
     */
    public static void purgeSyncedDeleted(Realm realm) {
        RealmQuery<ExerciseEquipment> query = realm.where(ExerciseEquipment.class);
        query.equalTo("synced", true);
        query.equalTo("deleted", true);
        RealmResults<ExerciseEquipment> list = query.findAll();
        for (ExerciseEquipment item : list) {
            deleteCascade(realm, item.getUid(), true);
        }
    }

    /**
     * Example: incoming uids A, B and C, with local B unsynced; A and C are upserted, and B keeps
     * its local fields. Records with no local row are inserted.
     */
    public static void syncPull(Realm realm, JsonElement jsonElement) {
        ArrayList<ExerciseEquipment> exerciseEquipments;
        ArrayList<ExerciseEquipment> exerciseEquipmentsToRemove = new ArrayList<>();
        // parse JSON
        GsonBuilder builder = new GsonBuilder();
        builder.registerTypeAdapter(new EquipmentSyncListType().getType(), new ExerciseEquipmentParser());
        builder.disableHtmlEscaping();
        final Gson gson = builder.create();
        exerciseEquipments = gson.fromJson(jsonElement, new EquipmentPullListType().getType());
        if (!exerciseEquipments.isEmpty()) {
            RealmQuery<ExerciseEquipment> query;
            List<String> uids = new ArrayList<>();
            // filter synced
            for (ExerciseEquipment item : exerciseEquipments) {
                uids.add(item.getUid());
            }
            query = realm.where(ExerciseEquipment.class);
            query.in("uid", uids.toArray(new String[0]));
            query.equalTo("synced", false);
            RealmResults<ExerciseEquipment> unsynced = query.findAll();
            Log.i(LOG_TAG, String.format("Out of syncPull objects: %s", unsynced.toString()));
            // Every incoming record whose uid matches an unsynced row is collected, duplicates of
            // that uid included.
            for (ExerciseEquipment item : unsynced) {
                for (ExerciseEquipment e : exerciseEquipments) {
                    if (e.getUid().equals(item.getUid())) {
                        exerciseEquipmentsToRemove.add(e);
                    }
                }
            }
            if (!exerciseEquipmentsToRemove.isEmpty()) {
                // The collected entries are the very instances from the incoming list, so
                // removeAll drops exactly them.
                exerciseEquipments.removeAll(exerciseEquipmentsToRemove);
            }
            if (!exerciseEquipments.isEmpty()) {
                realm.copyToRealmOrUpdate(exerciseEquipments);
            }
        }
    }

    void softOrHardDelete(Realm realm, boolean hardDelete) {
        if (isDeletedUnset() || hardDelete) {
            // The uid is logged before deleteFromRealm because the object can no longer be read
            // afterwards.
            Log.i(LOG_TAG, String.format("safe delete: %s", getUid()));
            deleteFromRealm(); // EXTERMINATE!!!
        } else {
            // The tombstone keeps synced false, which purgeSyncedDeleted's query skips and
            // syncPull treats as a change to keep.
            setDeleted(true);
            touchUpdatedAt(new Date());
            setSynced(false);
            Log.i(LOG_TAG, String.format("logical delete: %s", getUid()));
            realm.copyToRealmOrUpdate(this);
        }
    }
}
