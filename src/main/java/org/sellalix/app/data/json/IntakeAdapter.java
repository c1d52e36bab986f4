/*
 * Converts between a JSON array of intake entries and an ArrayList of FoodLog, in both directions.
 * read fills each FoodLog from its keys and resolves the food_stuff string through
 * setFoodStuffByUid with the Realm given at construction. write emits the same key names that read
 * accepts, replacing the linked food with its uid and passing both timestamps through
 * AppUtils.formatIsoDate.
 */
package org.sellalix.app.data.json;

import android.util.Log;

import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import io.realm.Realm;

import java.io.IOException;
import java.util.ArrayList;

import org.sellalix.app.model.FoodLog;
import org.sellalix.app.util.AppUtils;

public class IntakeAdapter extends TypeAdapter<ArrayList<FoodLog>> {

    private final Realm realm;
    private static final String logTag = "IntakeAdapter";

    public IntakeAdapter(Realm realm) {
        this.realm = realm;
    }

    @Override
    public ArrayList<FoodLog> read(JsonReader reader) throws IOException {
        ArrayList<FoodLog> list = new ArrayList<>();
        reader.beginArray();
        while (reader.hasNext()) {
            reader.beginObject();
            FoodLog log = new FoodLog();
            while (reader.hasNext()) {
                switch (reader.nextName()) {
                    case "uid":
                        log.setUid(reader.nextString());
                        break;
                    case "amount":
                        if (reader.peek() == JsonToken.NULL) {
                            log.setAmount(null);
                            reader.nextNull();
                        } else {
                            // amount is read as an int: 150 gives 150, null stores null, and 150.5
                            // throws NumberFormatException.
                            log.setAmount(reader.nextInt());
                        }
                        break;
                    // The writer emits the food's uid under this key. On reading, the string is
                    // passed with realm to setFoodStuffByUid.
                    case "food_stuff":
                        log.setFoodStuffByUid(realm, reader.nextString());
                        break;
                    case "date_time":
                        log.setDateTime(reader.nextString());
                        break;
                    case "last_update":
                        log.setModifiedAt(reader.nextString());
                        break;
                    case "synced":
                        log.setSynced(reader.nextBoolean());
                        break;
                    case "deleted":
                        log.setDeleted(reader.nextBoolean());
                        break;
                    default:
                        reader.skipValue();
                }
            }
            reader.endObject();
            list.add(log);
        }
        reader.endArray();
        return list;
    }

    @Override
    public void write(JsonWriter writer, ArrayList<FoodLog> list) throws IOException {
        // This is logged once per write call, not once per entry.
        Log.i(logTag, "writing ....");
        writer.beginArray();
        // An empty list writes [].
        for (FoodLog log : list) {
            writer.beginObject();
            writer.name("uid").value(log.getUid());
            writer.name("amount").value(log.getAmount());
            // Every log must have a food stuff attached; a null from getFoodStuff() throws
            // NullPointerException here and stops the write with the array left partly written.
            writer.name("food_stuff").value(log.getFoodStuff().getUid());
            writer.name("date_time").value(AppUtils.formatIsoDate(log.getDateTime()));
            writer.name("last_update").value(AppUtils.formatIsoDate(log.getModifiedAt()));
            writer.name("synced").value(log.getSynced());
            // deleted is left out when null rather than written as null, because read passes this
            // key straight to nextBoolean(), which throws on a JSON null.
            if(log.getDeleted() != null)
                writer.name("deleted").value(log.getDeleted());
            writer.endObject();
        }
        writer.endArray();
    }
}
