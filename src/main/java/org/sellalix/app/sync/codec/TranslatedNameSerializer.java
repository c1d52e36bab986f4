package org.sellalix.app.sync.codec;

import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.util.ArrayList;

import org.sellalix.app.data.plan.DietPlanDay;

/**
 * Reads a JSON array of objects into DietPlanDay entries. Only read() produces anything; the other
 * direction emits no tokens at all.
 */
public class TranslatedNameSerializer extends TypeAdapter<ArrayList<DietPlanDay>> {

    @Override
    public ArrayList<DietPlanDay> read(JsonReader jsonReader) throws IOException {
        ArrayList<DietPlanDay> translatedNames = new ArrayList<>();

        jsonReader.beginArray();
        while (jsonReader.hasNext()) {
            jsonReader.beginObject();

            DietPlanDay translatedName = new DietPlanDay();

            // Keys may come in any order. A key without a case has its
            // value skipped. JSON null in any field
            // throws, because nextString and nextBoolean reject it.
            while (jsonReader.hasNext()) {
                switch (jsonReader.nextName()) {
                    case "uid":
                        translatedName.setUid(jsonReader.nextString());
                        break;
                    case "key_name":
                        translatedName.setKeyName(jsonReader.nextString());
                        break;
                    case "name_fa":
                        translatedName.setTitle(jsonReader.nextString());
                        break;
                    case "last_update":
                        translatedName.setDateFromString(jsonReader.nextString());
                        break;
                    case "synced":
                        translatedName.setSynced(jsonReader.nextBoolean());
                        break;
                    case "deleted":
                        translatedName.setDeleted(jsonReader.nextBoolean());
                        break;
                    default:
                        jsonReader.skipValue();
                }
            }

            jsonReader.endObject();

            translatedNames.add(translatedName);
        }
        jsonReader.endArray();

        return translatedNames;
    }

    @Override
    public void write(JsonWriter jsonWriter, ArrayList<DietPlanDay> translatedNames) {
        // Nothing is written for this type.
    }
}
