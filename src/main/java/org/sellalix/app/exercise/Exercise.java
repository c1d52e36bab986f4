/*
 * Stores one exercise as a Realm object with its muscles, equipment, groups and display texts,
 * plus a flag string saying whether weight, reps and duration apply. Static helpers seed, query,
 * sync and delete these records. The catalogue is loaded from a bundled JSON asset through
 * ExerciseParser, and sync pulls go through mergePulledExercises, which keeps pending local edits.
 * Deletion is physical or a tombstone, depending on the deleted field and the safeDelete flag, and
 * first cascades to related media, logs and phase entries. Instance helpers look up media URLs and
 * build an HTML description from the linked records.
 */
package org.sellalix.app.exercise;

import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;

import io.realm.OrderedRealmCollection;
import io.realm.Realm;
import io.realm.RealmList;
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
import org.sellalix.app.data.adapter.exercise.ExerciseParser;
import org.sellalix.app.cache.log2.ExerciseLog;
import org.sellalix.app.model3.Muscle;
import org.sellalix.app.model3.MuscleGroup;
import org.sellalix.app.data.model.PhaseExercise;
import org.sellalix.app.util.AppUtils;

public class Exercise extends RealmObject {

    private static final String TAG = "Exercise";

    // primary key.
    @PrimaryKey
    private String uid;

    /**
     * Primary display name; getName and getDisplayName both return it.
     */
    private String name;

    /**
     * Fills the first slot of buildDescriptionHtml.
     */
    private String nameEnglish;
    /**
     * Queried through both primaryMuscleGroup.uid and primaryMuscleGroup.description; when null,
     * the description shows an empty name.
     */
    private MuscleGroup primaryMuscleGroup;
    /**
     * Inserted as-is into the description.
     */
    private String difficultyLevel;
    /**
     * This list and the three below are replaced wholesale by the matching ByUids setters rather
     * than edited in place.
     */
    private RealmList<ExerciseEquipment> equipment;
    private RealmList<ExerciseGroup> exerciseType;
    private RealmList<Muscle> detailedMuscles;
    private RealmList<MuscleGroup> secondaryMuscleGroups;
    private String summary;
    private String localizedName;

    /**
     * findByMuscleGroupKey sorts its results by this value in ascending order.
     */
    private Integer flags;
    /**
     * Parsed into an integer list on every flag check. Index 0 backs the weight checks, 1 the
     * reps and 2 the duration; 0 means absent and 2 means required.
     */
    private String flagBits;
    /**
     * Last local change time, refreshed when the exercise is tombstoned.
     */
    private Date timestamp;
    /**
     * False means a change awaits a push; removeSyncedDeleted only purges tombstones whose synced
     * is true.
     */
    private Boolean synced;
    /**
     * Null or false for a live exercise, true for a tombstone; null also makes deleteRecord remove
     * the exercise outright.
     */
    private Boolean deleted;

    public Exercise() {
        /** empty constructor required for RealmObject */
    }

    /**
     * Parses flagBits again on every call, so each weight, reps or duration check costs one parse.
     * For example, a parsed list of [2, 1, 0] makes weight required, reps present but optional,
     * and duration absent.
     */
    private Integer getFlagValue(int position) {
        return AppUtils.parseIntList(this.flagBits).get(position);
    }

    private boolean isDeletedUnset() {
        return deleted == null;
    }

    /**
     * Loads the whole bundled catalogue from the json/Exercise.json asset and upserts it by uid.
     */
    public static void importFromAssets(MainApp mainApp, Realm realm) {
        Log.d(TAG, "loadJson");
        ArrayList<Exercise> results = new ArrayList<>();
        final Gson gson = new GsonBuilder()
                .registerTypeAdapter(new ExerciseTypeToken().getType(), new ExerciseParser(realm))
                .disableHtmlEscaping()
                .create();
        // try-with-resources closes the asset stream whether parsing succeeds or throws.
        try (InputStream in = mainApp.getAssets().open("json/Exercise.json")) {
            results = gson.fromJson(
                    new InputStreamReader(in),
                    new ExerciseListToken().getType()
            );
        } catch (IOException e) {
            // An unreadable asset is only printed; results then stays the empty list, so an empty
            // upsert is committed.
            e.printStackTrace();
        }

        // fromJson returns null for an empty document, which skips the write. Otherwise the
        // transaction is opened here, so the caller must not already hold one.
        if (results != null) {
            realm.beginTransaction();
            realm.copyToRealmOrUpdate(results);
            realm.commitTransaction();
        }
    }

