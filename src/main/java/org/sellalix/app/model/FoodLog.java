/*
 * Realm model of one logged food portion: a FoodStuff link, an amount and a timestamp, plus the
 * synced and deleted flags the sync code works on. createEntry and logical deletes mark rows
 * unsynced, buildPushPayload serialises them with IntakeAdapter, markSyncedByUids sets the flag
 * for pushed uids, applyPulledRecords upserts pulled rows except those with local unpushed edits,
 * and clearSyncedDeleted purges synced deletions. The nutrient getters scale the foodstuff's
 * values by amount / 100, and computeNutrientTotals sums them over a time span into per-nutrient
 * shares. Apart from createEntry, the writing methods need the caller's open write transaction.
 */
package org.sellalix.app.model;

import android.content.Context;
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
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.sellalix.app.R;
import org.sellalix.app.data.json.IntakeAdapter;
import org.sellalix.app.util.AppUtils;

public class FoodLog extends RealmObject {
    private static final String TAG = "FoodLog";
    
    @PrimaryKey
    private String uid;
    private FoodStuff foodStuff;
    /**
     * Multiplied by amount / 100 in each nutrient getter.
     */
    private Integer amount;
    private Date dateTime;
    private Date modifiedAt;
    private Boolean synced;
    /**
     * createEntry leaves this null and markSyncedByUids does not change it; deleteEntry removes a
     * null-flagged row physically, and only a non-null flag leads to a logical delete.
     */
    private Boolean deleted;

    private boolean isDeleteFlagNull () {
        return deleted == null;
    }

    private void assignNewUid() {
        uid = UUID.randomUUID().toString();
    }
    
    private void setModifiedAt(Date date) {
        modifiedAt = date;
    }

    /**
     * Bulk-removes rows whose deletion is already synced; needs an open write transaction.
     */
    public static void clearSyncedDeleted(Realm realm) {
        RealmQuery<FoodLog> query = realm.where(FoodLog.class);
        query.equalTo("synced", true);
        query.equalTo("deleted", true);

        query.findAll().deleteAllFromRealm();
    }

    public static void applyPulledRecords(Realm realm, JsonElement jsonArray) {
        List<String> uids = new ArrayList<>();
        List<FoodLog> outOfSync = new ArrayList<>();


        GsonBuilder gsonBuilder = new GsonBuilder();
        gsonBuilder.registerTypeAdapter(new FoodLogListToken().getType(), new IntakeAdapter(realm));
        gsonBuilder.setPrettyPrinting();
        Gson gson = gsonBuilder.create();
        // IntakeAdapter is built with the realm and registered before the pulled array is parsed
        // into detached FoodLog objects.
        List<FoodLog> foodLogs = gson.fromJson(jsonArray, new FoodLogPullListToken().getType());

        if (foodLogs.isEmpty()) return;

        for (FoodLog foodLog : foodLogs) {
            uids.add(foodLog.getUid());

        }

        RealmQuery<FoodLog> query = realm.where(FoodLog.class);
        query.in("uid", uids.toArray(new String[0]));
        query.equalTo("synced", false);

        RealmResults<FoodLog> unsyncedLogs = query.findAll();
        Log.i(TAG, String.format("Out of syncPull objects: %s", unsyncedLogs.toString()));
        // Each row in unsyncedLogs is compared against every pulled record. A pulled uid listed twice is
        // collected twice, and removeAll drops every copy.
        for (FoodLog item : unsyncedLogs) {

            for (FoodLog foodLog : foodLogs) {
                if (foodLog.getUid().equals(item.getUid())) {
                    outOfSync.add(foodLog);
                }
            }
        }

        // Example: pulled X and Y with local Y unsynced; Y is dropped and only X is upserted, so
        // the local edit stays until it is pushed.
        if (!outOfSync.isEmpty()) {
            foodLogs.removeAll(outOfSync);
        }

        // Upsert by primary key: new uids are inserted, existing rows overwritten.
        if (!foodLogs.isEmpty()) {
            realm.copyToRealmOrUpdate(foodLogs);
        }
    }

    /**
     * Pretty-printed JSON of every unsynced log, logical deletions included, or null when nothing
     * is pending.
     */
    public static String buildPushPayload(Realm realm) {

        RealmQuery<FoodLog> query = realm.where(FoodLog.class);
        query.equalTo("synced", false);
        RealmResults<FoodLog> result = query.findAll();
        Log.i(TAG, Arrays.toString(result.toArray()));

        GsonBuilder gsonBuilder = new GsonBuilder();
        gsonBuilder.registerTypeAdapter(new FoodLogSyncListToken().getType(), new IntakeAdapter(realm));
        gsonBuilder.setPrettyPrinting();
        Gson gson = gsonBuilder.create();

        // Detached copies, so Gson serialises plain objects.
        List<FoodLog> foodLogs = realm.copyFromRealm(result);

        if (foodLogs.isEmpty()) {
            return null;
        }
        String json = gson.toJson(foodLogs, new FoodLogPushListToken().getType());
        Log.i(TAG, json);
        return json;
    }

