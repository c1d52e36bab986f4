/*
 * Realm model for one logged set of an exercise, plus the queries and sync steps around it. record
 * creates a row marked unsynced, buildPushJson serializes every unsynced row for upload, and
 * markPushed then flags the acknowledged uids as synced, so those two run in that order. pullSync
 * merges server rows but skips uids that still have local unsynced changes. A delete either
 * removes a row at once or flags it deleted and unsynced so the next push carries it, and
 * deleteSyncedAndDeleted later purges rows whose deletion was pushed. The remaining finders feed
 * statistics, per-date lists and per-exercise best sets.
 */
package org.sellalix.app.cache.log2;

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

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.sellalix.app.cache.log.ExerciseLogAdapter;
import org.sellalix.app.exercise.Exercise;
import org.sellalix.app.util.AppUtils;

public class ExerciseLog extends RealmObject {
    private static final String TAG = "ExerciseLog";

    @PrimaryKey
    private String uid;
    private Date date_time;
    private Double weight;
    private Integer reps;
    private Integer sets;
    private Integer rpm;
    private Exercise exercise;
    private Date updatedAt;
    private Boolean synced;
    private Boolean deleted;

    /**
     * Filled by record from estimateOneRepMax, so it is null whenever that estimate is null.
     */
    private Double oneRepMax;

    /**
     * Counts logs dated within the last weeks weeks per exercise name, then turns the counts into
     * percentages of all those logs. For example, 3 logs of one exercise and 1 of another give a
     * total of 4, so 75 and 25. With no logs the map stays empty and nothing is divided. Exercises
     * with the same name share one entry.
     */
    public static Map<String, Float> percentageByExercise(Realm realm, int weeks) {
        Map<String, Float> result = new HashMap<>();

        RealmQuery<ExerciseLog> q_logs = realm.where(ExerciseLog.class);
        q_logs.greaterThanOrEqualTo("date_time", AppUtils.getDateWeeksAgo(weeks));
        q_logs.sort("date_time", Sort.ASCENDING);

        RealmResults<ExerciseLog> logs = q_logs.findAll();

        Integer total = 0;

        for (ExerciseLog e : logs) {
            total++;
            String eName = e.realmGet$exercise().getName();
            if (result.containsKey(eName)) {
                result.put(eName, result.get(eName) + 1f);
            } else {
                result.put(eName, 1f);
            }
        }

        for (Map.Entry<String, Float> entry : result.entrySet()) {
            // Replacing the values of existing keys while iterating the entry set makes no
            // structural change, so the loop may update the map in place.
            result.put(entry.getKey(), entry.getValue() / total * 100);
        }

        return result;
    }

    /**
     * True for a log whose deleted flag was never set, such as one made by record.
     */
    private boolean hasNoDeleteFlag() {
        return realmGet$deleted() == null;
    }

    /**
     * A random UUID string becomes the primary key, so each recorded log is a new row.
     */
    private void assignUid() {
        realmSet$uid(UUID.randomUUID().toString());
    }

    private void setUpdated(Date dateTime) {
        realmSet$updatedAt(dateTime);
    }

    /**
     * Physically removes only rows that are both synced and deleted; deleteAllFromRealm needs the
     * caller's write transaction.
     */
    public static void deleteSyncedAndDeleted(Realm realm) {
        RealmQuery<ExerciseLog> q_logs = realm.where(ExerciseLog.class);
        q_logs.equalTo("synced", true);
        q_logs.equalTo("deleted", true);

        q_logs.findAll().deleteAllFromRealm();
    }

