/*
 * Converts between a JSON array of plan objects and an ArrayList of DietPlan for Gson. The adapter
 * holds no Realm and no state besides its log tag, since every value goes straight to a DietPlan
 * setter. read builds one DietPlan per element, and start_date is the only key that tolerates a
 * JSON null. write emits uid, name, order, weeks, start_date, last_update and synced, and adds
 * deleted only when it is set.
 */
package org.sellalix.app.sync.codec;

import android.util.Log;

import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.util.ArrayList;

import org.sellalix.app.data.plan.DietPlan;
import org.sellalix.app.util.AppUtils;

public class PlanSerializer extends TypeAdapter<ArrayList<DietPlan>> {

    /**
     * Used only by the log line in write.
     */
    private static final String TAG = "PlanSerializer";

    @Override
    public ArrayList<DietPlan> read(JsonReader jsonReader) throws IOException {
        // Plans are returned in array order; an empty array gives an empty list.
        ArrayList<DietPlan> dietPlans = new ArrayList<>();

        jsonReader.beginArray();
        while (jsonReader.hasNext()) {
            jsonReader.beginObject();

            DietPlan dietPlan = new DietPlan();

            // Keys are matched against the cases below. A key without a case has its value
            // skipped, so the next nextName() reads the following key.
            while (jsonReader.hasNext()) {
                switch (jsonReader.nextName()) {
                    case "uid":
                        dietPlan.setUid(jsonReader.nextString());
                        break;
                    case "name":
                        dietPlan.setName(jsonReader.nextString());
                        break;
                    case "order":
                        dietPlan.setOrder(jsonReader.nextInt());
                        break;
                    case "cloned":
                        dietPlan.setCloned(jsonReader.nextInt());
                        break;
                    case "weeks":
                        dietPlan.setWeeks(jsonReader.nextInt());
                        break;
                    case "start_date":
                        // peek inspects the next token without consuming it, so a null can be
                        // caught before nextString, which would throw on it.
                        if(jsonReader.peek() == JsonToken.NULL){
                            dietPlan.setStartDateFromString("");
                            // Consumes the null token. Without it the value would stay unread and
                            // the next nextName call would fail.
                            jsonReader.nextNull();
                        }else {
                            dietPlan.setStartDateFromString(jsonReader.nextString());
                        }
                        break;
                    case "last_update":
                        // Unlike start_date, there is no null check here, so a JSON null in
                        // last_update throws.
                        dietPlan.setLastUpdateFromString(jsonReader.nextString());
                        break;
                    case "synced":
                        dietPlan.setSynced(jsonReader.nextBoolean());
                        break;
                    case "deleted":
                        dietPlan.setDeleted(jsonReader.nextBoolean());
                        break;
                    default:
                        jsonReader.skipValue();
                }
            }

            jsonReader.endObject();

            dietPlans.add(dietPlan);
        }
        jsonReader.endArray();

        return dietPlans;
    }

    @Override
    public void write(JsonWriter jsonWriter, ArrayList<DietPlan> dietPlans) throws IOException {
        Log.i(TAG, "writing ....");
        jsonWriter.beginArray();

        for(DietPlan dietPlan : dietPlans) {
            jsonWriter.beginObject();

            jsonWriter.name("uid").value(dietPlan.getUid());
            jsonWriter.name("name").value(dietPlan.getName());
            jsonWriter.name("order").value(dietPlan.getOrder());
            jsonWriter.name("weeks").value(dietPlan.getWeeks());
            // A missing start date is written as an empty string rather than JSON null. read
            // passes that string unchanged to setStartDateFromString, the same call it makes for a
            // null.
            if(dietPlan.getStartDate() != null) {
                jsonWriter.name("start_date").value(AppUtils.formatIsoDate(dietPlan.getStartDate()));
            } else {
                jsonWriter.name("start_date").value("");
            }
            jsonWriter.name("last_update").value(AppUtils.formatIsoDate(dietPlan.getLastUpdate()));
            jsonWriter.name("synced").value(dietPlan.isSynced());

            // Omitting deleted when null means read leaves it as the DietPlan constructor set it.
            if(dietPlan.isDeleted() != null) {
                jsonWriter.name("deleted").value(dietPlan.isDeleted());
            }
            jsonWriter.endObject();
        }

        jsonWriter.endArray();
    }
}
