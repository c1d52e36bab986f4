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

import java.lang.reflect.Type;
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

/**
 * Logged portion of a FoodStuff. synced false marks a local change not yet pushed, and deleted
 * true with synced false marks a pending logical delete.
 */
public class FoodLog extends RealmObject {
    private static final String TAG = "FoodLog";
    
    @PrimaryKey
    private String uid;
    private FoodStuff foodStuff;
    private Integer amount;
    private Date dateTime;
    private Date modifiedAt;
    private Boolean synced;
    private Boolean deleted;

    private boolean isDeleteFlagNull () {
        return deleted == null;
    }

    private void assignNewUid() {
        uid = UUID.randomUUID().toString();
    }
    
    private void setModifiedAt(Date dtTime) {
        modifiedAt = dtTime;
    }

    /**
     * Targets rows with synced and deleted both true, that is logical deletes that no longer need
     * to be pushed.
     */
    public static void clearSyncedDeleted(Realm dbObject) {
        RealmQuery<FoodLog> cmd = dbObject.where(FoodLog.class);
        cmd.equalTo("synced", true);
        cmd.equalTo("deleted", true);

        RealmResults<FoodLog> q = cmd.findAll();
        q.deleteAllFromRealm();
    }

    /**
     * Merges records pulled from the server. A pulled record whose uid matches a local row with
     * synced false is skipped, so unpushed local edits keep their values. Returns early on an
     * empty array.
     */
    public static void applyPulledRecords(Realm dbObject, JsonElement jsonArray) {
        List<String> bases = new ArrayList<>();
        List<FoodLog> outOfSync = new ArrayList<>();


        GsonBuilder gsonBldr = new GsonBuilder();
        gsonBldr.registerTypeAdapter(new FoodLogListToken().getType(), new IntakeAdapter(dbObject));
        gsonBldr.setPrettyPrinting();
        Gson g = gsonBldr.create();
        List<FoodLog> nutrients = g.fromJson(jsonArray, new FoodLogPullListToken().getType());

        if (nutrients.isEmpty()) return;

        for (FoodLog object : nutrients) {
            bases.add(object.getUid());

        }

        RealmQuery<FoodLog> cmd = dbObject.where(FoodLog.class);
        cmd.in("uid", bases.toArray(new String[0]));
        cmd.equalTo("synced", false);

        RealmResults<FoodLog> ro = cmd.findAll();
        Log.i(TAG, String.format("Out of syncPull objects: %s", ro.toString()));
        // Each row in ro is compared against every pulled record. A pulled uid listed twice is
        // collected twice, and removeAll drops every copy.
        for (FoodLog item : ro) {

            for (FoodLog nutrient : nutrients) {
                if (nutrient.getUid().equals(item.getUid())) {
                    outOfSync.add(nutrient);
                }
            }
        }

        if (!outOfSync.isEmpty()) {
            nutrients.removeAll(outOfSync);
        }

        if (!nutrients.isEmpty()) {
            dbObject.copyToRealmOrUpdate(nutrients);
        }
    }

    /**
     * Returns JSON for every unsynced row, or null when there is none, so callers must handle
     * null. Pending logical deletes are unsynced too and so are included.
     */
    public static String buildPushPayload(Realm dbObject) {

        RealmQuery<FoodLog> query = dbObject.where(FoodLog.class);
        query.equalTo("synced", false);
        RealmResults<FoodLog> result = query.findAll();
        Log.i(TAG, Arrays.toString(result.toArray()));

        GsonBuilder gsonBldr = new GsonBuilder();
        gsonBldr.registerTypeAdapter(new FoodLogSyncListToken().getType(), new IntakeAdapter(dbObject));
        gsonBldr.setPrettyPrinting();
        Gson g = gsonBldr.create();

        List<FoodLog> nutrients = dbObject.copyFromRealm(result);

        if (nutrients.isEmpty()) {
            return null;
        }
        Type TypeToken = new FoodLogPushListToken().getType();
        String mealsList = g.toJson(nutrients, TypeToken);
        Log.i(TAG, mealsList);
        return mealsList;
    }

