/*
 * Converts phase exercise lists to and from sync JSON. write emits each entry with its exercise
 * and phase reduced to uids, its rest times, a boolean flag and the update time formatted by
 * AppUtils.formatIsoDate. read reverses this and passes both uids, with the Realm from the
 * constructor, to linkExercise and linkPhase. The JSON keys and the model accessors carry
 * different names, so each pair must be kept matched by key rather than by name.
 */
package org.sellalix.app.cache.workout;

import android.util.Log;

import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import io.realm.Realm;

import java.io.IOException;
import java.util.ArrayList;

import org.sellalix.app.data.model.PhaseExercise;
import org.sellalix.app.util.AppUtils;

public class WorkoutSetAdapter extends TypeAdapter<ArrayList<PhaseExercise>> {

    private final static String TAG = "WorkoutSetAdapter";
    /**
     * Held for the two link calls in read. A Realm instance may only be used on the thread that
     * opened it.
     */
    private final Realm realm;

    public WorkoutSetAdapter(Realm realm) {
        this.realm = realm;
    }

    @Override
    public void write(JsonWriter out, ArrayList<PhaseExercise> value) throws IOException {
        Log.i(TAG, "writing ....");
        out.beginArray();
        for (PhaseExercise item : value) {
            out.beginObject();

            out.name("uid").value(item.getUid());
            // Both the exercise and the phase must be attached before writing, since each uid is
            // fetched without a null check.
            out.name("exercise").value(item.getExercise().getUid());
            out.name("order").value(item.getOrder());
            out.name("workout_phase").value(item.getPhase().getUid());
            // Keys and accessors pair up as follows: reps uses getNotes and setNotes, duration
            // uses getWeight and setWeight, reps_rest_time uses getDuration and setDuration,
            // next_rest_time uses getRestTime and setRestTime, and is_warm_up_set uses isArchived
            // and setArchived.
            out.name("reps").value(item.getNotes());
            out.name("duration").value(item.getWeight());
            out.name("reps_rest_time").value(item.getDuration());
            out.name("next_rest_time").value(item.getRestTime());
            out.name("is_warm_up_set").value(item.isArchived());
            out.name("last_update").value(AppUtils.formatIsoDate(item.getLastUpdate()));
            out.name("synced").value(item.getSynced());
            // deleted is left out when null, so on read the model keeps its default for that
            // field.
            if(item.getDeleted()!=null) out.name("deleted").value(item.getDeleted());
            out.endObject();
        }
        out.endArray();
    }

    @Override
    public ArrayList<PhaseExercise> read(JsonReader in) throws IOException {
        // An empty JSON array produces an empty list, and no link calls are made.
        ArrayList<PhaseExercise> exercises = new ArrayList<>();
        in.beginArray();
        while (in.hasNext()) {
            in.beginObject();
            PhaseExercise object = new PhaseExercise();
            while (in.hasNext()) {
                switch (in.nextName()) {
                    case "uid":
                        object.setUid(in.nextString());
                        break;
                    case "exercise":
                        object.linkExercise(realm, in.nextString());
                        break;
                    case "order":
                        object.setOrder(in.nextInt());
                        break;
                    case "workout_phase":
                        object.linkPhase(realm, in.nextString());
                        break;
                    case "reps":
                        // reps is read as a string and duration as an int, and both accept JSON
                        // null. For example, {"reps":"10","duration":null} gives notes "10" and
                        // weight null.
                        if (in.peek() == JsonToken.NULL) {
                            object.setNotes(null);
                            in.nextNull();
                        } else
                            object.setNotes(in.nextString());
                        break;
                    case "duration":
                        if (in.peek() == JsonToken.NULL) {
                            object.setWeight(null);
                            in.nextNull();
                        } else
                            object.setWeight(in.nextInt());
                        break;
                    case "reps_rest_time":
                        // reps_rest_time and next_rest_time have no null guard. nextInt accepts a
                        // numeric string such as "30" but throws on 30.5 or null, which aborts the
                        // whole list.
                        object.setDuration(in.nextInt());
                        break;
                    case "next_rest_time":
                        object.setRestTime(in.nextInt());
                        break;
                    case "is_warm_up_set":
                        object.setArchived(in.nextBoolean());
                        break;
                    case "last_update":
                        // last_update is passed as text without a null guard, so a JSON null here
                        // makes nextString throw.
                        object.setLastUpdateFromString(in.nextString());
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
            exercises.add(object);
        }
        in.endArray();
        return exercises;
    }
}
