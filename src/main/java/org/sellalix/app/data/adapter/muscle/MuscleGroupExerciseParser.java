/*
 * Builds MuscleGroupExercise items and ties each one to a muscle group through the Realm given at
 * construction. read consumes the array, then for each object matches keys one by one. When it
 * meets muscle_group, it calls linkMuscleGroupByUid with that realm at that point in the object.
 * The item is appended after endObject, and the list is returned after endArray.
 */
package org.sellalix.app.data.adapter.muscle;

import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import io.realm.Realm;

import java.io.IOException;
import java.util.ArrayList;

import org.sellalix.app.model3.MuscleGroupExercise;

/**
 * Reads a JSON array into MuscleGroupExercise items, one per object, in array order. An empty array
 * gives an empty list.
 */
public class MuscleGroupExerciseParser extends TypeAdapter<ArrayList<MuscleGroupExercise>> {

    /**
     * Final and set by the constructor; only read uses it, passing it to linkMuscleGroupByUid.
     * Nothing here closes it, so it must remain open until read returns.
     */
    private final Realm realm;

    public MuscleGroupExerciseParser(Realm realm) {
        this.realm = realm;
    }

    // Only reading is supported.
    @Override
    public void write(JsonWriter writer, ArrayList<MuscleGroupExercise> images) {
    }

    @Override
    public ArrayList<MuscleGroupExercise> read(JsonReader reader) throws IOException {
        // Collects items as each object finishes, so the list order follows the JSON array.
        ArrayList<MuscleGroupExercise> aList = new ArrayList<>();
        reader.beginArray();
        while(reader.hasNext()) {
            reader.beginObject();
            MuscleGroupExercise muscleGroupExercise = new MuscleGroupExercise();
            // The default case skips the value of any key other than those listed, so the next
            // nextName() reads the next key.
            while (reader.hasNext()) {
                // A JSON null for a listed key makes its nextString, nextInt or nextBoolean call
                // throw IllegalStateException, so no list is returned.
                switch (reader.nextName()) {
                    case "uid":
                        muscleGroupExercise.setUid(reader.nextString());
                        break;
                    case "image":
                        muscleGroupExercise.setName(reader.nextString());
                        break;
                    case "muscle_group":
                        // The muscle_group value is passed whole, with no split on commas, so
                        // "a,b" arrives as a single string.
                        muscleGroupExercise.linkMuscleGroupByUid(realm, reader.nextString());
                        break;
                    case "order":
                        // A whole number or a quoted one, such as 2 or "2", is accepted; a
                        // fractional 2.5 throws NumberFormatException.
                        muscleGroupExercise.setSortOrder(reader.nextInt());
                        break;
                    case "last_update":
                        muscleGroupExercise.setUpdatedAtFromString(reader.nextString());
                        break;
                    case "synced":
                        muscleGroupExercise.setSynced(reader.nextBoolean());
                        break;
                    case "deleted":
                        muscleGroupExercise.setDeleted(reader.nextBoolean());
                        break;
                    default:
                        reader.skipValue();
                }
            }
            // Needed before the next beginObject; without it the reader would still be inside this
            // object.
            reader.endObject();
            aList.add(muscleGroupExercise);
        }
        reader.endArray();
        return aList;
    }
}
