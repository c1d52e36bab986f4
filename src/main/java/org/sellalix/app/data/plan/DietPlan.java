/*
 * Stores diet plans in Realm, edits them locally and keeps them in step with a server through a
 * pull and push cycle. Each local write sets synced to false. buildPushPayload serialises those
 * rows, confirmPushed marks the acknowledged uids synced, and applyPull copies server rows in but
 * skips any uid that has an unsynced local edit. Deletion has two phases: a plan whose deleted
 * flag is set is only flagged and pushed, and deleteSyncedDeleted removes it later, together with
 * its meals. setActivePlan leaves a start date on at most the chosen plan, and the day and week
 * helpers count from that date.
 */
package org.sellalix.app.data.plan;

import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;

import io.realm.Realm;
import io.realm.RealmObject;
import io.realm.RealmQuery;
import io.realm.RealmResults;
import io.realm.Sort;
import io.realm.annotations.Index;
import io.realm.annotations.PrimaryKey;
import io.realm.org_sellalix_app_data_plan_DietPlanRealmProxyInterface;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import org.sellalix.app.sync.codec.PlanSerializer;
import org.sellalix.app.util.AppUtils;

public class DietPlan extends RealmObject implements org_sellalix_app_data_plan_DietPlanRealmProxyInterface {

    /**
     * Primary key. createDietPlan fills it with a random UUID string, and every lookup, conflict
     * check and push confirmation matches on it.
     */
    @Index
    @PrimaryKey
    private String uid;
    /**
     * Set to the current time on each local create, update or logical delete. findAllByDeleted
     * uses it, newest first, to order plans that share an order value.
     */
    private Date lastUpdate;

    private String name;
    /**
     * List position starting at 1. createDietPlan appends a plan by giving it the count of
     * non-deleted plans plus one.
     */
    private Integer order;
    /**
     * Plan length in weeks. getTotalDays multiplies it by 7, and shrinking it in updatePlan
     * removes the meal schedules of the dropped weeks.
     */
    private Integer weeks;
    /**
     * Non-null only on the plan made active by setActivePlan, which stamps it with the time of
     * activation. findActive selects on it.
     */
    private Date startDate;

    private Integer savedWeek;
    private Integer cloned;
    /**
     * False while a local change waits to be pushed. applyPull and buildPushPayload both select on
     * false, and confirmPushed sets it to true.
     */
    private Boolean synced;
    /**
     * createDietPlan leaves it null, confirmPushed turns null into false, and true marks a logical
     * delete. The queries below count null as not deleted.
     */
    private Boolean deleted;

    /**
     * The most plans not marked deleted; the plan list refuses to create one more.
     */
    public final static Integer MAX_PLANS = 15;

    private final static String TAG = DietPlan.class.getSimpleName();

    public DietPlan() {

    }

    /**
     * True for a plan created here whose push was never confirmed, because confirmPushed replaces
     * null with false. logicalDelete removes such a row at once instead of flagging it.
     */
    private boolean isDeletedUnset() {
        return realmGet$deleted() == null;
    }

    private void generateUid() {
        realmSet$uid(UUID.randomUUID().toString());
    }

    private void updateLastUpdate(Date date) {
        this.realmSet$lastUpdate(date);
    }

    /**
     * Opens and commits its own transaction, so it must not run while one is already open. Every
     * plan, deleted ones included, loses its start date and is marked unsynced, so all of them go
     * out in the next push. Only the plan whose uid matches gets the current time, and an unknown
     * uid leaves no plan active.
     */
    public static void setActivePlan(final Realm realmInstance, final String dietPlanUid) {

        realmInstance.beginTransaction();

        RealmResults<DietPlan> result = realmInstance.where(DietPlan.class).findAll();

        for (DietPlan dietPlan : result) {
            dietPlan.realmSet$startDate(null);
            dietPlan.setSynced(false);

            if (dietPlan.getUid().equals(dietPlanUid)) {
                dietPlan.realmSet$startDate(new Date());
            }
        }

        realmInstance.commitTransaction();
    }

