package org.sellalix.app.data.model;

import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;

import io.realm.RealmQuery;
import io.realm.Sort;
import io.realm.Realm;
import io.realm.internal.RealmObjectProxy;
import io.realm.org_sellalix_app_data_model_WorkoutRealmProxyInterface;
import io.realm.RealmObject;
import io.realm.RealmResults;
import io.realm.annotations.PrimaryKey;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import org.sellalix.app.cache.workout.TrainingPlanAdapter;
import org.sellalix.app.util.AppUtils;

public class Workout extends RealmObject implements org_sellalix_app_data_model_WorkoutRealmProxyInterface {
    /**
     * TAG, logging within this class.
     */
    private static final String TAG = "Workout";
    /**
     * Most workouts a user can keep.
     */
    public static final Integer MAX_WORKOUTS = 15;

    /**
     * Unique id.
     */
    @PrimaryKey
    private String uid;

    /**
     * Date of the last modification.
     */
    private Date lastUpdate;

    /**
     * Current day of the workout.
     */
    private int currentDay;

    /**
     * The time period of this workout measured in weeks.
     */
    private int weeks;

    /**
     * Weeks out of the total count of weeks that have been completed.
     */
    private int completedWeeks;

    /**
     * Date the workout was started.
     */
    private Date startDate;

    private String name;
    private int order;
    private int cloned;
    /**
     * Was synced with api server?
     */
    private Boolean synced;

    /**
     * Logical deletion flag.
     */
    private Boolean deleted;

    public Workout() {
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
    }

    /**
     * Within this class a null flag is only turned into false by confirmSync, so null marks a
     * workout that has never gone through a confirmed push.
     */
    private boolean isDeletedUnset() {
        return realmGet$deleted() == null;
    }

    /**
     * Clears the start date of every workout and starts the one with the given uid.
     */
    public static void setActiveWorkout(Realm realm, String uid) {
        realm.beginTransaction();

        RealmResults<Workout> items = realm.where(Workout.class).findAll();
        // Every workout is marked unsynced, not only those whose start date changes, so all of
        // them go out on the next push. If no uid matches, every start date ends up cleared.
        for (Workout item : items) {
            item.realmSet$startDate(null);
            item.setSynced(false);
            if (item.getUid().equals(uid)) {
                item.realmSet$startDate(new Date());
            }
        }

        realm.commitTransaction();
    }

    private void generateUid() {
        realmSet$uid(UUID.randomUUID().toString());
    }

    private void setLastUpdate(Date lastUpdate) {
        this.realmSet$lastUpdate(lastUpdate);
    }

    /**
     * Only workouts whose deletion has already been pushed, with deleted and synced both true, are
     * removed, and then physically together with their phases.
     */
    public static void purgeDeleted(Realm realm) {
        RealmQuery<Workout> selected = realm.where(Workout.class);
        selected.equalTo("deleted", true);
        selected.equalTo("synced", true);
        RealmResults<Workout> results = selected.findAll();
        Log.i(TAG, String.format("To delete: %s", results.toString()));

        for (Workout result : results) {
            deleteByUid(realm, result.getUid(), true);
        }
    }

    /**
     * Stores the workouts received from the server, except those with unsynced local changes.
     */
    public static void syncPull(Realm realm, JsonElement responseObject) {
        Log.i(TAG, "syncPull");

        ArrayList<Workout> toRemove = new ArrayList<>();
        ArrayList<Workout> serverObjects;
        GsonBuilder builder = new GsonBuilder();
        builder.registerTypeAdapter(new WorkoutListType().getType(), new TrainingPlanAdapter());
        builder.disableHtmlEscaping();
        Gson gson = builder.create();
        serverObjects = gson.fromJson(responseObject, new WorkoutPullResponseType().getType());

        // An empty response writes nothing.
        if (!serverObjects.isEmpty()) {
            List<String> uidList = new ArrayList<>();
            for (Workout serverObject : serverObjects) {
                uidList.add(serverObject.getUid());
            }
            String[] uids = new String[uidList.size()];
            uids = uidList.toArray(uids);

            // Local rows that are still unsynced win over the server copy: e.g. the server sends
            // A, B and C while B has unsynced local edits, so only A and C are written.
            RealmQuery<Workout> selected = realm.where(Workout.class);
            selected.in("uid", uids);
            selected.equalTo("synced", false);
            RealmResults<Workout> results = selected.findAll();
            Log.i(TAG, String.format("Out of syncPull objects: %s", results.toString()));
            for (Workout localObject : results) {
                for (Workout serverObject : serverObjects) {
                    if (serverObject.getUid().equals(localObject.getUid())) {
                        toRemove.add(serverObject);
                    }
                }
            }
            if (!toRemove.isEmpty()) {
                serverObjects.removeAll(toRemove);
            }
            if (!serverObjects.isEmpty()) {
                Log.i(TAG, String.format("To insert/update: %s", Arrays.toString(serverObjects.toArray())));
                realm.copyToRealmOrUpdate(serverObjects);
            }
        }
    }

