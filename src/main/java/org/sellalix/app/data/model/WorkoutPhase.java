/*
 * Stores a named, ordered phase of a workout and syncs it with the same synced flag and
 * three-state deleted flag that PhaseExercise uses. create and rename open their own transactions
 * and set synced=false. buildPushJson sends those rows, markPushed acknowledges them, pullAndMerge
 * writes server rows unless local changes are pending, and purgeDeleted removes pushed deletions.
 * deleteByUid cascades to the phase's week workouts and exercises before deleting the phase
 * itself. All four list type tokens resolve to the same ArrayList<WorkoutPhase> type, so the
 * PhaseAdapter registered in pullAndMerge and buildPushJson handles the whole list.
 */
package org.sellalix.app.data.model;

import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;

import io.realm.OrderedRealmCollection;
import io.realm.Realm;
import io.realm.RealmObject;
import io.realm.RealmQuery;
import io.realm.RealmResults;
import io.realm.Sort;
import io.realm.annotations.PrimaryKey;
import io.realm.annotations.RealmClass;
import io.realm.annotations.RealmNamingPolicy;

import org.sellalix.app.cache.workout.PhaseAdapter;
import org.sellalix.app.util.AppUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.UUID;

/**
 * Stored with the same underscored column names as PhaseExercise; queries name the Java fields.
 */
@RealmClass(fieldNamingPolicy = RealmNamingPolicy.LOWER_CASE_WITH_UNDERSCORES)
public class WorkoutPhase extends RealmObject {
    private static final String LOG_TAG = WorkoutPhase.class.getSimpleName();
    public static final Integer MAX_PHASES = 10;

    @PrimaryKey
    private String uid;
    private String name;
    /**
     * May be null, because linkWorkout stores whatever Workout.findByUid returns.
     */
    private Workout workout;
    /**
     * create leaves this at 0; findByWorkout breaks ties by the newest lastUpdate.
     */
    private int order;
    private Date lastUpdate;
    /**
     * null on rows from create, false once markPushed has run, true after a soft delete. delete
     * chooses between soft and hard removal on it, and countExerciseSets filters children by it.
     */
    private Boolean deleted;
    private Boolean synced;

    public WorkoutPhase() {

    }

    private boolean isDeletedUnset() {
        return this.getDeleted() == null;
    }

    private void generateUid() {
        this.setUid(UUID.randomUUID().toString());
    }