    /**
     * Sets synced to true for the given uids among rows still unsynced. A uid with no such row
     * changes nothing. No transaction is opened here, so Realm requires the caller to already be
     * inside a write transaction.
     */
    public static void markSyncedByUids(Realm dbObject, String[] uids) {
        RealmQuery<FoodLog> cmd = dbObject.where(FoodLog.class);
        cmd.in("uid", uids);
        cmd.equalTo("synced", false);
        RealmResults<FoodLog> ro = cmd.findAll();
        Log.i(TAG, String.format("sync push backed, update: %s", ro.toString()));
        if (ro.isEmpty()) return;

        for (FoodLog object : ro) {
            object.setSynced(true);
        }
    }

    /**
     * The entry is fully built before the transaction opens. deleted is left null, so a later
     * deleteEntry removes this row outright.
     */
    public static void createEntry(Realm dbObject, Integer quantity, String bundleId) {
        FoodStuff fs = FoodStuff.findByUid(dbObject, bundleId);
        FoodLog nutrient = new FoodLog();
        nutrient.assignNewUid();
        nutrient.amount = quantity;
        nutrient.foodStuff = fs;
        nutrient.dateTime = new Date();
        nutrient.setModifiedAt(new Date());
        nutrient.setSynced(false);

        dbObject.beginTransaction();
        dbObject.insert(nutrient);
        dbObject.commitTransaction();
    }

    public static void deleteByUid(Realm dbObject, String nutrientUid, boolean forceDelete) {
        FoodLog nutrient = findByUid(dbObject, nutrientUid);
        nutrient.deleteEntry(dbObject, forceDelete);
    }

