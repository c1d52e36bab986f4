/*
 * Stores one week of a workout plan in Realm: a phase link, a week number, an ordered list of
 * workout days, and sync flags (synced, deleted, modified). Local edits in addDay and deleteOrMark
 * set synced to false and stamp modified, so toUnsyncedJson can collect pending records for a
 * push. markSynced then flags the acknowledged uids as synced, and purgeDeleted removes records
 * that are both synced and flagged deleted. mergePulled writes server records but skips any uid
 * that still has an unpushed local change. Lookups treat deleted null or false as live. Writers
 * other than addDay rely on the caller's open write transaction.
 */
package org.sellalix.app.data.model;

import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;

import io.realm.Realm;
import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.RealmResults;
import io.realm.annotations.PrimaryKey;
import io.realm.annotations.Required;

import org.sellalix.app.cache.workout.TrainingWeekAdapter;
import org.sellalix.app.util.AppUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.UUID;

public class WeekWorkout extends RealmObject {
    private static final String TAG = WeekWorkout.class.getSimpleName();

    /**
     * Required and unique, so insertOrUpdate in mergePulled and addDay matches existing rows by
     * it; local records get a random UUID string from generateUid.
     */
    @PrimaryKey()
    @Required
    private String uid;
    /**
     * Three states: null on a record that has never been through markSynced, false after it, true
     * once logically deleted. A null value makes deleteOrMark remove the row outright.
     */
    private Boolean deleted;
    private Date modified;
    /**
     * False marks a record as waiting for a push; markSynced sets it back to true.
     */
    private Boolean synced;
    private WorkoutPhase workoutPhase;
    private RealmList<WorkoutDay> days;
    private int week;

    public WeekWorkout() {

    }

    /**
     * Hard-deletes logical deletions that have already been pushed. A record flagged deleted but
     * still unsynced stays until markSynced runs. Needs an open write transaction.
     */
    public static void purgeDeleted(Realm realm) {
        RealmResults<WeekWorkout> weeks = realm.where(WeekWorkout.class).equalTo("synced", true).equalTo("deleted", true).findAll();

        for (WeekWorkout week : weeks) {
            deleteWorkout(realm, week.getUid(), true);
        }
    }

    /**
     * Example: pulled uids A, B, C while local B has synced false; only A and C are written, so
     * B's local edit survives for the next push. An empty pulled list writes nothing.
     */
    public static void mergePulled(Realm realm, JsonElement json) {
        RealmResults<WeekWorkout> unsyncedWeeks;
        ArrayList<WeekWorkout> toRemove = new ArrayList<>();
        GsonBuilder gsonBuilder = new GsonBuilder();
        gsonBuilder.registerTypeAdapter(new WeekWorkoutListAdapterType().getType(), new TrainingWeekAdapter(realm));
        gsonBuilder.disableHtmlEscaping();
        Gson myGson = gsonBuilder.create();

        ArrayList<WeekWorkout> weekWorkouts = myGson.fromJson(json, new WeekWorkoutListPullType().getType());

        if (!weekWorkouts.isEmpty()) {
            List<String> uids = new ArrayList<>();
            for (WeekWorkout weekWorkout : weekWorkouts) {
                uids.add(weekWorkout.getUid());
            }
            // Only pulled uids are checked, and only local rows still waiting for a push count as
            // conflicts.
            unsyncedWeeks = realm.where(WeekWorkout.class).in("uid", uids.toArray(new String[0]))
                    .equalTo("synced", false).findAll();
            Log.i(TAG, String.format("Out of syncPull objects: %s", unsyncedWeeks.toString()));

            // Pulled records that still have local unsynced changes are not applied
            for (WeekWorkout unsynced : unsyncedWeeks) {
                // The uid is the primary key, so each unsynced local row matches at most one
                // pulled record.
                for (WeekWorkout pulled : weekWorkouts) {
                    if (pulled.getUid().equals(unsynced.getUid())) {
                        toRemove.add(pulled);
                    }
                }
            }
            if (!toRemove.isEmpty()) {
                weekWorkouts.removeAll(toRemove);
            }
            // If every pulled record conflicts, nothing is written.
            if (!weekWorkouts.isEmpty()) {
                realm.insertOrUpdate(weekWorkouts);
            }
        }


    }

    /**
     * Returns a JSON array of every record with synced false, or null when there are none, so the
     * caller can skip the push.
     */
    public static String toUnsyncedJson(Realm realm) {
        RealmResults<WeekWorkout> unSyncs = realm.where(WeekWorkout.class).equalTo("synced", false).findAll();
        Log.i(TAG, Arrays.toString(unSyncs.toArray()));
        GsonBuilder gsonBuilder = new GsonBuilder();
        gsonBuilder.registerTypeAdapter(new WeekWorkoutListPushAdapterType().getType(), new TrainingWeekAdapter(realm));
        gsonBuilder.disableHtmlEscaping();
        Gson myGson = gsonBuilder.create();

        // Detached copies let Gson read plain field values rather than live managed objects.
        ArrayList<WeekWorkout> payload = (ArrayList<WeekWorkout>) realm.copyFromRealm(unSyncs);
        if (payload.isEmpty()) {
            return null;
        }
        String json = myGson.toJson(payload, new WeekWorkoutListPushType().getType());
        Log.i(TAG, json);
        return json;
    }

