/*
 * Keeps the meal rows of a diet plan in Realm and moves them through a sync cycle with a remote
 * side. Any local change sets synced to FALSE. toJsonUnsynced serializes those rows, and
 * markPushed flags the uids the server accepted as synced. applyPulled merges server rows but
 * skips any row with unpushed local edits, and purgeDeleted finally removes tombstones that were
 * already pushed. Deleting a meal cascades to its schedules, items and Meal2 links. create and
 * updateFields open their own transactions, while purgeDeleted, applyPulled, markPushed and
 * deleteByUid write without one and must run inside the caller's transaction.
 */
package org.sellalix.app.data.plan;

import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;

import io.realm.OrderedRealmCollection;
import io.realm.RealmQuery;
import io.realm.annotations.PrimaryKey;
import io.realm.Sort;
import io.realm.Realm;
import io.realm.RealmObject;
import io.realm.RealmResults;
import io.realm.org_sellalix_app_data_plan_MealRealmProxyInterface;

import org.sellalix.app.sync.codec.DietScheduleSerializer;
import org.sellalix.app.util.AppUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.UUID;

/**
 * Realm entity for one meal in a diet plan; the static methods hold the queries and sync steps,
 * and the instance members wrap the stored fields.
 */
public class Meal extends RealmObject implements org_sellalix_app_data_plan_MealRealmProxyInterface {

    private static final String TAG = "Meal";

    public static final Integer MAX_MEALS = 6;

    /**
     * Random UUID string from generateUid for meals made by create; every lookup here and
     * copyToRealmOrUpdate match rows on this key.
     */
    @PrimaryKey
    private String uid;

    /**
     * Three states: null as create leaves it until markPushed fills in FALSE, FALSE for a live
     * pushed row, TRUE for a soft-deleted tombstone; the filtering queries treat null like FALSE.
     */
    private Boolean deleted;

    private DietPlan dietPlan;

    private String name;

    private Date endTime;

    private Date updatedAt;

    /**
     * Position within the plan, set by create to the active count plus one; the sorted queries use
     * it, descending, to break ties on startTime.
     */
    private Integer order;

    /**
     * When built by parseTimeOfDay the date part is pinned to 2000-01-01, so only the hour
     * distinguishes start times.
     */
    private Date startTime;

    /**
     * FALSE marks a local change that toJsonUnsynced will send; markPushed turns it TRUE.
     */
    private Boolean synced;

    // region realm extra methods
    private void generateUid() {
        this.realmSet$uid(UUID.randomUUID().toString());
    }

    /**
     * Picks tombstones the server has already received (synced and deleted both TRUE) and removes
     * each for good; the permanent flag makes deleteByUid hard-delete the meal and its children as
     * well.
     */
    public static void purgeDeleted(Realm realm) {
        RealmQuery<Meal> realmQuery = realm.where(Meal.class);
        realmQuery.equalTo("synced", Boolean.TRUE);
        realmQuery.equalTo("deleted", Boolean.TRUE);
        RealmResults<Meal> toDelete = realmQuery.findAll();
        Log.i(TAG, String.format("To delete: %s", toDelete.toString()));
        for (Meal meal : toDelete) {
            Meal.deleteByUid(realm, meal.getUid(), true);
        }
    }

    /**
     * Parses the pulled JSON array with DietScheduleSerializer registered and upserts it, but
     * first drops every pulled meal whose uid matches a local row still unsynced, so a pending
     * local edit is not overwritten before it is pushed. Example: pulled A, B and C with local B
     * unsynced persists only A and C. Opens no transaction of its own.
     */
    public static void applyPulled(Realm realm, JsonElement json) {
        List<Meal> outOfSync = new ArrayList<>();
        GsonBuilder gsonBuilder = new GsonBuilder();
        gsonBuilder.registerTypeAdapter(new MealListPullAdapterType().getType(), new DietScheduleSerializer(realm));
        gsonBuilder.setPrettyPrinting();
        Gson gson = gsonBuilder.create();
        List<Meal> toPersist = gson.fromJson(json, new MealListPullType().getType());

        if(!toPersist.isEmpty()) {
            List<String> uids = new ArrayList<>();
            for (Meal meal : toPersist) {
                uids.add(meal.getUid());
            }
            RealmQuery<Meal> realmQuery = realm.where(Meal.class);
            realmQuery.in("uid", uids.toArray(new String[0]));
            realmQuery.equalTo("synced", Boolean.FALSE);
            RealmResults<Meal> unsyncedItems = realmQuery.findAll();
            Log.i(TAG, String.format("Out of syncPull objects: %s", unsyncedItems.toString()));

            // Compares uids pairwise; outOfSync collects the very instances held in toPersist, so
            // removeAll below drops exactly those.
            for (Meal localMeal : unsyncedItems) {
                for (Meal pulledMeal : toPersist) {
                    if (pulledMeal.getUid().equals(localMeal.getUid())) {
                        outOfSync.add(pulledMeal);
                    }
                }
            }

            if (!outOfSync.isEmpty()) {
                toPersist.removeAll(outOfSync);
            }

            if (!toPersist.isEmpty()) {
                Log.i(TAG, String.format("To insert/update: %s", Arrays.toString(toPersist.toArray())));
                // Upserts by primary key: existing uids are replaced and new ones inserted.
                realm.copyToRealmOrUpdate(toPersist);
            }
        }
    }

