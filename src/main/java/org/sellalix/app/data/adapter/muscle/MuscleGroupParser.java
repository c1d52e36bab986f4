/*
 * Reads a JSON array of muscle group objects into MuscleGroup items, one per object, in array
 * order. Unlike the other muscle parsers here, it needs no Realm: every key it knows is copied
 * directly into a setter, and unknown keys are skipped. write is empty, and the class keeps no
 * state between reads.
 */
package org.sellalix.app.data.adapter.muscle;

import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.util.ArrayList;

import org.sellalix.app.model3.MuscleGroup;

public class MuscleGroupParser extends TypeAdapter<ArrayList<MuscleGroup>> {

    // Only reading is supported.
    @Override
    public void write(JsonWriter writer, ArrayList<MuscleGroup> groups) {
    }

    @Override
    public ArrayList<MuscleGroup> read(JsonReader reader) throws IOException {
        // An empty array yields this list with no items, never null.
        ArrayList<MuscleGroup> aList = new ArrayList<MuscleGroup>();
        reader.beginArray();
        while(reader.hasNext()) {
            reader.beginObject();
            MuscleGroup muscleGroup = new MuscleGroup();
            // Keys outside the listed cases have their value skipped by the default case, so the
            // following nextName() reads the next key.
            while (reader.hasNext()) {
                // Keys map to setters as coded: key_name sets the description, description_en the
                // secondary name, and description_fa the notes. A key given twice calls its setter
                // twice, so the later value stays. A JSON null for a listed key throws
                // IllegalStateException and ends the read.
                switch (reader.nextName()) {
                    case "uid":
                        muscleGroup.setUid(reader.nextString());
                        break;
                    case "name_fa":
                        muscleGroup.setName(reader.nextString());
                        break;
                    case "order":
                        // Read with nextInt, so 5 or "5" both set 5, but 5.5 throws
                        // NumberFormatException.
                        muscleGroup.setSortOrder(reader.nextInt());
                        break;
                    case "key_name":
                        muscleGroup.setDescription(reader.nextString());
                        break;
                    case "name_en":
                        muscleGroup.setNameEnglish(reader.nextString());
                        break;
                    case "description_en":
                        muscleGroup.setSecondaryName(reader.nextString());
                        break;
                    case "description_fa":
                        muscleGroup.setNotes(reader.nextString());
                        break;
                    case "last_update":
                        // The last_update text is passed unchanged; the parser itself does not
                        // read it as a date.
                        muscleGroup.setUpdatedAtFromString(reader.nextString());
                        break;
                    case "synced":
                        muscleGroup.setSynced(reader.nextBoolean());
                        break;
                    case "deleted":
                        muscleGroup.setDeleted(reader.nextBoolean());
                        break;
                    default:
                        reader.skipValue();
                }
            }
            // Consumes this object's closing brace so that the outer loop sees the next element or
            // the array's end.
            reader.endObject();
            aList.add(muscleGroup);
        }
        reader.endArray();
        return aList;
    }
}