    /**
     * Final phase of a delete: plans that are both flagged deleted and confirmed synced are
     * removed with force, which also removes their meals. It writes to Realm, so the caller must
     * hold a write transaction.
     */
    public static void deleteSyncedDeleted(final Realm realmInstance) {

        RealmQuery<DietPlan> query = realmInstance.where(DietPlan.class);
        query.equalTo("deleted", true);
        query.equalTo("synced", true);

        RealmResults<DietPlan> dietPlans = query.findAll();

        Log.i(TAG, String.format("To delete: %s", dietPlans.toString()));

        for (DietPlan dietPlan: dietPlans) {
            DietPlan.deleteDietPlan(realmInstance, dietPlan.getUid(), true);
        }
    }

    /**
     * Merges a server pull into Realm. The caller must hold a write transaction because
     * copyToRealmOrUpdate writes. A pulled plan is dropped when a local row with the same uid
     * still has synced false, so an unpushed local edit wins over the server copy. Example: a pull
     * of A and B while local B is unsynced inserts or updates only A.
     */
    public static void applyPull(final Realm realmInstance, JsonElement json) {
        Log.i(TAG, "syncPull");

        ArrayList<DietPlan> items;
        ArrayList<DietPlan> conflictItems = new ArrayList<>();

        GsonBuilder gsonBuilder = new GsonBuilder();
        gsonBuilder.registerTypeAdapter(new DietPlanPullAdapterType().getType(), new PlanSerializer());
        gsonBuilder.setPrettyPrinting();
        Gson gson = gsonBuilder.create();

        items = gson.fromJson(json, new DietPlanPullListType().getType());

        if (!items.isEmpty()) {
            List<String> uuids = new ArrayList<>();
            for (DietPlan dietPlan : items) {
                uuids.add(dietPlan.getUid());
            }

            RealmQuery<DietPlan> query = realmInstance.where(DietPlan.class);
            // Only uids present in the pull are checked. Local rows whose synced is null are not
            // treated as conflicts.
            query.in("uid", uuids.toArray(new String[]{}));
            query.equalTo("synced", false);

            RealmResults<DietPlan> modifiedConflictList = query.findAll();

            Log.i(TAG, String.format("Out of syncPull objects: %s", modifiedConflictList.toString()));

            for (DietPlan dietPlan : modifiedConflictList) {
                // make sure it is really a conflict
                for (DietPlan pulledPlan: items) {
                    // Collects the pulled objects themselves, not the local rows, so removeAll
                    // below takes exactly these entries out of items.
                    if (pulledPlan.getUid().equals(dietPlan.getUid())) {
                        conflictItems.add(pulledPlan);
                    }
                }
            }

            if (!conflictItems.isEmpty()) {
                items.removeAll(conflictItems);
            }

            if (!items.isEmpty()) {
                Log.i(
                    TAG,
                    String.format("To insert/update: %s", Arrays.toString(items.toArray()))
                );

                // Inserts new uids and overwrites existing rows with the server copy.
                realmInstance.copyToRealmOrUpdate(items);
            }
        }
    }

    /**
     * Returns the JSON for every plan with synced false, or null when there is none, so the caller
     * can skip the push. It only reads, so it needs no transaction.
     */
    public static String buildPushPayload(final Realm realmInstance) {

        RealmQuery<DietPlan> query = realmInstance.where(DietPlan.class);
        query.equalTo("synced", false);
        RealmResults<DietPlan> dietPlans = query.findAll();
        Log.i(TAG, "syncPush:query " + Arrays.toString(dietPlans.toArray()));

        GsonBuilder gsonBuilder = new GsonBuilder();
        gsonBuilder.registerTypeAdapter(new DietPlanPushAdapterType().getType(), new PlanSerializer());
        gsonBuilder.setPrettyPrinting();
        Gson gson = gsonBuilder.create();

        // The unmanaged copies keep the data usable after the query results or the Realm are
        // closed.
        ArrayList<DietPlan> planItems = (ArrayList<DietPlan>)realmInstance.copyFromRealm(dietPlans);
        if (planItems.isEmpty()) {
            return null;
        } else {
            String payload = gson.toJson(planItems, new DietPlanPushListType().getType());
            Log.i(TAG, "syncPush:objects " + payload);
            return payload;
        }
    }

