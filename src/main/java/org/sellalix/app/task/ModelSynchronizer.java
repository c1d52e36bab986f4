/*
 * Pulls server changes into the local Realm and pushes unsynced local records back, using numeric
 * model ids to route each part of a JSON response to a model class. pullAll sends the last update
 * time, receives one array per id in pullModelIds order and hands each non-empty array to
 * syncModel. pushAll gathers one serialized payload per id in pushModelIds order, posts them in a
 * single request, and passes each returned id list to syncPushConfirm. cleanModels then runs each
 * model's purge routine. All three work on the caller's Realm, so the caller owns the transaction
 * around them.
 */
package org.sellalix.app.task;

import android.content.Context;
import android.util.Log;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;

import com.koushikdutta.ion.Ion;
import com.koushikdutta.ion.Response;
import com.koushikdutta.ion.builder.Builders;
import com.koushikdutta.ion.builder.LoadBuilder;

import io.realm.Realm;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutionException;

import org.sellalix.app.MainApp;
import org.sellalix.app.model.FoodGroup;
import org.sellalix.app.model.FoodLog;
import org.sellalix.app.model.FoodStuff;
import org.sellalix.app.data.plan.DietPlan;
import org.sellalix.app.data.plan.DietPlanDay;
import org.sellalix.app.data.plan.Meal;
import org.sellalix.app.data.plan.Meal2;
import org.sellalix.app.data.plan.MealItem;
import org.sellalix.app.data.plan.MealSchedule;
import org.sellalix.app.exercise.ExerciseEquipment;
import org.sellalix.app.exercise.ExerciseGroup;
import org.sellalix.app.exercise.ExerciseMedia;
import org.sellalix.app.model2.HelpVideo;
import org.sellalix.app.cache.log2.ExerciseLog;
import org.sellalix.app.data.model.PhaseExercise;
import org.sellalix.app.data.model.WeekWorkout;
import org.sellalix.app.data.model.Workout;
import org.sellalix.app.data.model.WorkoutDay;
import org.sellalix.app.data.model.WorkoutPhase;
import org.sellalix.app.model3.MuscleGroupExercise;
import org.sellalix.app.model3.Muscle;
import org.sellalix.app.model3.MuscleExercise;
import org.sellalix.app.model3.MuscleGroup;
import org.sellalix.app.cache.cycle2.SyncItem;
import org.sellalix.app.cache.sync.SyncTracker;
import org.sellalix.app.user.User;
import org.sellalix.app.util.AppUtils;
import org.sellalix.app.util.HttpStatusException;

public class ModelSynchronizer {

    private static final String logTag = "ModelSynchronizer";
    private String pullUrl;
    private Context context;
    private MainApp app = null;
    private String pushUrl = null;
    /**
     * Each id's position is the index of its data in the pull response: element 0 belongs to model
     * 14, element 1 to model 1, element 2 to model 2, and so on. Reordering, adding or removing an
     * id shifts every later model onto another model's data.
     */
    private List<Integer> pullModelIds = Arrays.asList(14, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13,
            15, 16, 17, 18, 19, 20, 21, 22, 23, 24, 25);

    /**
     * Index-aligned both with the payload slots pushAll fills and with the confirmation arrays the
     * server returns. The order here must match the order in which pushAll adds each serializer's
     * output: Workout, WorkoutPhase, WeekWorkout, PhaseExercise, ExerciseLog, FoodLog, DietPlan,
     * Meal, MealItem, Meal2, MealSchedule.
     */
    private List<Integer> pushModelIds = Arrays.asList(10, 11, 12, 13, 15, 19, 20, 22, 23, 24, 25);

    /**
     * Each URL field is assigned twice and the second assignment is the one kept, so pulls go to
     * pullAllPath and pushes to pushAllPath, both appended to baseUrl.
     */
    ModelSynchronizer(Context context, MainApp app) {
        this.context = context;
        this.app = app;
        this.pullUrl = String.format("%s%s", app.baseUrl, app.pullPath);
        this.pullUrl = String.format("%s%s", app.baseUrl, app.pullAllPath);
        this.pushUrl = String.format("%s%s", app.baseUrl, app.pushPath);
        this.pushUrl = String.format("%s%s", app.baseUrl, app.pushAllPath);
    }

