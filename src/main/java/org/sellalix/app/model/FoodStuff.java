/*
 * Stores one food item and its nutrient values as a Realm record keyed by uid, linked to a
 * FoodGroup. Records arrive from a bundled JSON asset or from server pull data, both decoded by
 * FoodAdapter, which is given the realm. Sync state follows the same scheme as FoodGroup: a null
 * deleted flag lets delete remove the row at once, a false synced flag protects a pending local
 * change from pull data, and rows with both flags true are purged. Deletion cascades down to the
 * item's food logs, and FoodGroup's cascade calls into this one for each of a group's items. Only
 * loadFromAssets opens its own transaction.
 */
package org.sellalix.app.model;

import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;

import io.realm.OrderedRealmCollection;
import io.realm.Realm;
import io.realm.RealmObject;
import io.realm.RealmResults;
import io.realm.Sort;
import io.realm.annotations.Index;
import io.realm.annotations.PrimaryKey;
import io.realm.annotations.Required;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.sellalix.app.MainApp;
import org.sellalix.app.data.json.FoodAdapter;
import org.sellalix.app.util.AppUtils;

public class FoodStuff extends RealmObject {
    private static final String TAG = FoodStuff.class.getSimpleName();

    //region FIELDS

    @PrimaryKey
    @Required
    private String uid;

    /**
     * Link to the owning group; findByFoodGroup queries through it and linkFoodGroup sets it.
     */
    private FoodGroup foodGroup;

    /**
     * Indexed for name lookups; may be null since it isn't required.
     */
    @Index
    private String name;

    private String description;

    /**
     * Sort key for findByFoodGroup; boxed, so stored rows may hold null.
     */
    @Index
    private Integer order;

    /**
     * Null is treated by delete as "never synced" and allows an immediate hard delete; true marks
     * a soft-deleted row.
     */
    @Index
    private Boolean deleted;

    /**
     * False means a local change is pending, which makes applySyncPull skip this uid and keeps
     * purgeSyncedDeleted away from the row.
     */
    @Index
    private Boolean synced;

    /**
     * Required by Realm, so every stored row must carry a value; set from an ISO string or by
     * markUpdated.
     */
    @Index
    @Required
    private Date updatedAt;

    /**
     * Nutrient values are boxed, so null means no value was given, distinct from zero; callers
     * must check before unboxing.
     */
    private Double protein;
    private Double fat;
    private Double ash;
    private Double calcium;
    private Double phosphorus;
    private Double iron;
    private Double sodium;
    private Double potassium;
    private Double vitaminC;
    private Double carbohydrate;
    private Double fiber;
    private Double water;
    private Double sugar;
    private Double starch;
    private Double manganese;
    private Double copper;
    private Double magnesium;
    private Double zinc;
    private Double selenium;
    private Double vitaminA;
    private Double retinol;
    private Double betaCarotene;
    private Double niacin;
    private Double vitaminE;
    private Double vitaminB1; //thiamine
    private Double vitaminB2;
    private Double vitaminD;
    private Double vitaminK;
    private Double folate;
    private Double cholesterol;
    private Double saturatedFat;
    private Double monounsaturatedFat;
    private Double polyunsaturatedFat;
    private Double transFat;
    private Double alcohol;
    /**
     * Read back through getKcalories and written through setEnergy.
     */
    private Double energy;
    /**
     * Stored as a plain string and exposed only through setImage here.
     */
    private String image;
    private Double cholineB4;
    private Double pantothenicAcidB5;
    private Double vitaminB6;
    private Double vitaminB12;
    private Double vitaminD2D3;

    //endregion

    public FoodStuff() {
    }

    public String getUid() {return uid;}
    public String getName() {
        return name;
    }
    public Double getProtein() {
        return protein;
    }
    public Double getFat() {
        return fat;
    }
    public Double getAsh() {
        return ash;
    }
    public Double getFiber() {
        return fiber;
    }
    public Double getCalcium() {
        return calcium;
    }
    public Double getPhosphorus() {
        return phosphorus;
    }
    public Double getIron() {
        return iron;
    }
    public Double getSodium() {
        return sodium;
    }
    public Double getVitaminC() {
        return vitaminC;
    }
    public Double getCarbohydrate() {
        return carbohydrate;
    }

