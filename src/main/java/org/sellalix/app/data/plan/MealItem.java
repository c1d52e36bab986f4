/*
 * Stores one food entry of a meal, linking a Meal to a FoodStuff with a quantity, and syncs it
 * through the same cycle as meals. Unsynced rows are serialized through MealEntrySerializer for a
 * push, and markPushed marks the accepted uids as synced. applyPulled upserts pulled entries
 * except those with unpushed local edits, and purgeDeleted removes tombstones that were already
 * pushed. Meal.deleteByUid finds these rows through queryByMealUid and removes them with
 * deleteByUid. Only create opens its own transaction; the other writing methods need the caller's.
 */
package org.sellalix.app.data.plan;

import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;

import io.realm.RealmQuery;
import io.realm.annotations.PrimaryKey;
import io.realm.Realm;
import io.realm.RealmObject;
import io.realm.org_sellalix_app_data_plan_MealItemRealmProxyInterface;
import io.realm.RealmResults;

import org.sellalix.app.model.FoodStuff;
import org.sellalix.app.sync.codec.MealEntrySerializer;
import org.sellalix.app.util.AppUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.UUID;

public class MealItem extends RealmObject implements org_sellalix_app_data_plan_MealItemRealmProxyInterface {

    private static final String TAG = "MealItem";

    public static final Integer MEAL_ITEM_TYPE_ID = 8;

    /**
     * Random UUID for rows made by create; lookups and upserts match on it.
     */
    @PrimaryKey
    private String uid;

    private Meal meal;

    private FoodStuff food;

    private Integer quantity;

    private Date updatedAt;

    /**
     * FALSE until markPushed acknowledges the latest local change.
     */
    private Boolean synced;

    /**
     * Null until markPushed sets FALSE, TRUE for a tombstone; while it is null, softDelete removes
     * the row outright.
     */
    private Boolean deleted;

    // region realm extra methods

    public static void purgeDeleted(Realm realm) {
        // Selects tombstones already pushed (synced and deleted both TRUE) and removes each for
        // good; needs an open transaction.
        RealmQuery<MealItem> realmQuery = realm.where(MealItem.class);
        realmQuery.equalTo("synced", Boolean.TRUE);
        realmQuery.equalTo("deleted", Boolean.TRUE);
        RealmResults<MealItem> toDelete = realmQuery.findAll();
        for (MealItem mealItem : toDelete) {
            MealItem.deleteByUid(realm, mealItem.getUid(), true);
        }
    }

    /**
     * Parses the pulled array with MealEntrySerializer registered and upserts it, after dropping
     * every pulled entry whose uid belongs to a local row still unsynced, so pending local edits
     * survive. Example: pulled X and Y with local Y unsynced persists only X.
     */
    public static void applyPulled(Realm realm, JsonElement json) {
        List<MealItem> outOfSync = new ArrayList<>();
        GsonBuilder gsonBuilder = new GsonBuilder();
        gsonBuilder.registerTypeAdapter(new MealItemPullAdapterType().getType(), new MealEntrySerializer(realm));
        gsonBuilder.setPrettyPrinting();
        Gson gson = gsonBuilder.create();
        List<MealItem> toPersist = gson.fromJson(json, new MealItemPullListType().getType());

        if(!toPersist.isEmpty()) {
            List<String> uids = new ArrayList<>();
            for (MealItem mealItem : toPersist) {
                uids.add(mealItem.getUid());
            }
            RealmQuery<MealItem> realmQuery = realm.where(MealItem.class);
            realmQuery.in("uid", uids.toArray(new String[0]));
            realmQuery.equalTo("synced", Boolean.FALSE);
            RealmResults<MealItem> unsyncedItems = realmQuery.findAll();
            Log.i(TAG, String.format("Out of syncPull objects: %s", unsyncedItems.toString()));

            for (MealItem item : unsyncedItems) {
                for (MealItem pulledItem : toPersist) {
                    if (pulledItem.getUid().equals(item.getUid())) {
                        outOfSync.add(pulledItem);
                    }
                }
            }

            if (!outOfSync.isEmpty()) {
                // outOfSync holds the same instances taken from toPersist, so removeAll drops
                // exactly those.
                toPersist.removeAll(outOfSync);
            }

            if (!toPersist.isEmpty()) {
                realm.copyToRealmOrUpdate(toPersist);
            }
        }
    }

    /**
     * Serializes detached copies of every unsynced entry, tombstones included, or returns null
     * when there are none.
     */
    public static String toJsonUnsynced(Realm realm) {
        RealmQuery<MealItem> realmQuery = realm.where(MealItem.class);
        realmQuery.equalTo("synced", Boolean.FALSE);
        RealmResults<MealItem> unsyncedMealItems = realmQuery.findAll();
        Log.i(TAG, Arrays.toString(unsyncedMealItems.toArray()));

        GsonBuilder gsonBuilder = new GsonBuilder();
        gsonBuilder.registerTypeAdapter(new MealItemPushAdapterType().getType(), new MealEntrySerializer(realm));
        gsonBuilder.setPrettyPrinting();
        Gson gson = gsonBuilder.create();

        List<MealItem> items = realm.copyFromRealm(unsyncedMealItems);
        if(items.isEmpty()){
            return null;
        }
        String json = gson.toJson(items, new MealItemPushListType().getType());
        Log.i(TAG, json);
        return json;
    }