    /**
     * Routes one model's pulled rows to that model's merge routine. An id with no case falls
     * through the switch and its data is dropped without any log beyond the two lines below.
     */
    private void syncModel(Realm realm, Integer modelId, JsonArray data) {
        Log.i(logTag, String.format("Sync model(%s)", modelId));
        Log.i(logTag, String.format("Received data: %s", data.toString()));

        switch (modelId) {
            case 1:
                MuscleGroup.syncPull(realm, data);
                break;
            case 2:
                MuscleGroupExercise.syncPull(realm, data);
                break;
            case 3:
                Muscle.syncPull(realm, data);
                break;
            case 4:
                MuscleExercise.syncPull(realm, data);
                break;
            case 5:
                ExerciseGroup.syncPull(realm, data);
                break;
            case 6:
                ExerciseEquipment.syncPull(realm, data);
                break;
            case 7:
                org.sellalix.app.exercise.Exercise.mergePulledExercises(realm, data);
                break;
            case 8:
                ExerciseMedia.syncPull(realm, data);
                break;
            case 9:
                WorkoutDay.applyPull(realm, data);
                break;
            case 10:
                Workout.syncPull(realm, data);
                break;
            case 11:
                WorkoutPhase.pullAndMerge(realm, data);
                break;
            case 12:
                WeekWorkout.mergePulled(realm, data);
                break;
            case 13:
                PhaseExercise.pullAndMerge(realm, data);
                break;
            case 14:
                SyncItem.pullSync(realm, data);
                break;
            case 15:
                ExerciseLog.pullSync(realm, data);
                break;
            case 16:
                HelpVideo.pullSync(realm, data);
                break;
            case 17:
                FoodGroup.applySyncPull(realm, data);
                break;
            case 18:
                FoodStuff.applySyncPull(realm, data);
                break;
            case 19:
                FoodLog.applyPulledRecords(realm, data);
                break;
            case 20:
                DietPlan.applyPull(realm, data);
                break;
            case 21:
                DietPlanDay.applyPull(realm, data);
                break;
            case 22:
                Meal.applyPulled(realm, data);
                break;
            case 23:
                MealItem.applyPulled(realm, data);
                break;
            case 24:
                Meal2.mergePulledMeals(realm, data);
                break;
            case 25:
                MealSchedule.applyPulledSchedules(realm, data);
                break;
        }
    }

    /**
     * Converts the confirmed JSON ids to a String[] through AppUtils, then lets the owning model
     * mark those records. Only the eleven push ids have cases; any other id leaves every record
     * unchanged.
     */
    private void syncPushConfirm(Realm realm, Integer modelId, JsonArray data) {
        Log.i(logTag, String.format("Sync push confirm, model(%s)", modelId));
        Log.i(logTag, String.format("Received data: %s", data.toString()));
        String[] ids = AppUtils.jsonToStringArray(data);
        switch (modelId) {
            case 10:
                Workout.confirmSync(realm, ids);
                break;
            case 11:
                WorkoutPhase.markPushed(realm, ids);
                break;
            case 12:
                WeekWorkout.markSynced(realm, ids);
                break;
            case 13:
                PhaseExercise.markPushed(realm, ids);
                break;
            case 15:
                ExerciseLog.markPushed(realm, ids);
                break;
            case 19:
                FoodLog.markSyncedByUids(realm, ids);
                break;
            case 20:
                DietPlan.confirmPushed(realm, ids);
                break;
            case 22:
                Meal.markPushed(realm, ids);
                break;
            case 23:
                MealItem.markPushed(realm, ids);
                break;
            case 24:
                Meal2.markPushed(realm, ids);
                break;
            case 25:
                MealSchedule.markSyncedByUids(realm, ids);
                break;
        }
    }