    void setLastUpdate(Date lastUpdate) {
        this.lastUpdate = lastUpdate;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    public void setSynced(Boolean synced) {
        this.synced = synced;
    }

    public Boolean getDeleted() { return deleted; }

    /**
     * Opens its own transaction, so it must not run inside one; the order field is not set and
     * stays 0.
     */
    public static void create(Realm realm, String workoutUid, String name) {
        WorkoutPhase object = new WorkoutPhase();
        object.generateUid();
        object.setName(name);
        // An unknown workout uid leaves workout null rather than failing.
        object.linkWorkout(realm, workoutUid);
        object.setLastUpdate(new Date());
        object.setSynced(false);
        realm.beginTransaction();
        realm.insert(object);
        realm.commitTransaction();
    }

    // Removes the phase together with its week workouts and exercises
    public static void deleteByUid(Realm realm, String uid, boolean forceDelete) {
        // An unknown uid makes the whole call a no-op. Children go first and the phase last,
        // because the phase may be removed outright, and phase.getUid() is read for the child
        // queries while it still exists. forceDelete is passed unchanged to every child.
        WorkoutPhase phase = WorkoutPhase.findByUid(realm, uid);
        if (phase != null) {
            RealmResults<WeekWorkout> collection = WeekWorkout.findAllByPhase(
                    realm,
                    phase.getUid()
            );
            if (collection != null) {
                for (WeekWorkout item: collection) {
                    WeekWorkout.deleteWorkout(realm, item.getUid(), forceDelete);
                }
            }

            RealmResults<PhaseExercise> items = PhaseExercise.findAllByPhaseUid(
                    realm,
                    phase.getUid()
            );

            if ( items != null ) {
                for (PhaseExercise exercise: items) {
                    // Each exercise follows PhaseExercise.delete: it is soft-deleted when its flag
                    // is set and forceDelete is false, and removed otherwise.
                    PhaseExercise.deleteByUid(realm, exercise.getUid(), forceDelete);
                }
            }
            phase.delete(realm, forceDelete);
        }
    }

    /**
     * force=true goes down the cascade, so every exercise under a purged phase is removed outright
     * too, whatever its own flags. Needs an open write transaction.
     */
    public static void purgeDeleted(Realm realm) {
        RealmQuery<WorkoutPhase> toDelete = realm.where(WorkoutPhase.class);
        toDelete = toDelete
                .equalTo("synced", true)
                .equalTo("deleted", true);
        RealmResults<WorkoutPhase> results = toDelete.findAll();
        Log.i(LOG_TAG, String.format("To delete: %s", results.toString()));
        for(WorkoutPhase item : results) {
            WorkoutPhase.deleteByUid(realm, item.getUid(), true);
        }
    }

    /**
     * Same merge as PhaseExercise.pullAndMerge: pulled phases whose uid has a local unsynced row
     * are dropped and the rest are upserted. Example: pulled p1 and p2, with local p2 renamed and
     * not yet pushed, writes only p1.
     */
    public static void pullAndMerge(Realm realm, JsonElement json) {
        ArrayList<WorkoutPhase> toRemove = new ArrayList<>();
        GsonBuilder builder = new GsonBuilder();
        builder.registerTypeAdapter(new PhaseListAdapterType().getType(),
                new PhaseAdapter(realm));
        builder.disableHtmlEscaping();
        Gson gson = builder.create();

        ArrayList<WorkoutPhase> items = gson.fromJson(
                json,
                new PhaseListPullType().getType()
        );

        if (! items.isEmpty()) {
            List<String> ids = new ArrayList<>();
            for(WorkoutPhase item : items)
                ids.add(item.getUid());

            RealmQuery<WorkoutPhase> listQuery = realm.where(WorkoutPhase.class);
            listQuery = listQuery.in("uid", ids.toArray(new String[0]));
            listQuery = listQuery.equalTo("synced", false);
            RealmResults<WorkoutPhase> results = listQuery.findAll();

            Log.i(LOG_TAG, String.format(
                    "Out of syncPull objects: %s",
                    results.toString()));

            // Local changes not yet pushed win over pulled ones
            for(WorkoutPhase dbItem : results) {
                for(WorkoutPhase item : items) {
                    if (item.getUid().equals(dbItem.getUid())) {
                        toRemove.add(item);
                    }
                }
            }
            if (!toRemove.isEmpty())
                items.removeAll(toRemove);

            if (!items.isEmpty()) {
                Log.i(LOG_TAG, String.format(
                        "To insert/update: %s",
                        Arrays.toString(items.toArray())
                ));
                realm.insertOrUpdate(items);
            }
        }
    }

    /**
     * Returns null when no row has synced=false; otherwise returns a JSON array built from
     * detached copies. Rows stay unsynced until markPushed runs.
     */
    public static String buildPushJson(Realm realm) {
        RealmQuery<WorkoutPhase> listQuery = realm.where(WorkoutPhase.class);
        listQuery = listQuery.equalTo("synced", false);
        RealmResults<WorkoutPhase> results = listQuery.findAll();

        Log.i(LOG_TAG, Arrays.toString(results.toArray()));

        GsonBuilder builder = new GsonBuilder();
        builder.registerTypeAdapter(new PhaseListPushAdapterType().getType(),
                new PhaseAdapter(realm));
        builder.disableHtmlEscaping();
        Gson gson = builder.create();

        List<WorkoutPhase> items = realm.copyFromRealm(results);
        if (items.isEmpty())
            return null;

        String json = gson.toJson(items, new PhaseListPushType().getType());
        Log.i(LOG_TAG, json);
        return json;
    }

    /**
     * Same acknowledgment as PhaseExercise.markPushed: unsynced rows among ids become synced, and
     * null deleted flags become false.
     */
    public static void markPushed(Realm realm, String[] ids) {
        RealmQuery<WorkoutPhase> listQuery = realm.where(WorkoutPhase.class);
        listQuery = listQuery.in("uid", ids);
        listQuery = listQuery.equalTo("synced", false);
        RealmResults<WorkoutPhase> results = listQuery.findAll();
        Log.i(LOG_TAG, String.format(
                "sync push backed, update: %s",
                results.toString()));
        if (! results.isEmpty()) {
            for (WorkoutPhase item : results) {
                item.setSynced(true);
                if (item.isDeletedUnset())
                    item.setDeleted(false);
            }
        }
    }

    // Objects with a deleted flag are only marked for sync; the rest, or forced ones, are removed
    private void delete(Realm realm, boolean forceDelete) {
        // Private, so outside code reaches it only through deleteByUid, which handles the children
        // first.
        if (! this.isDeletedUnset() && ! forceDelete) {
            this.setDeleted(true);
            this.setLastUpdate(new Date());
            this.setSynced(false);
            Log.i(LOG_TAG, String.format("logical delete: %s", this.getUid()));
            realm.insertOrUpdate(this);
        } else {
            Log.i(LOG_TAG, String.format("safe delete: %s", this.getUid()));
            this.deleteFromRealm();
        }
    }

    /**
     * The uid must exist, since findByUid may return null. Opens its own transaction and sets
     * synced=false, so the next buildPushJson sends the new name.
     */
    public static void rename(Realm realm, String uid, String name) {
        WorkoutPhase object = WorkoutPhase.findByUid(realm, uid);
        realm.beginTransaction();
        object.setName(name);
        object.setLastUpdate(new Date());
        object.setSynced(false);
        realm.insertOrUpdate(object);
        realm.commitTransaction();
    }

    public static WorkoutPhase findByUid(
            Realm realm,
            String uid
    ) {
        RealmQuery<WorkoutPhase> query = realm.where(WorkoutPhase.class);
        query = query.equalTo("uid", uid);
        return query.findFirst();
    }

    /**
     * Counts phases whose deleted flag equals the argument or is null.
     */
    public static int countByWorkout(Realm realm, String uid, Boolean deleted) {
        RealmQuery<WorkoutPhase> query = realm.where(WorkoutPhase.class);
        query = query.equalTo("workout.uid", uid)
                .beginGroup()
                .equalTo("deleted", deleted)
                .or()
                .isNull("deleted")
                .endGroup();
        return (int) query.count();
    }

    /**
     * Includes soft-deleted phases. Sorts by order, then by newest lastUpdate first; for example,
     * two phases both at order 0, updated at 10:00 and 11:00, list the 11:00 one first.
     */
    public static OrderedRealmCollection<WorkoutPhase> findByWorkout(Realm realm, String uid) {
        RealmQuery<WorkoutPhase> query = realm.where(WorkoutPhase.class);
        query = query.equalTo("workout.uid", uid)
                .sort(new String[]{"order", "lastUpdate"}, new Sort[]{Sort.ASCENDING, Sort.DESCENDING});
        return query.findAll();
    }

    /**
     * Same sort as findByWorkout, filtered to the given deleted flag or null.
     */
    public static OrderedRealmCollection<WorkoutPhase> findByWorkoutAndDeleted(
            Realm realm,
            String uid,
            Boolean deleted
    ) {
        RealmQuery<WorkoutPhase> query = realm.where(WorkoutPhase.class);
        query = query.equalTo("workout.uid", uid)
                .beginGroup()
                .equalTo("deleted", deleted)
                .or()
                .isNull("deleted")
                .endGroup()
                .sort(new String[]{"order", "lastUpdate"}, new Sort[]{Sort.ASCENDING, Sort.DESCENDING});
        return query.findAll();
    }

    public void linkWorkout(Realm realm, String uid) {
        this.workout = Workout.findByUid(realm, uid);
    }

    /**
     * Filters children by this phase's own deleted flag or null. A live phase (false) counts
     * children flagged false or null, while a phase whose flag is null counts only children with
     * null. PhaseExercise.addToPhase adds one to this count to get the new order.
     */
    public long countExerciseSets(Realm realm) {
        RealmQuery<PhaseExercise> query = realm.where(PhaseExercise.class);
        query = query.equalTo("workoutPhase.uid", this.getUid())
                .beginGroup()
                .equalTo("deleted", this.getDeleted())
                .or()
                .isNull("deleted")
                .endGroup();
        return query.count();
    }

    public String getUid() {
        return uid;
    }

    public Date getLastUpdate() { return lastUpdate; }

    public String getName() {
        return name;
    }

    public int getOrder() {
        return order;
    }

    public Boolean getSynced() { return synced; }

    public Workout getWorkout() { return this.workout; }

    public void setDeleted(Boolean deleted) {
        this.deleted = deleted;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public void setLastUpdateFromString(String lastUpdate) {
        this.lastUpdate = AppUtils.parseIsoDate(lastUpdate);
    }
}
