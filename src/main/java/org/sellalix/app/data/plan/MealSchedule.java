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

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import org.sellalix.app.sync.codec.WeekMealSerializer;
import org.sellalix.app.util.AppUtils;

/**
 * Links a Meal to a week and a list of DietPlanDay entries. The sync flags follow the same scheme
 * as FoodLog: a null deleted flag means the row can be removed outright.
 */
public class MealSchedule extends RealmObject {
    private static final String TAG = "MealSchedule";
    
    @PrimaryKey
    private String uid;
    private Boolean deleted;
    private Boolean synced;
    private Integer week;
    private Date modifiedAt;
    private Meal meal;
    private RealmList<DietPlanDay> days;

    /**
     * Each row is looked up again by its own uid and removed with forceDelete, bypassing the
     * logical-delete path.
     */
    public static void clearSyncedDeleted(Realm dbObject) {
        RealmQuery<MealSchedule> query = dbObject.where(MealSchedule.class);
        query.equalTo("synced", true);
        query.equalTo("deleted", true);
        for (MealSchedule object : query.findAll()) {
            MealSchedule.deleteByMealUid(dbObject, object.getUid(), true);
        }
    }

    /**
     * Same merge rule as FoodLog: pulled schedules whose uid matches a local unsynced row are
     * dropped, so local edits win. Returns early on empty input.
     */
    public static void applyPulledSchedules(Realm dbObject, JsonElement jsonArray) {
        List<String> bases = new ArrayList<>();
        List<MealSchedule> outOfSync = new ArrayList<>();

        GsonBuilder gsonBldr = new GsonBuilder();
        gsonBldr.registerTypeAdapter(new PullScheduleAdapterType().getType(), new WeekMealSerializer(dbObject));
        gsonBldr.setPrettyPrinting();
        Gson g = gsonBldr.create();
        List<MealSchedule> meals = g.fromJson(jsonArray, new PullScheduleListType().getType());

        if (meals.isEmpty()) return;

        for (MealSchedule object : meals) {
            bases.add(object.getUid());
        }

        RealmQuery<MealSchedule> cmd = dbObject.where(MealSchedule.class);
        cmd.in("uid", bases.toArray(new String[0]));
        cmd.equalTo("synced", false);

        RealmResults<MealSchedule> ro = cmd.findAll();
        Log.i(TAG, String.format("Out of syncPull objects: %s", ro.toString()));
        for (MealSchedule item : ro) {

            for (MealSchedule meal : meals) {
                if (meal.getUid().equals(item.getUid())) {
                    outOfSync.add(meal);
                }
            }
        }

        if (!outOfSync.isEmpty()) {
            meals.removeAll(outOfSync);
        }

        if (!meals.isEmpty()) {
            dbObject.copyToRealmOrUpdate(meals);
        }
    }

    /**
     * Null when nothing is unsynced. Pending logical deletes are part of the payload.
     */
    public static String buildPushPayloadSchedules(Realm dbObject) {

        RealmQuery<MealSchedule> query = dbObject.where(MealSchedule.class);
        query.equalTo("synced", false);
        RealmResults<MealSchedule> result = query.findAll();
        Log.i(TAG, Arrays.toString(result.toArray()));

        GsonBuilder gsonBldr = new GsonBuilder();
        gsonBldr.registerTypeAdapter(new PushScheduleListType().getType(), new WeekMealSerializer(dbObject));
        gsonBldr.setPrettyPrinting();
        Gson g = gsonBldr.create();

        List<MealSchedule> meals = dbObject.copyFromRealm(result);

        if (meals.isEmpty()) {
            return null;
        }
        Type TypeToken = new BackupScheduleListType().getType();
        String mealsList = g.toJson(meals, TypeToken);
        Log.i(TAG, mealsList);
        return mealsList;
    }

    /**
     * Besides setting synced, this turns a null deleted flag into false, so from then on
     * deleteSchedule flags the row instead of removing it. The caller must already be in a write
     * transaction.
     */
    public static void markSyncedByUids(Realm dbObject, String[] uids) {
        RealmQuery<MealSchedule> cmd = dbObject.where(MealSchedule.class);
        cmd.in("uid", uids);
        cmd.equalTo("synced", false);
        RealmResults<MealSchedule> ro = cmd.findAll();
        Log.i(TAG, String.format("sync push backed, update: %s", ro.toString()));
        if (ro.isEmpty()) return;

        for (MealSchedule object : ro) {
            object.setSynced(true);
            if (object.deleted == null) {
                object.setDeleted(false);
            }
        }
    }

