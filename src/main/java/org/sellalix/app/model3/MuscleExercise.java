/*
 * Stores MuscleExercise rows, each with a link to one Muscle, and handles their deletion and
 * server pull. Muscle.deleteByUid finds these rows through findByMuscleUid and deletes each one
 * before the muscle itself. deleteInstance uses the same rules as the other models: a null deleted
 * flag or a hard delete removes the row, and otherwise the row is flagged deleted, stamped and
 * marked unsynced. syncPull skips pulled rows whose local copy is unsynced, and purgeDeleted
 * removes rows that are both deleted and synced. None of these methods opens a transaction, so
 * callers must already hold one.
 */
package org.sellalix.app.model3;

import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonElement;

import io.realm.RealmQuery;
import io.realm.Realm;
import io.realm.RealmObject;
import io.realm.org_sellalix_app_model3_MuscleExerciseRealmProxyInterface;
import io.realm.RealmResults;
import io.realm.annotations.PrimaryKey;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class MuscleExercise extends RealmObject
        implements org_sellalix_app_model3_MuscleExerciseRealmProxyInterface {
    private static final String TAG = "MuscleExercise";

    @PrimaryKey
    private String uid;
    /**
     * Boxed Integer, so it can be null. setSortOrder takes an int and autoboxes it.
     */
    private Integer sortOrder;
    private String name;
    /**
     * Single link to a Muscle. findByMuscleUid queries through it, and it becomes null when the
     * linked muscle is removed from Realm.
     */
    private Muscle muscle;
    private Date updatedAt;
    private Boolean synced;
    private Boolean deleted;

    public MuscleExercise() {
        super();
    }

    /**
     * Precondition: a row with this uid must exist. findByUid returns null otherwise and the
     * chained call fails. This class has no dependents to cascade to.
     */
    static void deleteByUid(Realm realm, String uid, boolean hardDelete) {
        MuscleExercise.findByUid(realm, uid)
                .deleteInstance(realm, hardDelete);
    }

    /**
     * The logical-delete branch clears synced, which keeps purgeDeleted from removing the row
     * until synced is true again.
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

    private static MuscleExercise findByUid(Realm realm, String uid) {
        RealmQuery<MuscleExercise> query = realm.where(MuscleExercise.class);
        return query
                .equalTo("uid", uid)
                .findFirst();
    }

    /**
     * Called by Muscle.deleteByUid before the muscle is removed, while this link path can still
     * resolve.
     */
    static RealmResults<MuscleExercise> findByMuscleUid(Realm realm, String muscleUid) {
        RealmQuery<MuscleExercise> query = realm.where(MuscleExercise.class);
        return query
                .equalTo("muscle.uid", muscleUid)
                .findAll();
    }

    public String getUid() {
        return realmGet$uid();
    }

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

    public void setSortOrder(int sortOrder) {
        realmSet$sortOrder(sortOrder);
    }

    /**
     * Links to the muscle with this uid when one exists. With no match, any current link is kept
     * unchanged.
     */
    public void linkMuscleByUid(Realm realm, String muscleUid) {
        RealmQuery<Muscle> query = realm.where(Muscle.class);
        Muscle result = query
                .equalTo("uid", muscleUid)
                .findFirst();
        if (result != null) {
            realmSet$muscle(result);
        }
    }

    public void setSynced(Boolean synced) {
        realmSet$synced(synced);
    }

    @Override
    public void realmSet$muscle(Muscle value) {
        this.muscle = value;
    }

    @Override
    public Muscle realmGet$muscle() {
        return this.muscle;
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
     * Hard-deletes every row that is both synced and deleted. Needs a write transaction held by
     * the caller.
     */
    static public void purgeDeleted(Realm realm) {
        // Handle deleted scenario
        RealmQuery<MuscleExercise> query = realm.where(MuscleExercise.class);
        query.equalTo("synced", true);
        query.equalTo("deleted", true);
        RealmResults<MuscleExercise> results = query.findAll();
        for (MuscleExercise object : results) {
            MuscleExercise.deleteByUid(realm, object.getUid(), true);
        }
    }

    /**
     * Upserts pulled rows but drops any whose uid matches a local row with synced false. For
     * example, pulled x and y, with local x unsynced, writes only y.
     */
    static public void syncPull(Realm realm, JsonElement json) {
        List<MuscleExercise> outSyncList = new ArrayList<>();
        com.google.gson.GsonBuilder gsonBuilder = new com.google.gson.GsonBuilder();
        // Registered under the sync token while parsing uses the pull token. Both capture
        // ArrayList<MuscleExercise>, and Gson matches adapters by type equality, so this parser
        // runs. json must decode to a list, or the isEmpty check fails.
        gsonBuilder.registerTypeAdapter(new MuscleExerciseListSyncType().getType(), new org.sellalix.app.data.adapter.muscle.MuscleExerciseParser(realm));
        gsonBuilder.disableHtmlEscaping();
        Gson gson = gsonBuilder.create();
        ArrayList<MuscleExercise> items = gson.fromJson(json, new MuscleExerciseListPullType().getType());
        if (!items.isEmpty()) {
            List<String> uidList = new ArrayList<>();
            for (MuscleExercise item : items) {
                uidList.add(item.getUid());
            }

            RealmQuery<MuscleExercise> query = realm.where(MuscleExercise.class);
            query.in("uid", uidList.toArray(new String[0]));
            query.equalTo("synced", false);
            RealmResults<MuscleExercise> outSyncItems = query.findAll();
            Log.i(TAG, String.format("Out of syncPull objects: %s", outSyncItems.toString()));
            for (MuscleExercise outSyncItem : outSyncItems) {
                for (MuscleExercise item : items) {
                    // Pulled items need a non-null uid for this equals call.
                    if (item.getUid().equals(outSyncItem.getUid())) {
                        outSyncList.add(item);
                    }
                }
            }

            if (!outSyncList.isEmpty()) {
                // Removes by equals the same instances collected above.
                items.removeAll(outSyncList);
            }

            if (!items.isEmpty()) {
                // Matches by uid primary key, so existing rows are updated and new ones inserted.
                realm.copyToRealmOrUpdate(items);
            }
        }
    }
}
