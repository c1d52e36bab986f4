/*
 * Reads a JSON array into MuscleExercise items, one per object, in array order. The Realm kept
 * from the constructor is passed to linkMuscleByUid whenever an object has a muscle key, so that
 * lookup happens in the middle of parsing. The other listed keys are copied through setters, and
 * unknown keys are skipped. write is empty.
 */
package org.sellalix.app.data.adapter.muscle;

import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import io.realm.Realm;

import java.io.IOException;
import java.util.ArrayList;

import org.sellalix.app.model3.MuscleExercise;

public class MuscleExerciseParser extends TypeAdapter<ArrayList<MuscleExercise>> {

    /**
     * Final and set only by the constructor; read hands it to linkMuscleByUid and never closes it,
     * so the caller keeps ownership.
     */
    private final Realm realm;

    public MuscleExerciseParser(Realm realm) {
        this.realm = realm;
    }

    // Only reading is supported.
    @Override
    public void write(JsonWriter writer, ArrayList<MuscleExercise> muscleExercises) {
    }

    @Override
    public ArrayList<MuscleExercise> read(JsonReader reader) throws IOException {
        // An empty array returns an empty list; items appear in the order their objects appear.
        ArrayList<MuscleExercise> aList = new ArrayList<MuscleExercise>();
        reader.beginArray();
        while(reader.hasNext()) {
            reader.beginObject();
            MuscleExercise muscleExercise = new MuscleExercise();
            // An unlisted key has its value skipped by the default case, so the next nextName()
            // reads the next key. Missing keys leave fields at their defaults.
            while (reader.hasNext()) {
                switch (reader.nextName()) {
                    case "uid":
                        muscleExercise.setUid(reader.nextString());
                        break;
                    case "image":
                        // The image key's string is passed to setName.
                        muscleExercise.setName(reader.nextString());
                        break;
                    case "muscle":
                        // The muscle value is passed whole, not split on commas, together with the
                        // realm.
                        muscleExercise.linkMuscleByUid(realm, reader.nextString());
                        break;
                    case "order":
                        // nextInt accepts 4 or "4" but throws NumberFormatException for 4.5, and
                        // that ends the whole read.
                        muscleExercise.setSortOrder(reader.nextInt());
                        break;
                    case "last_update":
                        muscleExercise.setUpdatedAtFromString(reader.nextString());
                        break;
                    case "synced":
                        muscleExercise.setSynced(reader.nextBoolean());
                        break;
                    case "deleted":
                        muscleExercise.setDeleted(reader.nextBoolean());
                        break;
                    default:
                        reader.skipValue();
                }
            }
            // Consumes the closing brace so that the next loop turn can begin the following
            // object.
            reader.endObject();
            aList.add(muscleExercise);
        }
        reader.endArray();
        return aList;
    }
}