    /**
     * Run after a push is acknowledged. Uids that are unknown or already synced are ignored. A
     * null deleted becomes false, so a later deleteOrMark flags the record for the server instead
     * of removing the row. Needs an open write transaction.
     */
    public static void markSynced(Realm realm, String[] uids) {
        RealmResults<WeekWorkout> weeks = realm.where(WeekWorkout.class).in("uid", uids).equalTo("synced", false).findAll();
        Log.i(TAG, String.format("sync push backed, update: %s", weeks.toString()));
        if (!weeks.isEmpty()) {
            for (WeekWorkout week : weeks) {
                week.setSynced(true);
                if (week.isDeleteUnset()) {
                    week.setDeleted(false);
                }
            }
        }
    }

    /**
     * Appends the day for dayIndex to the live week of this phase and number, or creates that week
     * holding just this day. Either way the week is stamped and left unsynced. It begins and
     * commits its own transaction, so it must not be called inside one. Adding the same day twice
     * appends it twice.
     */
    public static void addDay(Realm realm, String phaseUid, int week, int dayIndex) {
        Log.i(TAG, String.format("%s, %s, %s", phaseUid, week, dayIndex));
        WeekWorkout weekWorkout;
        RealmList<WorkoutDay> workoutDays;
        // The lookups are read-only, so they run before the transaction opens.
        WorkoutDay workoutDay = WorkoutDay.findByDayIndex(realm, dayIndex);
        weekWorkout = findByPhaseAndWeek(realm, phaseUid, week);
        realm.beginTransaction();
        if (weekWorkout != null) {
            weekWorkout.days.add(workoutDay);
        } else {
            // A new unmanaged record with deleted left null; insertOrUpdate below copies it into
            // Realm.
            weekWorkout = new WeekWorkout();
            workoutDays = new RealmList<>();
            workoutDays.add(workoutDay);
            WorkoutPhase workoutPhase = WorkoutPhase.findByUid(realm, phaseUid);
            weekWorkout.generateUid();
            weekWorkout.days = workoutDays;
            weekWorkout.setWeek(week);
            weekWorkout.workoutPhase = workoutPhase;
        }
        weekWorkout.setModified(new Date());
        weekWorkout.setSynced(false);
        realm.insertOrUpdate(weekWorkout);
        realm.commitTransaction();
    }

    /**
     * hard true always removes the row; false lets deleteOrMark choose. The uid must match a
     * stored record.
     */
    static void deleteWorkout(Realm realm, String uid, boolean hard) {
        WeekWorkout weekWorkout = findByUid(realm, uid);
        weekWorkout.deleteOrMark(realm, hard);
    }

    /**
     * Example: a week never passed through markSynced (deleted null) is removed at once; a week
     * already pushed gets deleted true, a new modified time and synced false, so the next push
     * carries the deletion and purgeDeleted removes it later.
     */
    private void deleteOrMark(Realm realm, boolean hard) {
        if (isDeleteUnset() || hard) {
            Log.i(TAG, String.format("safe delete: %s", getUid()));
            deleteFromRealm();
        } else {
            setDeleted(true);
            setModified(new Date());
            setSynced(false);
            Log.i(TAG, String.format("logical delete: %s", getUid()));
            realm.copyToRealmOrUpdate(this);
        }
    }

    /**
     * Returns null when no record has this uid, whether or not it is flagged deleted.
     */
    private static WeekWorkout findByUid(Realm realm, String uid) {
        return realm.where(WeekWorkout.class).equalTo("uid", uid).findFirst();
    }

    /**
     * Maps dayIndex to its WorkoutDay, then returns the first live week with this number, whose
     * phase belongs to workoutUid and whose days contain that day's uid. Returns null when none
     * match.
     */
    public static WeekWorkout findForDay(Realm realm, String workoutUid, Integer weekNo, Integer dayIndex) {
        String workoutDayUid;
        Log.i(TAG, String.valueOf(dayIndex));
        WorkoutDay workoutDay = WorkoutDay.findByDayIndex(realm, dayIndex);
        workoutDayUid = workoutDay.getUid();
        return realm.where(WeekWorkout.class)
                .equalTo("week", weekNo)
                .equalTo("workoutPhase.workout.uid", workoutUid)
                .equalTo("days.uid", workoutDayUid)
                .beginGroup()
                .equalTo("deleted", false)
                .or()
                .isNull("deleted")
                .endGroup()
                .findFirst();
    }

    /**
     * addDay uses this to choose between appending a day and creating a new week.
     */
    private static WeekWorkout findByPhaseAndWeek(Realm realm, String uid, Integer week) {
        return realm.where(WeekWorkout.class)
                .equalTo("week", week)
                .equalTo("workoutPhase.uid", uid)
                .beginGroup()
                .equalTo("deleted", false)
                .or()
                .isNull("deleted")
                .endGroup()
                .findFirst();
    }