    /**
     * Returns pretty-printed JSON of every row with synced FALSE, soft-deleted ones included so
     * deletions reach the server, or null when nothing is pending, so callers must check for null
     * before pushing.
     */
    public static String toJsonUnsynced(Realm realm){
        RealmQuery<Meal> realmQuery = realm.where(Meal.class);
        realmQuery.equalTo("synced", Boolean.FALSE);
        RealmResults<Meal> unsyncedItems = realmQuery.findAll();
        Log.i(TAG, Arrays.toString(unsyncedItems.toArray()));

        GsonBuilder gsonBuilder = new GsonBuilder();
        gsonBuilder.registerTypeAdapter(new MealListSyncType().getType(), new DietScheduleSerializer(realm));
        gsonBuilder.setPrettyPrinting();
        Gson gson = gsonBuilder.create();

        // Gson reads fields by reflection, and managed Realm objects keep their data outside the
        // Java fields, so the rows are detached first.
        List<Meal> items = realm.copyFromRealm(unsyncedItems);
        if(items.isEmpty()){
            return null;
        }
        String json = gson.toJson(items, new MealListPushType().getType());
        Log.i(TAG, json);
        return json;
    }

    /**
     * Run after a push with the accepted uids; rows among them that are still unsynced become
     * synced, and a null deleted flag becomes FALSE, which from then on makes a later delete keep
     * a tombstone instead of removing the row. Needs an open transaction.
     */
    public static void markPushed(Realm realm, String[] uids){
        RealmQuery<Meal> realmQuery = realm.where(Meal.class);
        realmQuery.in("uid", uids);
        realmQuery.equalTo("synced", Boolean.FALSE);
        RealmResults<Meal> pushed = realmQuery.findAll();
        Log.i(TAG, String.format("sync push backed, update: %s", pushed.toString()));
        if(!pushed.isEmpty()) {
            for (Meal meal : pushed) {
                meal.setSynced(Boolean.TRUE);
                if(meal.realmGet$deleted() == null) meal.setDeleted(Boolean.FALSE);
            }
        }
    }

    /**
     * Turns an hour string into a Date on the fixed day 2000-01-01 UTC; for example "07" becomes
     * 2000-01-01T07:00:00Z.
     */
    public static Date parseTimeOfDay(String timeOfDay){
        String fixedDate = String.format("2000-01-01T%s:00:00Z", timeOfDay);
        Date date = AppUtils.parseIsoDate(fixedDate);
        Log.i(TAG, "timeRange: " + timeOfDay);
        Log.i(TAG, "fixedDate: " + String.valueOf(fixedDate));
        Log.i(TAG, "date: " + String.valueOf(date));
        return date;
    }

    /**
     * Builds an unmanaged meal linked to the plan and inserts it in its own transaction, so it
     * must not be called while one is open. With three plan meals whose deleted flag is FALSE or
     * null, the new order is 4. deleted stays null, so removing the meal before its first push
     * deletes it outright.
     */
    public static void create(Realm realm, String dietPlanUid, String name, Date startTime, Date endTime){
        Meal meal = new Meal();
        meal.generateUid();
        meal.setName(name);
        meal.setDietPlanByUid(realm, dietPlanUid);
        meal.setStartTime(startTime);
        meal.setEndTime(endTime);
        // The count runs before the insert, so the new meal is not part of it.
        meal.setOrder(Meal.countActive(realm, dietPlanUid, Boolean.FALSE) + 1);
        meal.setUpdatedAt(new Date());
        meal.setSynced(Boolean.FALSE);

        realm.beginTransaction();
        realm.insert(meal);
        realm.commitTransaction();
    }

