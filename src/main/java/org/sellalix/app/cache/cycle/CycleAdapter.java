/*
 * Parses a JSON array of cycle objects into SyncItem instances, one per array element and in array
 * order. Writing is left empty, so Gson can use this adapter only to read. Each object is read key
 * by key, so the order of fields in the payload does not matter and unknown keys are skipped. A
 * key missing from an object leaves that SyncItem field at its default.
 */
package org.sellalix.app.cache.cycle;

import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.util.ArrayList;

import org.sellalix.app.cache.cycle2.SyncItem;

public class CycleAdapter extends TypeAdapter<ArrayList<SyncItem>> {

    // Cycles are only read; writing produces no output.
    @Override
    public void write(JsonWriter out, ArrayList<SyncItem> value) {
    }

    @Override
    public ArrayList<SyncItem> read(JsonReader in) throws IOException {
        // An empty JSON array yields an empty list, while a top-level value that is not an array
        // makes beginArray throw.
        ArrayList<SyncItem> cycles = new ArrayList<>();
        in.beginArray();
        while (in.hasNext()) {
            in.beginObject();
            SyncItem object = new SyncItem();
            while (in.hasNext()) {
                switch (in.nextName()) {
                    case "uid":
                        object.setUid(in.nextString());
                        break;
                    case "start_date":
                        // A JSON null date is stored as an empty string. Calling nextString
                        // directly would throw on a null token and abort the whole list.
                        if (in.peek() == JsonToken.NULL) {
                            object.setLastModified("");
                            in.nextNull();
                        } else
                            object.setLastModified(in.nextString());
                        break;
                    case "end_date":
                        if (in.peek() == JsonToken.NULL) {
                            object.setSyncedAt("");
                            in.nextNull();
                        } else
                            object.setSyncedAt(in.nextString());
                        break;
                    case "is_active":
                        // is_active, synced and deleted must be JSON booleans, because nextBoolean
                        // throws on null or on a string and stops parsing of every remaining
                        // cycle.
                        object.setActive(in.nextBoolean());
                        break;
                    case "last_update":
                        object.setDueAt(in.nextString());
                        break;
                    case "synced":
                        object.setSynced(in.nextBoolean());
                        break;
                    case "deleted":
                        object.setDeleted(in.nextBoolean());
                        break;
                    default:
                        // skipValue consumes a whole nested object or array, so extra fields in
                        // the payload cannot put the reader out of step.
                        in.skipValue();
                }
            }
            in.endObject();
            cycles.add(object);
        }
        in.endArray();
        return cycles;
    }
}
