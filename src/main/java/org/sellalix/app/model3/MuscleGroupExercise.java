/*
 * Stores MuscleGroupExercise rows, each linked to one MuscleGroup, and handles their deletion and
 * server pull. MuscleGroup's cascade finds these rows through findByMuscleGroupUid and deletes
 * each one before the group. deleteInstance either removes a row, when its deleted flag is null or
 * hardDelete is set, or flags it deleted, stamped and unsynced. purgeDeleted hard-deletes rows
 * that are both deleted and synced. syncPull upserts pulled rows except those whose local copy has
 * synced false, and it relies on the caller's open transaction, as the delete paths do.
 */
package org.sellalix.app.model3;

import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonElement;

import io.realm.OrderedRealmCollection;
import io.realm.RealmQuery;
import io.realm.Realm;
import io.realm.org_sellalix_app_model3_MuscleGroupExerciseRealmProxyInterface;
import io.realm.RealmObject;
import io.realm.RealmResults;
import io.realm.annotations.PrimaryKey;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class MuscleGroupExercise extends RealmObject
        implements org_sellalix_app_model3_MuscleGroupExerciseRealmProxyInterface {
    private static final String TAG = "MuscleGroupExercise";

    @PrimaryKey
    private String uid;
    private Integer sortOrder;
    private String name;
    /**
     * Single link to a group. It becomes null when that group is removed from Realm, after which
     * findByMuscleGroupUid no longer returns this row.
     */
    private MuscleGroup muscleGroup;
    private Date updatedAt;
    private Boolean synced;
    private Boolean deleted;

    public MuscleGroupExercise() {
        super();
    }

    /**
     * Precondition: a row with this uid must exist, because findByUid returns null otherwise and
     * the chained call fails. No further cascade starts here.
     */
    static void deleteByUid(Realm realm, String uid, boolean hardDelete) {
        MuscleGroupExercise.findByUid(realm, uid).deleteInstance(realm, hardDelete);
    }

    /**
     * The logical-delete branch sets synced false, which keeps the row out of purgeDeleted's
     * synced-and-deleted selection until synced is true again.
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

    /**
     * Returns the first row with this uid, or null when none exists.
     */
    private static MuscleGroupExercise findByUid(Realm realm, String exerciseUid) {
        RealmQuery<MuscleGroupExercise> query = realm.where(MuscleGroupExercise.class);
        return query
                .equalTo("uid", exerciseUid)
                .findFirst();
    }

    /**
     * The query path follows the muscleGroup link to the group's uid.
     */
    static OrderedRealmCollection<MuscleGroupExercise> findByMuscleGroupUid(Realm realm, String muscleGroupUid) {
        RealmQuery<MuscleGroupExercise> query = realm.where(MuscleGroupExercise.class);
        return query
                .equalTo("muscleGroup.uid", muscleGroupUid)
                .findAll();
    }

    public String getUid() {
        return realmGet$uid();
    }

    /**
     * True only for null. A stored false sends deleteInstance down the logical-delete path when
     * hardDelete is false.
     */
    private boolean isDeletedUnset() {
        return realmGet$deleted() == null;
    }

    public void setDeleted(Boolean deleted) {
        realmSet$deleted(deleted);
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
     * Takes an int that is autoboxed into the nullable Integer field.
     */
    public void setSortOrder(int sortOrder) {
        realmSet$sortOrder(sortOrder);
    }

    /**
     * Sets the link only when a group with this uid exists. With no match, any current link is
     * left as it was.
     */
    public void linkMuscleGroupByUid(Realm realm, String muscleGroupUid) {
        RealmQuery<MuscleGroup> query = realm.where(MuscleGroup.class);
        MuscleGroup result = query
                .equalTo("uid", muscleGroupUid)
                .findFirst();
        if (result != null) {
            realmSet$muscleGroup(result);
        }
    }

    public void setSynced(Boolean synced) {
        realmSet$synced(synced);
    }

    @Override
    public void realmSet$muscleGroup(MuscleGroup value) {
        this.muscleGroup = value;
    }

    @Override
    public MuscleGroup realmGet$muscleGroup() {
        return this.muscleGroup;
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
    public String realmGet$name() {
        return this.name;
    }

    @Override
    public void realmSet$name(String value) {
        this.name = value;
    }

    /**
     * Hard-deletes each row whose synced and deleted flags are both true. Runs in the caller's
     * write transaction.
     */
    static public void purgeDeleted(Realm realm) {
        // Handle deleted scenario
        RealmQuery<MuscleGroupExercise> query = realm.where(MuscleGroupExercise.class);
        query.equalTo("synced", true);
        query.equalTo("deleted", true);
        RealmResults<MuscleGroupExercise> results = query.findAll();
        for (MuscleGroupExercise object : results) {
            MuscleGroupExercise.deleteByUid(realm, object.getUid(), true);
        }
    }

    static public void syncPull(Realm realm, JsonElement json) {
        List<MuscleGroupExercise> outSyncList = new ArrayList<>();
        com.google.gson.GsonBuilder gsonBuilder = new com.google.gson.GsonBuilder();
        // The parser is registered under the sync token, while parsing uses the pull token. Both
        // capture ArrayList<MuscleGroupExercise>.
        gsonBuilder.registerTypeAdapter(new MuscleGroupExerciseListSyncType().getType(), new org.sellalix.app.data.adapter.muscle.MuscleGroupExerciseParser(realm));
        gsonBuilder.disableHtmlEscaping();
        Gson gson = gsonBuilder.create();
        // json must decode to a list, or the isEmpty check fails.
        ArrayList<MuscleGroupExercise> items = gson.fromJson(json, new MuscleGroupExerciseListPullType().getType());
        if (!items.isEmpty()) {
            List<String> uidList = new ArrayList<>();
            for (MuscleGroupExercise item : items) {
                uidList.add(item.getUid());
            }

            RealmQuery<MuscleGroupExercise> query = realm.where(MuscleGroupExercise.class);
            query.in("uid", uidList.toArray(new String[0]));
            // For example, pulled p and q, with local p holding synced false, leaves only q to
            // write. A locally stored null synced does not match here.
            query.equalTo("synced", false);
            RealmResults<MuscleGroupExercise> outSyncItems = query.findAll();
            Log.i(TAG, String.format("Out of syncPull objects: %s", outSyncItems.toString()));
            for (MuscleGroupExercise outSyncItem : outSyncItems) {
                for (MuscleGroupExercise item : items) {
                    // Each pulled item needs a non-null uid for this equals call.
                    if (item.getUid().equals(outSyncItem.getUid())) {
                        outSyncList.add(item);
                    }
                }
            }

            if (!outSyncList.isEmpty()) {
                // Drops the same instances collected above, compared by equals.
                items.removeAll(outSyncList);
            }

            if (!items.isEmpty()) {
                // Updates rows whose uid already exists and inserts the rest.
                realm.copyToRealmOrUpdate(items);
            }
        }
    }
}