    /**
     * Reuses the schedule for this meal and week when one exists and appends the day to it;
     * otherwise it creates a new one. Either way the schedule is stamped and marked unsynced. All
     * lookups happen before the transaction opens.
     */
    public static void addMealEntry(Realm dbObject, String mealUid, int week, int dayIndex) {

        Log.i(TAG, String.format("%s, %s, %s", mealUid, week, dayIndex));

        DietPlanDay dietPlanDay = DietPlanDay.findByDayIndex(dbObject, dayIndex);

        MealSchedule schedule = MealSchedule.findByWeekAndMeal(dbObject, mealUid, week);
        dbObject.beginTransaction();
        if (schedule != null) {
            schedule.days.add(dietPlanDay);
        } else {
            schedule = new MealSchedule();
            RealmList<DietPlanDay> days = new RealmList<>();
            days.add(dietPlanDay);
            Meal meal = Meal.findByUid(dbObject, mealUid);

            schedule.assignNewUid();
            schedule.days = days;
            schedule.setWeek(week);
            schedule.meal = meal;
        }
        schedule.setModifiedAt(new Date());
        schedule.setSynced(false);
        dbObject.copyToRealmOrUpdate(schedule);
        dbObject.commitTransaction();


    }

    /**
     * mealUid is matched against the schedule's own uid, not against a meal uid.
     */
    static void deleteByMealUid(Realm dbObject, String mealUid, boolean forceDelete) {
        MealSchedule schedule = findByUid(dbObject, mealUid);
        schedule.deleteSchedule(dbObject, forceDelete);
    }

    /**
     * A null deleted flag or forceDelete removes the row now. Otherwise the row is flagged,
     * stamped and marked unsynced so the delete is pushed later.
     */
    private void deleteSchedule(Realm dbObject, boolean forceDelete) {
        if (isDeletedFlagNull() || forceDelete) {
            Log.i(TAG, String.format("safe delete: %s", getUid()));
            deleteFromRealm();
        } else {
            Log.i(TAG, String.format("logical delete: %s", getUid()));
            setDeleted(true);
            setModifiedAt(new Date());
            setSynced(false);
            dbObject.copyToRealmOrUpdate(this);
        }
    }

    private static MealSchedule findByUid(Realm dbObject, String uid) {
        RealmQuery<MealSchedule> cmd = dbObject.where(MealSchedule.class);
        cmd.equalTo("uid", uid);
        return cmd.findFirst();
    }

    static RealmResults<MealSchedule> queryByMealUid(Realm dbObject, String mealUid) {
        RealmQuery<MealSchedule> cmd = dbObject.where(MealSchedule.class);
        cmd.equalTo("meal.uid", mealUid);
        cmd.beginGroup();
        cmd.equalTo("deleted", false);
        cmd.or();
        cmd.isNull("deleted");
        cmd.endGroup();
        return cmd.findAll();
    }

    private static MealSchedule findByWeekAndMeal(Realm dbObject, String mealUid, Integer week) {
        RealmQuery<MealSchedule> cmd = dbObject.where(MealSchedule.class);
        cmd.equalTo("week", week);
        cmd.equalTo("meal.uid", mealUid);
        cmd.beginGroup();
        cmd.equalTo("deleted", false);
        cmd.or();
        cmd.isNull("deleted");
        cmd.endGroup();
        return cmd.findFirst();
    }

    /**
     * Returns the meal uids of the matching schedules, in queryWeekSchedules order. Returns an
     * empty array when none match.
     */
    public static String[] getMealDates(Realm dbObject, String mealUid, Integer week, Integer dayIndex) {
        RealmResults<MealSchedule> ro = MealSchedule.queryWeekSchedules(dbObject, mealUid, week, dayIndex);

        List<String> uids = new ArrayList<>();
        for (MealSchedule object : ro) {
            uids.add(object.getMeal().getUid());
        }
        return uids.toArray(new String[0]);
    }

    /**
     * Joins meal names with an Arabic comma and a space, for example "A، B", with the separator
     * only between names. Returns null rather than empty text when nothing matches.
     */
    public static String buildMealSummary(Realm dbObject, String mealUid, Integer week, Integer dayIndex) {

        Log.i(TAG, String.valueOf(dayIndex));
        StringBuilder str = new StringBuilder();

        RealmResults<MealSchedule> ro = queryWeekSchedules(dbObject, mealUid, week, dayIndex);

        int counter = 0;
        for (MealSchedule object : ro) {
            counter++;
            str.append(object.getMeal().getName());
            if (counter != ro.size()) {
                str.append("\u060c ");
            }
        }
        return ro.size() == 0 ? null : str.toString();
    }

    private static MealSchedule findByUidOnly(Realm dbObject, String uid) {
        RealmQuery<MealSchedule> cmd = dbObject.where(MealSchedule.class);
        cmd.equalTo("uid", uid);
        return cmd.findFirst();
    }