    public Double getSugar() {
        return sugar;
    }
    public Double getStarch() {
        return starch;
    }
    public Double getManganese() {
        return manganese;
    }
    public Double getCopper() {
        return copper;
    }
    public Double getMagnesium() {
        return magnesium;
    }
    public Double getZinc() {
        return zinc;
    }
    public Double getVitaminA() {
        return vitaminA;
    }
    public Double getRetinol() {
        return retinol;
    }
    public Double getBetaCarotene() {
        return betaCarotene;
    }
    public Double getNiacin() {
        return niacin;
    }
    public Double getVitaminE() {
        return vitaminE;
    }
    public Double getVitaminB1() {
        return vitaminB1;
    }
    public Double getVitaminB2() {
        return vitaminB2;
    }
    public Double getVitaminD() {
        return vitaminD;
    }
    public Double getFolate() {
        return folate;
    }
    public Double getCholesterol() {
        return cholesterol;
    }
    public Double getSaturatedFat() {
        return saturatedFat;
    }
    public Double getPolyunsaturatedFat() {
        return polyunsaturatedFat;
    }
    public Double getTransFat() {
        return transFat;
    }
    public Double getWater() {return water;}
    public Double getAlcohol() {return alcohol;}
    /**
     * Returns the energy field, which setEnergy fills.
     */
    public Double getKcalories() {return energy;}
    public Double getPotassium() {return potassium;}
    public Double getSelenium() {return selenium;}
    public Double getVitaminK() {return vitaminK;}
    public Double getCholineB4() {return cholineB4;}
    public Double getPantothenicAcidB5() {return pantothenicAcidB5;}
    public Double getVitaminB6() {return vitaminB6;}
    public Double getVitaminB12() {return vitaminB12;}

    public void setUid(String uid) {
        this.uid = uid;
    }
    public void setName(String name) {
        this.name = name;
    }
    /**
     * Takes a primitive int, so this setter can't store null, though the field allows it.
     */
    public void setOrder(int order) {
        this.order = order;
    }
    public void setProtein(Double protein) {
        this.protein = protein;
    }
    public void setFat(Double fat) {
        this.fat = fat;
    }
    public void setAsh(Double ash) {
        this.ash = ash;
    }
    public void setCalcium(Double calcium) {
        this.calcium = calcium;
    }
    public void setPhosphorus(Double phosphorus) {
        this.phosphorus = phosphorus;
    }
    public void setIron(Double iron) {
        this.iron = iron;
    }
    public void setSodium(Double sodium) {
        this.sodium = sodium;
    }
    public void setPotassium(Double potassium) {
        this.potassium = potassium;
    }
    public void setVitaminC(Double vitaminC) {
        this.vitaminC = vitaminC;
    }
    public void setCarbohydrate(Double carbohydrate) {
        this.carbohydrate = carbohydrate;
    }
    public void setFiber(Double fiber) {
        this.fiber = fiber;
    }
    public void setWater(Double water) {
        this.water = water;
    }
    public void setSugar(Double sugar) {
        this.sugar = sugar;
    }
    public void setStarch(Double starch) {
        this.starch = starch;
    }
    public void setManganese(Double manganese) {
        this.manganese = manganese;
    }
    public void setCopper(Double copper) {
        this.copper = copper;
    }
    public void setMagnesium(Double magnesium) {
        this.magnesium = magnesium;
    }
    public void setZinc(Double zinc) {
        this.zinc = zinc;
    }
    public void setSelenium(Double selenium) {
        this.selenium = selenium;
    }
    public void setVitaminA(Double vitaminA) {
        this.vitaminA = vitaminA;
    }
    public void setRetinol(Double retinol) {
        this.retinol = retinol;
    }
    public void setBetaCarotene(Double betaCarotene) {
        this.betaCarotene = betaCarotene;
    }
    public void setNiacin(Double niacin) {
        this.niacin = niacin;
    }
    public void setVitaminE(Double vitaminE) {
        this.vitaminE = vitaminE;
    }
    public void setVitaminB1(Double vitaminB1) {
        this.vitaminB1 = vitaminB1;
    }
    public void setVitaminB2(Double vitaminB2) {
        this.vitaminB2 = vitaminB2;
    }
    public void setVitaminD(Double vitaminD) {
        this.vitaminD = vitaminD;
    }
    public void setVitaminK(Double vitaminK) {
        this.vitaminK = vitaminK;
    }
    public void setFolate(Double folate) {
        this.folate = folate;
    }
    public void setCholesterol(Double cholesterol) {
        this.cholesterol = cholesterol;
    }
    public void setSaturatedFat(Double saturatedFat) {
        this.saturatedFat = saturatedFat;
    }
    public void setMonounsaturatedFat(Double monounsaturatedFat) {
        this.monounsaturatedFat = monounsaturatedFat;
    }
    public void setPolyunsaturatedFat(Double polyunsaturatedFat) {
        this.polyunsaturatedFat = polyunsaturatedFat;
    }
    public void setTransFat(Double transFat) {
        this.transFat = transFat;
    }
    public void setAlcohol(Double alcohol) {
        this.alcohol = alcohol;
    }
    /**
     * Fills the field that getKcalories returns.
     */
    public void setEnergy(Double energy) {this.energy = energy;}
    public void setImage(String image) {this.image = image;}
    public void setCholineB4(Double cholineB4) {this.cholineB4 = cholineB4;}
    public void setPantothenicAcidB5(Double pantothenicAcidB5) {this.pantothenicAcidB5 = pantothenicAcidB5;}
    public void setVitaminB6(Double vitaminB6) {this.vitaminB6 = vitaminB6;}
    public void setVitaminB12(Double vitaminB12) {this.vitaminB12 = vitaminB12;}
    public void setVitaminD2D3(Double vitaminD2D3) {this.vitaminD2D3 = vitaminD2D3;}