    /**
     * Only rows still unsynced are updated; unlike the schedule version, the deleted flag is left
     * as it is.
     */
    public static void markSyncedByUids(Realm realm, String[] uids) {
        RealmQuery<FoodLog> query = realm.where(FoodLog.class);
        query.in("uid", uids);
        query.equalTo("synced", false);
        RealmResults<FoodLog> unsyncedLogs = query.findAll();
        Log.i(TAG, String.format("sync push backed, update: %s", unsyncedLogs.toString()));
        if (unsyncedLogs.isEmpty()) return;

        for (FoodLog foodLog : unsyncedLogs) {
            foodLog.setSynced(true);
        }
    }

    /**
     * Creates a log stamped with the current time for both dateTime and modifiedAt. Opens its own
     * transaction, so the caller must not already be in one.
     */
    public static void createEntry(Realm realm, Integer quantity, String foodStuffUid) {
        FoodStuff fs = FoodStuff.findByUid(realm, foodStuffUid);
        FoodLog foodLog = new FoodLog();
        foodLog.assignNewUid();
        foodLog.amount = quantity;
        foodLog.foodStuff = fs;
        foodLog.dateTime = new Date();
        foodLog.setModifiedAt(new Date());
        foodLog.setSynced(false);

        realm.beginTransaction();
        realm.insert(foodLog);
        realm.commitTransaction();
    }

    /**
     * findByUid returns null for an unknown uid, so the uid must exist.
     */
    public static void deleteByUid(Realm realm, String uid, boolean forceDelete) {
        FoodLog foodLog = findByUid(realm, uid);
        foodLog.deleteEntry(realm, forceDelete);
    }

