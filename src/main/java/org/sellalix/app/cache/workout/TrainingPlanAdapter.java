/*
 * Converts workout plans to and from their sync JSON array. write emits the name, order, week
 * count and ISO-formatted dates for each plan, and substitutes an empty string when there is no
 * start date. read accepts those keys plus cloned and maps a null start date to that same empty
 * string. This adapter resolves no references, so it holds no Realm.
 */
package org.sellalix.app.cache.workout;

import android.util.Log;

import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.util.ArrayList;

import org.sellalix.app.data.model.Workout;
import org.sellalix.app.util.AppUtils;

public class TrainingPlanAdapter extends TypeAdapter<ArrayList<Workout>> {

    private final static String TAG = "TrainingPlanAdapter";

    @Override
    public void write(JsonWriter out, ArrayList<Workout> value) throws IOException {
        Log.i(TAG, "writing ....");
        out.beginArray();
        for (Workout item : value) {
            out.beginObject();

            out.name("uid").value(item.getUid());
            out.name("name").value(item.getName());
            out.name("order").value(item.getOrder());
            out.name("weeks").value(item.getWeeks());
            // A missing start date is written as "" rather than JSON null, which matches what read
            // produces for null.
            if (item.getStartDate() != null)
                out.name("start_date").value(AppUtils.formatIsoDate(item.getStartDate()));
            else out.name("start_date").value("");
            out.name("last_update").value(AppUtils.formatIsoDate(item.getLastUpdate()));
            out.name("synced").value(item.getSynced());
            // deleted is emitted only when non-null, so a plan read back without that key keeps
            // the model's default.
            if(item.getDeleted()!=null) out.name("deleted").value(item.getDeleted());
            out.endObject();
        }
        out.endArray();
    }

    @Override
    public ArrayList<Workout> read(JsonReader in) throws IOException {
        ArrayList<Workout> workouts = new ArrayList<>();
        in.beginArray();
        while (in.hasNext()) {
            in.beginObject();
            Workout object = new Workout();
            while (in.hasNext()) {
                switch (in.nextName()) {
                    case "uid":
                        object.setUid(in.nextString());
                        break;
                    case "name":
                        object.setName(in.nextString());
                        break;
                    case "order":
                        object.setOrder(in.nextInt());
                        break;
                    // cloned is read but never written, so it only flows from the payload into the
                    // model.
                    case "cloned":
                        object.setCloned(in.nextInt());
                        break;
                    case "weeks":
                        object.setWeeks(in.nextInt());
                        break;
                    case "start_date":
                        // For example, {"start_date":null} and {"start_date":""} both end as
                        // setStartDateFromString(""), while a date string is passed on unchanged.
                        if (in.peek() == JsonToken.NULL) {
                            object.setStartDateFromString("");
                            in.nextNull();
                        } else
                            object.setStartDateFromString(in.nextString());
                        break;
                    case "last_update":
                        // Unlike start_date, last_update has no null guard, so a JSON null here
                        // makes nextString throw and aborts the whole list.
                        object.setLastUpdateFromString(in.nextString());
                        break;
                    case "synced":
                        object.setSynced(in.nextBoolean());
                        break;
                    case "deleted":
                        object.setDeleted(in.nextBoolean());
                        break;
                    default:
                        in.skipValue();
                }
            }
            in.endObject();
            workouts.add(object);
        }
        in.endArray();
        return workouts;
    }
}
