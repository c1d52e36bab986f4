/*
 * Stores one exercise placed in a workout phase, with its timing, notes, weight and position, and
 * keeps it in step with a server through a synced flag and a three-state deleted flag. Rows
 * created by addToPhase or soft-deleted by delete get synced=false, and buildPushJson serializes
 * every such row. markPushed then sets synced=true and turns a null deleted flag into false.
 * pullAndMerge writes server rows back but skips any whose uid still has unpushed local changes,
 * and purgeDeleted removes rows whose deletion has been pushed. Only addToPhase opens its own
 * transaction; the other writing methods change managed objects, so they must run inside a
 * transaction the caller opened.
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

import org.sellalix.app.cache.workout.WorkoutSetAdapter;
import org.sellalix.app.exercise.Exercise;
import org.sellalix.app.util.AppUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.UUID;

/**
 * Columns are stored in lower_case_with_underscores form; the queries here still name the Java
 * fields, e.g. workoutPhase.uid.
 */
@RealmClass(fieldNamingPolicy = RealmNamingPolicy.LOWER_CASE_WITH_UNDERSCORES)
public class PhaseExercise extends RealmObject {
    private static final String LOG_TAG = PhaseExercise.class.getSimpleName();
    public static final Integer MAX_EXERCISES = 20;

    /**
     * Random UUID string from generateUid; the sync methods and findByUid match rows by it.
     */
    @PrimaryKey
    private String uid;
    private WorkoutPhase workoutPhase;
    private Exercise exercise;
    private boolean archived;
    private int restTime;
    /**
     * Position in the phase, sorted ascending by findByPhaseUid; addToPhase sets it to the count
     * of the phase's current exercises plus one.
     */
    private int order;
    private String notes;
    private int duration;
    /**
     * Stays null unless addToPhase is given an exercise for which isDurationRequired() is true.
     */
    private Integer weight;
    private Date lastUpdate;
    /**
     * false marks the row for buildPushJson; markPushed sets it to true.
     */
    private Boolean synced;
    /**
     * Three states: null on rows made by addToPhase, false once markPushed has run for the row,
     * true after a soft delete; delete and the finders depend on all three.
     */
    private Boolean deleted;

    /**
     * addToPhase overwrites all three values from its arguments, so these defaults survive only on
     * objects built some other way.
     */
    public PhaseExercise() {
        this.setDuration(45);
        this.setRestTime(120);
        this.setArchived(false);
    }

    /**
     * True while the deleted flag is null, as on rows from addToPhase before markPushed; delete
     * then removes the row outright instead of flagging it.
     */
    private boolean isDeletedUnset() {
        return this.getDeleted() == null;
    }

    private void generateUid() {
        this.setUid(UUID.randomUUID().toString());
    }

    public void setDeleted(Boolean deleted) {
        this.deleted = deleted;
    }

    public void setWeight(Integer weight) {
        this.weight = weight;
    }

    private void setLastUpdate(Date lastUpdate) {
        this.lastUpdate = lastUpdate;
    }

    /**
     * Rows that are both synced and deleted are removed with force=true, because without force
     * delete would only flag them again and set synced back to false. Must run inside a write
     * transaction.
     */
    public static void purgeDeleted(Realm realm) {
        RealmQuery<PhaseExercise> toDelete = realm.where(PhaseExercise.class);
        toDelete = toDelete
                .equalTo("synced", true)
                .equalTo("deleted", true);
        RealmResults<PhaseExercise> results = toDelete.findAll();
        for (PhaseExercise item : results) {
            PhaseExercise.deleteByUid(realm, item.getUid(), true);
        }
    }

    /**
     * Deserializes the pulled list with WorkoutSetAdapter registered, drops every pulled item
     * whose uid matches a local row with synced=false, then upserts the rest. Example: pulled uids
     * a, b, c with local b unsynced writes only a and c, so b keeps its local edits until pushed.
     * Needs an open write transaction for insertOrUpdate.
     */
    public static void pullAndMerge(Realm realm, JsonElement json) {
        ArrayList<PhaseExercise> toRemove = new ArrayList<>();
        GsonBuilder builder = new GsonBuilder();
        builder.registerTypeAdapter(new PhaseExerciseListType().getType(),
                new WorkoutSetAdapter(realm));
        builder.disableHtmlEscaping();
        Gson gson = builder.create();

        ArrayList<PhaseExercise> items = gson.fromJson(
                json,
                new PhaseExercisePullResponseType().getType()
        );

        if (! items.isEmpty()) {
            List<String> ids = new ArrayList<>();
            for(PhaseExercise item : items)
                ids.add(item.getUid());

            RealmQuery<PhaseExercise> listQuery = realm.where(PhaseExercise.class);
            listQuery = listQuery.in("uid", ids.toArray(new String[0]));
            // Only local rows with unpushed changes are loaded; rows already synced are simply
            // overwritten by the pulled copy.
            listQuery = listQuery.equalTo("synced", false);
            RealmResults<PhaseExercise> results = listQuery.findAll();

            Log.i(LOG_TAG, String.format(
                    "Out of syncPull objects: %s",
                    results.toString()));

            // Local changes not yet pushed win over pulled ones
            for(PhaseExercise dbItem : results) {
                for(PhaseExercise item : items) {
                    if (item.getUid().equals(dbItem.getUid())) {
                        toRemove.add(item);
                    }
                }
            }
            if (!toRemove.isEmpty())
                items.removeAll(toRemove);

            // insertOrUpdate replaces whole rows with a matching uid and inserts the new ones.
            if (!items.isEmpty())
                realm.insertOrUpdate(items);
        }
    }