    /**
     * In SyncDBTask this runs only after pull and push both succeed, inside the same transaction,
     * so a failed pass rolls the purges back with everything else.
     */
    void cleanModels(Realm realm) {
        Log.i(logTag, "Clean models ...");
        org.sellalix.app.model3.MuscleGroup.purgeDeleted(realm);
        org.sellalix.app.model3.MuscleGroupExercise.purgeDeleted(realm);
        org.sellalix.app.model3.Muscle.purgeDeleted(realm);
        org.sellalix.app.model3.MuscleExercise.purgeDeleted(realm);

        org.sellalix.app.exercise.ExerciseGroup.purgeSyncedDeleted(realm);
        ExerciseEquipment.purgeSyncedDeleted(realm);
        org.sellalix.app.exercise.Exercise.removeSyncedDeleted(realm);
        org.sellalix.app.exercise.ExerciseMedia.purgeSyncedDeleted(realm);

        org.sellalix.app.data.model.WorkoutDay.purgeDeleted(realm);
        org.sellalix.app.data.model.Workout.purgeDeleted(realm);
        org.sellalix.app.data.model.WorkoutPhase.purgeDeleted(realm);
        WeekWorkout.purgeDeleted(realm);
        org.sellalix.app.data.model.PhaseExercise.purgeDeleted(realm);
        org.sellalix.app.cache.cycle2.SyncItem.deleteSyncedAndDeleted(realm);
        ExerciseLog.deleteSyncedAndDeleted(realm);
        HelpVideo.deleteSyncedAndDeleted(realm);

        org.sellalix.app.model.FoodGroup.purgeSyncedDeleted(realm);
        org.sellalix.app.model.FoodStuff.purgeSyncedDeleted(realm);
        org.sellalix.app.model.FoodLog.clearSyncedDeleted(realm);

        Meal2.removeSyncedDeleted(realm);
        MealItem.purgeDeleted(realm);
        MealSchedule.clearSyncedDeleted(realm);
        Meal.purgeDeleted(realm);
        DietPlanDay.deleteSyncedDeleted(realm);
        DietPlan.deleteSyncedDeleted(realm);
    }