    /**
     * After a push, marks the listed uids that are still unsynced as synced and turns a null
     * deleted flag into FALSE, so later deletes keep a tombstone. Needs an open transaction.
     */
    public static void markPushed(Realm realm, String[] uids){
        RealmQuery<MealItem> realmQuery = realm.where(MealItem.class);
        realmQuery.in("uid", uids);
        realmQuery.equalTo("synced", Boolean.FALSE);
        RealmResults<MealItem> pushed = realmQuery.findAll();
        Log.i(TAG, String.format("sync push backed, update: %s", pushed.toString()));
        if(!pushed.isEmpty()) {
            for (MealItem mealItem : pushed) {
                mealItem.setSynced(Boolean.TRUE);
                if(mealItem.realmGet$deleted() == null) mealItem.setDeleted(Boolean.FALSE);
            }
        }
    }

    /**
     * Resolves food and meal by uid, fills a new entry and inserts it in its own transaction. The
     * returned object is the unmanaged instance, not the stored row, so later setter calls on it
     * do not reach the database. An unknown food or meal uid leaves that link null.
     */
    public static MealItem create(Realm realm, String foodUid, String mealUid, Integer quantity){
        MealItem mealItem = new MealItem();
        FoodStuff food = FoodStuff.findByUid(realm, foodUid);
        Meal meal = Meal.findByUid(realm, mealUid);
        mealItem.generateUid();
        mealItem.realmSet$food(food);
        mealItem.realmSet$meal(meal);
        mealItem.realmSet$quantity(quantity);
        mealItem.setUpdatedAt(new Date());
        mealItem.setSynced(Boolean.FALSE);

        realm.beginTransaction();
        realm.insert(mealItem);
        realm.commitTransaction();

        return mealItem;
    }

    /**
     * Looks the entry up and hands it to softDelete; needs an open transaction.
     */
    public static void deleteByUid(Realm realm, String uid, boolean shouldDeletePermanently){
        MealItem mealItem = findByUid(realm, uid);
        mealItem.softDelete(realm, shouldDeletePermanently);
    }

    /**
     * Removes the row when its deleted flag is null or permanent deletion is asked for; otherwise
     * marks a tombstone with deleted TRUE, a fresh updatedAt and synced FALSE, so the next push
     * carries the deletion.
     */
    public void softDelete(Realm realm, boolean shouldDeletePermanently){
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

    public static MealItem findByUid(Realm realm, String uid){
        RealmQuery<MealItem> realmQuery = realm.where(MealItem.class);
        realmQuery.equalTo("uid", uid);
        return realmQuery.findFirst();
    }

    /**
     * Returns every entry linked to the meal, soft-deleted ones included; Meal.deleteByUid uses it
     * to cascade.
     */
    static RealmResults<MealItem> queryByMealUid(Realm realm, String mealUid){
        RealmQuery<MealItem> realmQuery = realm.where(MealItem.class);
        realmQuery.equalTo("meal.uid", mealUid);
        return realmQuery.findAll();
    }

    private boolean hasNoDeletedFlag(){
        return this.realmGet$deleted() == null;
    }


    // endregion

    public MealItem() {
    }

    private void generateUid() {
        this.realmSet$uid(UUID.randomUUID().toString());
    }

    public Integer getQuantity() {
        return realmGet$quantity();
    }

    public Boolean getDeleted() {
        return realmGet$deleted();
    }

    public FoodStuff getFood() {
        return realmGet$food();
    }

    public String getUid() {
        return realmGet$uid();
    }

    public Date getUpdatedAt() {
        return realmGet$updatedAt();
    }

    public Meal getMeal() {
        return realmGet$meal();
    }

    public Boolean getSynced() {
        return realmGet$synced();
    }

    public void setQuantity(Integer quantity) {
        realmSet$quantity(quantity);
    }

    public void setDeleted(Boolean deleted) {
        this.realmSet$deleted(deleted);
    }

    /**
     * Keeps the current food when no FoodStuff has that uid.
     */
    public void setFoodByUid(Realm realm, String uid) {
        RealmQuery<FoodStuff> realmQuery = realm.where(FoodStuff.class);
        realmQuery.equalTo("uid", uid);
        FoodStuff food = realmQuery.findFirst();
        if (food != null)
            this.realmSet$food(food);
    }

    public void setUid(String uid) {
        realmSet$uid(uid);
    }

    public void setUpdatedAtFromString(String updatedAt) {
        realmSet$updatedAt(AppUtils.parseIsoDate(updatedAt));
    }

    private void setUpdatedAt(Date updatedAt) {
        this.realmSet$updatedAt(updatedAt);
    }

    /**
     * The same rule holds for the meal link: an unknown uid leaves it unchanged.
     */
    public void setMealByUid(Realm realm, String uid) {
        RealmQuery<Meal> realmQuery = realm.where(Meal.class);
        realmQuery.equalTo("uid", uid);
        Meal meal = realmQuery.findFirst();
        if (meal != null)
            this.realmSet$meal(meal);
    }

    public void setSynced(Boolean synced) {
        realmSet$synced(synced);
    }

    /**
     * These are the storage accessors behind the getters and setters; on managed objects Realm's
     * proxy overrides them.
     */
    @Override
    public void realmSet$meal(Meal meal) {
        this.meal = meal;
    }

    @Override
    public Integer realmGet$quantity() {
        return quantity;
    }

    @Override
    public void realmSet$food(FoodStuff food) {
        this.food = food;
    }

    @Override
    public FoodStuff realmGet$food() {
        return food;
    }

    @Override
    public void realmSet$quantity(Integer quantity) {
        this.quantity = quantity;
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
    public Meal realmGet$meal() {
        return meal;
    }

}