    /**
     * Removes a meal and everything hanging off it; an unknown uid does nothing. Needs an open
     * transaction, like the child deletes it calls.
     */
    public static void deleteByUid(Realm realm, String uid, boolean shouldDeletePermanently){
        Meal meal = Meal.findByUid(realm, uid);
        // Children are handled before the meal because their queries match on the meal.uid link,
        // which would no longer find them once the meal row is hard-deleted.
        if(meal != null){

            //delete meal schedule
            RealmResults<MealSchedule> schedules = MealSchedule.queryByMealUid(realm, meal.getUid());
            if(schedules != null){
                for(MealSchedule schedule: schedules){
                    MealSchedule.deleteByUid(realm, schedule.getUid(), shouldDeletePermanently);
                }
            }

            //delete Items
            RealmResults<MealItem> mealItems = MealItem.queryByMealUid(realm, meal.getUid());
            if(mealItems != null){
                for(MealItem mealItem: mealItems){
                    MealItem.deleteByUid(realm, mealItem.getUid(), shouldDeletePermanently);
                }
            }

            //delete Items
            RealmResults<Meal2> packages = Meal2.findAllByMealUid(realm, meal.getUid());
            if(packages != null){
                for(Meal2 mealPackage: packages){
                    Meal2.removeMeal(realm, mealPackage.getUid(), shouldDeletePermanently);
                }
            }

            //delete meal
            meal.softDelete(realm, shouldDeletePermanently);
        }
    }

    /**
     * Removes the row when its deleted flag is still null, as create leaves it, or when permanent
     * deletion is asked for. Otherwise it keeps a tombstone with deleted TRUE, a fresh updatedAt
     * and synced FALSE, so the next push reports the deletion.
     */
    private void softDelete(Realm realm, boolean shouldDeletePermanently){
        if(this.hasNoDeletedFlag() || shouldDeletePermanently){
            Log.i(TAG, String.format("safe delete: %s", this.getUid()));
            this.deleteFromRealm();
        }
        else{
            this.setDeleted(Boolean.TRUE);
            this.setUpdatedAt(new Date());
            this.setSynced(Boolean.FALSE);
            Log.i(TAG, String.format("logical delete: %s", this.getUid()));
            realm.copyToRealmOrUpdate(this);
        }
    }

    /**
     * Overwrites name and times and marks the meal unsynced so the next push carries the edit; it
     * opens its own transaction.
     */
    public static void updateFields(Realm realm, String uid, String name, Date startTime, Date endTime){
        Meal meal = Meal.findByUid(realm, uid);

        realm.beginTransaction();
        meal.setName(name);
        meal.setStartTime(startTime);
        meal.setEndTime(endTime);
        meal.setUpdatedAt(new Date());
        meal.setSynced(Boolean.FALSE);
        realm.copyToRealmOrUpdate(meal);
        realm.commitTransaction();
    }

    public static Meal findByUid(Realm realm, String uid){
        RealmQuery<Meal> realmQuery = realm.where(Meal.class);
        realmQuery.equalTo("uid", uid);
        return realmQuery.findFirst();
    }

    /**
     * Counts the plan's meals whose deleted flag equals the argument or is null; null rows count
     * whichever value is passed, so FALSE yields the meals not deleted.
     */
    public static int countActive(Realm realm, String dietPlanUid, Boolean deleted){
        RealmQuery<Meal> realmQuery = realm.where(Meal.class);
        realmQuery.equalTo("dietPlan.uid", dietPlanUid);
        realmQuery.beginGroup();
        realmQuery.equalTo("deleted", deleted);
        realmQuery.or();
        realmQuery.isNull("deleted");
        realmQuery.endGroup();
        return (int)realmQuery.count();
    }

    /**
     * Returns every meal of the plan, tombstones included, by startTime ascending and then order
     * descending; two 08:00 meals with order 1 and 2 list order 2 first.
     */
    public static OrderedRealmCollection<Meal> queryByDietPlan(Realm realm, String dietPlanUid){
        RealmQuery<Meal> realmQuery = realm.where(Meal.class);
        realmQuery.equalTo("dietPlan.uid", dietPlanUid);
        realmQuery.sort(new String[]{"startTime", "order"}, new Sort[]{Sort.ASCENDING, Sort.DESCENDING});
        return realmQuery.findAll();
    }

    /**
     * Same ordering as queryByDietPlan, keeping only rows whose deleted flag equals the argument
     * or is null.
     */
    public static OrderedRealmCollection<Meal> queryActiveByDietPlan(Realm realm, String dietPlanUid, Boolean deleted){
        RealmQuery<Meal> realmQuery = realm.where(Meal.class);
        realmQuery.equalTo("dietPlan.uid", dietPlanUid);
        realmQuery.beginGroup();
        realmQuery.equalTo("deleted", deleted);
        realmQuery.or();
        realmQuery.isNull("deleted");
        realmQuery.endGroup();
        realmQuery.sort(new String[]{"startTime", "order"}, new Sort[]{Sort.ASCENDING, Sort.DESCENDING});
        return realmQuery.findAll();
    }