    /**
     * Request for data from server since last update
     */
    void pullAll(Realm realm, SyncTracker syncTracker) throws InterruptedException, ExecutionException, HttpStatusException {
        // Sent as the last_update parameter so the server can limit the reply to changes after
        // that point.
        String lastUpdateDate = syncTracker.getLastUpdatedText();
        Log.i(logTag, String.format("PullAll since %s ", lastUpdateDate));
        User user = User.findUser(realm);
        String token = null;
        // getAuthToken gives the auth token. Without a user or token, no user_id
        // or AUTHORIZATION header is sent.
        if (user != null) token = user.getAuthToken();

        Log.i(logTag, "Send Request ...");
        Map<String, List<String>> parameters = new HashMap<>();
        parameters.put("last_update", Collections.singletonList(lastUpdateDate));

        LoadBuilder<Builders.Any.B> builder = Ion.with(context);
        String requestUrl = pullUrl + String.format("?%s", app.apiVersionParam);
        builder.load("GET", requestUrl);
        Builders.Any.B request = (Builders.Any.B) builder;
        if (token != null) {
            parameters.put("user_id", Collections.singletonList(String.valueOf(user.getUid())));
            request.setHeader("AUTHORIZATION", String.format("Token %s", token));
        }

        // Single-element arrays let the callback lambda write results, since a lambda can only
        // capture effectively final locals.
        final int[] statusCode = new int[1];
        final JsonArray[] result = new JsonArray[1];

        request.setHeader("Accept-Language", app.defaultLanguage);
        request.setBodyParameters(parameters);
        // get() blocks this worker thread until the response arrives. The callback only logs and
        // stores; the values read from the returned response below replace whatever it stored.
        Response<JsonArray> returned = request.asJsonArray().withResponse()
                .done((error, response) -> {
                    if (error != null) {
                        Log.i(logTag, String.format("Callback failed, %s", error.toString()));
                        return;
                    }
                    statusCode[0] = response.getHeaders().code();
                    Log.i(logTag, String.valueOf(statusCode[0]));
                    Log.i(logTag, response.getHeaders().message()); // debug
                    result[0] = response.getResult();

                })
                .get();
        statusCode[0] = returned.getHeaders().code();
        result[0] = returned.getResult();

        Log.i(logTag, String.valueOf(statusCode[0]));
        // The status is checked before any row is applied, so a rejected request changes no model
        // data.
        AppUtils.checkResponseStatus(statusCode[0], true);
        Log.i(logTag, "Result: " + result[0]);

        // A null or empty reply applies nothing and still reaches the end normally, which the
        // caller counts as a successful pull.
        if (result[0] != null && result[0].size() != 0) {
            Log.i(logTag, String.format("Result size:(%s), PullableModelSize:(%s) ", result[0].size(), pullModelIds.size()));
            int resultIndex = 0;
            for (Integer modelId : pullModelIds) {
                // Gson's JsonArray.get throws IndexOutOfBoundsException if the reply has fewer
                // elements than pullModelIds has ids, and getAsJsonArray throws if an element is
                // not an array. Both are RuntimeExceptions, which SyncDBTask treats as a failed
                // pass.
                JsonArray modelData = result[0].get(resultIndex++).getAsJsonArray();
                // Example: a reply whose element 1 is [] skips model 1, while a non-empty element
                // 2 is passed to model 2.
                if (modelData.size() != 0) {
                    syncModel(realm, modelId, modelData);
                } else {
                    Log.i(logTag, String.format("pullAll skip modelID:(%s),  modelData(%s)", modelId, modelData));
                }
            }
        }
        Log.i(logTag, "Finished.");
    }