    private void setTimestamp(Date timestamp) {
        this.timestamp = timestamp;
    }

    // Remove logically deleted entries.
    public static void removeSyncedDeleted(Realm realm) {
        RealmQuery<Exercise> query = realm.where(Exercise.class);
        // Only tombstones the server has confirmed are purged; unsynced tombstones remain until
        // they are pushed.
        query.equalTo("synced", true);
        query.equalTo("deleted", true);
        RealmResults<Exercise> results = query.findAll();

        for (Exercise aExercise : results) {
            // safeDelete true makes the cascade remove the exercise and its related rows
            // physically; this needs the caller's write transaction.
            deleteExercise(realm, aExercise.getUid(), true);
        }
    }

    public static void mergePulledExercises(Realm realm, JsonElement element) {
        ArrayList<Exercise> removeCollection = new ArrayList<>();
        final Gson gson = new GsonBuilder()
                .registerTypeAdapter(new ExerciseSyncTypeToken().getType(), new ExerciseParser(realm))
                .disableHtmlEscaping()
                .create();
        ArrayList<Exercise> replaceCollection = gson
                .fromJson(element, new PulledExerciseListToken().getType());

        if (!replaceCollection.isEmpty()) {
            List<String> uids = new ArrayList<>();
            for (Exercise aExercise : replaceCollection) {
                uids.add(aExercise.getUid());
            }
            // Finds local exercises among the pulled uids that still have unpushed changes.
            RealmQuery<Exercise> query = realm.where(Exercise.class);
            query.in("uid", uids.toArray(new String[0]));
            query.equalTo("synced", false);
            RealmResults<Exercise> results = query.findAll();

            Log.i(TAG, String.format("Out of syncPull objects: %s", results.toString()));
            // Pulled copies of those exercises are dropped so pending local edits survive: pulled
            // x, y with y unsynced locally leaves only x to upsert.
            for (Exercise aExercise : results) {
                for (Exercise rExercise : replaceCollection) {
                    if (rExercise.getUid().equals(aExercise.getUid())) {
                        removeCollection.add(rExercise);
                    }
                }
            }
            if (!removeCollection.isEmpty()) {
                replaceCollection.removeAll(removeCollection);
            }
            if (!replaceCollection.isEmpty()) {
                // Upsert by primary key inside the caller's write transaction.
                realm.copyToRealmOrUpdate(replaceCollection);
            }

        }
    }

    /**
     * Deletes related media, exercise logs and phase entries before the exercise itself, passing
     * the same safeDelete mode to each, so related rows are handled before the exercise they point
     * at.
     */
    public static void deleteExercise(Realm realm, String exerciseUid, boolean safeDelete) {
        Exercise exercise = Exercise.findByUid(realm, exerciseUid);
        List<ExerciseMedia> relatedMedia = ExerciseMedia.findAllByExerciseUid(realm, exerciseUid);
        if (relatedMedia != null) {
            for (ExerciseMedia exerciseMedia : relatedMedia) {
                ExerciseMedia.deleteCascade(realm, exerciseMedia.getUid(), safeDelete);
            }
        }
        List<ExerciseLog> relatedExLogs = ExerciseLog.findByExercise(realm, exerciseUid);
        if (relatedExLogs != null) {
            for (ExerciseLog exLog : relatedExLogs) {
                ExerciseLog.deleteById(realm, exLog.getUid(), safeDelete);
            }
        }
        List<PhaseExercise> relatedPhaseExercises = PhaseExercise.findByExerciseUid(realm, exerciseUid);
        if (relatedPhaseExercises != null) {
            for (PhaseExercise phaseExercise : relatedPhaseExercises) {
                PhaseExercise.deleteByUid(realm, phaseExercise.getUid(), safeDelete);
            }
        }
        exercise.deleteRecord(realm, safeDelete);
    }

