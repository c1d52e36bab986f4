/*
 * Realm model tying a Meal to a week number and a list of DietPlanDay entries, together with the
 * flags the sync code works on. Local edits (addMealEntry, removeDay, logical deletes) set synced
 * to false and stamp modifiedAt. buildPushPayloadSchedules serialises every unsynced row,
 * markSyncedByUids flips the listed ones back, applyPulledSchedules upserts pulled rows but keeps
 * any local row that is still unsynced, and clearSyncedDeleted purges deletions already marked
 * synced. Reads treat a row as live when deleted is false or null. Apart from addMealEntry, which
 * opens its own transaction, the writing methods change managed objects directly and so need the
 * caller's open write transaction.
 */
package org.sellalix.app.data.plan;

import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;

import io.realm.Realm;
import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.RealmQuery;
import io.realm.RealmResults;
import io.realm.Sort;
import io.realm.annotations.PrimaryKey;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import org.sellalix.app.sync.codec.WeekMealSerializer;
import org.sellalix.app.util.AppUtils;

public class MealSchedule extends RealmObject {
    private static final String TAG = "MealSchedule";
    
    @PrimaryKey
    private String uid;
    /**
     * Tri-state flag: null until markSyncedByUids sets it to false, and true after a logical
     * delete; deleteSchedule removes null-flagged rows physically instead of marking them.
     */
    private Boolean deleted;
    /**
     * False marks a row whose local changes still wait for the next push.
     */
    private Boolean synced;
    private Integer week;
    private Date modifiedAt;
    private Meal meal;
    /**
     * The days this schedule applies to; removeDay deletes the schedule once this list becomes
     * empty.
     */
    private RealmList<DietPlanDay> days;

    /**
     * Purges rows whose deletion is already synced, forcing physical removal through deleteByUid;
     * needs an open write transaction.
     */
    public static void clearSyncedDeleted(Realm realm) {
        RealmQuery<MealSchedule> query = realm.where(MealSchedule.class);
        query.equalTo("synced", true);
        query.equalTo("deleted", true);
        for (MealSchedule schedule : query.findAll()) {
            MealSchedule.deleteByUid(realm, schedule.getUid(), true);
        }
    }

    public static void applyPulledSchedules(Realm realm, JsonElement jsonArray) {
        List<String> uids = new ArrayList<>();
        List<MealSchedule> outOfSync = new ArrayList<>();

        GsonBuilder gsonBuilder = new GsonBuilder();
        gsonBuilder.registerTypeAdapter(new PullScheduleAdapterType().getType(), new WeekMealSerializer(realm));
        gsonBuilder.setPrettyPrinting();
        Gson gson = gsonBuilder.create();
        // WeekMealSerializer is built with the realm and registered before the pulled array is
        // converted into detached MealSchedule objects.
        List<MealSchedule> schedules = gson.fromJson(jsonArray, new PullScheduleListType().getType());

        if (schedules.isEmpty()) return;

        for (MealSchedule schedule : schedules) {
            uids.add(schedule.getUid());
        }

        // Finds local rows among the pulled uids that still hold unpushed edits, so their local
        // versions are not overwritten.
        RealmQuery<MealSchedule> query = realm.where(MealSchedule.class);
        query.in("uid", uids.toArray(new String[0]));
        query.equalTo("synced", false);

        RealmResults<MealSchedule> unsyncedSchedules = query.findAll();
        Log.i(TAG, String.format("Out of syncPull objects: %s", unsyncedSchedules.toString()));
        // Example: pulled A, B and C with local B unsynced; B is collected here and removed below,
        // so only A and C are upserted and the local B stays until it is pushed.
        for (MealSchedule localSchedule : unsyncedSchedules) {

            for (MealSchedule pulledSchedule : schedules) {
                if (pulledSchedule.getUid().equals(localSchedule.getUid())) {
                    outOfSync.add(pulledSchedule);
                }
            }
        }

        if (!outOfSync.isEmpty()) {
            schedules.removeAll(outOfSync);
        }

        // copyToRealmOrUpdate inserts new uids and overwrites existing rows by primary key.
        if (!schedules.isEmpty()) {
            realm.copyToRealmOrUpdate(schedules);
        }
    }