    /**
     * Serializes the unsynced workouts to JSON.
     *
     * @return the JSON, or <code>null</code> when nothing is unsynced.
     */
    public static String serializeUnsynced(Realm realm) {
        RealmResults<Workout> results;
        RealmQuery<Workout> selected = realm.where(Workout.class);
        selected.equalTo("synced", false);
        results = selected.findAll();
        Log.i(TAG, "syncPush:query " + Arrays.toString(results.toArray()));
        GsonBuilder builder = new GsonBuilder();
        builder.registerTypeAdapter(new WorkoutPushType().getType(), new TrainingPlanAdapter());
        builder.disableHtmlEscaping();
        Gson gson = builder.create();
        ArrayList<Workout> objects = (ArrayList) realm.copyFromRealm(results);
        // Returns null rather than an empty JSON list when nothing is pending, so callers must
        // check for null before pushing.
        if (objects.isEmpty()) {
            return null;

        }
        String jsonObjects = gson.toJson(objects, new WorkoutPushListType().getType());
        Log.i(TAG, "syncPush:objects " + jsonObjects);

        return jsonObjects;
    }

    /**
     * Marks the unsynced workouts with the given uids as synced.
     */
    public static void confirmSync(Realm realm, String[] uids) {
        RealmResults<Workout> results;
        RealmQuery<Workout> selected = realm.where(Workout.class);
        selected.in("uid", uids);
        selected.equalTo("synced", false);
        results = selected.findAll();
        Log.i(TAG, String.format("sync push confirm, update: %s", results.toString()));
        if (!results.isEmpty()) {
            for (Workout result : results) {
                result.setSynced(true);
                // Only rows still unsynced are touched. A null deleted flag becomes false here,
                // which later lets deleteWorkout delete logically instead of physically.
                if (result.realmGet$deleted() == null) result.setDeleted(false);
            }
        }
    }

    /**
     * Creates a new user programmed workout.
     *
     * @param realm         writes workout item to realm db.
     * @param name          name of the workout plan.
     * @param totalNumWeeks length of the workout program.
     */
    public static void createWorkout(Realm realm, String name, int totalNumWeeks) {
        // deleted is left null, so until confirmSync sees this workout, deleteWorkout removes it
        // physically; startDate also stays null until setActiveWorkout picks it.
        Workout item = new Workout();
        item.generateUid();
        item.setName(name);
        item.setWeeks(totalNumWeeks);
        item.setLastUpdate(new Date());
        item.setSynced(false);

        realm.beginTransaction();
        realm.insert(item);
        realm.commitTransaction();
    }

    /**
     * Logically or physically deletes a workout together with its phases.
     */
    public static void deleteByUid(Realm realm, String uid, boolean forceDelete) {
        // Phases are deleted first, each with the same forceDelete as the workout.
        Workout workout = findByUid(realm, uid);
        List<WorkoutPhase> phases = WorkoutPhase.findByWorkout(realm, uid);
        if (phases != null) {
            for (WorkoutPhase phase : phases) {
                WorkoutPhase.deleteByUid(realm, phase.getUid(), forceDelete);
            }
        }

        workout.deleteWorkout(realm, forceDelete);
    }

    /**
     * Deletes an instance of a workout plan.
     *
     * @param forceDelete if <code>true</code>, delete workout for good, otherwise delete it logically,
     *                    unless its deleted flag was never set.
     */
    private void deleteWorkout(Realm realm, boolean forceDelete) {
        // Logical delete only for a non-null flag without force: the row stays with deleted true
        // and synced false so the next push carries the deletion, and purgeDeleted removes it
        // after confirmation.
        if (!this.isDeletedUnset() && !forceDelete) {
            this.setDeleted(true);
            this.setLastUpdate(new Date());
            this.setSynced(false);
            Log.i(TAG, String.format("logical delete: %s", getUid()));
            realm.copyToRealmOrUpdate(this);
        } else {
            Log.i(TAG, String.format("safe delete: %s", getUid()));
            deleteFromRealm();
        }
    }