    /**
     * Runs after the server accepts a push. Each listed uid that is still unsynced becomes synced,
     * and a null deleted flag becomes false, so from then on logicalDelete flags that plan instead
     * of removing it. Uids with no matching row are ignored. It changes managed rows, so the
     * caller must hold a write transaction.
     */
    public static void confirmPushed(final Realm realmInstance, final String[] identifiers) {

        RealmQuery<DietPlan> query = realmInstance.where(DietPlan.class);
        query.in("uid", identifiers);
        query.equalTo("synced", false);

        RealmResults<DietPlan> modifiedList = query.findAll();

        Log.i(TAG, String.format("sync push confirm, update: %s", modifiedList.toString()));

        if (!modifiedList.isEmpty()) {
            for (DietPlan item: modifiedList) {
                item.setSynced(true);
                if (item.realmGet$deleted() == null) {
                    item.setDeleted(false);
                }
            }
        }
    }

    /**
     * Builds an unmanaged plan and inserts it in its own transaction. Example: with three
     * non-deleted plans the new plan gets order 4. Its deleted flag stays null and synced is
     * false, so it goes out with the next push.
     */
    public static void createDietPlan(final Realm realmInstance, String name, int weeks) {
        DietPlan dietPlan = new DietPlan();
        dietPlan.generateUid();
        dietPlan.setName(name);
        dietPlan.setWeeks(weeks);
        dietPlan.setOrder(DietPlan.countByDeleted(realmInstance, false) + 1);
        dietPlan.updateLastUpdate(new Date());
        dietPlan.setSynced(false);

        realmInstance.beginTransaction();
        realmInstance.insert(dietPlan);
        realmInstance.commitTransaction();
    }

    /**
     * Deletes the plan's meals through Meal.deleteByUid with the same force flag, then deletes the
     * plan itself. It opens no transaction of its own, so the caller must hold one;
     * deleteSyncedDeleted also calls it.
     */
    public static void deleteDietPlan(final Realm realmInstance, final String uid, boolean force) {
        DietPlan dietPlan = DietPlan.findByUid(realmInstance, uid);

        List<Meal> meals = Meal.queryByDietPlan(realmInstance, uid);
        if (meals != null) {
            for (Meal meal : meals) {
                Meal.deleteByUid(realmInstance, meal.getUid(), force);
            }
        }

        dietPlan.logicalDelete(realmInstance, force);
    }

    /**
     * With force, or with a null deleted flag, the row is removed from Realm now. Otherwise the
     * row is kept: it is flagged deleted, given a new date and marked unsynced, so the deletion
     * travels in the next push. deleteSyncedDeleted removes it after confirmPushed.
     */
    private void logicalDelete(final Realm realmInstance, boolean force) {
        if (isDeletedUnset() || force) {
            Log.i(TAG, String.format("safe delete: %s", this.getUid()));
            this.deleteFromRealm();
        } else {
            setDeleted(true);
            updateLastUpdate(new Date());
            this.setSynced(false);
            Log.i(TAG, String.format("logical delete: %s", this.getUid()));
            realmInstance.copyToRealmOrUpdate(this);
        }
    }