    /**
     * Returns a JSON array of every row with synced=false, or null when there is none, so callers
     * must test for null before sending. Rows are not marked here; that is left to markPushed with
     * the pushed uids.
     */
    public static String buildPushJson(Realm realm) {
        RealmQuery<PhaseExercise> listQuery = realm.where(PhaseExercise.class);
        listQuery = listQuery.equalTo("synced", false);
        RealmResults<PhaseExercise> results = listQuery.findAll();

        Log.i(LOG_TAG, Arrays.toString(results.toArray()));

        GsonBuilder builder = new GsonBuilder();
        builder.registerTypeAdapter(new PhaseExercisePushType().getType(),
                new WorkoutSetAdapter(realm));
        // Leaves characters such as <, > and & literal instead of writing them as unicode escapes.
        builder.disableHtmlEscaping();
        Gson gson = builder.create();

        // copyFromRealm gives detached, unmanaged copies for Gson to read; the live results are
        // not changed.
        List<PhaseExercise> items = realm.copyFromRealm(results);
        if (items.isEmpty())
            return null;

        String json = gson.toJson(items, new PhaseExercisePushListType().getType());
        Log.i(LOG_TAG, json);
        return json;
    }

    /**
     * Sets synced=true on the given uids that are still unsynced and turns a null deleted flag
     * into false. From then on, delete flags the row instead of removing it. Example: a row from
     * addToPhase goes from (synced false, deleted null) to (true, false). Uids that are not found
     * or are already synced are skipped, and the call runs inside the caller's transaction.
     */
    public static void markPushed(Realm realm, String[] ids) {
        RealmQuery<PhaseExercise> listQuery = realm.where(PhaseExercise.class);
        listQuery = listQuery.in("uid", ids);
        listQuery = listQuery.equalTo("synced", false);
        RealmResults<PhaseExercise> results = listQuery.findAll();
        Log.i(LOG_TAG, String.format(
                "sync push backed, update: %s",
                results.toString()));
        if (! results.isEmpty()) {
            for (PhaseExercise item : results) {
                item.setSynced(true);
                if (item.isDeletedUnset())
                    item.setDeleted(false);
            }
        }
    }

    /**
     * Builds a new row linking the exercise and phase found by uid, gives it the next order in the
     * phase, and inserts it in its own transaction, so it must not be called while one is open.
     * Both uids must exist, and duration, restTime and archived must be non-null because they are
     * unboxed.
     */
    public static void addToPhase(
            Realm realm,
            String exerciseUid,
            String phaseUid,
            String notes,
            Integer weight,
            Integer duration,
            Integer restTime,
            Boolean archived
    ) {
        PhaseExercise phaseExercise = new PhaseExercise();
        Exercise exercise = Exercise.findByUid(realm, exerciseUid);
        WorkoutPhase phase = WorkoutPhase.findByUid(realm, phaseUid);
        phaseExercise.generateUid();
        phaseExercise.exercise = exercise;
        phaseExercise.workoutPhase = phase;

        // Notes are kept only when isRepsOrDurationRequired() is true and weight only when
        // isDurationRequired() is true; otherwise both stay null.
        if (exercise.isRepsOrDurationRequired())
            phaseExercise.setNotes(notes);
        if (exercise.isDurationRequired())
            phaseExercise.setWeight(weight);
        phaseExercise.setDuration(duration);
        phaseExercise.setRestTime(restTime);
        phaseExercise.setArchived(archived);
        // Counts the phase's exercises whose deleted flag equals the phase's own flag or is null.
        // For example, a live phase (deleted false) holding rows flagged false, null and true
        // gives a count of 2, so the new order is 3.
        phaseExercise.setOrder(((int) phase.countExerciseSets(realm)) + 1);
        phaseExercise.setLastUpdate(new Date());
        phaseExercise.setSynced(false);
        realm.beginTransaction();
        realm.insert(phaseExercise);
        realm.commitTransaction();
    }

