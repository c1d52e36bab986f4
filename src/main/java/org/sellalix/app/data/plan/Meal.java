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
import io.realm.z1;

import org.sellalix.app.sync.codec.DietScheduleSerializer;
import org.sellalix.app.util.AppUtils;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.UUID;

/**
 * Meal of a diet plan with local sync bookkeeping: synced FALSE marks a change waiting to be
 * pushed, and the deleted flag decides how removal works.
 */
public class Meal extends RealmObject implements z1 {

    private static final String TAG = "o";

    public static final Integer MEAL_TYPE_ID = 6;

    @PrimaryKey
    private String uid;

    /**
     * Null until the first confirmed push, because create never sets it and markPushed turns null
     * into FALSE. TRUE marks a logical delete still to be sent or purged.
     */
    private Boolean deleted;

    private DietPlan dietPlan;

    private String name;

    private Date endTime;

    private Date updatedAt;

    private Integer order;

    private Date startTime;

    private Boolean synced;

    // region realm extra methods
    private void generateUid() {
        this.c(UUID.randomUUID().toString());
    }

    /**
     * Handles rows with synced TRUE and deleted TRUE, deletions the server already has. It passes
     * the permanent flag so softDelete does not just mark them again.
     */
    public static void purgeDeleted(Realm realm) {
        RealmQuery<Meal> realmQuery = realm.where(Meal.class);
        realmQuery.equalTo("synced", Boolean.TRUE);
        realmQuery.equalTo("deleted", Boolean.TRUE);
        RealmResults<Meal> toDelete = realmQuery.findAll();
        Log.i(TAG, String.format("To delete: %s", toDelete.toString()));
        for (Meal sch : toDelete) {
            Meal.deleteByUid(realm, sch.getUid(), true);
        }
    }

    /**
     * Merges pulled meals. Any incoming meal whose uid matches a local row with synced FALSE is
     * dropped, so local edits not yet pushed are not overwritten. An empty pulled list changes
     * nothing.
     */
    public static void applyPulled(Realm realm, JsonElement json) {
        List<Meal> outOfSync = new ArrayList<>();
        GsonBuilder gsonBuilder = new GsonBuilder();
        gsonBuilder.registerTypeAdapter(new MealListDefaultType().getType(), new DietScheduleSerializer(realm));
        gsonBuilder.setPrettyPrinting();
        Gson gson = gsonBuilder.create();
        Type listType = new MealListAdapterType().getType();
        List<Meal> toPersist = gson.fromJson(json, listType);

        if(!toPersist.isEmpty()) {
            List<String> uids = new ArrayList<>();
            for (Meal sync : toPersist) {
                uids.add(sync.getUid());
            }
            RealmQuery<Meal> realmQuery = realm.where(Meal.class);
            realmQuery.in("uid", uids.toArray(new String[0]));
            realmQuery.equalTo("synced", Boolean.FALSE);
            RealmResults<Meal> unsyncedItems = realmQuery.findAll();
            Log.i(TAG, String.format("Out of syncPull objects: %s", unsyncedItems.toString()));

            // Scans every incoming entry for each pending local row. All entries with a matching
            // uid are dropped, duplicates of that uid included.
            for (Meal mealSchedule : unsyncedItems) {
                for (Meal f : toPersist) {
                    if (f.getUid().equals(mealSchedule.getUid())) {
                        outOfSync.add(f);
                    }
                }
            }

            if (!outOfSync.isEmpty()) {
                toPersist.removeAll(outOfSync);
            }

            if (!toPersist.isEmpty()) {
                Log.i(TAG, String.format("To insert/update: %s", Arrays.toString(toPersist.toArray())));
                realm.copyToRealmOrUpdate(toPersist);
            }
        }
    }