    // Exercises by equipment.
    static OrderedRealmCollection<Exercise> findByEquipmentUid(Realm realm, String equipmentUid) {
        RealmQuery<Exercise> query = realm.where(Exercise.class);
        // Matches exercises whose equipment list holds any item with this uid.
        query.equalTo("equipment.uid", equipmentUid);
        return query.findAll();
    }

    // Exercises by group.
    static OrderedRealmCollection<Exercise> findByGroupUid(Realm realm, String exerciseTypeUid) {
        RealmQuery<Exercise> query = realm.where(Exercise.class);
        // Matches exercises whose exerciseType list holds any group with this uid.
        query.equalTo("exerciseType.uid", exerciseTypeUid);
        return query.findAll();
    }

    public static Exercise findByUid(Realm realm, String uid) {
        RealmQuery<Exercise> query = realm.where(Exercise.class);
        query.equalTo("uid", uid);
        return query.findFirst();
    }

    public static OrderedRealmCollection<Exercise> findByMuscleDetailedUid(Realm realm, String muscleUid) {
        RealmQuery<Exercise> query = realm.where(Exercise.class);
        // Matches exercises whose detailedMuscles list holds a muscle with this uid.
        query.equalTo("detailedMuscles.uid", muscleUid);
        return query.findAll();
    }

    public static OrderedRealmCollection<Exercise> findByMuscleGroupUid(Realm realm, String muscleUid) {
        RealmQuery<Exercise> query = realm.where(Exercise.class);
        // Matches only on the primary muscle group; secondary groups are not searched.
        query.equalTo("primaryMuscleGroup.uid", muscleUid);
        return query.findAll();
    }

    /**
     * Getter and Setter Methods
     */