    /**
     * Returns the pretty-printed JSON of every unsynced schedule, logical deletions included, or
     * null when none is pending.
     */
    public static String buildPushPayloadSchedules(Realm realm) {

        RealmQuery<MealSchedule> query = realm.where(MealSchedule.class);
        query.equalTo("synced", false);
        RealmResults<MealSchedule> result = query.findAll();
        Log.i(TAG, Arrays.toString(result.toArray()));

        GsonBuilder gsonBuilder = new GsonBuilder();
        // The serializer is registered under PushScheduleListType while toJson below passes
        // BackupScheduleListType; both tokens resolve to ArrayList<MealSchedule>, so Gson uses
        // this serializer for that call.
        gsonBuilder.registerTypeAdapter(new PushScheduleListType().getType(), new WeekMealSerializer(realm));
        gsonBuilder.setPrettyPrinting();
        Gson gson = gsonBuilder.create();

        // copyFromRealm detaches the rows, so Gson works on plain objects rather than the managed
        // results.
        List<MealSchedule> schedules = realm.copyFromRealm(result);

        if (schedules.isEmpty()) {
            return null;
        }
        String json = gson.toJson(schedules, new BackupScheduleListType().getType());
        Log.i(TAG, json);
        return json;
    }

    /**
     * Receives the uids that were pushed; rows already synced are skipped and keep their flags.
     */
    public static void markSyncedByUids(Realm realm, String[] uids) {
        RealmQuery<MealSchedule> query = realm.where(MealSchedule.class);
        query.in("uid", uids);
        query.equalTo("synced", false);
        RealmResults<MealSchedule> pushed = query.findAll();
        Log.i(TAG, String.format("sync push backed, update: %s", pushed.toString()));
        if (pushed.isEmpty()) return;

        for (MealSchedule schedule : pushed) {
            schedule.setSynced(true);
            // A null deleted flag becomes false here, which makes any later delete of this row
            // logical, so that deletion is pushed too.
            if (schedule.deleted == null) {
                schedule.setDeleted(false);
            }
        }
    }

    /**
     * Adds the day for dayIndex to the live schedule of this meal and week, creating the schedule
     * with a fresh uid when none exists. Opens and commits its own transaction, so it must not be
     * called inside another one.
     */
    public static void addMealEntry(Realm realm, String mealUid, int week, int dayIndex) {

        Log.i(TAG, String.format("%s, %s, %s", mealUid, week, dayIndex));

        DietPlanDay dietPlanDay = DietPlanDay.findByDayIndex(realm, dayIndex);

        // The lookup runs before beginTransaction, since reads need no transaction.
        MealSchedule schedule = MealSchedule.findByWeekAndMeal(realm, mealUid, week);
        realm.beginTransaction();
        if (schedule != null) {
            schedule.days.add(dietPlanDay);
        } else {
            // deleted is left null, so deleting this schedule before it is pushed removes it
            // outright.
            schedule = new MealSchedule();
            RealmList<DietPlanDay> days = new RealmList<>();
            days.add(dietPlanDay);
            Meal meal = Meal.findByUid(realm, mealUid);

            schedule.assignNewUid();
            schedule.days = days;
            schedule.setWeek(week);
            schedule.meal = meal;
        }
        // Both branches reach here, so adding a day to an existing schedule also marks it for the
        // next push.
        schedule.setModifiedAt(new Date());
        schedule.setSynced(false);
        realm.copyToRealmOrUpdate(schedule);
        realm.commitTransaction();


    }

    /**
     * uid is the schedule's own uid, not a meal uid.
     */
    static void deleteByUid(Realm realm, String uid, boolean forceDelete) {
        // findByUid returns null for an unknown uid, so the uid must exist.
        MealSchedule schedule = findByUid(realm, uid);
        schedule.deleteSchedule(realm, forceDelete);
    }

    /**
     * Physical removal for a null flag or when forced; otherwise the row stays with deleted=true
     * and synced=false so the deletion is sent on the next push. Needs an open write transaction.
     */
    private void deleteSchedule(Realm realm, boolean forceDelete) {
        if (isDeletedFlagNull() || forceDelete) {
            Log.i(TAG, String.format("safe delete: %s", getUid()));
            deleteFromRealm();
        } else {
            Log.i(TAG, String.format("logical delete: %s", getUid()));
            setDeleted(true);
            setModifiedAt(new Date());
            setSynced(false);
            realm.copyToRealmOrUpdate(this);
        }
    }