    /**
     * A row whose deleted flag is still null, or any row under forceDelete, is removed on the
     * spot. Otherwise it is flagged deleted, stamped and marked unsynced so the delete can be
     * pushed. The row then stays until clearSyncedDeleted.
     */
    void deleteEntry(Realm dbObject, boolean forceDelete) {
        if (isDeleteFlagNull() || forceDelete) {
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

    /**
     * Rows between the two bounds derived from the given Persian day, newest first.
     */
    public static RealmResults<FoodLog> queryByDate(Realm dbObject, int year, int month, int day) {
        Date fromDate = AppUtils.persianToDate(year, month, day, 0);
        Date toDate = AppUtils.persianToDate(year, month, day, 1);
        RealmQuery<FoodLog> cmd = dbObject.where(FoodLog.class);
        cmd.between("dateTime", fromDate, toDate);
        RealmResults<FoodLog> ro = cmd.findAll();
        return ro.sort("dateTime", Sort.DESCENDING);
    }

    public static OrderedRealmCollection<FoodLog> findByFoodStuffUid(Realm dbObject, String uid) {
        RealmQuery<FoodLog> cmd = dbObject.where(FoodLog.class);
        cmd.equalTo("foodStuff.uid", uid);
        return cmd.findAll();
    }

    private static FoodLog findByUid(Realm dbObject, String uid) {
        RealmQuery<FoodLog> cmd = dbObject.where(FoodLog.class);
        cmd.equalTo("uid", uid);
        RealmObject ro = cmd.findFirst();
        return ((FoodLog) ro);
    }

    /**
     * Sums macros and energy over entries from timeSpanWeeks ago onward. Macro keys become "label
     * (grams unit)" and map to a percentage of the macro total, while Energy keeps its raw sum.
     * Example: protein 20, carbohydrate 50 and fat 30 give a total of 100, so the protein key maps
     * to 20.0.
     */
    public static Map<String, Float> computeNutrientTotals(Realm dbIns, Context ctx, int timeSpanWeeks) {
        Map<String, Float> nutrientByName = new HashMap<>();
        Map<String, Float> totalByName = new HashMap<>();


        RealmQuery<FoodLog> cmd = dbIns.where(FoodLog.class);
        cmd.greaterThanOrEqualTo("dateTime", AppUtils.getDateWeeksAgo(timeSpanWeeks));
        cmd.sort("dateTime", Sort.ASCENDING);
        RealmResults<FoodLog> ro = cmd.findAll();

        String proteinStrLbl = ctx.getString(R.string.protein);
        String carbStrLbl = ctx.getString(R.string.carbohydrate);
        String fatStrLbl = ctx.getString(R.string.fat);
        String enrgStrLbl = "Energy";
        float totalOfAll = 0;
        for (FoodLog nutrient : ro) {
            float carbs = nutrient.getCarbohydrate().floatValue();
            float protein = nutrient.getProtein().floatValue();
            float fat = nutrient.getFat().floatValue();
            float energy = nutrient.getEnergy().floatValue();

            // Only the three macros form the percentage base; energy stays out of it.
            totalOfAll += carbs + protein + fat;

            AppUtils.accumulateFloat(nutrientByName, proteinStrLbl, protein);
            AppUtils.accumulateFloat(nutrientByName, carbStrLbl, carbs);
            AppUtils.accumulateFloat(nutrientByName, fatStrLbl, fat);
            AppUtils.accumulateFloat(nutrientByName, enrgStrLbl, energy);
        }
        Log.i(TAG, String.valueOf(nutrientByName));
        for (Map.Entry<String, Float> item : nutrientByName.entrySet()) {
            if (item.getKey().equals(enrgStrLbl)) {
                totalByName.put(item.getKey(), item.getValue());
            } else {
                // With no entries the map stays empty. If every macro sums to zero, the float
                // division yields NaN rather than throwing.
                totalByName.put(String.format("%s (%.1f %s)",
                            item.getKey(), item.getValue(), ctx.getString(R.string.gram)),
                        item.getValue() / totalOfAll * 100
                );
            }
        }

        return totalByName;
    }

    public static RealmResults<FoodLog> findByFoodStuffUidSorted(Realm dbIns, String uid) {
        RealmQuery<FoodLog> cmd = dbIns.where(FoodLog.class);
        cmd.equalTo("foodStuff.uid", uid);
        RealmResults<FoodLog> ro = cmd.findAll();
        return ro.sort("dateTime", Sort.DESCENDING);
    }


    /**
     * GETTERS and SETTERS
     */
    public String getUid() {
        return uid;
    }

    public void setUid(String bncExtID) {
        uid = bncExtID;
    }

    public FoodStuff getFoodStuff() {
        return foodStuff;
    }

    /**
     * A uid with no FoodStuff leaves the current link unchanged.
     */
    public void setFoodStuffByUid(Realm dbObject, String foodStuffUid) {
        RealmQuery<FoodStuff> cmd = dbObject.where(FoodStuff.class);
        cmd.equalTo("uid", foodStuffUid);
        FoodStuff fs = cmd.findFirst();
        if (fs != null) {
            foodStuff = fs;
        }
    }

    public Integer getAmount() {
        return amount;
    }

    public void setAmount(Integer portionp) {
        amount = portionp;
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
     * Part before the first space of the formatted date, in Persian digits.
     */
    public String getDayText() {
        String[] dayHour = getFormattedDate().split(" ");
        return AppUtils.toPersianDigits(dayHour[0]);

    }

    /**
     * Part after the first space. Throws ArrayIndexOutOfBoundsException when the formatted text
     * has no space.
     */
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
     * Source values are per 100 units of amount: 20 with an amount of 150 gives 30. A null source
     * value gives 0.
     */
    public Double getCarbohydrate() {
        Double energy = getFoodStuff().getCarbohydrate();
        if (energy != null) {
            return energy * ((double)getAmount() / 100);
        }
        return 0D;
    }

    public Double getProtein() {
        Double energy = getFoodStuff().getProtein();
        if (energy != null) {
            return energy * ((double)getAmount() / 100);
        }
        return 0D;
    }

    public Double getFat() {
        Double energy = getFoodStuff().getFat();
        if (energy != null) {
            return energy * ((double)getAmount() / 100);
        }
        return 0D;
    }

    /**
     * Unlike the other three getters, a null source value or null amount throws on unboxing
     * instead of giving 0.
     */
    public Double getEnergy() {
        double energy = getFoodStuff().getKcalories();
        return energy * ((double) amount.intValue() / 100);
    }
}
