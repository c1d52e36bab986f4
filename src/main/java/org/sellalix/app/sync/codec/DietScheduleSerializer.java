/*
 * Converts between a JSON array of meal objects and an ArrayList of Meal for Gson. read walks the
 * array with a streaming JsonReader, fills one new Meal per object by dispatching on each key, and
 * returns the meals in input order. write emits the same keys for each Meal. It turns the linked
 * diet plan into its uid and the three timestamps into ISO strings through AppUtils.
 */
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

    /**
     * Realm instances are confined to the thread that opened them, so read must run on the thread
     * that owns this Realm.
     */
    private final Realm realm;

    public DietScheduleSerializer(Realm realm) {
        this.realm = realm;
    }

    @Override
    public ArrayList<Meal> read(JsonReader jsonReader) throws IOException {
        // An empty JSON array yields an empty list, not null.
        ArrayList<Meal> meals = new ArrayList<>();

        // The top-level value must be an array; a bare object or null makes beginArray throw
        // IllegalStateException.
        jsonReader.beginArray();
        while (jsonReader.hasNext()) {
            jsonReader.beginObject();

            // A fresh Meal per object, so a key absent from the JSON leaves that field as the Meal
            // constructor set it.
            Meal meal = new Meal();

            // An unlisted key has its value skipped. A JSON
            // null in any field makes the typed next call throw.
            while (jsonReader.hasNext()) {
                // A key that appears twice calls its setter twice, in order of appearance.
                switch (jsonReader.nextName()) {
                    case "uid":
                        meal.setUid(jsonReader.nextString());
                        break;
                    case "name":
                        meal.setName(jsonReader.nextString());
                        break;
                    case "order":
                        meal.setOrder(jsonReader.nextInt());
                        break;
                    // The plan arrives as a uid string, and the setter receives it together with
                    // the stored Realm.
                    case "diet_plan":
                        meal.setDietPlanByUid(realm, jsonReader.nextString());
                        break;
                    case "start_time":
                        meal.setStartTimeFromString(jsonReader.nextString());
                        break;
                    case "end_time":
                        meal.setEndTimeFromString(jsonReader.nextString());
                        break;
                    case "last_update":
                        meal.setUpdatedAtFromString(jsonReader.nextString());
                        break;
                    case "synced":
                        meal.setSynced(jsonReader.nextBoolean());
                        break;
                    case "deleted":
                        meal.setDeleted(jsonReader.nextBoolean());
                        break;
                    default:
                        jsonReader.skipValue();
                }
            }

            // Consumes the closing brace once hasNext reports no further keys, so the outer
            // hasNext can see the next element.
            jsonReader.endObject();

            meals.add(meal);
        }
        jsonReader.endArray();

        return meals;
    }

    @Override
    public void write(JsonWriter jsonWriter, ArrayList<Meal> meals) throws IOException {
        // Logged once per call, not once per meal.
        Log.i(TAG, "writing ....");
        jsonWriter.beginArray();

        for(Meal meal : meals) {
            jsonWriter.beginObject();

            jsonWriter.name("uid").value(meal.getUid());
            jsonWriter.name("name").value(meal.getName());
            jsonWriter.name("order").value(meal.getOrder());
            // Each meal needs a linked diet plan here, because the uid is read off that object.
            jsonWriter.name("diet_plan").value(meal.getDietPlan().getUid());
            jsonWriter.name("start_time").value(AppUtils.formatIsoDate(meal.getStartTime()));
            jsonWriter.name("end_time").value(AppUtils.formatIsoDate(meal.getEndTime()));
            jsonWriter.name("last_update").value(AppUtils.formatIsoDate(meal.getUpdatedAt()));
            jsonWriter.name("synced").value(meal.getSynced());

            // When deleted is null the key is left out, and read then never calls setDeleted for
            // that object.
            if(meal.getDeleted() != null) {
                jsonWriter.name("deleted").value(meal.getDeleted());
            }

            jsonWriter.endObject();
        }

        jsonWriter.endArray();
    }
}