    /**
     * Same merge as SyncItem.pullSync: parse, drop entries whose uid has a local unsynced row, and
     * upsert the rest. The adapter receives the Realm, and the upsert needs the caller's write
     * transaction.
     */
    public static void pullSync(Realm realm, JsonElement json) {
        ArrayList<ExerciseLog> logsCheck = new ArrayList<>();
        GsonBuilder builder = new GsonBuilder();
        // Registered under ExerciseLogSyncListType. ExerciseLogPullListType yields an equal Type, so
        // parsing uses this adapter.
        builder.registerTypeAdapter(new ExerciseLogSyncListType().getType(), new ExerciseLogAdapter(realm));
        builder.disableHtmlEscaping();
        Gson gson = builder.create();

        ArrayList<ExerciseLog> logsToPull = gson.fromJson(json, new ExerciseLogPullListType().getType());

        if (logsToPull.isEmpty()) {
            return;
        }

        ArrayList<String> logsToPullUids = new ArrayList<>();

        for (ExerciseLog e : logsToPull) {
            logsToPullUids.add(e.getUid());
        }

        RealmQuery<ExerciseLog> q_logs = realm.where(ExerciseLog.class);
        q_logs.in("uid", logsToPullUids.toArray(new String[0]));
        q_logs.equalTo("synced", false);
        RealmResults<ExerciseLog> logsToCheck = q_logs.findAll();

        Log.i(TAG, String.format("Out of syncPull objects: %s", logsToCheck.toString()));

        // Compare items to keep and remove
        for (ExerciseLog e : logsToCheck) {
            for (ExerciseLog l : logsToPull) {
                if (l.getUid().equals(e.getUid())) {
                    logsCheck.add(l);
                }
            }
        }

        if (!logsCheck.isEmpty()) {
            logsToPull.removeAll(logsCheck);
        }

        if (!logsToPull.isEmpty()) {
            realm.copyToRealmOrUpdate(logsToPull);
        }
    }

    /**
     * Returns JSON for every row with synced false, or null when there are none, so callers must
     * handle null. The rows are copied out with copyFromRealm first, giving detached objects with
     * their field values filled in for Gson.
     */
    public static String buildPushJson(Realm realm) {
        RealmQuery<ExerciseLog> q_logs = realm.where(ExerciseLog.class);
        q_logs.equalTo("synced", false);

        RealmResults<ExerciseLog> logs = q_logs.findAll();

        Log.i(TAG, Arrays.toString(logs.toArray()));

        GsonBuilder builder = new GsonBuilder();
        builder.registerTypeAdapter(new ExerciseLogPushAdapterType().getType(), new ExerciseLogAdapter(realm));
        builder.disableHtmlEscaping();
        Gson gson = builder.create();

        ArrayList<ExerciseLog> unsyncedLogs = (ArrayList<ExerciseLog>) realm.copyFromRealm(logs);

        if (unsyncedLogs.isEmpty()) {
            return null;
        }

        // Serializing under ExerciseLogPushListType picks up the adapter registered for the push.
        String json = gson.toJson(unsyncedLogs, new ExerciseLogPushListType().getType());

        Log.i(TAG, json);
        return json;
    }

    /**
     * Sets synced to true for the given uids that were still unsynced; uids with no matching row
     * are ignored. Changing managed rows requires a write transaction held by the caller.
     * A null deleted flag becomes false, so later deletes of these rows are logical.
     */
    public static void markPushed(Realm realm, String[] logIds) {

        RealmQuery<ExerciseLog> q_logs = realm.where(ExerciseLog.class);
        q_logs.in("uid", logIds);
        q_logs.equalTo("synced", false);

        RealmResults<ExerciseLog> logs = q_logs.findAll();

        Log.i(TAG, String.format("sync push backed, update: %s", logs.toString()));

        if (!logs.isEmpty()) {
            for (ExerciseLog l : logs) {
                l.setSynced(true);
                if (l.hasNoDeleteFlag()) l.setDeleted(false);
            }
        }
    }

    /**
     * Opens and commits its own transaction, so it must not be called inside another one. Reps,
     * weight and rpm are stored only when the exercise tracks them, while sets and the exercise
     * link are always stored. An unknown exercise_uid leaves exercise null and throws at hasReps.
     */
    public static void record(Realm realm, Integer reps, Double weight, Integer rpm, Integer sets, String exercise_uid) {
        Exercise exercise = Exercise.findByUid(realm, exercise_uid);
        ExerciseLog log = new ExerciseLog();
        log.assignUid();

        if (exercise.hasReps()) log.realmSet$reps(reps);
        if (exercise.hasWeight()) log.realmSet$weight(weight);
        if (exercise.hasDuration()) log.realmSet$rpm(rpm);
        log.realmSet$sets(sets);
        log.realmSet$exercise(exercise);

        // The estimate uses the weight and reps arguments, not the stored fields, so it is set
        // even when the exercise tracks no weight or reps.
        log.realmSet$oneRepMax(estimateOneRepMax(weight, reps));
        log.realmSet$date_time(new Date());
        log.setUpdated(new Date());
        // deleted stays null here, so a delete before markPushed removes the row outright instead
        // of flagging it.
        log.setSynced(false);

        realm.beginTransaction();
        realm.insert(log);
        realm.commitTransaction();
    }