    /**
     * Null until linkFoodGroup finds a group or the adapter sets one.
     */
    public FoodGroup getFoodGroup() {
        return foodGroup;
    }

    /**
     * Runs a query on the given realm; a uid with no stored group leaves the current link, null or
     * not, unchanged.
     */
    public void linkFoodGroup(Realm realm, String uid) {
        FoodGroup fg = realm
                .where(FoodGroup.class)
                .equalTo("uid", uid)
                .findFirst();
        if (fg != null) {
            this.foodGroup = fg;
        }
    }

    /**
     * Takes the date as an ISO string and stores what AppUtils.parseIsoDate returns, unlike
     * markUpdated which takes a Date.
     */
    public void setUpdatedAt(String date) {
        this.updatedAt = AppUtils.parseIsoDate(date);
    }

    /**
     * Stamps a local change; only the soft delete path calls it.
     */
    private void markUpdated(Date now) {
        this.updatedAt = now;
    }

    /**
     * Realm's findFirst returns null when no row has this uid.
     */
    public static FoodStuff findByUid(Realm realm, String uid) {
        return realm.where(FoodStuff.class).equalTo("uid", uid).findFirst();
    }

    /**
     * Drives the hard-versus-soft choice in delete.
     */
    private boolean isDeletedUnset() {
        return this.deleted == null;
    }

    public void setDeleted(Boolean deleted) {
        this.deleted = deleted;
    }