    // Objects with a deleted flag are only marked for sync; the rest, or forced ones, are removed
    public void delete(Realm realm, boolean forceDelete) {
        // A row whose flag is non-null, whether set by markPushed or pulled with one, is
        // soft-deleted so the next push carries the deletion. forceDelete or a null flag removes
        // the row from the realm at once. Both branches write, so a transaction must be open.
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
     * Sets the link only if a phase with this uid exists; an unknown uid leaves the current link
     * as it is.
     */
    public void linkPhase(Realm realm, String value) {
        RealmQuery<WorkoutPhase> query = realm.where(
                WorkoutPhase.class
        );
        query = query.equalTo("uid", value);
        WorkoutPhase object = query.findFirst();
        if (object != null)
            this.workoutPhase = object;
    }

    /**
     * Same rule as linkPhase: an unknown exercise uid keeps the existing link.
     */
    public void linkExercise(Realm realm, String value) {
        RealmQuery<Exercise> query = realm.where(Exercise.class);
        query = query.equalTo("uid", value);
        Exercise object = query.findFirst();
        if (object != null)
            this.exercise = object;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public void setArchived(boolean archived) {
        this.archived = archived;
    }

    public void setLastUpdateFromString(String lastUpdate) {
        this.lastUpdate = AppUtils.parseIsoDate(lastUpdate);
    }

    public void setRestTime(int restTime) {
        this.restTime = restTime;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    public void setNotes(String notes) {
        this.notes = notes;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public void setSynced(Boolean synced) {
        this.synced = synced;
    }

    public Boolean getDeleted() { return deleted; }

    public Integer getWeight() {
        return weight;
    }

    public Exercise getExercise() {
        return exercise;
    }

    public String getUid() {
        return uid;
    }

    public boolean isArchived() {
        return archived;
    }

    public Date getLastUpdate() { return lastUpdate; }

    public int getRestTime() {
        return restTime;
    }

    public int getOrder() {
        return order;
    }

    public String getNotes() {
        return notes;
    }

    public int getDuration() {
        return duration;
    }

    public Boolean getSynced() { return synced; }

    public WorkoutPhase getPhase() { return this.workoutPhase; }

    /**
     * Includes rows in every deleted state, soft-deleted ones too.
     */
    public static OrderedRealmCollection<PhaseExercise> findByExerciseUid(
            Realm realm,
            String exerciseId
    ) {
        RealmQuery<PhaseExercise> query = realm.where(PhaseExercise.class);
        query = query.equalTo("exercise.uid", exerciseId);
        return query.findAll();
    }

    /**
     * findByUid must find the row; for an unknown uid object is null and the delete call throws
     * NullPointerException.
     */
    public static void deleteByUid(Realm realm, String uid, boolean force) {
        PhaseExercise object = PhaseExercise.findByUid(realm, uid);
        object.delete(realm, force);
    }

    public static PhaseExercise findByUid(Realm realm, String uid) {
        RealmQuery<PhaseExercise> query = realm.where(PhaseExercise.class);
        query = query.equalTo("uid", uid);
        return query.findFirst();
    }

    /**
     * Returns the phase's rows whose deleted flag equals the argument or is null, ordered by
     * position. Passing false gives the visible list, which also keeps rows never pushed.
     */
    public static OrderedRealmCollection<PhaseExercise> findByPhaseUid(
            Realm realm,
            String phaseUid,
            Boolean deleted
    ) {
        RealmQuery<PhaseExercise> query = realm.where(PhaseExercise.class);
        query = query.equalTo("workoutPhase.uid", phaseUid)
                .beginGroup()
                .equalTo("deleted", deleted)
                .or()
                .isNull("deleted")
                .endGroup()
                .sort("order", Sort.ASCENDING);
        return query.findAll();
    }

    /**
     * Package-private and unfiltered, so soft-deleted rows are included; WorkoutPhase.deleteByUid
     * uses it to reach every child.
     */
    static RealmResults<PhaseExercise> findAllByPhaseUid(Realm realm, String phaseUid) {
        RealmQuery<PhaseExercise> query = realm.where(PhaseExercise.class);
        query = query.equalTo("workoutPhase.uid", phaseUid);
        return query.findAll();
    }

    /**
     * Same filter as findByPhaseUid, returned as a count narrowed to int.
     */
    public static int countExercises(Realm realm, String phaseUid, Boolean deleted) {
        RealmQuery<PhaseExercise> query = realm.where(PhaseExercise.class);
        query = query.equalTo("workoutPhase.uid", phaseUid)
                .beginGroup()
                .equalTo("deleted", deleted)
                .or()
                .isNull("deleted")
                .endGroup();
        return (int) query.count();
    }

    /**
     * Counts only rows that are not soft-deleted (flag false or null), so a soft-deleted link does
     * not count as present.
     */
    public static boolean isExerciseInPhase(Realm realm, String exerciseUid, String phaseUid) {
        RealmQuery<PhaseExercise> query = realm.where(PhaseExercise.class);
        query = query.equalTo("exercise.uid", exerciseUid)
                .equalTo("workoutPhase.uid", phaseUid)
                .beginGroup()
                .equalTo("deleted", false)
                .or()
                .isNull("deleted")
                .endGroup();
        return query.count() != 0;
    }
}