    /**
     * Returns the meals among uids that are not soft-deleted (flag FALSE or null), sorted like the
     * plan queries; uids with no row are simply absent.
     */
    public static RealmResults<Meal> queryByUids(Realm realm, String[] uids){
        RealmQuery<Meal> realmQuery = realm.where(Meal.class);
        realmQuery.in("uid", uids);
        realmQuery.beginGroup();
        realmQuery.equalTo("deleted", Boolean.FALSE);
        realmQuery.or();
        realmQuery.isNull("deleted");
        realmQuery.endGroup();
        realmQuery.sort(new String[]{"startTime", "order"}, new Sort[]{Sort.ASCENDING, Sort.DESCENDING});
        return realmQuery.findAll();
    }

    /**
     * Text from AppUtils.formatHourRange, or null when either time is missing.
     */
    public String getTimeRange(){
        String range = null;
        if(this.realmGet$startTime() != null && this.realmGet$endTime() != null) {
            range = AppUtils.formatHourRange(this.realmGet$startTime(), this.realmGet$endTime());
        }
        return range;
    }

    private boolean hasNoDeletedFlag(){
        return this.realmGet$deleted() == null;
    }

    // endregion

    public Meal() {
    }

    public Boolean getDeleted() {
        return realmGet$deleted();
    }

    public DietPlan getDietPlan() {
        return realmGet$dietPlan();
    }

    public Date getEndTime() {
        return realmGet$endTime();
    }

    public String getUid() {
        return realmGet$uid();
    }

    public Date getUpdatedAt() {
        return realmGet$updatedAt();
    }

    public String getName() {
        return realmGet$name();
    }

    public int getOrder() {
        return realmGet$order();
    }

    public Date getStartTime() {
        return realmGet$startTime();
    }

    public void setDeleted(Boolean deleted) {
        this.realmSet$deleted(deleted);
    }

    /**
     * Stores whatever the lookup returns, so an unknown plan uid leaves the meal with no plan.
     */
    public void setDietPlanByUid(Realm realm, String dietPlanUid) {
        DietPlan dp = DietPlan.findByUid(realm, dietPlanUid);
        this.realmSet$dietPlan(dp);
    }

    public void setEndTime(Date endTime) {
        this.realmSet$endTime(endTime);
    }

    public void setUid(String uid) {
        this.realmSet$uid(uid);
    }

    void setUpdatedAt(Date updatedAt) {
        this.realmSet$updatedAt(updatedAt);
    }

    public void setUpdatedAtFromString(String updatedAt) {
        this.realmSet$updatedAt(AppUtils.parseIsoDate(updatedAt));
    }

    public void setName(String name) {
        this.realmSet$name(name);
    }

    public void setOrder(int order) {
        this.realmSet$order(order);
    }

    public void setStartTime(Date startTime) {
        this.realmSet$startTime(startTime);
    }

    public void setEndTimeFromString(String endTime) {
        this.realmSet$endTime(AppUtils.parseIsoDate(endTime));
    }

    public void setStartTimeFromString(String startTime) {
        this.realmSet$startTime(AppUtils.parseIsoDate(startTime));
    }

    public Boolean getSynced() {
        return realmGet$synced();
    }

    public void setSynced(Boolean synced) {
        this.realmSet$synced(synced);
    }

    /**
     * The getters and setters go through these accessors; on a managed object Realm's proxy
     * overrides them to reach the database, so the plain fields hold data only for unmanaged
     * copies.
     */
    @Override
    public void realmSet$endTime(Date endTime) {
        this.endTime = endTime;
    }

    @Override
    public Date realmGet$startTime() {
        return startTime;
    }

    @Override
    public Date realmGet$endTime() {
        return endTime;
    }

    @Override
    public void realmSet$synced(Boolean synced) {
        this.synced = synced;
    }

    @Override
    public Date realmGet$updatedAt() {
        return updatedAt;
    }

    @Override
    public void realmSet$startTime(Date startTime) {
        this.startTime = startTime;
    }

    @Override
    public void realmSet$uid(String uid) {
        this.uid = uid;
    }

    @Override
    public String realmGet$uid() {
        return uid;
    }

    @Override
    public Boolean realmGet$deleted() {
        return deleted;
    }

    @Override
    public void realmSet$deleted(Boolean deleted) {
        this.deleted = deleted;
    }

    @Override
    public void realmSet$updatedAt(Date updatedAt) {
        this.updatedAt = updatedAt;
    }

    @Override
    public Boolean realmGet$synced() {
        return synced;
    }

    @Override
    public Integer realmGet$order() {
        return order;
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
        return name;
    }

    @Override
    public void realmSet$dietPlan(DietPlan dietPlan) {
        this.dietPlan = dietPlan;
    }

    @Override
    public DietPlan realmGet$dietPlan() {
        return dietPlan;
    }
}