    /**
     * Finds a workout by its unique id.
     *
     * @param realm realm instance.
     * @param uid   unique id of the workout.
     * @return {@link Workout}
     */
    public static Workout findByUid(Realm realm, String uid) {
        RealmQuery<Workout> selected = realm.where(Workout.class);
        selected.equalTo("uid", uid);
        return selected.findFirst();
    }

    /**
     * Updates a workout matched by a unique id.
     * <p>Weeks beyond the new length get deleted, physically or logically.</p>
     *
     * @param realm       realm instance
     * @param uid         unique id of the workout.
     * @param name        name of the workout plan.
     * @param totalNumWeeks length of the workout program.
     */
    public static void updateWorkout(Realm realm, String uid, String name, int totalNumWeeks) {
        Workout workout = findByUid(realm, uid);

        realm.beginTransaction();

        int weeks = workout.getWeeks();
        // Only shrinking touches weeks: going from 8 to 5 handles weeks 6, 7 and 8, while growing
        // leaves existing weeks as they are.
        if (totalNumWeeks < weeks) {
            for (int i = totalNumWeeks + 1; i <= weeks; i++) {
                WeekWorkout week = WeekWorkout.findByWorkoutAndWeek(realm, uid, i);
                if (null != week) {
                    // Same rule as deleteWorkout: a week with an unset flag is removed outright,
                    // otherwise it is flagged and marked unsynced for the next push.
                    if (week.isDeleteUnset()) {
                        week.deleteFromRealm();
                    } else {
                        week.setDeleted(true);
                        week.setModified(new Date());
                        week.setSynced(false);
                    }
                }
            }
        }

        workout.setName(name);
        workout.setWeeks(totalNumWeeks);
        workout.setLastUpdate(new Date());
        workout.setSynced(false);

        realm.copyToRealmOrUpdate(workout);
        realm.commitTransaction();
    }

    /**
     * Finds the first workout that is not deleted and has a start date.
     */
    public static Workout findFirstActive(Realm realm) {
        RealmQuery<Workout> selected = realm.where(Workout.class);
        selected.beginGroup();
        selected.equalTo("deleted", false);
        selected.or();
        selected.isNull("deleted");
        selected.endGroup();
        selected.isNotNull("startDate");
        return selected.findFirst();
    }

    /**
     * Counts workouts whose deleted flag matches the filter or is unset.
     */
    public static int countByDeleted(Realm realm, Boolean deleted) {
        RealmQuery<Workout> selected = realm.where(Workout.class);
        selected.beginGroup();
        selected.equalTo("deleted", deleted);
        selected.or();
        selected.isNull("deleted");
        selected.endGroup();
        return (int) selected.count();
    }

    /**
     * Finds workouts whose deleted flag matches the filter or is unset,
     * sorted by order and then by newest update.
     */
    public static RealmResults<Workout> findAllSorted(Realm realm, Boolean deleted) {
        RealmQuery<Workout> selected;
        selected = realm.where(Workout.class);
        selected.beginGroup();
        selected.equalTo("deleted", deleted);
        selected.or();
        selected.isNull("deleted");
        selected.endGroup();

        selected.sort(
                new String[]{"order", "lastUpdate"},
                new Sort[]{Sort.ASCENDING, Sort.DESCENDING});
        return selected.findAll();
    }

    /**
     * @return total number of days in the workout.
     */
    public int getTotalDays() {
        // e.g. 12 weeks gives 84 days.
        return realmGet$weeks() * 7;
    }

    /**
     * Counts the phases of this workout that are not deleted.
     */
    public long countPhases(Realm realm) {
        RealmQuery<WorkoutPhase> selected = realm.where(WorkoutPhase.class);
        selected.equalTo("workout.uid", this.realmGet$uid());
        selected.beginGroup();
        selected.equalTo("deleted", false);
        selected.or();
        selected.isNull("deleted");
        selected.endGroup();

        return selected.count();
    }

    /**
     * Writes the stored currentDay field, which getCurrentDay does not read.
     */
    public void setCurrentDay(int currentDay) {
        this.realmSet$currentDay(currentDay);
    }

    /**
     * Sets the deleted flag.
     */
    public void setDeleted(Boolean deleted) {
        this.realmSet$deleted(deleted);
    }