    /**
     * Returns null when kg or reps is null or reps exceed 10. Example:
     * 100 kg for 5 reps gives 100 / 0.8888, about 112.5. For 1 rep, kg is returned unchanged.
     */
    public static Double estimateOneRepMax(Double kg, Integer reps) {
        if (kg == null || reps == null || reps > 10) {
            return null;
        }

        // Estimated from weight and reps, only for up to 10 reps
        return kg / (1.0278 - (0.0278 * reps));
    }

    /**
     * An unknown uid leaves log null and throws at deleteLogically; changing or removing the row
     * needs the caller's write transaction.
     */
    public static void deleteById(Realm realm, String uid, boolean force_delete) {
        ExerciseLog log = ExerciseLog.findByUid(realm, uid);
        log.deleteLogically(realm, force_delete);
    }

    /**
     * A log with a null deleted flag, or any log when force_delete is set, is removed outright.
     * Otherwise it is flagged deleted, stamped and marked unsynced, so buildPushJson sends the
     * deletion and deleteSyncedAndDeleted purges it once markPushed has run.
     */
    void deleteLogically(Realm realm, boolean force_delete) {
        if (hasNoDeleteFlag() || force_delete) {
            Log.i(TAG, String.format("safe delete: %s", this.getUid()));
            this.deleteFromRealm();
        } else {
            this.setDeleted(true);
            this.setUpdated(new Date());
            this.setSynced(false);

            Log.i(TAG, String.format("logical delete: %s", this.getUid()));
            realm.copyToRealmOrUpdate(this);
        }
    }

    /**
     * The argument order is year, month, day. Realm's between includes both bounds. Results come
     * newest first.
     */
    static public RealmResults<ExerciseLog> findByDate(Realm realm, int year, int month, int day) {
        Date dt_start = AppUtils.persianToDate(year, month, day, 0);
        Date dt_end = AppUtils.persianToDate(year, month, day, 1);

        RealmQuery<ExerciseLog> q_date = realm.where(ExerciseLog.class);
        q_date.between("date_time", dt_start, dt_end);
        return q_date.findAll().sort("date_time", Sort.DESCENDING);
    }

    /**
     * Follows the exercise link by uid and returns rows in Realm's order, with no sort applied.
     */
    static public OrderedRealmCollection<ExerciseLog> findByExercise(Realm realm, String exercise_uid) {
        RealmQuery<ExerciseLog> q_exercise = realm.where(ExerciseLog.class);
        q_exercise.equalTo("exercise.uid", exercise_uid);
        return q_exercise.findAll();
    }

    private static ExerciseLog findByUid(Realm realm, String uid) {
        RealmQuery<ExerciseLog> q_log = realm.where(ExerciseLog.class);
        q_log.equalTo("uid", uid);
        return q_log.findFirst();
    }

    /**
     * Same filter as findByExercise, ordered newest first.
     */
    static public RealmResults<ExerciseLog> findLastActivities(Realm realm, String exercise_uid) {
        RealmQuery<ExerciseLog> q_exercise = realm.where(ExerciseLog.class);
        q_exercise.equalTo("exercise.uid", exercise_uid);
        return q_exercise.findAll().sort("date_time", Sort.DESCENDING);
    }