    void pushAll(Realm realm) throws InterruptedException, ExecutionException, HttpStatusException {
        Log.i(logTag, "PushAll model");
        String token = null;

        User user = User.findUser(realm);
        if (user != null) token = user.getAuthToken();
        // Pushing needs an authenticated user, so without a user, a token or a logged-in state the
        // method returns before building anything and reports no error.
        if (user == null || token == null || !user.isLoggedIn(realm)) return;

        // Each serializer returns a JSON string or null. Gson stores a null string as JSON null,
        // so each of the eleven slots is always filled and the positions stay aligned with
        // pushModelIds.
        JsonArray pushData = new JsonArray();
        boolean hasPushableData = false;

        // Workout, WorkoutPhase, WeekWorkout, PhaseExercise, ExerciseLog
        String workoutsJson = Workout.serializeUnsynced(realm);
        pushData.add(workoutsJson);
        // The flag becomes true once any serializer returns non-null. Example: with only food logs
        // pending, slot 5 holds a string, the other ten hold null, and the request is still sent.
        hasPushableData = workoutsJson != null;

        String phasesJson = WorkoutPhase.buildPushJson(realm);
        pushData.add(phasesJson);
        hasPushableData = hasPushableData || phasesJson != null;

        String weekWorkoutsJson = WeekWorkout.toUnsyncedJson(realm);
        pushData.add(weekWorkoutsJson);
        hasPushableData = hasPushableData || weekWorkoutsJson != null;

        String phaseExercisesJson = PhaseExercise.buildPushJson(realm);
        pushData.add(phaseExercisesJson);
        hasPushableData = hasPushableData || phaseExercisesJson != null;

        String exerciseLogsJson = ExerciseLog.buildPushJson(realm);
        pushData.add(exerciseLogsJson);
        hasPushableData = hasPushableData || exerciseLogsJson != null;
        // END Workout, WorkoutPhase, WeekWorkout, PhaseExercise, ExerciseLog

        // diet
        String foodLogsJson = FoodLog.buildPushPayload(realm);
        pushData.add(foodLogsJson);
        hasPushableData = hasPushableData || foodLogsJson != null;

        String dietPlansJson = DietPlan.buildPushPayload(realm);
        pushData.add(dietPlansJson);
        hasPushableData = hasPushableData || dietPlansJson != null;

        String mealsJson = Meal.toJsonUnsynced(realm);
        pushData.add(mealsJson);
        hasPushableData = hasPushableData || mealsJson != null;

        String mealItemsJson = MealItem.toJsonUnsynced(realm);
        pushData.add(mealItemsJson);
        hasPushableData = hasPushableData || mealItemsJson != null;

        String mealEntriesJson = Meal2.serializeUnsynced(realm);
        pushData.add(mealEntriesJson);
        hasPushableData = hasPushableData || mealEntriesJson != null;

        String mealSchedulesJson = MealSchedule.buildPushPayloadSchedules(realm);
        pushData.add(mealSchedulesJson);
        hasPushableData = hasPushableData || mealSchedulesJson != null;

        // When all eleven slots are null, no request is made and nothing is marked as pushed.
        if (!hasPushableData) {
            Log.i(logTag, "PushAll model skipped");
            return;
        }

        Log.i(logTag, "Send Request ...");
        Log.i(logTag, String.valueOf(pushData));
        final int[] statusCode = new int[1];

        LoadBuilder<Builders.Any.B> builder = Ion.with(context);

        String requestUrl = pushUrl + String.format("?%s", app.apiVersionParam);
        // No HTTP method is named here, unlike the explicit GET in pullAll.
        builder.load(requestUrl);
        Builders.Any.B request = (Builders.Any.B) builder;

        Map<String, List<String>> parameters = new HashMap<>();
        parameters.put("user_id", Collections.singletonList(String.valueOf(user.getUid())));
        // The whole payload travels as one form field holding the array's JSON text, alongside the
        // user id.
        parameters.put("data", Collections.singletonList(pushData.toString()));

        final JsonArray[] result = new JsonArray[1];
        request.setHeader("AUTHORIZATION", String.format("Token %s", token));
        request.setHeader("Accept-Language", app.defaultLanguage);
        request.setBodyParameters(parameters);

        Response<JsonArray> returned = request.asJsonArray().withResponse()
                .done((error, response) -> {
                    if (error != null) {
                        Log.i(logTag, String.format("Callback failed, %s", error.toString()));
                        return;
                    }
                    statusCode[0] = response.getHeaders().code();
                    Log.i(logTag, "response.getHeaders(): " + response.getHeaders().message());
                    Log.i(logTag, "statusCode: " + statusCode[0]);
                    result[0] = response.getResult();
                })
                .get();
        statusCode[0] = returned.getHeaders().code();
        result[0] = returned.getResult();

        Log.i(logTag, "statusCode: " + statusCode[0]);
        Log.i(logTag, "result[0]" + result[0]);

        AppUtils.checkResponseStatus(statusCode[0], true);

        // A good status with a null or empty body still fails the push. The exception stops
        // processing before any record is marked as pushed.
        if (result[0] == null || result[0].size() == 0) {
            Log.i(logTag, String.format("Push confirm failed, response(%s)", Arrays.toString(result)));
            throw new HttpStatusException(String.format("Push confirm failed, response(%s)", Arrays.toString(result)));
        }

        // Confirmations are matched to models only by position. Example: a reply [[], ["a1","a2"],
        // ...] skips model 10 and marks a1 and a2 on model 11. A reply with more than eleven
        // elements makes pushModelIds.get throw IndexOutOfBoundsException.
        int resultIndex = 0;
        for (JsonElement element : result[0]) {
            JsonArray pushSyncedIds = element.getAsJsonArray();
            Integer modelId = pushModelIds.get(resultIndex++);

            if (pushSyncedIds.size() != 0) {
                syncPushConfirm(realm, modelId, pushSyncedIds);
            } else {
                Log.i(logTag, String.format("Skip modelID:(%s),  modelData(%s)", modelId, pushSyncedIds));
            }
        }

        Log.i(logTag, "Finished.");
    }

}