    public void setUid(String uid) {
        this.realmSet$uid(uid);
    }

    public void setLastUpdateFromString(String lastUpdate) {
        this.realmSet$lastUpdate(AppUtils.parseIsoDate(lastUpdate));
    }

    public void setName(String name) {
        this.realmSet$name(name);
    }

    public void setCompletedWeeks(int completedWeeks) {
        this.realmSet$completedWeeks(completedWeeks);
    }

    /**
     * @param startDate an empty string clears the start date.
     */
    public void setStartDateFromString(String startDate) {
        // Only the empty string clears the date; any other text goes to AppUtils.parseIsoDate.
        if (startDate.isEmpty()) {
            this.realmSet$startDate(null);
        } else {
            this.realmSet$startDate(AppUtils.parseIsoDate(startDate));
        }
    }

    public void setSynced(Boolean synced) {
        this.realmSet$synced(synced);
    }

    public void setWeeks(int weeks) {
        this.realmSet$weeks(weeks);
    }

    public void setOrder(int order) {
        this.order = order;
    }

    public void setCloned(int cloned) {
        this.cloned = cloned;
    }

    /**
     * Converts a number of days to weeks, rounding up.
     */
    public int daysToWeeks(int weeks) {
        // The argument is a count of days despite its name: 14 gives 2, 15 gives 3, 0 gives 0.
        Log.i(TAG, String.valueOf(weeks));
        weeks = (int) Math.ceil(weeks / 7.0);
        Log.i(TAG, String.valueOf(weeks));
        return weeks;
    }

    public Boolean getDeleted() {
        return this.realmGet$deleted();
    }

    public String getUid() {
        return this.realmGet$uid();
    }

    public Date getLastUpdate() {
        return this.realmGet$lastUpdate();
    }

    public String getName() {
        return this.realmGet$name();
    }

    public int getCompletedWeeks() {
        return realmGet$completedWeeks();
    }

    public Date getStartDate() {
        return this.realmGet$startDate();
    }

    public Boolean getSynced() {
        return this.realmGet$synced();
    }

    public int getWeeks() {
        return this.realmGet$weeks();
    }

    public int getOrder() {
        return this.order;
    }

    /**
     * @return the day number since the start date, capped at the total number of days.
     */
    public int getCurrentDay() {
        // Day 1 is the start date itself, so a start 3 days ago gives day 4; the result is capped
        // at getTotalDays, e.g. 28 for 4 weeks. The stored currentDay field is not consulted.
        int currentDay = 1 + AppUtils.daysBetween(getStartDate(), new Date());
        int totalDays = getTotalDays();
        if (currentDay > totalDays) {
            return totalDays;
        }
        return currentDay;
    }

    public int getCurrentWeek() {
        // Days 1 to 7 map to week 1 and day 8 to week 2; a current day of 0 gives week 0.
        int week = (int) Math.ceil(getCurrentDay() / 7.0);
        Log.i(TAG, String.valueOf(week));
        return week;
    }

    @Override
    public int realmGet$currentDay() {
        return this.currentDay;
    }

    @Override
    public void realmSet$startDate(Date startDate) {
        this.startDate = startDate;
    }

    @Override
    public int realmGet$weeks() {
        return this.weeks;
    }

    @Override
    public void realmSet$weeks(int weeks) {
        this.weeks = weeks;
    }

    @Override
    public void realmSet$synced(Boolean synced) {
        this.synced = synced;
    }

    @Override
    public Date realmGet$lastUpdate() {
        return this.lastUpdate;
    }

    @Override
    public void realmSet$currentDay(int currentDay) {
        this.currentDay = currentDay;
    }

    @Override
    public void realmSet$uid(String uid) {
        this.uid = uid;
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
    public void realmSet$deleted(Boolean deleted) {
        this.deleted = deleted;
    }

    @Override
    public void realmSet$lastUpdate(Date lastUpdate) {
        this.lastUpdate = lastUpdate;
    }

    @Override
    public Boolean realmGet$synced() {
        return this.synced;
    }

    @Override
    public int realmGet$completedWeeks() {
        return this.completedWeeks;
    }

    @Override
    public void realmSet$name(String name) {
        this.name = name;
    }

    @Override
    public Date realmGet$startDate() {
        return this.startDate;
    }

    @Override
    public String realmGet$name() {
        return this.name;
    }

    @Override
    public void realmSet$completedWeeks(int completedWeeks) {
        this.completedWeeks = completedWeeks;
    }
}