    /**
     * Collects up to three logs in the order best weight, best reps, best one-rep max, skipping
     * null ones; a log leading in several categories appears more than once.
     */
    static public ArrayList<ExerciseLog> findLastRecords(Realm realm, String exercise_uid) {
        ArrayList<ExerciseLog> result = new ArrayList<>();

        ExerciseLog b_weight = findBestWeightSet(realm, exercise_uid);
        ExerciseLog b_reps = findBestRepsSet(realm, exercise_uid);
        ExerciseLog b_rpm = findBestRpmSet(realm, exercise_uid);

        if (b_weight != null) {
            result.add(b_weight);
        }

        if (b_reps != null) {
            result.add(b_reps);
        }

        if (b_rpm != null) {
            result.add(b_rpm);
        }

        return result;
    }

    /**
     * Highest one-rep max, newest first on ties. Returns null when there are no logs or when the
     * top row has no one-rep max.
     */
    private static ExerciseLog findBestRpmSet(Realm realm, String exercise_uid) {
        String[] sortFields = {"oneRepMax", "date_time"};
        Sort[] sort = {Sort.DESCENDING, Sort.DESCENDING};

        RealmQuery<ExerciseLog> q_exercise = realm.where(ExerciseLog.class);
        q_exercise.equalTo("exercise.uid", exercise_uid);
        q_exercise.sort(sortFields, sort);

        RealmResults<ExerciseLog> results = q_exercise.findAll();

        if (results.isEmpty() || results.first().realmGet$oneRepMax() == null) {
            return null;
        } else {
            return results.first();
        }
    }

    /**
     * Highest reps, newest first on ties. Unlike the weight and one-rep max finders, it returns
     * the top row without checking its reps for null.
     */
    private static ExerciseLog findBestRepsSet(Realm realm, String exercise_uid) {
        String[] sortFields = {"reps", "date_time"};
        Sort[] sort = {Sort.DESCENDING, Sort.DESCENDING};

        RealmQuery<ExerciseLog> q_exercise = realm.where(ExerciseLog.class);
        q_exercise.equalTo("exercise.uid", exercise_uid);
        q_exercise.sort(sortFields, sort);

        RealmResults<ExerciseLog> results = q_exercise.findAll();

        if (results.isEmpty()) {
            return null;
        } else {
            return results.first();
        }
    }

    /**
     * Highest weight, newest first on ties; returns null when there are no logs or the top row has
     * no weight.
     */
    private static ExerciseLog findBestWeightSet(Realm realm, String exercise_uid) {
        String[] sortFields = {"weight", "date_time"};
        Sort[] sort = {Sort.DESCENDING, Sort.DESCENDING};

        RealmQuery<ExerciseLog> q_exercise = realm.where(ExerciseLog.class);
        q_exercise.equalTo("exercise.uid", exercise_uid);
        q_exercise.sort(sortFields, sort);

        RealmResults<ExerciseLog> results = q_exercise.findAll();

        if (results.isEmpty() || results.first().realmGet$weight() == null) {
            return null;
        } else {
            return results.first();
        }
    }

    //<editor-fold desc="Getters and Setters">
    public void setUpdatedAtText(String text) {
        // Unlike SyncItem's date setters, the text goes to parseIsoDate with no empty-string
        // check.
        realmSet$updatedAt(AppUtils.parseIsoDate(text));
    }

    public void setDateTimeText(String text) {
        realmSet$date_time(AppUtils.parseIsoDate(text));
    }


    public Date getDateTime() {
        return realmGet$date_time();
    }

    public String getDateTimeText() {
        return AppUtils.formatPersianDateTime(realmGet$date_time());
    }

    /**
     * Relies on formatPersianDateTime separating date and time with a space; the part before the space is
     * the date.
     */
    public String getDateText() {
        return AppUtils.toPersianDigits(getDateTimeText().split(" ")[0]);
    }

    public String getTimeText() {
        // Takes the part after the first space, the time, so it relies on the same space separator
        // as getDateText.
        return AppUtils.toPersianDigits(getDateTimeText().split(" ")[1]);
    }

    public void setSynced(Boolean value) {
        realmSet$synced(value);
    }

    public Boolean isSynced() {
        return realmGet$synced();
    }

    public Boolean isDeleted() {
        return realmGet$deleted();
    }

    public void setDeleted(Boolean value) {
        realmSet$deleted(value);
    }

    public String getUid() {
        return realmGet$uid();
    }

