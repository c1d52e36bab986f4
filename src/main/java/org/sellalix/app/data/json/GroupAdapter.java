/*
 * Reads a JSON array of food-group objects into an ArrayList of FoodGroup, one per object and in
 * array order, with the same streaming loop as the food adapter. It needs no Realm, because every
 * value goes to a plain setter. Unknown keys are skipped, and write sends nothing.
 */
package org.sellalix.app.data.json;

import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.util.ArrayList;

import org.sellalix.app.model.FoodGroup;

public class GroupAdapter extends TypeAdapter<ArrayList<FoodGroup>> {

    @Override
    public ArrayList<FoodGroup> read(JsonReader reader) throws IOException {
        ArrayList<FoodGroup> list = new ArrayList<>();
        reader.beginArray();
        while (reader.hasNext()) {
            reader.beginObject();
            // A new FoodGroup per object, so absent keys leave its initial values and nothing
            // leaks between groups.
            FoodGroup fg = new FoodGroup();
            while (reader.hasNext()) {
                switch (reader.nextName()) {
                    case "uid":
                        fg.setUid(reader.nextString());
                        break;
                    case "name":
                        fg.setName(reader.nextString());
                        break;
                    case "order":
                        fg.setOrder(reader.nextInt());
                        break;
                    // There is no null check here: a JSON null makes nextString() throw
                    // IllegalStateException, whereas the food adapter stores null for the same
                    // key.
                    case "image":
                        fg.setImage(reader.nextString());
                        break;
                    case "last_update":
                        fg.setUpdatedAt(reader.nextString());
                        break;
                    case "synced":
                        fg.setSynced(reader.nextBoolean());
                        break;
                    case "deleted":
                        fg.setDeleted(reader.nextBoolean());
                        break;
                    default:
                        reader.skipValue();
                }
            }
            reader.endObject();
            list.add(fg);
        }
        reader.endArray();
        return list;
    }

    @Override
    public void write(JsonWriter writer, ArrayList<FoodGroup> value) {
        // Writing is not supported; this adapter only reads.
    }
}
