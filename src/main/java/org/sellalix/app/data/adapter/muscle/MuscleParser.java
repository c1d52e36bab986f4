/*
 * Reads a JSON array of muscle objects into Muscle items, one per object, in array order. The
 * Realm from the constructor is used in the middle of parsing. When an object has muscle_groups,
 * its comma-separated value is split and passed with the realm to linkMuscleGroupsByUid. Every
 * other listed key goes straight to a setter, and unknown keys are skipped. write is empty.
 */
package org.sellalix.app.data.adapter.muscle;

import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import io.realm.Realm;

import java.io.IOException;
import java.util.ArrayList;

import org.sellalix.app.model3.Muscle;

public class MuscleParser extends TypeAdapter<ArrayList<Muscle>> {

    /**
     * Final and set once; read passes it to linkMuscleGroupsByUid and never closes it, so the
     * caller must keep it open until read returns.
     */
    private final Realm realm;

    public MuscleParser(Realm realm) {
        this.realm = realm;
    }

    // Only reading is supported.
    @Override
    public void write(JsonWriter writer, ArrayList<Muscle> muscles) {
    }

    @Override
    public ArrayList<Muscle> read(JsonReader reader) throws IOException {
        // Returned even for an empty array, as a list with no items.
        ArrayList<Muscle> list = new ArrayList<Muscle>();
        reader.beginArray();
        while(reader.hasNext()) {
            reader.beginObject();
            // A new instance for each object, so no field carries over from the previous element.
            Muscle detailedMuscle = new Muscle();
            // Unlisted keys have their value skipped by the default case, so the next nextName()
            // reads the next key. A key given twice calls its setter twice, ending with
            // the later value.
            while (reader.hasNext()) {
                switch (reader.nextName()) {
                    case "uid":
                        detailedMuscle.setUid(reader.nextString());
                        break;
                    case "key_name":
                        detailedMuscle.setName(reader.nextString());
                        break;
                    case "name_en":
                        detailedMuscle.setDescription(reader.nextString());
                        break;
                    case "name_fa":
                        detailedMuscle.setNamePersian(reader.nextString());
                        break;
                    case "muscle_groups":
                        // split on "," does not trim: "a,b" gives ["a","b"], while "a, b" gives
                        // ["a"," b"] and keeps the space. Trailing empty pieces are dropped, so
                        // "a,b," also gives two uids.
                        detailedMuscle.linkMuscleGroupsByUid(realm, reader.nextString().split(","));
                        break;
                    case "description_en":
                        detailedMuscle.setSecondaryName(reader.nextString());
                        break;
                    case "description_fa":
                        detailedMuscle.setNotes(reader.nextString());
                        break;
                    case "order":
                        // nextInt turns 3 or "3" into 3; a fractional 3.5 throws
                        // NumberFormatException and aborts the list.
                        detailedMuscle.setSortOrder(reader.nextInt());
                        break;
                    case "last_update":
                        detailedMuscle.setUpdatedAtFromString(reader.nextString());
                        break;
                    case "synced":
                        detailedMuscle.setSynced(reader.nextBoolean());
                        break;
                    case "deleted":
                        detailedMuscle.setDeleted(reader.nextBoolean());
                        break;
                    default:
                        reader.skipValue();
                }
            }
            // Must come before the item is added and the loop repeats, or the next beginObject
            // would fail inside this object.
            reader.endObject();
            list.add(detailedMuscle);
        }
        // Consumes the closing bracket so the reader is left just after the array.
        reader.endArray();
        return list;
    }
}
