/*
 * Converts between a JSON array of weekly schedule objects and an ArrayList of MealSchedule for
 * Gson. The days key is one comma-separated string of uids. read splits it and write rebuilds it
 * with getDayUidsText, while meal is a single uid. Both go to their setters with the Realm fixed
 * at construction, and schedules keep input order.
 */
package org.sellalix.app.sync.codec;

import android.util.Log;

import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import io.realm.Realm;

import java.io.IOException;
import java.util.ArrayList;

import org.sellalix.app.data.plan.MealSchedule;
import org.sellalix.app.util.AppUtils;

/**
 * Maps a JSON array of objects to and from MealSchedule entries. The Realm given to the constructor
 * is passed to setDaysByUids and setMealByUid while reading.
 */
public class WeekMealSerializer extends TypeAdapter<ArrayList<MealSchedule>> {

    private static final String TAG = "WeekMealSerializer";

    /**
     * One Realm serves every read, so the adapter must be used on that Realm's thread.
     */
    private final Realm realm;

    public WeekMealSerializer(Realm realm) {
        this.realm = realm;
    }

    @Override
    public ArrayList<MealSchedule> read(JsonReader jsonReader) throws IOException {
        ArrayList<MealSchedule> schedules = new ArrayList<>();

        jsonReader.beginArray();
        while (jsonReader.hasNext()) {
            jsonReader.beginObject();

            MealSchedule schedule = new MealSchedule();

            // An unlisted key has its value skipped. A JSON
            // null in any field makes the typed next call throw.
            while (jsonReader.hasNext()) {
                switch (jsonReader.nextName()) {
                    case "uid":
                        schedule.setUid(jsonReader.nextString());
                        break;
                    case "days":
                        // Empty pieces between commas are kept but trailing ones are dropped, so
                        // "x,,y" gives ["x","","y"] while "x,y," gives ["x","y"].
                        schedule.setDaysByUids(realm, jsonReader.nextString().split(","));
                        break;
                    case "meal":
                        schedule.setMealByUid(realm, jsonReader.nextString());
                        break;
                    case "week":
                        schedule.setWeek(jsonReader.nextInt());
                        break;
                    case "last_update":
                        // The raw string goes to setModifiedAt; write formats getModifiedAt
                        // through AppUtils.formatIsoDate instead.
                        schedule.setModifiedAt(jsonReader.nextString());
                        break;
                    case "synced":
                        schedule.setSynced(jsonReader.nextBoolean());
                        break;
                    case "deleted":
                        schedule.setDeleted(jsonReader.nextBoolean());
                        break;
                    default:
                        jsonReader.skipValue();
                }
            }

            // Consumes the closing brace before the schedule is added.
            jsonReader.endObject();

            schedules.add(schedule);
        }
        jsonReader.endArray();

        return schedules;
    }

    @Override
    public void write(JsonWriter jsonWriter, ArrayList<MealSchedule> schedules) throws IOException {
        Log.i(TAG, "writing ....");
        jsonWriter.beginArray();

        for(MealSchedule schedule : schedules) {
            jsonWriter.beginObject();

            jsonWriter.name("uid").value(schedule.getUid());
            // read splits this text on commas, so the days come back as separate uids only if it
            // is comma-separated.
            jsonWriter.name("days").value(schedule.getDayUidsText());
            // Each schedule needs a linked meal, because getUid is called on it directly.
            jsonWriter.name("meal").value(schedule.getMeal().getUid());
            jsonWriter.name("week").value(schedule.getWeek());
            jsonWriter.name("last_update").value(AppUtils.formatIsoDate(schedule.getModifiedAt()));
            jsonWriter.name("synced").value(schedule.getSynced());
            // A null deleted flag drops the key, so read leaves it as the MealSchedule constructor
            // set it.
            if(schedule.getDeleted() != null) {
                jsonWriter.name("deleted").value(schedule.getDeleted());
            }

            jsonWriter.endObject();
        }

        jsonWriter.endArray();
    }
}