    /**
     * Returns null, not an empty array, when nothing is pending, so callers must check for null
     * before sending.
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

        List<Meal> items = realm.copyFromRealm(unsyncedItems);
        if(items.isEmpty()){
            return null;
        }
        String json = gson.toJson(items, new MealListPushType().getType());
        Log.i(TAG, json);
        return json;
    }

    /**
     * Runs after a push is accepted and sets synced TRUE for the given uids that are still
     * pending. A null deleted flag becomes FALSE, so later deletes of these rows take the logical
     * path and reach the server.
     */
    public static void markPushed(Realm realm, String[] uids){
        RealmQuery<Meal> realmQuery = realm.where(Meal.class);
        realmQuery.in("uid", uids);
        realmQuery.equalTo("synced", Boolean.FALSE);
        RealmResults<Meal> pushed = realmQuery.findAll();
        Log.i(TAG, String.format("sync push backed, update: %s", pushed.toString()));
        if(!pushed.isEmpty()) {
            for (Meal sch : pushed) {
                sch.setSynced(Boolean.TRUE);
                if(sch.e() == null) sch.setDeleted(Boolean.FALSE);
            }
        }
    }

    /**
     * Expects the hour alone and pins it to a fixed day, so only the time of day carries meaning.
     * For example "08" becomes "2000-01-01T08:00:00Z".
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
     * A new meal starts with a null deleted flag and synced FALSE. It goes out on the next push,
     * and if deleted before that it is removed outright.
     */
    public static void create(Realm realm, String dietPlanUid, String name, Date startTime, Date endTime){
        Meal meal = new Meal();
        meal.generateUid();
        meal.setName(name);
        meal.setDietPlanByUid(realm, dietPlanUid);
        meal.setStartTime(startTime);
        meal.setEndTime(endTime);
        // Places the meal after the plan's counted meals: with 3 counted, the new one gets order
        // 4.
        meal.setOrder(Meal.countActive(realm, dietPlanUid, Boolean.FALSE) + 1);
        meal.setUpdatedAt(new Date());
        meal.setSynced(Boolean.FALSE);

        realm.beginTransaction();
        realm.insert(meal);
        realm.commitTransaction();
    }

    /**
     * Children are found through their link to this meal's uid, so they are handled before the
     * meal itself. An unknown uid does nothing. The permanent flag is passed down so children and
     * meal take the same removal path.
     */
    public static void deleteByUid(Realm realm, String uid, boolean shouldDeletePermanently){
        Meal meal = Meal.findByUid(realm, uid);
        if(meal != null){

            //delete meal schedule
            RealmResults<MealSchedule> schedules = MealSchedule.queryByMealUid(realm, meal.getUid());
            if(schedules != null){
                for(MealSchedule sch: schedules){
                    MealSchedule.deleteByMealUid(realm, sch.getUid(), shouldDeletePermanently);
                }
            }

            //delete Items
            RealmResults<MealItem> mealIts = MealItem.queryByMealUid(realm, meal.getUid());
            if(mealIts != null){
                for(MealItem mi: mealIts){
                    MealItem.deleteByUid(realm, mi.getUid(), shouldDeletePermanently);
                }
            }

            //delete Items
            RealmResults<Meal2> mealItems = Meal2.findAllByMealUid(realm, meal.getUid());
            if(mealItems != null){
                for(Meal2 m: mealItems){
                    Meal2.removeMeal(realm, m.getUid(), shouldDeletePermanently);
                }
            }

            //delete meal
            meal.softDelete(realm, shouldDeletePermanently);
        }
    }

    /**
     * A meal the server never confirmed (null deleted flag) has nothing to retract remotely, so it
     * is removed outright. Otherwise it is flagged deleted, re-stamped and queued for push.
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
     * The uid must name an existing meal, because the lookup result is used without a null check.
     * Setting synced FALSE queues the change for the next push.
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
     * Returns rows in every deleted state. Sorted by start time, then by order descending, so of
     * two meals at 08:00 with orders 1 and 2, order 2 comes first.
     */
    public static OrderedRealmCollection<Meal> queryByDietPlan(Realm realm, String dietPlanUid){
        RealmQuery<Meal> realmQuery = realm.where(Meal.class);
        realmQuery.equalTo("dietPlan.uid", dietPlanUid);
        realmQuery.sort(new String[]{"startTime", "order"}, new Sort[]{Sort.ASCENDING, Sort.DESCENDING});
        return realmQuery.findAll();
    }