    /**
     * Same match as findForDay, but days are compared by keyName instead of uid, and the week's
     * phase is returned. Returns null when no live week matches.
     */
    public static WorkoutPhase findPhaseForDay(Realm realm, String workoutUid, Integer weekNo, Integer dayIndex) {
        String workoutDayKeyName;
        WorkoutPhase workoutPhase = null;
        WorkoutDay workoutDay = WorkoutDay.findByDayIndex(realm, dayIndex);
        workoutDayKeyName = workoutDay.getKeyName();
        WeekWorkout weekWorkout = realm.where(WeekWorkout.class)
                .equalTo("week", weekNo)
                .equalTo("workoutPhase.workout.uid", workoutUid)
                .equalTo("days.keyName", workoutDayKeyName)
                .beginGroup()
                .equalTo("deleted", false)
                .or()
                .isNull("deleted")
                .endGroup()
                .findFirst();
        if (weekWorkout != null) {
            workoutPhase = weekWorkout.getWorkoutPhase();
        }

        return workoutPhase;
    }

    static WeekWorkout findByWorkoutAndWeek(Realm realm, String workoutUid, Integer week) {
        return realm.where(WeekWorkout.class)
                .equalTo("week", week)
                .equalTo("workoutPhase.workout.uid", workoutUid)
                .beginGroup()
                .equalTo("deleted", false)
                .or()
                .isNull("deleted")
                .endGroup()
                .findFirst();
    }

    /**
     * Returns every live week of the phase, or an empty result.
     */
    static RealmResults<WeekWorkout> findAllByPhase(Realm realm, String phaseUid) {
        return realm.where(WeekWorkout.class).equalTo("workoutPhase.uid", phaseUid)
                .beginGroup().equalTo("deleted", false).or().isNull("deleted").endGroup().findAll();
    }

    private static WeekWorkout findRecord(Realm realm, String uid) {
        return realm.where(WeekWorkout.class).equalTo("uid", uid).findFirst();
    }

    /**
     * The week is looked up by its own uid, passed in as weekUid. The caller must hold a write
     * transaction.
     */
    public static void removeDay(Realm realm, String weekUid, Integer dayIndex) {
        WeekWorkout weekWorkout = findRecord(realm, weekUid);
        WorkoutDay workoutDay = WorkoutDay.findByDayIndex(realm, dayIndex);
        Log.i(TAG, weekWorkout.toString());
        weekWorkout.days.remove(workoutDay);
        // Removing the last day sends the week through deleteOrMark with hard false, so it is
        // removed or flagged depending on its deleted state.
        if (weekWorkout.days.isEmpty()) {
            weekWorkout.deleteOrMark(realm, false);
        }
    }

    public void generateUid() {
        this.setUid(UUID.randomUUID().toString());
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    /**
     * The stored value is whatever AppUtils.parseIsoDate returns for the text.
     */
    public void setModifiedFromString(String modified) {
        this.modified = AppUtils.parseIsoDate(modified);
    }

    public void setModified(Date modified) {
        this.modified = modified;
    }

    public void setSynced(Boolean synced) {
        this.synced = synced;
    }

    public void setWeek(int week) {
        this.week = week;
    }

    /**
     * An unknown phaseUid leaves the current phase unchanged.
     */
    public void attachPhase(Realm realm, String phaseUid) {
        WorkoutPhase workoutPhase = realm.where(WorkoutPhase.class).equalTo("uid", phaseUid).findFirst();
        if (workoutPhase != null) {
            this.workoutPhase = workoutPhase;
        }
    }

    /**
     * Joins day uids with commas. Example: days u1, u2 build "u1,u2," and the regex strips the
     * final comma to give "u1,u2". An empty list gives "".
     */
    public String joinDayKeys() {
        String keys = "";
        for (WorkoutDay day : days) {
            keys += String.format("%s,", day.getUid());
        }
        return keys.replaceAll(",$", "");
    }

    public Boolean getDeleted() {
        return deleted;
    }

    public String getUid() {
        return uid;
    }

    public Date getModified() {
        return modified;
    }

    public Boolean getSynced() {
        return synced;
    }

    public int getWeek() {
        return week;
    }

    public WorkoutPhase getWorkoutPhase() {
        return workoutPhase;
    }

    /**
     * True only for a null deleted, not for false.
     */
    boolean isDeleteUnset() {
        return deleted == null;
    }

    /**
     * Replaces the days list with the stored WorkoutDay records whose uid is listed. Uids with no
     * record are skipped, and the order follows the query result, not necessarily dayUids.
     */
    public void loadDays(Realm realm, String[] dayUids) {

        RealmResults<WorkoutDay> realmResults = realm.where(WorkoutDay.class).in("uid", dayUids)
                .findAll();


        if (realmResults != null) {
            this.days = new RealmList<WorkoutDay>();
            days.addAll(realmResults);
        }
    }

    public void setDeleted(Boolean deleted) {
        this.deleted = deleted;
    }
}
