/*
 * Stores a food group as a Realm record keyed by uid and moves it along three paths: a bulk load
 * from a bundled JSON asset, a merge of server pull data, and deletion. The deleted flag, the
 * synced flag and updatedAt carry sync state: a null deleted flag lets delete remove the row at
 * once, and a false synced flag marks a local change that pull data must not overwrite. A soft
 * delete marks the row deleted and unsynced, and purgeSyncedDeleted later removes rows with both
 * flags true, cascading through FoodStuff to its food logs. Only loadFromAssets opens its own
 * transaction; the other writers need the caller's.
 */
package org.sellalix.app.model;

import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;

import io.realm.Realm;
import io.realm.RealmObject;
import io.realm.RealmResults;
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
import org.sellalix.app.data.json.GroupAdapter;
import org.sellalix.app.util.AppUtils;

public class FoodGroup extends RealmObject {
    private static final String TAG = FoodGroup.class.getSimpleName();

    //    FIELDS
    @PrimaryKey
    @Required
    private String uid;

    private String name;

    private String description;

    /**
     * Sort key for findAllOrdered; boxed, so stored rows may hold null.
     */
    private Integer order;

    private String image;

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

    public FoodGroup() {
    }

    public String getUid() {
        return uid;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    /**
     * Returns the image field; the getter and setter names differ.
     */
    public String getImageUrl() {
        return image;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setImage(String image) {
        this.image = image;
    }

    /**
     * Takes the date as an ISO string and stores what AppUtils.parseIsoDate returns, unlike
     * markUpdated which takes a Date.
     */
    public void setUpdatedAt(String date) {
        this.updatedAt = AppUtils.parseIsoDate(date);
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setOrder(int order) {
        this.order = order;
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

    /**
     * Stamps a local change; only the soft delete path calls it.
     */
    private void markUpdated(Date now) {
        this.updatedAt = now;
    }

    /**
     * Realm's findFirst returns null when no row has this uid.
     */
    public static FoodGroup findByUid(Realm realm, String uid) {
        return realm.where(FoodGroup.class)
            .equalTo("uid", uid)
            .findFirst();
    }

    /**
     * Sorts ascending by order, the default direction.
     */
    public static RealmResults<FoodGroup> findAllOrdered(Realm realm) {
        return realm.where(FoodGroup.class)
            .findAll()
            .sort("order");
    }

    /**
     * Load from assets.
     * @param realm An open Realm instance
     */
    public static void loadFromAssets(MainApp app, Realm realm) {
        Log.i(TAG, "loadJson");
        // Stays an empty list if the asset can't be opened, so the transaction below then writes
        // nothing.
        ArrayList<FoodGroup> objects = new ArrayList<>();

        // register GroupAdapter with Gson
        GsonBuilder builder = new GsonBuilder();
        // Key under which GroupAdapter is registered for the whole list type.
        Type listType = new FoodGroupListToken().getType();
        builder.registerTypeAdapter(listType, new GroupAdapter());
        builder.setPrettyPrinting();
        Gson gson = builder.create();

        try (InputStream jsonFile = app.getAssets().open("json/FoodGroup.json")) {
            // The read token names the same ArrayList<FoodGroup> type as the registered key, so
            // Gson routes the list through GroupAdapter.
            objects = gson.fromJson(new InputStreamReader(jsonFile), new FoodGroupLoadListToken().getType());

        } catch (IOException e) {
            e.printStackTrace();
        }

        // Gson returns null for an empty asset; copyToRealmOrUpdate overwrites any row whose uid
        // is already stored.
        if (objects != null) {
            realm.beginTransaction();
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
     * uid must match a stored group. Children go first with the same real flag, and each takes its
     * food logs with it.
     */
    private static void cascadeDelete(Realm realm, String uid, boolean real) {
        // Re-reads the managed group by uid, so a stale or unmanaged object can't be used here.
        FoodGroup foodGroup = findByUid(realm, uid);
        List<FoodStuff> foodStuffList = FoodStuff.findByFoodGroup(realm, foodGroup.getUid());
        if (foodStuffList != null) {
            for (FoodStuff foodStuff : foodStuffList) {
                FoodStuff.cascadeDelete(realm, foodStuff.getUid(), real);
            }
        }
        // The group goes last, after every food stuff that points at it.
        foodGroup.delete(realm, real);
    }


    public void setSynced(Boolean synced) {
        this.synced = synced;
    }

    /**
     * Remove objects that are marked to be deleted, they are already synced.
     *
     * @param realm Open realm instance
     */
    public static void purgeSyncedDeleted(Realm realm) {
        // Matches only rows with both flags true; soft-deleted rows still waiting to be pushed
        // (synced false) stay.
        RealmResults<FoodGroup> objects = realm
                .where(FoodGroup.class)
                .equalTo("synced", true)
                .equalTo("deleted", true)
                .findAll();

        for (FoodGroup obj : objects) {
            // Passes real as true so each match and its children are removed rather than flagged
            // again; needs the caller's transaction.
            FoodGroup.cascadeDelete(realm, obj.getUid(), true);
        }
    }

    public static void applySyncPull(Realm realm, JsonElement json) {
        ArrayList<FoodGroup> objectsDeserialized;
        ArrayList<FoodGroup> objectsToRemove = new ArrayList<>();

        // register GroupAdapter with Gson
        GsonBuilder builder = new GsonBuilder();
        Type listType = new FoodGroupSyncListToken().getType();
        builder.registerTypeAdapter(listType, new GroupAdapter());
        builder.setPrettyPrinting();
        Gson gson = builder.create();

        // Both tokens describe ArrayList<FoodGroup>, so the adapter registered above handles this
        // read.
        Type listTypeToken = new FoodGroupPullListToken().getType();
        objectsDeserialized = gson.fromJson(json, listTypeToken);

        // An empty pull changes nothing.
        if (!objectsDeserialized.isEmpty()) {
            List<String> pks = new ArrayList<>();
            for (FoodGroup foodGroup : objectsDeserialized) {
                pks.add(foodGroup.getUid());
            }

            // Finds stored copies of the pulled uids that still hold unsent local changes.
            RealmResults<FoodGroup> outOfSyncObjects = realm.where(FoodGroup.class)
                    .in("uid", pks.toArray(new String[0]))
                    .equalTo("synced", false)
                    .findAll();

            Log.i(TAG, String.format("Out of syncPull objects: %s", outOfSyncObjects.toString()));

            // Prepare list of items to be removed from pull list (not to be synced)
            for (FoodGroup local : outOfSyncObjects) {
                for (FoodGroup pulled : objectsDeserialized) {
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
