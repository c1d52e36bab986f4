/*
 * Converts between a JSON array of item objects and an ArrayList of MealItem for Gson. read
 * creates one MealItem per array element and routes each key to a setter. The food_stuff and meal
 * uids go to their setters together with the stored Realm. write reverses this, emitting the uids
 * of the linked food and meal, and items keep the order they arrive in.
 */
package org.sellalix.app.sync.codec;

import android.util.Log;

import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import io.realm.Realm;

import java.io.IOException;
import java.util.ArrayList;

import org.sellalix.app.data.plan.MealItem;
import org.sellalix.app.util.AppUtils;

/**
 * Maps a JSON array of objects to and from MealItem entries. Linked records travel as uid strings,
 * and the Realm given to the constructor is passed to their setters.
 */
public class MealEntrySerializer extends TypeAdapter<ArrayList<MealItem>> {

    private static final String TAG = "MealEntrySerializer";

    /**
     * The same instance goes to both uid setters on every read, so one adapter resolves links
     * against one Realm.
     */
    private final Realm realm;

    public MealEntrySerializer(Realm realm) {
        this.realm = realm;
    }

    @Override
    public ArrayList<MealItem> read(JsonReader jsonReader) throws IOException {
        ArrayList<MealItem> mealItems = new ArrayList<>();

        jsonReader.beginArray();
        while (jsonReader.hasNext()) {
            jsonReader.beginObject();

            MealItem mealItem = new MealItem();

            // A key without a case has its value skipped before the
            // next nextName(). amount must be an integer: 2.5 makes nextInt throw
            // NumberFormatException.
            while (jsonReader.hasNext()) {
                switch (jsonReader.nextName()) {
                    case "uid":
                        mealItem.setUid(jsonReader.nextString());
                        break;
                    case "food_stuff":
                        // Only the uid string is read here; any lookup happens inside
                        // setFoodByUid.
                        mealItem.setFoodByUid(realm, jsonReader.nextString());
                        break;
                    case "meal":
                        mealItem.setMealByUid(realm, jsonReader.nextString());
                        break;
                    case "amount":
                        mealItem.setQuantity(jsonReader.nextInt());
                        break;
                    case "last_update":
                        mealItem.setUpdatedAtFromString(jsonReader.nextString());
                        break;
                    case "synced":
                        mealItem.setSynced(jsonReader.nextBoolean());
                        break;
                    case "deleted":
                        mealItem.setDeleted(jsonReader.nextBoolean());
                        break;
                    default:
                        jsonReader.skipValue();
                }
            }

            // Closes the current object so the outer loop's hasNext can move on to the next array
            // element.
            jsonReader.endObject();

            // Items are appended in the order they appear in the array.
            mealItems.add(mealItem);
        }
        jsonReader.endArray();

        return mealItems;
    }

    @Override
    public void write(JsonWriter jsonWriter, ArrayList<MealItem> mealItems) throws IOException {
        Log.i(TAG, "writing ....");
        jsonWriter.beginArray();

        // mealItems must not be null, since the for-each dereferences it.
        for(MealItem mealItem : mealItems) {
            jsonWriter.beginObject();

            jsonWriter.name("uid").value(mealItem.getUid());
            // Both the food and the meal link must be set, because getUid is called on each linked
            // object.
            jsonWriter.name("food_stuff").value(mealItem.getFood().getUid());
            jsonWriter.name("meal").value(mealItem.getMeal().getUid());
            jsonWriter.name("amount").value(mealItem.getQuantity());
            jsonWriter.name("last_update").value(AppUtils.formatIsoDate(mealItem.getUpdatedAt()));
            jsonWriter.name("synced").value(mealItem.getSynced());
            // A null deleted flag drops the key, so reading that output back never calls
            // setDeleted.
            if(mealItem.getDeleted() != null) {
                jsonWriter.name("deleted").value(mealItem.getDeleted());
            }

            jsonWriter.endObject();
        }

        jsonWriter.endArray();
    }
}
