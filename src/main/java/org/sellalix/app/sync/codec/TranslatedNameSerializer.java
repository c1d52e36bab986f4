/*
 * Reads a JSON array of day objects into an ArrayList of DietPlanDay for Gson; write emits
 * nothing. Each object becomes a fresh DietPlanDay, and its keys are routed to setters, with
 * name_fa stored through setTitle. The adapter has no fields.
 */
package org.sellalix.app.sync.codec;

import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.util.ArrayList;

import org.sellalix.app.data.plan.DietPlanDay;

public class TranslatedNameSerializer extends TypeAdapter<ArrayList<DietPlanDay>> {

    @Override
    public ArrayList<DietPlanDay> read(JsonReader jsonReader) throws IOException {
        // An empty array yields an empty list; days keep their array order.
        ArrayList<DietPlanDay> days = new ArrayList<>();

        jsonReader.beginArray();
        while (jsonReader.hasNext()) {
            jsonReader.beginObject();

            DietPlanDay day = new DietPlanDay();

            // Keys may come in any order. A key without a case has its
            // value skipped. JSON null in any field
            // throws, because nextString and nextBoolean reject it.
            while (jsonReader.hasNext()) {
                switch (jsonReader.nextName()) {
                    case "uid":
                        day.setUid(jsonReader.nextString());
                        break;
                    case "key_name":
                        day.setKeyName(jsonReader.nextString());
                        break;
                    case "name_fa":
                        day.setTitle(jsonReader.nextString());
                        break;
                    case "last_update":
                        // The last_update string is passed unparsed to setDateFromString.
                        day.setDateFromString(jsonReader.nextString());
                        break;
                    case "synced":
                        day.setSynced(jsonReader.nextBoolean());
                        break;
                    case "deleted":
                        day.setDeleted(jsonReader.nextBoolean());
                        break;
                    default:
                        jsonReader.skipValue();
                }
            }

            // Closes the current object so the outer hasNext can look at the next element.
            jsonReader.endObject();

            days.add(day);
        }
        jsonReader.endArray();

        return days;
    }

    @Override
    public void write(JsonWriter jsonWriter, ArrayList<DietPlanDay> days) {
        // Nothing is written for this type.
    }
}