    /**
     * Renames and resizes a plan inside its own transaction. When the plan gets shorter, every
     * meal schedule in the dropped weeks is removed: rows with a null deleted flag are deleted
     * outright, and the others are flagged deleted and unsynced. Example: going from 6 to 4 weeks
     * clears weeks 5 and 6, while keeping or growing the length touches no schedules.
     */
    public static void updatePlan(final Realm realmInstance, final String uid, final String name, int weeks) {
        DietPlan dietPlan = DietPlan.findByUid(realmInstance, uid);

        realmInstance.beginTransaction();

        // Read before the setters below, so the old length is still known.
        int initialWeeks = dietPlan.getWeeks();
        int finalWeeks = weeks;

        if (finalWeeks < initialWeeks) {
            // since we have made the plan shorter, we have to delete
            // all the scheduled weeks beyond the new number of weeks
            for (int week = finalWeeks + 1; week <= initialWeeks; week++) {
                MealSchedule mealSchedule = MealSchedule.findByWeekAndDietPlan(realmInstance, uid, week);
                // Looks the week up again after each removal. The loop ends only when the lookup
                // returns null, so flagged schedules must stop being found by it.
                while (mealSchedule != null) {
                    if (mealSchedule.isDeletedFlagNull()) {
                        mealSchedule.deleteFromRealm();
                    } else {
                        mealSchedule.setDeleted(true);
                        mealSchedule.setModifiedAt(new Date());
                        mealSchedule.setSynced(false);
                    }
                    mealSchedule = MealSchedule.findByWeekAndDietPlan(realmInstance, uid, week);
                }
            }
        }

        dietPlan.setName(name);
        dietPlan.setWeeks(weeks);
        dietPlan.updateLastUpdate(new Date());
        dietPlan.setSynced(false);

        realmInstance.copyToRealmOrUpdate(dietPlan);
        realmInstance.commitTransaction();
    }

    public static DietPlan findByUid(final Realm realmInstance, final String uid) {
        RealmQuery<DietPlan> query = realmInstance.where(DietPlan.class);
        query.equalTo("uid", uid);

        return query.findFirst();
    }

    /**
     * Returns the first non-deleted plan (flag false or null) that has a start date, or null when
     * no plan is active.
     */
    public static DietPlan findActive(final Realm realmInstance) {
        RealmQuery<DietPlan> query = realmInstance.where(DietPlan.class);
        query.beginGroup();
        query.equalTo("deleted", false);
        query.or();
        query.isNull("deleted");

        query.endGroup();
        query.isNotNull("startDate");

        return query.findFirst();
    }

    /**
     * The null branch is included whatever value is passed, so false gives every live plan and
     * true gives deleted plus unset plans. Results are sorted by order ascending, then by
     * lastUpdate newest first.
     */
    public static RealmResults<DietPlan> findAllByDeleted(final Realm realmInstance, final Boolean deleted) {
        RealmQuery<DietPlan> dietPlanRealmQuery = realmInstance.where(DietPlan.class);
        dietPlanRealmQuery.beginGroup();
        dietPlanRealmQuery.equalTo("deleted", deleted);
        dietPlanRealmQuery.or();
        dietPlanRealmQuery.isNull("deleted");

        dietPlanRealmQuery.endGroup();
        dietPlanRealmQuery.sort(
            new String[]{"order", "lastUpdate"},
            new Sort[]{Sort.ASCENDING, Sort.DESCENDING}
        );

        return dietPlanRealmQuery.findAll();
    }

    /**
     * Uses the same filter as findAllByDeleted without sorting. createDietPlan uses the count for
     * false to pick the next order.
     */
    public static int countByDeleted(final Realm realmInstance, final Boolean deleted) {
        RealmQuery<DietPlan> dietPlanRealmQuery = realmInstance.where(DietPlan.class);
        dietPlanRealmQuery.beginGroup();
        dietPlanRealmQuery.equalTo("deleted", deleted);
        dietPlanRealmQuery.or();
        dietPlanRealmQuery.isNull("deleted");

        dietPlanRealmQuery.endGroup();

        return (int)dietPlanRealmQuery.count();
    }

    public void setSavedWeek(int savedWeek) {
        this.realmSet$savedWeek(savedWeek);
    }

    public void setDeleted(Boolean deleted) { this.realmSet$deleted(deleted); }

    public void setUid(String uid) {
        this.realmSet$uid(uid);
    }

    public void setLastUpdateFromString(String lastUpdate) {
        this.realmSet$lastUpdate(AppUtils.parseIsoDate(lastUpdate));
    }

    public void setName(String name) {
        this.realmSet$name(name);
    }

    public void setOrder(int order) {
        this.realmSet$order(order);
    }