    public void setSynced(Boolean synced) {
        this.synced = synced;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    /**
     * Queries through the link path foodGroup.uid and sorts ascending by order; findAll yields an
     * empty collection, not null, when nothing matches.
     */
    public static OrderedRealmCollection<FoodStuff> findByFoodGroup(Realm realm, String foodGroupUid) {
        return realm.where(FoodStuff.class)
                .equalTo("foodGroup.uid", foodGroupUid)
                .sort("order", Sort.ASCENDING)
                .findAll();
    }

    static public void loadFromAssets(MainApp app, Realm realm) {
        Log.i(TAG, "loadJson");
        // Stays an empty list if the asset can't be opened, so the transaction below then writes
        // nothing.
        ArrayList<FoodStuff> objects = new ArrayList<>();

        // register FoodAdapter with Gson
        GsonBuilder builder = new GsonBuilder();
        // Key under which FoodAdapter is registered for the whole list type.
        Type listType = new FoodStuffLoadListToken().getType();
        builder.registerTypeAdapter(listType, new FoodAdapter(realm));
        builder.setPrettyPrinting();
        Gson gson = builder.create();

        try (InputStream jsonFile = app.getAssets().open("json/FoodStuff.json")) {
            // The read token names the same ArrayList<FoodStuff> type as the registered key, so
            // Gson routes the list through FoodAdapter.
            objects = gson.fromJson(new InputStreamReader(jsonFile), new FoodStuffJsonListToken().getType());

        } catch (IOException e) {
            e.printStackTrace();
        }

        // Gson returns null for an empty asset, which skips the write.
        if (objects != null) {
            Log.i(TAG, String.format("Objects size to load: %s", objects.size()));
            realm.beginTransaction();
            // Overwrites any row whose uid is already stored.
            realm.copyToRealmOrUpdate(objects);
            realm.commitTransaction();
        }
    }

    // Logical deletion, or a real one when never synced or when forced
    void delete(Realm realm, boolean real) {
        // Example: a row with deleted false and real false is only flagged; a row whose deleted is
        // still null, or any row with real true, is removed outright.
        if (this.isDeletedUnset() || real) {
            // If deleted is not set, then it hasn't been synched yet, so delete immediately
            Log.i(TAG, String.format("safe delete: %s", getUid()));
            // Needs the caller's open write transaction; the object is invalid afterwards and must
            // not be read again.
            this.deleteFromRealm();
        } else {
            // Soft delete
            setDeleted(true);
            markUpdated(new Date());
            setSynced(false);
            Log.i(TAG, String.format("logical delete: %s", getUid()));
            // Writes the flagged state back.
            realm.copyToRealmOrUpdate(this);
        }
    }

    /**
     * uid must match a stored item, else foodStuff is null and delete throws. Its food logs are
     * deleted first, with the same real flag, before the item itself.
     */
    public static void cascadeDelete(Realm realm, String uid, boolean real) {
        // Looked up before the logs go, so the item is still present to be deleted afterwards.
        FoodStuff foodStuff = findByUid(realm, uid);
        // Logs are found by the item's uid, not through a link on this object.
        List<FoodLog> foodLogList = FoodLog.findByFoodStuffUid(realm, uid);
        if (foodLogList != null) {
            for (FoodLog foodLog : foodLogList) {
                FoodLog.deleteByUid(realm, foodLog.getUid(), real);
            }
        }
        // FoodGroup's cascade reaches here once per item of the group, before the group itself.
        foodStuff.delete(realm, real);
    }

    /**
     * Remove objects that are marked to be deleted, they are already synced.
     *
     * @param realm Open realm instance
     */
    public static void purgeSyncedDeleted(Realm realm) {
        // Matches only rows with both flags true; soft-deleted rows still waiting to be pushed
        // (synced false) stay.
        RealmResults<FoodStuff> objects = realm
                .where(FoodStuff.class)
                .equalTo("synced", true)
                .equalTo("deleted", true)
                .findAll();

        for (FoodStuff obj : objects) {
            // Passes real as true so each match and its logs are removed rather than flagged
            // again; needs the caller's transaction.
            FoodStuff.cascadeDelete(realm, obj.getUid(), true);
        }
    }

    public static void applySyncPull(Realm realm, JsonElement json) {
        ArrayList<FoodStuff> objectsDeserialized;
        ArrayList<FoodStuff> objectsToRemove = new ArrayList<>();

        // register FoodAdapter with Gson
        GsonBuilder builder = new GsonBuilder();
        Type listType = new FoodStuffSyncListToken().getType();
        builder.registerTypeAdapter(listType, new FoodAdapter(realm));
        builder.setPrettyPrinting();
        Gson gson = builder.create();

        // Both tokens describe ArrayList<FoodStuff>, so the adapter registered above handles this
        // read.
        Type listTypeToken = new FoodStuffPullListToken().getType();
        objectsDeserialized = gson.fromJson(json, listTypeToken);

        // An empty pull changes nothing.
        if (!objectsDeserialized.isEmpty()) {
            List<String> pks = new ArrayList<>();
            for (FoodStuff foodStuff : objectsDeserialized) {
                pks.add(foodStuff.getUid());
            }

            // Finds stored copies of the pulled uids that still hold unsent local changes.
            RealmResults<FoodStuff> outOfSyncObjects = realm.where(FoodStuff.class)
                    .in("uid", pks.toArray(new String[0]))
                    .equalTo("synced", false)
                    .findAll();

            Log.i(TAG, String.format("Out of syncPull objects: %s", outOfSyncObjects.toString()));

            // Prepare list of items to be removed from pull list (not to be synced)
            for (FoodStuff local : outOfSyncObjects) {
                for (FoodStuff pulled : objectsDeserialized) {
                    if (pulled.getUid().equals(local.getUid())) {
                        objectsToRemove.add(pulled);
                    }
                }
            }

            if (!objectsToRemove.isEmpty()) {
                // The removed entries are the same instances taken from the list, so removeAll
                // finds them.
                objectsDeserialized.removeAll(objectsToRemove);
            }
            if (!objectsDeserialized.isEmpty()) {
                // Overwrites the remaining rows by uid; needs the caller's open transaction.
                realm.copyToRealmOrUpdate(objectsDeserialized);
            }

        }
    }
}
