/*
 * Reads a JSON array of group objects into a list of ExerciseGroup, building one item per object
 * in array order. Each object's keys are matched one at a time and passed to the item's setters.
 * The finished item is appended once its closing brace is consumed. write is empty, and the class
 * holds no state between reads.
 */
package org.sellalix.app.data.adapter.exercise;

import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.util.ArrayList;

import org.sellalix.app.exercise.ExerciseGroup;

public class ExerciseGroupParser extends TypeAdapter<ArrayList<ExerciseGroup>> {

    // Only reading is supported.
    @Override
    public void write(JsonWriter writer, ArrayList<ExerciseGroup> groups) {
    }

    @Override
    public ArrayList<ExerciseGroup> read(JsonReader reader) throws IOException {
        // Returned as is; an empty array gives an empty list, not null.
        ArrayList<ExerciseGroup> list = new ArrayList<ExerciseGroup>();
        reader.beginArray();
        while(reader.hasNext()) {
            reader.beginObject();
            ExerciseGroup group = new ExerciseGroup();
            // An unlisted key has its value skipped by the default case, so the next nextName()
            // reads the next key.
            while (reader.hasNext()) {
                // Mapping as coded: name_fa sets the name, key_name the description, and name_en
                // the category. A JSON null for a listed key throws IllegalStateException from
                // nextString or nextBoolean and aborts the whole list.
                switch (reader.nextName()) {
                    case "uid":
                        group.setUid(reader.nextString());
                        break;
                    case "name_fa":
                        group.setName(reader.nextString());
                        break;
                    case "key_name":
                        group.setDescription(reader.nextString());
                        break;
                    case "name_en":
                        group.setCategory(reader.nextString());
                        break;
                    case "last_update":
                        group.setUpdatedAt(reader.nextString());
                        break;
                    case "synced":
                        group.setSynced(reader.nextBoolean());
                        break;
                    case "deleted":
                        group.setDeleted(reader.nextBoolean());
                        break;
                    default:
                        reader.skipValue();
                }
            }
            // Must run before the outer hasNext, so that the reader moves past this object's
            // closing brace to the next array element.
            reader.endObject();
            list.add(group);
        }
        reader.endArray();
        return list;
    }
}