    /**
     * Uses the same ordering as queryByDietPlan, with the deleted filter built as in countActive.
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
     * Returns null unless both start and end times are set.
     */
    public String getTimeRange(){
        String range = null;
        if(this.F0() != null && this.H1() != null) {
            range = AppUtils.formatHourRange(this.F0(), this.H1());
        }
        return range;
    }

    private boolean hasNoDeletedFlag(){
        return this.e() == null;
    }

    // endregion

    public Meal() {
    }

    public Boolean getDeleted() {
        return e();
    }

    public DietPlan getDietPlan() {
        return r2();
    }

    public Date getEndTime() {
        return H1();
    }

    public String getUid() {
        return d();
    }

    public Date getUpdatedAt() {
        return b();
    }

    public String getName() {
        return n();
    }

    /**
     * Auto-unboxes the Integer order, so a meal with no order throws NullPointerException here.
     */
    public int getOrder() {
        return i();
    }

    public Date getStartTime() {
        return F0();
    }

    public void setDeleted(Boolean deleted) {
        this.f(deleted);
    }

    public void setDietPlanByUid(Realm realm, String dietPlanUid) {
        DietPlan dp = DietPlan.findByUid(realm, dietPlanUid);
        this.r1(dp);
    }

    public void setEndTime(Date endTime) {
        this.B2(endTime);
    }

    public void setUid(String uid) {
        this.c(uid);
    }

    void setUpdatedAt(Date updatedAt) {
        this.g(updatedAt);
    }

    public void setUpdatedAtFromString(String updatedAt) {
        this.g(AppUtils.parseIsoDate(updatedAt));
    }

    public void setName(String name) {
        this.m(name);
    }

    public void setOrder(int order) {
        this.j(order);
    }

    public void setStartTime(Date startTime) {
        this.b1(startTime);
    }

    public void setEndTimeFromString(String endTime) {
        this.B2(AppUtils.parseIsoDate(endTime));
    }

    public void setStartTimeFromString(String startTime) {
        this.b1(AppUtils.parseIsoDate(startTime));
    }

    public Boolean getSynced() {
        return h();
    }

    public void setSynced(Boolean synced) {
        this.a(synced);
    }

    @Override
    public void B2(Date endTime) {
        this.endTime = endTime;
    }

    @Override
    public Date F0() {
        return startTime;
    }

    @Override
    public Date H1() {
        return endTime;
    }

    @Override
    public void a(Boolean synced) {
        this.synced = synced;
    }

    @Override
    public Date b() {
        return updatedAt;
    }

    @Override
    public void b1(Date startTime) {
        this.startTime = startTime;
    }

    @Override
    public void c(String uid) {
        this.uid = uid;
    }

    @Override
    public String d() {
        return uid;
    }

    @Override
    public Boolean e() {
        return deleted;
    }

    @Override
    public void f(Boolean deleted) {
        this.deleted = deleted;
    }

    @Override
    public void g(Date updatedAt) {
        this.updatedAt = updatedAt;
    }

    @Override
    public Boolean h() {
        return synced;
    }

    @Override
    public Integer i() {
        return order;
    }

    @Override
    public void j(Integer order) {
        this.order = order;
    }

    @Override
    public void m(String name) {
        this.name = name;
    }

    @Override
    public String n() {
        return name;
    }

    @Override
    public void r1(DietPlan dietPlan) {
        this.dietPlan = dietPlan;
    }

    @Override
    public DietPlan r2() {
        return dietPlan;
    }
}
