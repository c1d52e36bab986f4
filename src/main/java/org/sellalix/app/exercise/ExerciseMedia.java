/*
 * Stores exercise media as Realm rows, each linked to an Exercise and carrying a position, and
 * reconciles them with a bundled JSON asset and with server pulls. loadFromAssets manages its own
 * transaction; syncPull, purgeSyncedDeleted and deleteCascade write without one, so callers must
 * already be in a write transaction. Incoming records are upserted unless the local row has synced
 * false. Deleting media touches only the media row, with no further cascade.
 */
package org.sellalix.app.exercise;

import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;

import io.realm.OrderedRealmCollection;
import io.realm.Realm;
import io.realm.RealmObject;
import io.realm.RealmQuery;
import io.realm.RealmResults;
import io.realm.annotations.PrimaryKey;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.sellalix.app.MainApp;
import org.sellalix.app.data.adapter.exercise.ExerciseMediaParser;
import org.sellalix.app.util.AppUtils;

/**
 * When we delete an ExerciseMedia whose deleted flag was never set (or on a hard delete), we remove it from Realm.
 * <p>
 * Otherwise we mark it as deleted and unsynced and keep it in Realm.
 *
 */

public class ExerciseMedia extends RealmObject {
    private static final String LOG_TAG = "ExerciseMedia";

    /**
     * Upserts match on this key, so a record with an existing uid replaces that row.
     */
    @PrimaryKey
    private String uid;

    /**
     * Set only through linkExercise, and the path findAllByExerciseUid queries through.
     */
    private Exercise exercise;
    private String url;
    private String type;

    /**
     * Boxed, so it stays null until setPosition is called; setPosition takes an int and cannot
     * store null.
     */
    private Integer position;

    /**
     * Null means never set and a delete then erases the row; any non-null value, false included,
     * yields a kept tombstone.
     */
    private Boolean deleted;
    /**
     * False marks a pending local change that syncPull will not overwrite and purgeSyncedDeleted
     * will not pick up.
     */
    private Boolean synced;

    private Date updatedAt;

    public ExerciseMedia() {
    }

    public String getUid() {
        return uid;
    }

    public String getUrl() {
        return url;
    }

    public void setDeleted(Boolean tombstone) {
        this.deleted = tombstone;
    }

    private boolean isDeletedUnset() {
        return deleted == null;
    }

