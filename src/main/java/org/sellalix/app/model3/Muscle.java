/*
 * Stores Muscle rows in Realm and handles three ways of writing them: loading from a bundled
 * asset, merging a server pull, and deleting. loadJson parses the asset and writes the rows inside
 * its own transaction. syncPull and the delete paths write without opening one, so their callers
 * must already be in a Realm write transaction. deleteByUid first removes the Exercise and
 * MuscleExercise rows tied to the muscle, then the muscle itself. That last step either removes
 * the row or flags it deleted and unsynced. purgeDeleted later hard-deletes rows whose deleted and
 * synced flags are both true.
 */
package org.sellalix.app.model3;

import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonElement;

import io.realm.OrderedRealmCollection;
import io.realm.RealmQuery;
import io.realm.Realm;
import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.org_sellalix_app_model3_MuscleRealmProxyInterface;
import io.realm.RealmResults;
import io.realm.annotations.PrimaryKey;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.sellalix.app.MainApp;

/**
 * Muscle row with soft-delete and sync flags and a list of linked MuscleGroup rows. The
 * realmGet$ and realmSet$ overrides below only read or write the matching field.
 */
public class Muscle extends RealmObject
        implements org_sellalix_app_model3_MuscleRealmProxyInterface {
    private static final String TAG = "Muscle";

    /*
    *Model fields
    * */
    @PrimaryKey
    private String uid;
    private String name;
    private String description;
    private String imageUrl;
    private Date updatedAt;
    /**
     * Nullable. syncPull treats a stored false as local changes still pending and keeps pulled
     * data from overwriting that row. purgeDeleted acts only on rows where this is true, and
     * deleteInstance sets it to false on a logical delete.
     */
    private Boolean synced;
    /**
     * Nullable. When it is null, deleteInstance removes the row outright even if hardDelete is
     * false. When it is true, the row is a logical delete that purgeDeleted can remove once synced
     * is also true.
     */
    private Boolean deleted;
    /**
     * A primitive int, so an unset value reads as 0 rather than null, unlike the Integer sortOrder
     * in the other models here.
     */
    private int sortOrder;
    private String notes;
    private String secondaryName;
    /**
     * Many-to-many link to groups. findByMuscleGroupUid queries through it, and
     * linkMuscleGroupsByUid replaces it as a whole rather than adding to it.
     */
    private RealmList<MuscleGroup> muscleGroups;

    public Muscle() {
        super();
    }

    /**
     * Precondition: a Muscle with this uid must exist, because findByUid returns null otherwise
     * and the final deleteInstance call fails. hardDelete is passed unchanged to every dependent
     * delete, so one call either removes the whole tree or flags the whole tree. Callers include
     * purgeDeleted and MuscleGroup's cascade.
     */
    static void deleteByUid(Realm realm, String uid, boolean hardDelete) {
        Muscle parent = Muscle.findByUid(realm, uid);

        // Dependents are found through link queries on the muscle's uid. They must be collected
        // while the parent row still exists, because a hard-deleted parent leaves those links null
        // and the rows would no longer match.
        List<org.sellalix.app.exercise.Exercise> exercises = org.sellalix.app.exercise.Exercise.findByMuscleDetailedUid(realm, uid);
        if (exercises != null) {
            for (org.sellalix.app.exercise.Exercise exercise : exercises) {
                org.sellalix.app.exercise.Exercise.deleteExercise(realm, exercise.getUid(), hardDelete);
            }
        }

        RealmResults<org.sellalix.app.model3.MuscleExercise> muscleExercises = org.sellalix.app.model3.MuscleExercise.findByMuscleUid(realm, uid);
        if (muscleExercises != null) {
            for (org.sellalix.app.model3.MuscleExercise muscleExercise : muscleExercises) {
                org.sellalix.app.model3.MuscleExercise.deleteByUid(realm, muscleExercise.getUid(), hardDelete);
            }
        }

        // The parent goes last, so the child lookups above still resolve through it.
        parent.deleteInstance(realm, hardDelete);
    }

    /**
     * Either removes the row or performs a logical delete. The logical delete sets deleted true,
     * stamps updatedAt with the current time, and clears synced. With synced false, purgeDeleted,
     * which needs synced true, will not remove the row yet, and syncPull will not overwrite it.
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
            // Writes the flagged object back, matched by its uid primary key.
            realm.copyToRealmOrUpdate(this);
        }
    }

    /**
     * Returns the first match, or null when no row has that uid.
     */
    private static Muscle findByUid(Realm realm, String muscleUid) {
        RealmQuery<Muscle> query = realm.where(Muscle.class);
        return query
                .equalTo("uid", muscleUid)
                .findFirst();
    }

    /**
     * The query path follows the muscleGroups list to each linked group's uid.
     */
    static OrderedRealmCollection<Muscle> findByMuscleGroupUid(Realm realm, String muscleGroupUid) {
        // Matches a muscle when any element of its muscleGroups list has the given uid. A muscle
        // in groups g1 and g2 is returned for either uid.
        RealmQuery<Muscle> query = realm.where(Muscle.class);
        return query
                .equalTo("muscleGroups.uid", muscleGroupUid)
                .findAll();
    }

    public String getUid() {
        return realmGet$uid();
    }

    /**
     * Returns the imageUrl field, which holds the Persian name (name_fa).
     */
    public String getNamePersian() {
        return realmGet$imageUrl();
    }

    /**
     * True only for a null flag. A stored false counts as set, so it takes the logical-delete
     * path.
     */
    private boolean isDeletedUnset() {
        return realmGet$deleted() == null;
    }

    /**
     * Runs its own begin and commit around the write, so it must not be called while a transaction
     * is already open on this Realm.
     */
    public static void loadJson(MainApp app, Realm realm) {
        Log.d(TAG, "loadJson");

        ArrayList<Muscle> data = new ArrayList<>();
        com.google.gson.GsonBuilder gsonBuilder = new com.google.gson.GsonBuilder();
        // The parser is registered under one token but parsing uses MuscleListJsonType. Both
        // capture ArrayList<Muscle>, and Gson matches adapters by type equality, so this parser is
        // the one that runs.
        gsonBuilder.registerTypeAdapter(new MuscleAssetListType().getType(), new org.sellalix.app.data.adapter.muscle.MuscleParser(realm));
        gsonBuilder.disableHtmlEscaping();
        Gson gson = gsonBuilder.create();

        // try-with-resources closes the asset stream. On an IOException the trace is printed and
        // data keeps its empty list, so the transaction below commits nothing.
        try (InputStream is = app.getAssets().open("json/Muscle.json")) {
            data = gson.fromJson(new java.io.InputStreamReader(is), new MuscleListJsonType().getType());
        } catch (IOException e) {
            e.printStackTrace();
        }

        // Gson returns null for empty input, in which case no transaction is opened.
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

    /**
     * Replaces the group list with every MuscleGroup whose uid is in the array, skipping uids with
     * no row. For example, ["g1","gX"] with only g1 stored yields a list holding g1. Realm's
     * findAll returns an empty result rather than null, so no match leaves an empty list.
     */
    public void linkMuscleGroupsByUid(Realm realm, String[] muscleUids) {
        RealmQuery<MuscleGroup> query = realm.where(MuscleGroup.class);
        RealmResults<MuscleGroup> items = query.in("uid", muscleUids).findAll();

        if (items != null) {
            realmSet$muscleGroups(new RealmList<>());
            realmGet$muscleGroups().addAll(items);
        }
    }

    public void setDescription(String description) {
        realmSet$description(description);
    }

    /**
     * The write side of getNamePersian, using the same imageUrl column.
     */
    public void setNamePersian(String namePersian) {
        realmSet$imageUrl(namePersian);
    }

    public void setSortOrder(int sortOrder) {
        realmSet$sortOrder(sortOrder);
    }

    public void setSynced(Boolean synced) {
        realmSet$synced(synced);
    }

    @Override
    public RealmList realmGet$muscleGroups() {
        return this.muscleGroups;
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
    public void realmSet$muscleGroups(RealmList value) {
        this.muscleGroups = value;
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
    public int realmGet$sortOrder() {
        return this.sortOrder;
    }

    @Override
    public void realmSet$imageUrl(String value) {
        this.imageUrl = value;
    }

    @Override
    public String realmGet$imageUrl() {
        return this.imageUrl;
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
    public void realmSet$sortOrder(int value) {
        this.sortOrder = value;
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
     * Runs the full cascade for every row that is both deleted and synced. Needs an open write
     * transaction held by the caller.
     */
    static public void purgeDeleted(Realm realm) {
        // Handle deleted scenario
        RealmQuery<Muscle> query = realm.where(Muscle.class);
        query.equalTo("synced", true);
        query.equalTo("deleted", true);
        RealmResults<Muscle> results = query.findAll();
        for (Muscle object : results) {
            // hardDelete is true, so dependents are removed outright whatever their own deleted
            // flags hold.
            Muscle.deleteByUid(realm, object.getUid(), true);
        }
    }

    /**
     * Upserts pulled muscles, except those whose local row has synced false. For example, a pull
     * of a, b and c, where local a has synced false and local b has synced true, writes b and c
     * and leaves a untouched. A local row with synced null does not match the false filter, so it
     * is overwritten.
     */
    static public void syncPull(Realm realm, JsonElement json) {
        List<Muscle> outSyncList = new ArrayList<>();
        com.google.gson.GsonBuilder gsonBuilder = new com.google.gson.GsonBuilder();
        gsonBuilder.registerTypeAdapter(new MuscleListSyncType().getType(), new org.sellalix.app.data.adapter.muscle.MuscleParser(realm));
        gsonBuilder.disableHtmlEscaping();
        Gson gson = gsonBuilder.create();
        // json must decode to a list. A null result would fail at the isEmpty check.
        ArrayList<Muscle> items = gson.fromJson(json, new MuscleListPullType().getType());
        if (!items.isEmpty()) {
            List<String> uidList = new ArrayList<>();
            for (Muscle item : items) {
                uidList.add(item.getUid());
            }

            RealmQuery<Muscle> query = realm.where(Muscle.class);
            // Limits the check to the pulled uids, so local rows outside the pull are not read.
            query.in("uid", uidList.toArray(new String[0]));
            query.equalTo("synced", false);
            RealmResults<Muscle> outSyncItems = query.findAll();
            Log.i(TAG, String.format("Out of syncPull objects: %s", outSyncItems.toString()));
            for (Muscle outSyncItem : outSyncItems) {
                for (Muscle item : items) {
                    // Each pulled item needs a non-null uid, or this equals call fails. Duplicated
                    // uids in the pull are all collected.
                    if (item.getUid().equals(outSyncItem.getUid())) {
                        outSyncList.add(item);
                    }
                }
            }

            if (!outSyncList.isEmpty()) {
                // removeAll compares by equals, and outSyncList holds the very instances taken
                // from items, so exactly those entries are dropped.
                items.removeAll(outSyncList);
            }

            if (!items.isEmpty()) {
                // Matches by uid primary key, updating existing rows and inserting new ones.
                realm.copyToRealmOrUpdate(items);
            }
        }
    }
}