    /**
     * Physical delete for a null flag or when forced, otherwise a logical delete marked unsynced
     * for the next push; needs an open write transaction.
     */
    void deleteEntry(Realm realm, boolean forceDelete) {
        if (isDeleteFlagNull() || forceDelete) {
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

    /**
     * Logs between the two dates AppUtils.persianToDate returns for the given year, month and day,
     * both bounds included, newest first.
     */
    public static RealmResults<FoodLog> queryByDate(Realm realm, int year, int month, int day) {
        Date fromDate = AppUtils.persianToDate(year, month, day, 0);
        Date toDate = AppUtils.persianToDate(year, month, day, 1);
        RealmQuery<FoodLog> query = realm.where(FoodLog.class);
        query.between("dateTime", fromDate, toDate);
        return query.findAll().sort("dateTime", Sort.DESCENDING);
    }

    /**
     * Same filter as findByFoodStuffUidSorted but in no fixed order.
     */
    public static OrderedRealmCollection<FoodLog> findByFoodStuffUid(Realm realm, String uid) {
        RealmQuery<FoodLog> query = realm.where(FoodLog.class);
        query.equalTo("foodStuff.uid", uid);
        return query.findAll();
    }

    private static FoodLog findByUid(Realm realm, String uid) {
        RealmQuery<FoodLog> query = realm.where(FoodLog.class);
        query.equalTo("uid", uid);
        return query.findFirst();
    }

    /**
     * Sums protein, carbohydrate, fat and energy of the logs dated on or after
     * AppUtils.getDateWeeksAgo(timeSpanWeeks). Energy keeps its raw sum under its own key; each
     * macronutrient is keyed by its label plus its gram total and valued as its percentage of the
     * three macronutrients together. Example: protein 30, carbohydrate 50, fat 20 give totalOfAll
     * 100 and an entry "<protein label> (30.0 <gram>)" with value 30. With no logs the map is
     * empty.
     */
    public static Map<String, Float> computeNutrientTotals(Realm realm, Context ctx, int timeSpanWeeks) {
        Map<String, Float> nutrientByName = new HashMap<>();
        Map<String, Float> totalByName = new HashMap<>();


        RealmQuery<FoodLog> query = realm.where(FoodLog.class);
        query.greaterThanOrEqualTo("dateTime", AppUtils.getDateWeeksAgo(timeSpanWeeks));
        query.sort("dateTime", Sort.ASCENDING);
        RealmResults<FoodLog> foodLogs = query.findAll();

        String proteinLabel = ctx.getString(R.string.protein);
        String carbLabel = ctx.getString(R.string.carbohydrate);
        String fatLabel = ctx.getString(R.string.fat);
        // A fixed key rather than a string resource; it is the one entry passed through unchanged
        // below.
        String energyLabel = "Energy";
        float totalOfAll = 0;
        for (FoodLog foodLog : foodLogs) {
            float carbs = foodLog.getCarbohydrate().floatValue();
            float protein = foodLog.getProtein().floatValue();
            float fat = foodLog.getFat().floatValue();
            float energy = foodLog.getEnergy().floatValue();

            // Energy is left out of the denominator, so the three macronutrient percentages add up
            // to about 100.
            totalOfAll += carbs + protein + fat;

            AppUtils.accumulateFloat(nutrientByName, proteinLabel, protein);
            AppUtils.accumulateFloat(nutrientByName, carbLabel, carbs);
            AppUtils.accumulateFloat(nutrientByName, fatLabel, fat);
            AppUtils.accumulateFloat(nutrientByName, energyLabel, energy);
        }
        Log.i(TAG, String.valueOf(nutrientByName));
        for (Map.Entry<String, Float> item : nutrientByName.entrySet()) {
            if (item.getKey().equals(energyLabel)) {
                totalByName.put(item.getKey(), item.getValue());
            } else {
                // The key carries the total with one decimal, and the value becomes the share in
                // percent.
                totalByName.put(String.format("%s (%.1f %s)",
                            item.getKey(), item.getValue(), ctx.getString(R.string.gram)),
                        item.getValue() / totalOfAll * 100
                );
            }
        }

        return totalByName;
    }

    public static RealmResults<FoodLog> findByFoodStuffUidSorted(Realm realm, String uid) {
        RealmQuery<FoodLog> query = realm.where(FoodLog.class);
        query.equalTo("foodStuff.uid", uid);
        return query.findAll().sort("dateTime", Sort.DESCENDING);
    }


    /**
     * GETTERS and SETTERS
     */
    public String getUid() {
        return uid;
    }

    public void setUid(String newUid) {
        uid = newUid;
    }

    public FoodStuff getFoodStuff() {
        return foodStuff;
    }

    /**
     * Keeps the current foodStuff when no FoodStuff has this uid.
     */
    public void setFoodStuffByUid(Realm realm, String foodStuffUid) {
        RealmQuery<FoodStuff> query = realm.where(FoodStuff.class);
        query.equalTo("uid", foodStuffUid);
        FoodStuff fs = query.findFirst();
        if (fs != null) {
            foodStuff = fs;
        }
    }

    public Integer getAmount() {
        return amount;
    }

    public void setAmount(Integer newAmount) {
        amount = newAmount;
    }

    public Boolean getSynced() {
        return synced;
    }

    public void setSynced(Boolean isSynced) {
        synced = isSynced;
    }

    public Boolean getDeleted() {
        return deleted;
    }

    public void setDeleted(Boolean isDeleted) {
        deleted = isDeleted;
    }

    public Date getModifiedAt() {
        return modifiedAt;
    }

    public String getFormattedDate() {
        return AppUtils.formatPersianDateTime(dateTime);
    }

    /**
     * Splits the formatted date at spaces and takes the first part; getTimeText takes the second,
     * so the formatted text needs a space between the two.
     */
    public String getDayText() {
        String[] dayHour = getFormattedDate().split(" ");
        return AppUtils.toPersianDigits(dayHour[0]);

    }

    public String getTimeText() {
        String[] dayHour = getFormattedDate().split(" ");
        return AppUtils.toPersianDigits(dayHour[1]);

    }

    public Date getDateTime() {
        return dateTime;
    }

    public void setDateTime(String dateTime) {
        this.dateTime = AppUtils.parseIsoDate(dateTime);
    }

    public void setModifiedAt(String dateTime) {
        modifiedAt = AppUtils.parseIsoDate(dateTime);
    }

    /**
     * Example: carbohydrate 20 with amount 150 gives 20 * 1.5 = 30; a null value yields 0.
     */
    public Double getCarbohydrate() {
        Double carbohydrate = getFoodStuff().getCarbohydrate();
        if (carbohydrate != null) {
            return carbohydrate * ((double)getAmount() / 100);
        }
        return 0D;
    }

    public Double getProtein() {
        Double protein = getFoodStuff().getProtein();
        if (protein != null) {
            return protein * ((double)getAmount() / 100);
        }
        return 0D;
    }

    public Double getFat() {
        Double fat = getFoodStuff().getFat();
        if (fat != null) {
            return fat * ((double)getAmount() / 100);
        }
        return 0D;
    }

    /**
     * Example: 250 kcalories with amount 40 gives 250 * 0.4 = 100; amount is read directly, so
     * both it and the foodstuff must be set.
     */
    public Double getEnergy() {
        double energy = getFoodStuff().getKcalories();
        return energy * ((double) amount.intValue() / 100);
    }
}