    private static MealSchedule findByUid(Realm realm, String uid) {
        RealmQuery<MealSchedule> query = realm.where(MealSchedule.class);
        query.equalTo("uid", uid);
        return query.findFirst();
    }

    /**
     * Live schedules (deleted false or null) whose meal has this uid, in no fixed order.
     */
    static RealmResults<MealSchedule> queryByMealUid(Realm realm, String mealUid) {
        RealmQuery<MealSchedule> query = realm.where(MealSchedule.class);
        query.equalTo("meal.uid", mealUid);
        query.beginGroup();
        query.equalTo("deleted", false);
        query.or();
        query.isNull("deleted");
        query.endGroup();
        return query.findAll();
    }

    /**
     * Returns the first live schedule for the meal and week, or null; addMealEntry creates a new
     * schedule on null.
     */
    private static MealSchedule findByWeekAndMeal(Realm realm, String mealUid, Integer week) {
        RealmQuery<MealSchedule> query = realm.where(MealSchedule.class);
        query.equalTo("week", week);
        query.equalTo("meal.uid", mealUid);
        query.beginGroup();
        query.equalTo("deleted", false);
        query.or();
        query.isNull("deleted");
        query.endGroup();
        return query.findFirst();
    }

    /**
     * Collects the meal uid of each schedule from queryWeekSchedules, keeping that method's sort
     * order.
     */
    public static String[] getMealUids(Realm realm, String dietPlanUid, Integer week, Integer dayIndex) {
        RealmResults<MealSchedule> schedules = MealSchedule.queryWeekSchedules(realm, dietPlanUid, week, dayIndex);

        List<String> uids = new ArrayList<>();
        for (MealSchedule schedule : schedules) {
            uids.add(schedule.getMeal().getUid());
        }
        return uids.toArray(new String[0]);
    }

    /**
     * Joins meal names in queryWeekSchedules order and returns null when no schedule matches.
     */
    public static String buildMealSummary(Realm realm, String dietPlanUid, Integer week, Integer dayIndex) {

        Log.i(TAG, String.valueOf(dayIndex));
        StringBuilder str = new StringBuilder();

        RealmResults<MealSchedule> schedules = queryWeekSchedules(realm, dietPlanUid, week, dayIndex);

        int counter = 0;
        for (MealSchedule schedule : schedules) {
            counter++;
            str.append(schedule.getMeal().getName());
            // counter is one-based, so the separator and space follow every name but the last:
            // three names get two separators.
            if (counter != schedules.size()) {
                str.append("\u060c ");
            }
        }
        return schedules.size() == 0 ? null : str.toString();
    }

    private static MealSchedule findByUidOnly(Realm realm, String uid) {
        RealmQuery<MealSchedule> query = realm.where(MealSchedule.class);
        query.equalTo("uid", uid);
        return query.findFirst();
    }

    // schedules of a diet plan for one week and day, ordered by meal start time and order
    public static RealmResults<MealSchedule> queryWeekSchedules(Realm realm, String dietPlanUid, Integer week, Integer dayIndex) {

        // dayIndex must map to an existing DietPlanDay, since its uid is read directly from the
        // lookup result.
        String dayUid = DietPlanDay.findByDayIndex(realm, dayIndex).getUid();
        RealmQuery<MealSchedule> query = realm.where(MealSchedule.class);
        query.equalTo("week", week);
        query.equalTo("meal.dietPlan.uid", dietPlanUid);
        // Link-list condition: matches when any entry in days has this uid.
        query.equalTo("days.uid", dayUid);
        query.beginGroup();
        query.equalTo("deleted", false);
        query.or();
        query.isNull("deleted");
        query.endGroup();
        String[] sortFields = {"meal.startTime", "meal.order"};
        // Ties on start time are broken by order, highest first.
        Sort[] dirs = {Sort.ASCENDING, Sort.DESCENDING};
        query.sort(sortFields, dirs);
        return query.findAll();
    }
    