    /**
     * An empty string clears the start date, which makes the plan inactive; any other value is
     * parsed as an ISO date. The argument must be non-null because isEmpty is called on it.
     */
    public void setStartDateFromString(String startDate) {
        if (startDate.isEmpty()){
            this.realmSet$startDate(null);
        } else {
            this.realmSet$startDate(AppUtils.parseIsoDate(startDate));
        }
    }

    public void setSynced(Boolean synced) {
        this.realmSet$synced(synced);
    }

    public void setCloned(int cloned) {
        this.cloned = cloned;
    }

    public void setWeeks(int weeks) {
        this.realmSet$weeks(weeks);
    }

    /**
     * Day number within the plan, where the start day counts as 1 and the result is capped at the
     * last day. Example: a 2-week plan started 20 days ago gives 21, capped to 14. It needs a
     * start date, so it applies to the active plan.
     */
    public int getCurrentDay() {
        Date startDate = this.getStartDate();
        Date today = new Date();
        int elapsedDays = AppUtils.daysBetween(startDate, today) + 1;
        int totalDays = this.getTotalDays();

        return elapsedDays > totalDays ? totalDays : elapsedDays;
    }

    /**
     * Days 1 to 7 fall in week 1 and days 8 to 14 in week 2, by ceil(day / 7): day 8 gives
     * ceil(1.14) = 2.
     */
    public int getCurrentWeek() {
        double currentDay = this.getCurrentDay();
        int currentWeek = (int)Math.ceil(currentDay / 7.0);

        Log.i(TAG, String.valueOf(currentWeek));

        return currentWeek;
    }

    /**
     * Applies the getCurrentWeek rule to any day number: 14 gives 2, 15 gives 3 and 0 gives 0.
     */
    public int getWeekForDay(int day) {
        Log.i(TAG, String.valueOf(day));

        int weekForDay = (int)Math.ceil(day / 7.0);

        Log.i(TAG, String.valueOf(weekForDay));

        return weekForDay;
    }

    public int getTotalDays() {
        return this.realmGet$weeks() * 7;
    }

    public Boolean isDeleted() {
        return this.realmGet$deleted();
    }

    /**
     * Counts this plan's meals whose deleted flag is false or null, matching each meal's dietPlan
     * link by uid.
     */
    public long countMeals(final Realm realmInstance) {
        RealmQuery<Meal> mealRealmQuery = realmInstance.where(Meal.class);
        mealRealmQuery.equalTo("dietPlan.uid", this.realmGet$uid());
        mealRealmQuery.beginGroup();
        mealRealmQuery.equalTo("deleted", false);
        mealRealmQuery.or();
        mealRealmQuery.isNull("deleted");
        mealRealmQuery.endGroup();

        return mealRealmQuery.count();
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

    public int getOrder() {
        return this.realmGet$order();
    }

    public Date getStartDate() {
        return this.realmGet$startDate();
    }

    public Boolean isSynced() {
        return this.realmGet$synced();
    }

    public int getWeeks() {
        return this.realmGet$weeks();
    }

    /**
     * Realm's proxy overrides these accessors on managed instances. On an unmanaged instance, such
     * as the one built in createDietPlan, they read and write the fields directly.
     */
    @Override
    public void realmSet$startDate(Date startDate) {
        this.startDate = startDate;
    }

    @Override
    public Integer realmGet$savedWeek() {
        return this.savedWeek;
    }

    @Override
    public void realmSet$weeks(Integer weeks) {
        this.weeks = weeks;
    }

    @Override
    public Date realmGet$startDate() {
        return this.startDate;
    }

    @Override
    public void realmSet$savedWeek(Integer savedWeek) {
        this.savedWeek = savedWeek;
    }

    @Override
    public Integer realmGet$weeks() {
        return this.weeks;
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
    public Integer realmGet$order() {
        return this.order;
    }

    @Override
    public void realmSet$order(Integer order) {
        this.order = order;
    }

    @Override
    public void realmSet$name(String name) {
        this.name = name;
    }

    @Override
    public String realmGet$name() {
        return this.name;
    }
}