    public void setUid(String value) {
        realmSet$uid(value);
    }

    public Date getUpdatedAt() {
        return realmGet$updatedAt();
    }

    public Double getEstimatedMax() {
        return realmGet$oneRepMax();
    }

    public String getEstimatedMaxText() {
        if (realmGet$oneRepMax() != null) {
            // Formats to two decimals before digit conversion, so 112.5 becomes 112.50; a null
            // estimate shows a dash.
            return AppUtils.toPersianDigits(String.format("%.2f", realmGet$oneRepMax()));
        } else return "-";
    }

    public void setWeight(Double value) {
        realmSet$weight(value);
    }

    public Integer getReps() {
        return realmGet$reps();
    }

    public String getRepsText() {
        if (realmGet$reps() != null) {
            return AppUtils.toPersianDigits(realmGet$reps().toString());
        } else return "-";
    }

    public void setReps(Integer value) {
        realmSet$reps(value);
    }

    public Integer getSets() {
        return realmGet$sets();
    }

    public String getSetsText() {
        if (realmGet$sets() != null) {
            return AppUtils.toPersianDigits(realmGet$sets().toString());
        } else return "-";
    }

    public void setSets(Integer value) {
        realmSet$sets(value);
    }

    public Integer getRpmValue() {
        return realmGet$rpm();
    }

    public String getRpmText() {
        if (realmGet$rpm() != null) {
            return AppUtils.toPersianDigits(realmGet$rpm().toString());
        } else return "-";
    }

    public void setRpm(Integer value) {
        realmSet$rpm(value);
    }

    public Double getWeight() {
        return realmGet$weight();
    }

    public String getWeightText() {
        if (realmGet$weight() != null) {
            return AppUtils.toPersianDigits(realmGet$weight().toString());
        } else return "-";
    }

    public void setOneRepMax(Double value) {
        realmSet$oneRepMax(value);
    }

    public Exercise getExercise() {
        return realmGet$exercise();
    }

    /**
     * An unknown exerciseUid leaves the current exercise link unchanged.
     */
    public void setExercise(Realm realm, String exerciseUid) {
        RealmQuery<Exercise> q_exercise = realm.where(Exercise.class);
        q_exercise.equalTo("uid", exerciseUid);
        Exercise exercise = q_exercise.findFirst();

        if (exercise != null) {
            realmSet$exercise(exercise);
        }
    }

    public void realmSet$uid(String uid) {
        this.uid = uid;
    }
    public String realmGet$uid() {
        return uid;
    }
    public Date realmGet$date_time() {
        return date_time;
    }
    public void realmSet$date_time(Date dateTime) {
        this.date_time = dateTime;
    }
    public Double realmGet$weight() {
        return weight;
    }
    public void realmSet$weight(Double weight) {
        this.weight = weight;
    }
    public Integer realmGet$reps() {
        return reps;
    }
    public void realmSet$reps(Integer reps) {
        this.reps = reps;
    }
    public Integer realmGet$sets() {
        return sets;
    }
    public void realmSet$sets(Integer sets) {
        this.sets = sets;
    }
    public Integer realmGet$rpm() {
        return rpm;
    }
    public void realmSet$rpm(Integer rpm) {
        this.rpm = rpm;
    }
    public Double realmGet$oneRepMax() {
        return oneRepMax;
    }
    public void realmSet$oneRepMax(Double oneRepMax) {
        this.oneRepMax = oneRepMax;
    }
    public Exercise realmGet$exercise() {
        return exercise;
    }
    public void realmSet$exercise(Exercise exercise) {
        this.exercise = exercise;
    }
    public Date realmGet$updatedAt() {
        return updatedAt;
    }
    public void realmSet$updatedAt(Date updatedAt) {
        this.updatedAt = updatedAt;
    }
    public void realmSet$synced(Boolean synced) {
        this.synced = synced;
    }
    public Boolean realmGet$synced() {
        return synced;
    }
    public void realmSet$deleted(Boolean deleted) {
        this.deleted = deleted;
    }
    public Boolean realmGet$deleted() {
        return deleted;
    }
    //</editor-fold>
}
