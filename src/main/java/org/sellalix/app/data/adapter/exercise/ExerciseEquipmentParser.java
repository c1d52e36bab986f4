/*
 * Turns a JSON array of equipment objects into a list of ExerciseEquipment, with one new item per
 * object, in array order. read opens the array, fills each item field by field from the object's
 * keys, and adds it only after the object closes. write does nothing. The class keeps no fields,
 * so nothing is shared between calls to read.
 */
package org.sellalix.app.data.adapter.exercise;

import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.util.ArrayList;

import org.sellalix.app.exercise.ExerciseEquipment;

public class ExerciseEquipmentParser extends TypeAdapter<ArrayList<ExerciseEquipment>> {

    // Only reading is supported.
    @Override
    public void write(JsonWriter writer, ArrayList<ExerciseEquipment> equipmentList) {
    }

    @Override
    public ArrayList<ExerciseEquipment> read(JsonReader reader) throws IOException {
        // Filled in array order; an empty JSON array returns this list with no items, not null.
        ArrayList<ExerciseEquipment> aList = new ArrayList<ExerciseEquipment>();
        reader.beginArray();
        while(reader.hasNext()) {
            reader.beginObject();
            ExerciseEquipment equipment = new ExerciseEquipment();
            // The default case skips the value of a key other than those listed, so the following
            // nextName() reads the next key.
            while (reader.hasNext()) {
                // Keys go to setters as coded: key_name goes to setDescription and name_en to
                // setCategory. A JSON null for any listed key makes nextString or nextBoolean
                // throw IllegalStateException, and the whole read ends with no list.
                switch (reader.nextName()) {
                    case "uid":
                        equipment.setUid(reader.nextString());
                        break;
                    case "name_fa":
                        equipment.setName(reader.nextString());
                        break;
                    case "key_name":
                        equipment.setDescription(reader.nextString());
                        break;
                    case "name_en":
                        equipment.setCategory(reader.nextString());
                        break;
                    case "last_update":
                        equipment.setUpdatedAt(reader.nextString());
                        break;
                    case "synced":
                        equipment.setSynced(reader.nextBoolean());
                        break;
                    case "deleted":
                        equipment.setDeleted(reader.nextBoolean());
                        break;
                    default:
                        reader.skipValue();
                }
            }
            // Consumes the object's closing brace; without it the next beginObject would fail,
            // because the reader would still be inside this object.
            reader.endObject();
            aList.add(equipment);
        }
        // Leaves the reader just past the array's closing bracket for Gson's caller.
        reader.endArray();
        return aList;
    }
}
