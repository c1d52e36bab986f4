/*
 * Stores sync-state rows in Realm, keyed by uid, and merges server data into them. pullSync parses
 * a JSON array into detached items and drops any whose uid matches a local row still marked
 * unsynced. It then upserts the rest, so pending local edits are not overwritten by a pull.
 * deleteSyncedAndDeleted purges rows that are both flagged deleted and already synced, and
 * findActive reports whether any row is flagged active. pullSync and deleteSyncedAndDeleted change
 * the Realm, so the caller must hold a write transaction.
 */
package org.sellalix.app.cache.cycle2;

import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import com.google.gson.JsonElement;

import io.realm.Realm;
import io.realm.RealmObject;
import io.realm.RealmQuery;
import io.realm.RealmResults;
import io.realm.annotations.PrimaryKey;

import java.util.ArrayList;
import java.util.Date;

import org.sellalix.app.cache.cycle.CycleAdapter;
import org.sellalix.app.util.AppUtils;

public class SyncItem extends RealmObject {
    private static final String TAG = "SyncItem";

    @PrimaryKey
    private String uid;
    private Date syncedAt;
    private Date dueAt;
    private Date lastModified;
    private Boolean isActive;
    private Boolean deleted;
    private Boolean synced;

    public String getUid() {
        return uid;
    }

    public void setSynced(Boolean value) {
        synced = value;
    }

    /**
     * An empty string clears the date and any other text goes to AppUtils.parseIsoDate; a null
     * value throws a NullPointerException at isEmpty.
     */
    public void setSyncedAt(String value) {
        if (value.isEmpty()) {
            syncedAt = null;
        } else {
            syncedAt = AppUtils.parseIsoDate(value);
        }
    }

    public void setUid(String value) {

        uid = value;
    }

    public void setActive(Boolean value) {

        isActive = value;
    }

    /**
     * Unlike setSyncedAt and setLastModified, an empty string is passed to AppUtils.parseIsoDate as
     * it is.
     */
    public void setDueAt(String value) {

        dueAt = AppUtils.parseIsoDate(value);
    }

    public void setLastModified(String value) {
        if (value.isEmpty()) {
            lastModified = null;
        } else {
            lastModified = AppUtils.parseIsoDate(value);
        }
    }

    public void setDeleted(Boolean value) {

        deleted = value;
    }

    /**
     * Returns false when no row has isActive set to true; because the query already filters on
     * true, a found row's flag is always true.
     */
    public static boolean findActive(Realm realm) {
        RealmQuery<SyncItem> query = realm.where(SyncItem.class);
        query.equalTo("isActive", true);

        SyncItem item = query.findFirst();

        if (item == null) {
            return false;
        } else {
            return item.realmGet$isActive();
        }
    }

    /**
     * Only rows with both flags true are removed, so a row flagged deleted but not yet synced
     * stays; deleteAllFromRealm needs the caller's write transaction.
     */
    public static void deleteSyncedAndDeleted(Realm realm) {
        RealmQuery<SyncItem> q_item = realm.where(SyncItem.class);
        q_item.equalTo("synced", true);
        q_item.equalTo("deleted", true);

        q_item.findAll().deleteAllFromRealm();
    }

    public static void pullSync(Realm realm, JsonElement json) {
        ArrayList<SyncItem> itemsCheck = new ArrayList<>();
        GsonBuilder builder = new GsonBuilder();
        // Registered under SyncItemListType but looked up through SyncItemPullListType. Both tokens
        // give equal Types, so the adapter applies.
        builder.registerTypeAdapter(new SyncItemListType().getType(), new CycleAdapter());
        builder.disableHtmlEscaping();

        Gson gson = builder.create();
        ArrayList<SyncItem> itemsToPull = gson.fromJson(json, new SyncItemPullListType().getType());

        // An empty array ends the pull before any query or write.
        if (itemsToPull.isEmpty()) {
            return;
        }

        ArrayList<String> itemsToPullUids = new ArrayList<>();

        for (SyncItem s : itemsToPull) {
            itemsToPullUids.add(s.getUid());
        }

        // Finds which pulled uids already exist locally with unsynced changes; those are the rows
        // the pull must not replace.
        RealmQuery<SyncItem> q_item = realm.where(SyncItem.class);
        q_item.in("uid", itemsToPullUids.toArray(new String[0]));
        q_item.equalTo("synced", false);

        RealmResults<SyncItem> itemsToCheck = q_item.findAll();

        Log.i(TAG, String.format("Out of syncPull objects: %s", itemsToCheck.toString()));

        // Compare items to keep and remove
        for (SyncItem s : itemsToCheck) {
            for (SyncItem ss : itemsToPull) {
                if (ss.getUid().equals(s.getUid())) {
                    itemsCheck.add(ss);
                }
            }
        }

        if (!itemsCheck.isEmpty()) {
            // itemsCheck holds the same instances taken from itemsToPull, so removeAll drops
            // exactly those entries.
            itemsToPull.removeAll(itemsCheck);
        }

        if (!itemsToPull.isEmpty()) {
            // Inserts new uids and overwrites existing rows by primary key, which requires a write
            // transaction held by the caller.
            realm.copyToRealmOrUpdate(itemsToPull);
        }
    }

    //<editor-fold desc="Getters and Setters">
    public Boolean realmGet$isActive() {
        return isActive;
    }

    public void realmSet$isActive(Boolean isActive) {
        this.isActive = isActive;
    }

    public Date realmGet$dueAt() {
        return dueAt;
    }

    public void realmSet$dueAt(Date dueAt) {
        this.dueAt = dueAt;
    }

    public Date realmGet$lastModified() {
        return lastModified;
    }

    public void realmSet$lastModified(Date lastModified) {
        this.lastModified = lastModified;
    }

    public Boolean realmGet$deleted() {
        return deleted;
    }

    public void realmSet$deleted(Boolean deleted) {
        this.deleted = deleted;
    }

    public Boolean realmGet$synced() {
        return synced;
    }

    public void realmSet$synced(Boolean synced) {
        this.synced = synced;
    }

    public Date realmGet$syncedAt() {
        return syncedAt;
    }

    public void realmSet$syncedAt(Date syncedAt) {
        this.syncedAt = syncedAt;
    }

    public void realmSet$uid(String uid) {
        this.uid = uid;
    }

    public String realmGet$uid() {
        return uid;
    }
    //</editor-fold>
}
