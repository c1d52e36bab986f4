/*
 * Reads a JSON array of workout days into WorkoutDay objects, one per element in payload order. It
 * copies the uid, key name, display name, update time and sync flags. Writing is a no-op. Unknown
 * keys are skipped, and missing keys leave the model's defaults in place.
 */
package org.sellalix.app.cache.workout;

import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.util.ArrayList;

import org.sellalix.app.data.model.WorkoutDay;

public class DayAdapter extends TypeAdapter<ArrayList<WorkoutDay>> {

    // Days are only read; writing produces no output.
    @Override
    public void write(JsonWriter out, ArrayList<WorkoutDay> value) {
    }

    @Override
    public ArrayList<WorkoutDay> read(JsonReader in) throws IOException {
        ArrayList<WorkoutDay> days = new ArrayList<>();
        in.beginArray();
        while (in.hasNext()) {
            in.beginObject();
            WorkoutDay object = new WorkoutDay();
            while (in.hasNext()) {
                switch (in.nextName()) {
                    case "uid":
                        object.setUid(in.nextString());
                        break;
                    case "key_name":
                        object.setKeyName(in.nextString());
                        break;
                    case "name_fa":
                        // The name_fa value fills the day name. None of the string fields here has
                        // a null guard, so a JSON null makes nextString throw and aborts the list.
                        object.setDayName(in.nextString());
                        break;
                    case "last_update":
                        object.setLastUpdateFromString(in.nextString());
                        break;
                    case "synced":
                        object.setSynced(in.nextBoolean());
                        break;
                    case "deleted":
                        // synced and deleted must be JSON booleans, since nextBoolean rejects null
                        // and strings.
                        object.setDeleted(in.nextBoolean());
                        break;
                    default:
                        in.skipValue();
                }
            }
            in.endObject();
            // Days are appended in array order, so the returned list mirrors the payload order.
            days.add(object);
        }
        in.endArray();
        return days;
    }
}
