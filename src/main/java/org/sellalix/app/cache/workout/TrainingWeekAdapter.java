/*
 * Converts training weeks to and from sync JSON. On write, each week's days are flattened into one
 * string by joinDayKeys, and on read they are split back on commas. The owning phase travels as
 * its uid. read hands the day keys and the phase uid to the model together with the Realm held
 * from the constructor.
 */
package org.sellalix.app.cache.workout;

import android.util.Log;

import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import io.realm.Realm;

import java.io.IOException;
import java.util.ArrayList;

import org.sellalix.app.data.model.WeekWorkout;
import org.sellalix.app.util.AppUtils;

public class TrainingWeekAdapter extends TypeAdapter<ArrayList<WeekWorkout>> {

    private final static String TAG = "TrainingWeekAdapter";
    /**
     * Used only during read, by loadDays and attachPhase. Because a Realm instance is bound to its
     * opening thread, read must run there.
     */
    private final Realm realm;

    public TrainingWeekAdapter(Realm realm) {
        this.realm = realm;
    }

    @Override
    public void write(JsonWriter out, ArrayList<WeekWorkout> value) throws IOException {
        Log.i(TAG, "writing ....");
        out.beginArray();
        for (WeekWorkout item : value) {
            out.beginObject();

            out.name("uid").value(item.getUid());
            // read splits this string on commas, so the output of joinDayKeys has to use that
            // separator to round-trip.
            out.name("days").value(item.joinDayKeys());
            out.name("week").value(item.getWeek());
            // Every week needs a phase attached before writing, as its uid is fetched without a
            // null check.
            out.name("workout_phase").value(item.getWorkoutPhase().getUid());
            out.name("last_update").value(AppUtils.formatIsoDate(item.getModified()));
            out.name("synced").value(item.getSynced());
            // A null deleted is left out, so on read the model keeps its default for that field.
            if(item.getDeleted()!=null) out.name("deleted").value(item.getDeleted());
            out.endObject();
        }
        out.endArray();
    }

    @Override
    public ArrayList<WeekWorkout> read(JsonReader in) throws IOException {
        ArrayList<WeekWorkout> weeks = new ArrayList<>();
        in.beginArray();
        while (in.hasNext()) {
            in.beginObject();
            WeekWorkout object = new WeekWorkout();
            while (in.hasNext()) {
                switch (in.nextName()) {
                    case "uid":
                        object.setUid(in.nextString());
                        break;
                    // String.split drops trailing empty pieces but keeps a single empty piece for
                    // empty input. For example, "k1,k2," gives [k1, k2] and "" gives [""].
                    // loadDays receives these pieces unchanged.
                    case "days":
                        // days arrive as a comma separated list of keys
                        object.loadDays(realm, in.nextString().split(","));
                        break;
                    case "week":
                        // week must be an integer or a numeric string, because nextInt throws on
                        // null or on a fraction.
                        object.setWeek(in.nextInt());
                        break;
                    case "workout_phase":
                        object.attachPhase(realm, in.nextString());
                        break;
                    case "last_update":
                        object.setModifiedFromString(in.nextString());
                        break;
                    case "synced":
                        object.setSynced(in.nextBoolean());
                        break;
                    case "deleted":
                        object.setDeleted(in.nextBoolean());
                        break;
                    default:
                        in.skipValue();
                }
            }
            in.endObject();
            weeks.add(object);
        }
        in.endArray();
        return weeks;
    }
}