    /**
     * First live schedule of any meal in the diet plan for the week, or null; no sort is applied,
     * so which match comes back is not fixed.
     */
    static MealSchedule findByWeekAndDietPlan(Realm realm, String dietPlanUid, Integer week) {
        RealmQuery<MealSchedule> query = realm.where(MealSchedule.class);
        query.equalTo("week", week);
        query.equalTo("meal.dietPlan.uid", dietPlanUid);
        query.beginGroup();
        query.equalTo("deleted", false);
        query.or();
        query.isNull("deleted");
        query.endGroup();
        return query.findFirst();
    }

    // whether the meal has a schedule that is not deleted for the given week and day
    public static boolean existsForDay(Realm realm, String mealUid, Integer week, Integer dayIndex) {
        Log.i(TAG, String.valueOf(dayIndex));

        String dayUid = DietPlanDay.findByDayIndex(realm, dayIndex).getUid();
        RealmQuery<MealSchedule> query = realm.where(MealSchedule.class);
        query.equalTo("week", week);
        query.equalTo("meal.uid", mealUid);
        // Matches when any of the schedule's days has the uid of the requested day.
        query.equalTo("days.uid", dayUid);
        query.beginGroup();
        query.equalTo("deleted", false);
        query.or();
        query.isNull("deleted");
        query.endGroup();

        return !query.findAll().isEmpty();
    }

    /**
     * Detaches one day from a schedule found by uid and deletes the schedule once no days remain;
     * writes directly, so it needs an open write transaction and an existing uid and day.
     */
    public static void removeDay(Realm realm, String uid, Integer day) {
        MealSchedule schedule = MealSchedule.findByUidOnly(realm, uid);
        DietPlanDay dietPlanDay = DietPlanDay.findByDayIndex(realm, day);
        Log.i(TAG, schedule.toString());
        // RealmList.remove drops only the first matching entry.
        schedule.days.remove(dietPlanDay);
        schedule.setModifiedAt(new Date());
        schedule.setSynced(false);

        // cascade delete operation
        if (schedule.days.isEmpty()) {
            // The deleted flag still decides: a never-pushed schedule is removed physically, any
            // other is marked deleted for the next push.
            schedule.deleteSchedule(realm, false);
        }

    }

   /**
     * GETTERS and SETTERS
     */
    public String getUid() {
        return uid;
    }

    /**
     * Use only on unmanaged instances, since Realm does not allow changing the primary key of a
     * managed object.
     */
    public void assignNewUid() {
        uid = UUID.randomUUID().toString();
    }

    public Meal getMeal() {
        return meal;
    }

    /**
     * Leaves meal unchanged when no Meal has that uid.
     */
    public void setMealByUid(Realm realm, String mealUid) {
        Meal found = realm.where(Meal.class).equalTo("uid", mealUid).findFirst();
        if (found != null) {
            meal = found;
        }
    }

    /**
     * Replaces the day list with the DietPlanDay rows matching dayUids; uids without a match are
     * ignored.
     */
    public void setDaysByUids(Realm realm, String[] dayUids) {
        RealmResults<DietPlanDay> results = realm.where(DietPlanDay.class).in("uid", dayUids).findAll();
        if (results != null) {
            days = new RealmList<>(); // Clear previous
            days.addAll(results);
        }
    }

    /**
     * Comma-joined day uids: days u1 and u2 build "u1,u2," and the regex strips the trailing comma
     * to give "u1,u2"; an empty list gives "".
     */
    public String getDayUidsText() {
        String dayUids = "";
        for (DietPlanDay day : days) {
            dayUids += String.format("%s,", day.getUid());
        }
        return dayUids.replaceAll(",$", "");
    }

    /**
     * Unboxes the Integer field, so week must have been set.
     */
    public int getWeek() {
        return week;
    }

    public void setWeek(int weekNumber) {
        week = weekNumber;
    }

    public Date getModifiedAt() {
        return modifiedAt;
    }

    public void setModifiedAt(String dateTime) {
        modifiedAt = AppUtils.parseIsoDate(dateTime);
    }

    public Boolean getSynced() {
        return synced;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public void setModifiedAt(Date dateTime) {
        modifiedAt = dateTime;
    }

    /**
     * deleteSchedule reads this to choose between physical and logical deletion.
     */
    boolean isDeletedFlagNull() {
        return deleted == null;
    }

    public Boolean getDeleted() {
        return deleted;
    }

    public void setDeleted(Boolean isDeleted) {
        deleted = isDeleted;
    }


    public void setSynced(Boolean isSynced) {
        synced = isSynced;
    }
}