    public void setDeleted(Boolean deleted) {
        this.deleted = deleted;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public void setLocalizedName(String localizedName) {
        this.localizedName = localizedName;
    }

    public void setDifficultyLevel(String difficultyLevel) {
        this.difficultyLevel = difficultyLevel;
    }

    /**
     * Replaces the list with the matching equipment; uids with no match are dropped, and the order
     * follows the query results.
     */
    public void setEquipmentByUids(Realm realm, String[] uids) {
        RealmQuery<ExerciseEquipment> query = realm.where(ExerciseEquipment.class);
        query.in("uid", uids);
        RealmResults<ExerciseEquipment> equipment = query.findAll();
        if (equipment != null) {
            this.equipment = new RealmList<>();
            this.equipment.addAll(equipment);
        }
    }

    public void setExerciseTypesByUids(Realm realm, String[] uids) {
        RealmQuery<ExerciseGroup> query = realm.where(ExerciseGroup.class);
        query.in("uid", uids);
        RealmResults<ExerciseGroup> exerciseTypes = query.findAll();
        if (exerciseTypes != null) {
            exerciseType = new RealmList<>();
            exerciseType.addAll(exerciseTypes);
        }
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public void setTimestampFromText(String timestamp) {
        this.timestamp = AppUtils.parseIsoDate(timestamp);
    }

    public void setDetailedMusclesByUids(Realm realm, String[] uids) {
        RealmQuery<Muscle> query = realm.where(Muscle.class);
        query.in("uid", uids);
        RealmResults<Muscle> muscles = query.findAll();

        if (muscles != null) {
            detailedMuscles = new RealmList<>();
            detailedMuscles.addAll(muscles);
        }
    }

    /**
     * An unknown uid keeps the current primary group.
     */
    public void setPrimaryMuscleGroupByUid(Realm realm, String muscleGroupUid) {
        RealmQuery<MuscleGroup> query = realm.where(MuscleGroup.class);
        query.equalTo("uid", muscleGroupUid);
        MuscleGroup muscleGroup = query.findFirst();
        if (muscleGroup != null) {
            primaryMuscleGroup = muscleGroup;
        }
    }

    public void setSecondaryMuscleGroupsByUids(Realm realm, String[] uids) {
        RealmQuery<MuscleGroup> query = realm.where(MuscleGroup.class);
        query.in("uid", uids);
        RealmResults<MuscleGroup> muscleGroups = query.findAll();
        if (muscleGroups != null) {
            secondaryMuscleGroups = new RealmList<>();
            secondaryMuscleGroups.addAll(muscleGroups);
        }
    }

    public void setNameEnglish(String name) {
        nameEnglish = name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setFlags(Integer flags) {
        this.flags = flags;
    }

    public void setSynced(Boolean synced) {
        this.synced = synced;
    }

    public void setFlagBits(String bits) {
        flagBits = bits;
    }

    /**
     * An exercise whose deleted field is null, or any exercise when safeDelete is set, is removed
     * outright. Otherwise it becomes a tombstone with deleted true, synced false and a fresh
     * timestamp, which the next push carries and removeSyncedDeleted purges once confirmed. Both
     * branches need an open write transaction.
     */
    void deleteRecord(Realm realm, boolean safeDelete) {
        if (isDeletedUnset() || safeDelete) {
            Log.i(TAG, String.format("safe delete: %s", getUid()));
            deleteFromRealm();
        } else {
            setDeleted(true);
            setTimestamp(new Date());
            setSynced(false);
            Log.i(TAG, String.format("logical delete: %s", getUid()));
            realm.copyToRealmOrUpdate(this);
        }
    }

    public boolean hasDuration()
    {
        // Any non-zero value at index 2 counts as present, so 1 means optional and 2 means
        // required.
        return getFlagValue(2) != 0;
    }

    public boolean isDurationRequired()
    {
        return getFlagValue(2) == 2;
    }

    public boolean hasReps() {
        // Non-zero at index 1 means reps apply, whether optional (1) or required (2).
        return getFlagValue(1) != 0;
    }

    /**
     * Whether weight is required is not considered here.
     */
    public boolean isRepsOrDurationRequired() {
        return isRepsRequired() || isDurationRequired();
    }

    public boolean isRepsRequired() {
        return getFlagValue(1) == 2;
    }

    public boolean isWeightRequired()
    {
        // Only the value 2 counts as required; 1 still passes hasWeight.
        return getFlagValue(0) == 2;
    }

    public boolean hasWeight()
    {
        return getFlagValue(0) != 0;
    }

    /**
     * Returns the URL of the image media with the lowest position value, or null when the exercise
     * has no image.
     */
    public String findImageUrl(Realm realm) {
        String result = null;
        RealmQuery<ExerciseMedia> query = realm.where(ExerciseMedia.class);
        query.equalTo("exercise.uid", uid);
        query.equalTo("type", "image");
        query.sort("position");
        RealmResults<ExerciseMedia> media = query.findAll();
        if (!media.isEmpty())
        {
            result = media.first().getUrl();
        }
        return result;
    }

    /**
     * Same lookup as findImageUrl, restricted to video media.
     */
    public String findVideoUrl(Realm realm) {
        String result = null;
        RealmQuery<ExerciseMedia> query = realm.where(ExerciseMedia.class);
        query.equalTo("exercise.uid", uid);
        query.equalTo("type", "video");
        query.sort("position");
        RealmResults<ExerciseMedia> media = query.findAll();
        if (!media.isEmpty())
        {
            result = media.first().getUrl();
        }
        return result;
    }

    /**
     *
     * Getter Methods
     *
     */
    public String getUid() {
        return uid;
    }

    /**
     * Fills the seven %s placeholders in order: English name, difficulty, equipment, primary
     * group, detailed muscles, secondary groups and exercise types. The joined lists keep their
     * trailing separator and space.
     */
    public String buildDescriptionHtml()
    {
        final String html = "<p><strong>\u0646\u0627\u0645 \u0627\u0646\u06af\u0644\u06cc\u0633\u06cc:</strong></p><p>%s</p>\n\n" +
                "<p><strong>\u062f\u0631\u062c\u0647 \u0633\u062e\u062a\u06cc: </strong>%s</p>\n\n" +
                "<p><strong>\u062a\u062c\u0647\u06cc\u0632\u0627\u062a: </strong>%s</p>\n\n" +
                "<p><strong>\u06af\u0631\u0648\u0647 \u0645\u0627\u0647\u06cc\u0686\u0647 \u0627\u0635\u0644\u06cc: </strong>%s</p>\n\n" +
                "<p><strong>\u062c\u0632\u0626\u06cc\u0627\u062a \u0645\u0627\u0647\u06cc\u0686\u0647 \u0647\u0627\u06cc \u062f\u0631\u06af\u06cc\u0631: </strong>%s</p>\n\n" +
                "<p><strong>\u062f\u06cc\u06af\u0631 \u06af\u0631\u0648\u0647 \u0647\u0627\u06cc \u0645\u0627\u0647\u06cc\u0686\u0647 \u0627\u06cc\u06cc \u062f\u0631\u06af\u06cc\u0631: </strong>%s</p>\n\n" +
                "<p><strong>\u0646\u0648\u0639 \u062a\u0645\u0631\u06cc\u0646: </strong>%s</p>";
       return String.format(html,
                getNameEnglish(),
                getDifficultyText(),
                joinEquipmentNames(),
                getPrimaryMuscleGroupName(),
                joinDetailedMuscleNames(),
                joinSecondaryMuscleNames(),
                joinExerciseTypeNames());
    }

    public String getPrimaryMuscleGroupName()
    {
        // Returns an empty string rather than null so the description slot is never filled with
        // "null".
        return primaryMuscleGroup == null ? "" : primaryMuscleGroup.getNameEnglish();
    }

    private String getDifficultyText() {
        return difficultyLevel;
    }

    private String joinEquipmentNames() {
        StringBuilder resultString = new StringBuilder();
        // Each name is followed by the separator character and a space, including the last one, so
        // two items give name1, separator, space, name2, separator, space.
        for (ExerciseEquipment aEquipment : equipment) {
            resultString.append(aEquipment.getName()).append("\u060C").append(" "); // ،
        }
        return resultString.toString();
    }

    private String joinExerciseTypeNames() {
        StringBuilder resultString = new StringBuilder();
        for (ExerciseGroup aExerciseGroup : exerciseType) {
            resultString.append(aExerciseGroup.getName()).append("\u060C").append(" "); // ،
        }
        return resultString.toString();
    }

    private String joinDetailedMuscleNames() {
        StringBuilder resultString = new StringBuilder();
        // Detailed muscles are listed by getNamePersian; the other joins use getName or
        // getNameEnglish.
        for (Muscle aMuscle : detailedMuscles) {
            resultString.append(aMuscle.getNamePersian()).append("\u060C").append(" "); // ،
        }
        return resultString.toString();
    }

    private String joinSecondaryMuscleNames() {
        StringBuilder resultString = new StringBuilder();
        for (MuscleGroup aMuscleGroup : secondaryMuscleGroups) {
            resultString.append(aMuscleGroup.getNameEnglish()).append("\u060C").append(" "); // ،
        }
        return resultString.toString();
    }

    /**
     * Matches on the primary group's description field rather than its uid, and sorts the results
     * by flags in ascending order.
     */
    public static RealmResults<Exercise> findByMuscleGroupKey(Realm realm, String keyName)
    {
        RealmQuery<Exercise> query = realm.where(Exercise.class);
        query.equalTo("primaryMuscleGroup.description", keyName);
        return query.findAll().sort("flags");
    }

    public String getName() {
        return name;
    }

    /**
     * Returns the same field as getName.
     */
    public String getDisplayName() {
        return name;
    }

    public String getNameEnglish() {
        return nameEnglish;
    }
}
