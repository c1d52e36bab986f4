/*
 * Stores MuscleGroup rows and handles their asset load, server pull and cascading purge. loadJson
 * fills the table from a bundled JSON asset in its own transaction. syncPull merges a server
 * payload and skips rows whose local copy has synced false, and it must run inside a caller's
 * transaction. purgeDeleted is the only entry to deleteByUid, which removes the group's exercises,
 * its muscles (each with their own dependents), its MuscleGroupExercise rows, and finally the
 * group.
 */
package org.sellalix.app.model3;

import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonElement;

import io.realm.RealmQuery;
import io.realm.Realm;
import io.realm.org_sellalix_app_model3_MuscleGroupRealmProxyInterface;
import io.realm.RealmObject;
import io.realm.RealmResults;
import io.realm.annotations.PrimaryKey;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.sellalix.app.MainApp;

public class MuscleGroup extends RealmObject
        implements org_sellalix_app_model3_MuscleGroupRealmProxyInterface {
    private static final String TAG = "MuscleGroup";

    @PrimaryKey
    private String uid;
    private String name;
    private String description;
    /**
     * Read and written through getNameEnglish and setNameEnglish.
     */
    private String iconUrl;
    /**
     * Boxed Integer, so it can be null. setSortOrder takes an int and autoboxes it.
     */
    private Integer sortOrder;
    private Date updatedAt;
    private Boolean synced;
    private Boolean deleted;
    private String secondaryName;
    private String notes;

    public MuscleGroup() {
        super();
    }

    /**
     * Private and called only from purgeDeleted, so within this class hardDelete is always true.
     * Precondition: the uid must match a stored group, or parent is null and the last call fails.
     */
    private static void deleteByUid(Realm realm, String uid, boolean hardDelete) {
        MuscleGroup parent = MuscleGroup.findByUid(realm, uid);

        // Dependents are found through link queries on the group's uid. They are collected before
        // the group is removed, because a removed group leaves those links null and the rows would
        // no longer match.
        List<org.sellalix.app.exercise.Exercise> exercises = org.sellalix.app.exercise.Exercise.findByMuscleGroupUid(realm, uid);
        if (exercises != null) {
            for (org.sellalix.app.exercise.Exercise exercise : exercises) {
                org.sellalix.app.exercise.Exercise.deleteExercise(realm, exercise.getUid(), hardDelete);
            }
        }

        List<org.sellalix.app.model3.Muscle> muscles = org.sellalix.app.model3.Muscle.findByMuscleGroupUid(realm, uid);
        if (muscles != null) {
            for (org.sellalix.app.model3.Muscle muscle : muscles) {
                // Runs the full Muscle cascade. A muscle listed under several groups is deleted
                // when any one of those groups is purged. For example, a muscle in g1 and g2 goes
                // when g1 alone is purged.
                org.sellalix.app.model3.Muscle.deleteByUid(realm, muscle.getUid(), hardDelete);
            }
        }

        List<org.sellalix.app.model3.MuscleGroupExercise> groupExercises = org.sellalix.app.model3.MuscleGroupExercise.findByMuscleGroupUid(realm, uid);
        if (groupExercises != null) {
            for (org.sellalix.app.model3.MuscleGroupExercise groupExercise : groupExercises) {
                org.sellalix.app.model3.MuscleGroupExercise.deleteByUid(realm, groupExercise.getUid(), hardDelete);
            }
        }

        // The group goes last, after every lookup that depends on it.
        parent.deleteInstance(realm, hardDelete);
    }

    /**
     * A null deleted flag or a hard delete removes the row. Otherwise the row is flagged deleted,
     * stamped with the current time and marked unsynced, then written back by uid.
     */
    private void deleteInstance(Realm realm, boolean hardDelete) {
        if (isDeletedUnset() || hardDelete) {
            Log.i(TAG, String.format("safe delete: %s", getUid()));
            deleteFromRealm();
        } else {
            setDeleted(true);
            setUpdatedAt(new Date());
            setSynced(false);
            Log.i(TAG, String.format("logical delete: %s", getUid()));
            realm.copyToRealmOrUpdate(this);
        }
    }

    private static MuscleGroup findByUid(Realm realm, String muscleGroupUid) {
        RealmQuery<MuscleGroup> query = realm.where(MuscleGroup.class);
        return query
                .equalTo("uid", muscleGroupUid)
                .findFirst();
    }

    public String getUid() {
        return realmGet$uid();
    }

    /**
     * Reads the iconUrl column, which setNameEnglish writes.
     */
    public String getNameEnglish() {
        return realmGet$iconUrl();
    }

    private boolean isDeletedUnset() {
        return realmGet$deleted() == null;
    }

    /**
     * Opens and commits its own transaction, so it must not be called with one already open on
     * this Realm.
     */
    public static void loadJson(MainApp app, Realm realm) {
        Log.i(TAG, "loadJson");
        ArrayList<MuscleGroup> data = new ArrayList<>();
        com.google.gson.GsonBuilder gsonBuilder = new com.google.gson.GsonBuilder();
        // Unlike the Muscle and exercise parsers, this parser is built without the Realm. It is
        // registered under MuscleGroupAssetListType, which equals MuscleGroupListJsonType as a
        // Gson type, so it handles the parse below.
        gsonBuilder.registerTypeAdapter(new MuscleGroupAssetListType().getType(), new org.sellalix.app.data.adapter.muscle.MuscleGroupParser());
        gsonBuilder.disableHtmlEscaping();
        Gson gson = gsonBuilder.create();

        // The stream is closed by try-with-resources. An IOException is printed and leaves data as
        // an empty list.
        try (InputStream is = app.getAssets().open("json/MuscleGroup.json")) {
            data = gson.fromJson(new java.io.InputStreamReader(is), new MuscleGroupListJsonType().getType());
        } catch (IOException e) {
            e.printStackTrace();
        }

        // Gson returns null for empty input, in which case nothing is written.
        if (data != null) {
            realm.beginTransaction();
            realm.copyToRealmOrUpdate(data);
            realm.commitTransaction();
        }
    }

    public void setDeleted(Boolean deleted) {
        realmSet$deleted(deleted);
    }

    public void setNotes(String notes) {
        realmSet$notes(notes);
    }

    public void setSecondaryName(String secondaryName) {
        realmSet$secondaryName(secondaryName);
    }

    public void setUid(String uid) {
        realmSet$uid(uid);
    }

    public void setName(String name) {
        realmSet$name(name);
    }

    public void setUpdatedAtFromString(String updatedAtFromDb) {
        realmSet$updatedAt(org.sellalix.app.util.AppUtils.parseIsoDate(updatedAtFromDb));
    }

    private void setUpdatedAt(Date updatedAt) {
        realmSet$updatedAt(updatedAt);
    }

    public void setDescription(String description) {
        realmSet$description(description);
    }

    public void setNameEnglish(String nameEnglish) {
        realmSet$iconUrl(nameEnglish);
    }

    public void setSortOrder(int sortOrder) {
        realmSet$sortOrder(sortOrder);
    }

    public void setSynced(Boolean synced) {
        realmSet$synced(synced);
    }

    @Override
    public void realmSet$synced(Boolean value) {
        this.synced = value;
    }

    @Override
    public Date realmGet$updatedAt() {
        return this.updatedAt;
    }

    @Override
    public void realmSet$uid(String value) {
        this.uid = value;
    }

    @Override
    public String realmGet$uid() {
        return this.uid;
    }

    @Override
    public Boolean realmGet$deleted() {
        return this.deleted;
    }

    @Override
    public void realmSet$deleted(Boolean value) {
        this.deleted = value;
    }

    @Override
    public void realmSet$updatedAt(Date value) {
        this.updatedAt = value;
    }

    @Override
    public Boolean realmGet$synced() {
        return this.synced;
    }

    @Override
    public Integer realmGet$sortOrder() {
        return this.sortOrder;
    }

    @Override
    public void realmSet$sortOrder(Integer value) {
        this.sortOrder = value;
    }

    @Override
    public void realmSet$iconUrl(String value) {
        this.iconUrl = value;
    }

    @Override
    public String realmGet$iconUrl() {
        return this.iconUrl;
    }

    @Override
    public void realmSet$description(String value) {
        this.description = value;
    }

    @Override
    public String realmGet$name() {
        return this.name;
    }

    @Override
    public void realmSet$name(String value) {
        this.name = value;
    }

    @Override
    public String realmGet$description() {
        return this.description;
    }

    @Override
    public String realmGet$secondaryName() {
        return this.secondaryName;
    }

    @Override
    public void realmSet$secondaryName(String value) {
        this.secondaryName = value;
    }

    @Override
    public String realmGet$notes() {
        return this.notes;
    }

    @Override
    public void realmSet$notes(String value) {
        this.notes = value;
    }

    /**
     * Selects groups that are both synced and deleted and runs the hard cascade for each. Needs
     * the caller's write transaction.
     */
    static public void purgeDeleted(Realm realm) {
        // Handle deleted scenario
        RealmQuery<MuscleGroup> query = realm.where(MuscleGroup.class);
        query.equalTo("synced", true);
        query.equalTo("deleted", true);
        RealmResults<MuscleGroup> results = query.findAll();
        for (MuscleGroup object : results) {
            MuscleGroup.deleteByUid(realm, object.getUid(), true);
        }
    }

    static public void syncPull(Realm realm, JsonElement json) {
        List<MuscleGroup> outSyncList = new ArrayList<>();
        com.google.gson.GsonBuilder gsonBuilder = new com.google.gson.GsonBuilder();
        // Registered under the sync token while parsing uses the pull token. Both capture
        // ArrayList<MuscleGroup>, so Gson applies this parser.
        gsonBuilder.registerTypeAdapter(new MuscleGroupListSyncType().getType(), new org.sellalix.app.data.adapter.muscle.MuscleGroupParser());
        gsonBuilder.disableHtmlEscaping();
        Gson gson = gsonBuilder.create();
        // json must decode to a list, or the isEmpty check fails.
        ArrayList<MuscleGroup> items = gson.fromJson(json, new MuscleGroupListPullType().getType());
        if (!items.isEmpty()) {
            List<String> uidList = new ArrayList<>();
            for (MuscleGroup item : items) {
                uidList.add(item.getUid());
            }

            RealmQuery<MuscleGroup> query = realm.where(MuscleGroup.class);
            query.in("uid", uidList.toArray(new String[0]));
            // Rows with synced false still hold local changes, so pulled copies of them are
            // skipped. A stored null does not match this filter, so those rows are overwritten.
            query.equalTo("synced", false);
            RealmResults<MuscleGroup> outSyncItems = query.findAll();
            Log.i(TAG, String.format("Out of syncPull objects: %s", outSyncItems.toString()));
            for (MuscleGroup outSyncItem : outSyncItems) {
                for (MuscleGroup item : items) {
                    // Quadratic over pulled and unsynced rows. Each pulled item needs a non-null
                    // uid for this equals call.
                    if (item.getUid().equals(outSyncItem.getUid())) {
                        outSyncList.add(item);
                    }
                }
            }

            if (!outSyncList.isEmpty()) {
                // removeAll uses equals on the instances collected from items, so exactly those
                // entries are dropped.
                items.removeAll(outSyncList);
            }

            if (!items.isEmpty()) {
                // Upserts by uid primary key.
                realm.copyToRealmOrUpdate(items);
            }
        }
    }
}
