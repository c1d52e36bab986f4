/*
 * Converts between a JSON array of objects and an ArrayList of Meal2 for Gson. Food-stuff links
 * travel as one comma-joined string: read splits it and hands the array to setFoodStuffsByUids
 * with the Realm, and write rebuilds it with joinFoodStuffIds. The meal key carries a single uid
 * that goes to setTypeByUid. Entries keep input order.
 */
package org.sellalix.app.sync.codec;

import android.util.Log;

import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import io.realm.Realm;

import java.io.IOException;
import java.util.ArrayList;

import org.sellalix.app.data.plan.Meal2;
import org.sellalix.app.util.AppUtils;

/**
 * Maps a JSON array of objects to and from Meal2 entries. The Realm given to the constructor is
 * passed to the setters that take uids.
 */
public class MealReplacementSerializer extends TypeAdapter<ArrayList<Meal2>> {

    private static final String TAG = "MealReplacementSerializer";

    private final Realm realm;

    public MealReplacementSerializer(Realm realm) {
        this.realm = realm;
    }

    @Override
    public ArrayList<Meal2> read(JsonReader jsonReader) throws IOException {
        // An empty JSON array gives an empty list.
        ArrayList<Meal2> mealReplacements = new ArrayList<>();

        jsonReader.beginArray();
        while (jsonReader.hasNext()) {
            jsonReader.beginObject();

            Meal2 mealReplacement = new Meal2();

            // An unlisted key has its value skipped. A JSON
            // null in any field makes the typed next call throw.
            while (jsonReader.hasNext()) {
                switch (jsonReader.nextName()) {
                    case "uid":
                        mealReplacement.setUid(jsonReader.nextString());
                        break;
                    case "meal_food_stuff":
                        // String.split drops trailing empty pieces and does not trim, so "a,b,"
                        // gives ["a","b"] and "a, b" gives ["a"," b"] with the space kept.
                        mealReplacement.setFoodStuffsByUids(realm, jsonReader.nextString().split(","));
                        break;
                    case "meal":
                        mealReplacement.setTypeByUid(realm, jsonReader.nextString());
                        break;
                    case "order":
                        // The order key is stored through setPosition, and write reads getPosition
                        // back into the same key.
                        mealReplacement.setPosition(jsonReader.nextInt());
                        break;
                    case "is_replacement":
                        mealReplacement.setFlagged(jsonReader.nextBoolean());
                        break;
                    case "last_update":
                        mealReplacement.setTimestampFromText(jsonReader.nextString());
                        break;
                    case "synced":
                        mealReplacement.setSynced(jsonReader.nextBoolean());
                        break;
                    case "deleted":
                        mealReplacement.setDeleted(jsonReader.nextBoolean());
                        break;
                    default:
                        jsonReader.skipValue();
                }
            }

            // Consumes the closing brace so the next array element can be read.
            jsonReader.endObject();

            mealReplacements.add(mealReplacement);
        }
        jsonReader.endArray();

        return mealReplacements;
    }

    @Override
    public void write(JsonWriter jsonWriter, ArrayList<Meal2> mealReplacements) throws IOException {
        Log.i(TAG, "writing ....");
        jsonWriter.beginArray();

        for(Meal2 mealReplacement : mealReplacements) {
            jsonWriter.beginObject();

            jsonWriter.name("uid").value(mealReplacement.getUid());
            // read splits this value on commas, so it comes back as the same uids only if no
            // single uid contains a comma.
            jsonWriter.name("meal_food_stuff").value(mealReplacement.joinFoodStuffIds());
            // getType must return a linked record here, because its uid is read directly.
            jsonWriter.name("meal").value(mealReplacement.getType().getUid());
            jsonWriter.name("order").value(mealReplacement.getPosition());
            jsonWriter.name("is_replacement").value(mealReplacement.getFlagged());
            jsonWriter.name("last_update").value(AppUtils.formatIsoDate(mealReplacement.getTimestamp()));
            jsonWriter.name("synced").value(mealReplacement.getSynced());
            // With a null deleted flag the key is omitted, and read then never calls setDeleted.
            if(mealReplacement.getDeleted() != null) {
                jsonWriter.name("deleted").value(mealReplacement.getDeleted());
            }

            jsonWriter.endObject();
        }

        jsonWriter.endArray();
    }
}
