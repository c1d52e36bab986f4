/*
 * Builds Exercise items from a JSON array of exercise objects, one item per object, in array
 * order. The Realm passed to the constructor is used during parsing for the keys that refer to
 * other records: group, equipment, muscle_group, muscle_detailed and muscle_group_other. The
 * group, equipment, muscle_detailed and muscle_group_other values are split on commas before they
 * are handed on, while muscle_group is passed as one value. Plain keys go straight to setters, and
 * unknown keys are skipped. write is empty.
 */
package org.sellalix.app.data.adapter.exercise;

import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import io.realm.Realm;

import java.io.IOException;
import java.util.ArrayList;

import org.sellalix.app.exercise.Exercise;

public class ExerciseParser extends TypeAdapter<ArrayList<Exercise>> {

    /**
     * Given once in the constructor and passed to every linking setter in read. This class never
     * opens or closes it, so it must stay open for the whole read.
     */
    private Realm realm;

    public ExerciseParser(Realm realm) {
        this.realm = realm;
    }

    // Only reading is supported.
    @Override
    public void write(JsonWriter writer, ArrayList<Exercise> exercises) {
    }

    @Override
    public ArrayList<Exercise> read(JsonReader reader) throws IOException {
        // Returned even when the array is empty, as a list with no items.
        ArrayList<Exercise> aList = new ArrayList<Exercise>();
        reader.beginArray();
        while(reader.hasNext()) {
            reader.beginObject();
            Exercise exercise = new Exercise();
            // The default branch skips an unlisted key's value, so the next nextName() reads the
            // next key. Keys absent from an object leave those fields
            // at their defaults.
            while (reader.hasNext()) {
                switch (reader.nextName()) {
                    case "uid":
                        exercise.setUid(reader.nextString());
                        break;
                    case "order":
                        // The order key is read as an int and passed to setFlags; a value such as
                        // 2.5 throws NumberFormatException.
                        exercise.setFlags(reader.nextInt());
                        break;
                    case "name_en":
                        exercise.setNameEnglish(reader.nextString());
                        break;
                    case "name_fa":
                        exercise.setName(reader.nextString());
                        break;
                    case "difficulty":
                        exercise.setDifficultyLevel(reader.nextString());
                        break;
                    case "group":
                        // split does not trim: "a,b" gives ["a","b"], while "a, b" gives ["a","
                        // b"] with the space kept. Trailing empty pieces are dropped, so "a,b,"
                        // also gives ["a","b"].
                        exercise.setExerciseTypesByUids(realm, reader.nextString().split(","));
                        break;
                    case "equipment":
                        exercise.setEquipmentByUids(realm, reader.nextString().split(","));
                        break;
                    case "muscle_group":
                        // Passed whole, not split, so "a,b" reaches the setter as one string.
                        exercise.setPrimaryMuscleGroupByUid(realm, reader.nextString());
                        break;
                    case "muscle_detailed":
                        exercise.setDetailedMusclesByUids(realm, reader.nextString().split(","));
                        break;
                    case "muscle_group_other":
                        // Split the same way as group above, so spaces after commas stay in each
                        // uid.
                        exercise.setSecondaryMuscleGroupsByUids(realm, reader.nextString().split(","));
                        break;
                    case "description_en":
                        exercise.setSummary(reader.nextString());
                        break;
                    case "description_fa":
                        exercise.setLocalizedName(reader.nextString());
                        break;
                    case "last_update":
                        // The raw text is passed unchanged; the parser does not read it as a date.
                        exercise.setTimestampFromText(reader.nextString());
                        break;
                    case "synced":
                        exercise.setSynced(reader.nextBoolean());
                        break;
                    case "deleted":
                        exercise.setDeleted(reader.nextBoolean());
                        break;
                    case "wrt":
                        exercise.setFlagBits(reader.nextString());
                        break;
                    default:
                        reader.skipValue();
                }
            }
            // Closes the object before the item is added, so the outer hasNext then looks at the
            // next array element.
            reader.endObject();
            aList.add(exercise);
        }
        reader.endArray();
        return aList;
    }
}