    /**
     * Looks the exercise up by uid; when no row matches, the current link is left as it was,
     * possibly null.
     */
    public void linkExercise(Realm realm, String uid) {
        RealmQuery<Exercise> query = realm.where(Exercise.class);
        query.equalTo("uid", uid);
        Exercise exercise = query.findFirst();
        if (exercise != null) {
            this.exercise = exercise;
        }
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    private void touchUpdatedAt(Date updatedAt) {
        this.updatedAt = updatedAt;
    }

    public void setUpdatedAt(String updatedAt) {
        touchUpdatedAt(AppUtils.parseIsoDate(updatedAt));
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public void setSynced(Boolean synced) {
        this.synced = synced;
    }

    /**
     * Parses json/ExerciseMedia.json and upserts the media inside a transaction it opens, so it
     * must not be called within another. On IOException only the trace is printed and the empty
     * list is committed, which writes nothing.
     */
    public static void loadFromAssets(MainApp mainApp, Realm realm) {
        Log.d(LOG_TAG, "loadJson");
        ArrayList<ExerciseMedia> medias = new ArrayList<>();
        final String filename = "json/ExerciseMedia.json";
        GsonBuilder builder = new GsonBuilder();
        // The parser is built with the Realm instance. Registered under ArrayList<ExerciseMedia>,
        // which MediaLoadListType also yields, so Gson applies it to the parse below.
        builder.registerTypeAdapter(new MediaListType().getType(), new ExerciseMediaParser(realm));
        builder.disableHtmlEscaping();
        final Gson gson = builder.create();
        try (InputStream is = mainApp.getAssets().open(filename)) {
            medias = gson.fromJson(new InputStreamReader(is), new MediaLoadListType().getType());
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Gson returns null for an empty asset, and no transaction is started then.
        if (medias != null) {
            realm.beginTransaction();
            realm.copyToRealmOrUpdate(medias);
            realm.commitTransaction();
        }
    }

    /**
     * Returns a live result of every media whose linked exercise has this uid, tombstones included
     * since deleted is not filtered, and unsorted, not ordered by position.
     */
    static OrderedRealmCollection<ExerciseMedia> findAllByExerciseUid(Realm realm, String exerciseUid) {
        RealmQuery<ExerciseMedia> query = realm.where(ExerciseMedia.class);
        query.equalTo("exercise.uid", exerciseUid);
        return query.findAll();
    }

    /**
     * Package-visible; expects a stored row for uid and deletes just that media in the given mode.
     */
    static void deleteCascade(Realm realm, String uid, boolean hardDelete) {
        ExerciseMedia exerciseMedia = findByUid(realm, uid);
        exerciseMedia.softOrHardDelete(realm, hardDelete);
    }

    private static ExerciseMedia findByUid(Realm realm, String uid) {
        RealmQuery<ExerciseMedia> query = realm.where(ExerciseMedia.class);
        query.equalTo("uid", uid);
        return query.findFirst();
    }

    /**
     * Selects tombstones already marked synced and erases each through hardDelete true.
     */
    public static void purgeSyncedDeleted(Realm realm) {
        RealmQuery<ExerciseMedia> query = realm.where(ExerciseMedia.class);
        query.equalTo("synced", true);
        query.equalTo("deleted", true);
        RealmResults<ExerciseMedia> list = query.findAll();
        for (ExerciseMedia item : list) {
            deleteCascade(realm, item.getUid(), true);
        }
    }

    /**
     * Example: pulled media M1 and M2, where local M2 has synced false; M1 is upserted and M2
     * keeps its local url, type and position.
     */
    public static void syncPull(Realm realm, JsonElement jsonElement) {
        ArrayList<ExerciseMedia> exerciseMedias;
        ArrayList<ExerciseMedia> exerciseMediasToRemove = new ArrayList<>();
        // parse JSON
        GsonBuilder builder = new GsonBuilder();
        builder.registerTypeAdapter(new MediaSyncListType().getType(), new ExerciseMediaParser(realm));
        builder.disableHtmlEscaping();
        final Gson gson = builder.create();
        exerciseMedias = gson.fromJson(jsonElement, new MediaPullListType().getType());
        if (!exerciseMedias.isEmpty()) {
            RealmQuery<ExerciseMedia> query;
            List<String> uids = new ArrayList<>();
            // filter synced
            for (ExerciseMedia item : exerciseMedias) {
                uids.add(item.getUid());
            }
            query = realm.where(ExerciseMedia.class);
            query.in("uid", uids.toArray(new String[0]));
            query.equalTo("synced", false);
            RealmResults<ExerciseMedia> unsynced = query.findAll();
            Log.i(LOG_TAG, String.format("Out of syncPull objects: %s", unsynced.toString()));
            // Any pulled record whose uid matches an unsynced local row is queued, repeats of that
            // uid included.
            for (ExerciseMedia item : unsynced) {
                for (ExerciseMedia e : exerciseMedias) {
                    if (e.getUid().equals(item.getUid())) {
                        exerciseMediasToRemove.add(e);
                    }
                }
            }
            if (!exerciseMediasToRemove.isEmpty()) {
                // The queued entries are the same instances found in the pulled list, so removeAll
                // drops exactly them.
                exerciseMedias.removeAll(exerciseMediasToRemove);
            }
            if (!exerciseMedias.isEmpty()) {
                realm.copyToRealmOrUpdate(exerciseMedias);
            }
        }
    }

    private void softOrHardDelete(Realm realm, boolean hardDelete) {
        if (isDeletedUnset() || hardDelete) {
            // Logged before deletion, because the object is unreadable once removed from Realm.
            Log.i(LOG_TAG, String.format("safe delete: %s", getUid()));
            deleteFromRealm(); // EXTERMINATE!!!
        } else {
            setDeleted(true);
            touchUpdatedAt(new Date());
            // The tombstone keeps synced false, which purgeSyncedDeleted skips and syncPull treats
            // as a change to keep.
            setSynced(false);
            Log.i(LOG_TAG, String.format("logical delete: %s", getUid()));
            realm.copyToRealmOrUpdate(this);
        }
    }
}
