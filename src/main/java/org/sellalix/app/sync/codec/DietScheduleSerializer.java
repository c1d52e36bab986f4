package org.sellalix.app.sync.codec;

import android.util.Log;

import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import io.realm.Realm;

import java.io.IOException;
import java.util.ArrayList;

import org.sellalix.app.data.plan.Meal;
import org.sellalix.app.util.AppUtils;

/**
 * Maps a JSON array of objects to and from Meal entries. The Realm given to the constructor is kept
 * and handed to setDietPlanByUid on every read.
 */
public class DietScheduleSerializer extends TypeAdapter<ArrayList<Meal>> {

    private static final String TAG = "DietScheduleSerializer";

    private final Realm realm;

    public DietScheduleSerializer(Realm realm) {
        this.realm = realm;
    }

    @Override
    public ArrayList<Meal> read(JsonReader jsonReader) throws IOException {
        ArrayList<Meal> dietPlans = new ArrayList<>();

        jsonReader.beginArray();
        while (jsonReader.hasNext()) {
            jsonReader.beginObject();

            Meal dietPlanSchedule = new Meal();

            // An unlisted key has its value skipped. A JSON
            // null in any field makes the typed next call throw.
            while (jsonReader.hasNext()) {
                switch (jsonReader.nextName()) {
                    case "uid":
                        dietPlanSchedule.setUid(jsonReader.nextString());
                        break;
                    case "name":
                        dietPlanSchedule.setName(jsonReader.nextString());
                        break;
                    case "order":
                        dietPlanSchedule.setOrder(jsonReader.nextInt());
                        break;
                    // The plan arrives as a uid string, and the setter receives it together with
                    // the stored Realm.
                    case "diet_plan":
                        dietPlanSchedule.setDietPlanByUid(realm, jsonReader.nextString());
                        break;
                    case "start_time":
                        dietPlanSchedule.setStartTimeFromString(jsonReader.nextString());
                        break;
                    case "end_time":
                        dietPlanSchedule.setEndTimeFromString(jsonReader.nextString());
                        break;
                    case "last_update":
                        dietPlanSchedule.setUpdatedAtFromString(jsonReader.nextString());
                        break;
                    case "synced":
                        dietPlanSchedule.setSynced(jsonReader.nextBoolean());
                        break;
                    case "deleted":
                        dietPlanSchedule.setDeleted(jsonReader.nextBoolean());
                        break;
                    default:
                        jsonReader.skipValue();
                }
            }

            jsonReader.endObject();

            dietPlans.add(dietPlanSchedule);
        }
        jsonReader.endArray();

        return dietPlans;
    }

    @Override
    public void write(JsonWriter jsonWriter, ArrayList<Meal> dietPlanSchedules) throws IOException {
        Log.i(TAG, "writing ....");
        jsonWriter.beginArray();

        // Keys are written in a fixed order, but read() does not depend on that order.
        for(Meal dietPlanSchedule : dietPlanSchedules) {
            jsonWriter.beginObject();

            jsonWriter.name("uid").value(dietPlanSchedule.getUid());
            jsonWriter.name("name").value(dietPlanSchedule.getName());
            jsonWriter.name("order").value(dietPlanSchedule.getOrder());
            // Every Meal written must have a linked diet plan. A null from getDietPlan() ends the
            // write with a NullPointerException partway through the array.
            jsonWriter.name("diet_plan").value(dietPlanSchedule.getDietPlan().getUid());
            jsonWriter.name("start_time").value(AppUtils.formatIsoDate(dietPlanSchedule.getStartTime()));
            jsonWriter.name("end_time").value(AppUtils.formatIsoDate(dietPlanSchedule.getEndTime()));
            jsonWriter.name("last_update").value(AppUtils.formatIsoDate(dietPlanSchedule.getUpdatedAt()));
            jsonWriter.name("synced").value(dietPlanSchedule.getSynced());

            // The deleted key is omitted when the flag is null, so read() then leaves setDeleted
            // uncalled.
            if(dietPlanSchedule.getDeleted() != null) {
                jsonWriter.name("deleted").value(dietPlanSchedule.getDeleted());
            }

            jsonWriter.endObject();
        }

        jsonWriter.endArray();
    }
}