    // schedules of a diet plan for one week and day, ordered by meal start time and order
    public static RealmResults<MealSchedule> queryWeekSchedules(Realm dbObject, String mealUid, Integer week, Integer dayIndex) {

        String dayUid = DietPlanDay.findByDayIndex(dbObject, dayIndex).getUid();
        RealmQuery<MealSchedule> cmd = dbObject.where(MealSchedule.class);
        cmd.equalTo("week", week);
        cmd.equalTo("meal.dietPlan.uid", mealUid);
        cmd.equalTo("days.uid", dayUid);
        cmd.beginGroup();
        cmd.equalTo("deleted", false);
        cmd.or();
        cmd.isNull("deleted");
        cmd.endGroup();
        // Earlier start time comes first; among equal start times, the higher order comes first.
        String[] sortFields = {"meal.startTime", "meal.order"};
        Sort[] dirs = {Sort.ASCENDING, Sort.DESCENDING};
        cmd.sort(sortFields, dirs);
        return cmd.findAll();
    }
    
    static MealSchedule findByWeekAndDietPlan(Realm dbObject, String mealUid, Integer week) {
        RealmQuery<MealSchedule> cmd = dbObject.where(MealSchedule.class);
        cmd.equalTo("week", week);
        cmd.equalTo("meal.dietPlan.uid", mealUid);
        cmd.beginGroup();
        cmd.equalTo("deleted", false);
        cmd.or();
        cmd.isNull("deleted");
        cmd.endGroup();
        return cmd.findFirst();
    }

    // whether the meal has a schedule that is not deleted for the given week and day
    public static boolean existsForDay(Realm dbObject, String mealUid, Integer week, Integer dayIndex) {
        Log.i(TAG, String.valueOf(dayIndex));

        String dayUid = DietPlanDay.findByDayIndex(dbObject, dayIndex).getUid();
        RealmQuery<MealSchedule> cmd = dbObject.where(MealSchedule.class);
        cmd.equalTo("week", week);
        cmd.equalTo("meal.uid", mealUid);
        cmd.equalTo("days.uid", dayUid);
        cmd.beginGroup();
        cmd.equalTo("deleted", false);
        cmd.or();
        cmd.isNull("deleted");
        cmd.endGroup();

        return !cmd.findAll().isEmpty();
    }

    /**
     * Detaches only the day link from the schedule; the DietPlanDay row itself remains. The caller
     * must be inside a write transaction.
     */
    public static void removeFoodEntry(Realm dbObject, String foodUid, Integer day) {
        MealSchedule findByUid = MealSchedule.findByUidOnly(dbObject, foodUid);
        DietPlanDay findByDayIndex = DietPlanDay.findByDayIndex(dbObject, day);
        Log.i(TAG, findByUid.toString());
        findByUid.days.remove(findByDayIndex);
        findByUid.setModifiedAt(new Date());
        findByUid.setSynced(false);

        // cascade delete operation
        if (findByUid.days.isEmpty()) {
            // The schedule goes through the normal delete path, so a row with a non-null deleted
            // flag is only flagged.
            findByUid.deleteSchedule(dbObject, false);
        }

    }

   /**
     * GETTERS and SETTERS
     */
    public String getUid() {
        return uid;
    }

    public void assignNewUid() {
        uid = UUID.randomUUID().toString();
    }

    public Meal getMeal() {
        return meal;
    }

    public void setMealByUid(Realm dbObject, String mealUid) {
        // A uid with no Meal leaves the current meal unchanged.
        Meal bundle = dbObject.where(Meal.class).equalTo("uid", mealUid).findFirst();
        if (bundle != null) {
            meal = bundle;
        }
    }

    /**
     * Replaces days wholesale with the rows found for the given uids; earlier entries are not
     * merged in.
     */
    public void setFoodStuffsByUids(Realm dbObject, String[] foodUids) {
        RealmResults<DietPlanDay> results = dbObject.where(DietPlanDay.class).in("uid", foodUids).findAll();
        if (results != null) {
            days = new RealmList<>(); // Clear previous
            days.addAll(results);
        }
    }

    /**
     * Example: days a and b build "a,b,", and the regex trims the final comma to give "a,b". No
     * days gives empty text.
     */
    public String getFoodStuffUidsText() {
        String foodUids = "";
        for (DietPlanDay item : days) {
            String item2 = String.format("%s,", item.getUid());
            foodUids += item2;
        }
        return foodUids.replaceAll(",$", "");
    }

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

    public void setUid(String bncExtID) {
        uid = bncExtID;
    }

    public void setModifiedAt(Date dateTime) {
        modifiedAt = dateTime;
    }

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
