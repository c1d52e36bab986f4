/*
 * Converts exercise log lists to and from the JSON array used for syncing. write emits one object
 * per log, with its numeric fields, the exercise reduced to its uid and timestamps formatted by
 * AppUtils.formatIsoDate. read walks the same keys back and hands the exercise uid, with the Realm
 * from the constructor, to setExercise. Nullable numeric fields survive a round trip as JSON null,
 * while deleted is only emitted when set.
 */
package org.sellalix.app.cache.log;

import android.util.Log;

import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import io.realm.Realm;

import java.io.IOException;
import java.util.ArrayList;

import org.sellalix.app.cache.log2.ExerciseLog;
import org.sellalix.app.util.AppUtils;

public class ExerciseLogAdapter extends TypeAdapter<ArrayList<ExerciseLog>> {

    private final static String TAG = "ExerciseLogAdapter";
    /**
     * Used only by read, to pass to setExercise. Realm instances are confined to the thread that
     * opened them, so read has to run on that thread.
     */
    private final Realm realm;

    public ExerciseLogAdapter(Realm realm) {
        this.realm = realm;
    }

    @Override
    public void write(JsonWriter out, ArrayList<ExerciseLog> value) throws IOException {
        Log.i(TAG, "writing ....");
        out.beginArray();
        for (ExerciseLog log : value) {
            out.beginObject();

            // Key names and accessor names differ for several fields: duration is written from
            // getRpmValue, rest from getSets and rpm from getEstimatedMax. read sends them back
            // through setRpm, setSets and setOneRepMax, so the pairs must be kept matched by key.
            out.name("uid").value(log.getUid());
            out.name("reps").value(log.getReps());
            out.name("weight").value(log.getWeight());
            out.name("duration").value(log.getRpmValue());
            out.name("rest").value(log.getSets());
            // Every log must have an exercise attached, since its uid is fetched without a null
            // check.
            out.name("exercise").value(log.getExercise().getUid());
            out.name("rpm").value(log.getEstimatedMax());
            out.name("date_time").value(AppUtils.formatIsoDate(log.getDateTime()));
            out.name("last_update").value(AppUtils.formatIsoDate(log.getUpdatedAt()));
            out.name("synced").value(log.isSynced());
            // Leaving deleted out when it is null means read never calls setDeleted for that log,
            // which keeps the ExerciseLog default.
            if(log.isDeleted()!=null) out.name("deleted").value(log.isDeleted());
            out.endObject();
        }
        out.endArray();
    }

    @Override
    public ArrayList<ExerciseLog> read(JsonReader in) throws IOException {
        ArrayList<ExerciseLog> exerciseLogs = new ArrayList<>();
        in.beginArray();
        while (in.hasNext()) {
            in.beginObject();
            ExerciseLog object = new ExerciseLog();
            while (in.hasNext()) {
                switch (in.nextName()) {
                    case "uid":
                        object.setUid(in.nextString());
                        break;
                    case "reps":
                        // These peek guards let the nullable numeric fields round-trip, because
                        // nextInt and nextDouble throw on a null token. For example,
                        // {"reps":null,"weight":62.5} gives reps null and weight 62.5.
                        if (in.peek() == JsonToken.NULL) {
                            object.setReps(null);
                            in.nextNull();
                        } else
                            object.setReps(in.nextInt());
                        break;
                    case "weight":
                        if (in.peek() == JsonToken.NULL) {
                            object.setWeight(null);
                            in.nextNull();
                        } else
                            object.setWeight(in.nextDouble());
                        break;
                    case "duration":
                        if (in.peek() == JsonToken.NULL) {
                            object.setRpm(null);
                            in.nextNull();
                        } else
                            object.setRpm(in.nextInt());
                        break;
                    case "rest":
                        if (in.peek() == JsonToken.NULL) {
                            object.setSets(null);
                            in.nextNull();
                        } else
                            object.setSets(in.nextInt());
                        break;
                    case "exercise":
                        // resolves the referenced exercise by its uid
                        object.setExercise(realm, in.nextString());
                        break;
                    case "rpm":
                        if (in.peek() == JsonToken.NULL) {
                            object.setOneRepMax(null);
                            in.nextNull();
                        } else
                            object.setOneRepMax(in.nextDouble());
                        break;
                    case "date_time":
                        // date_time and last_update reach the setters as raw text. Unlike the
                        // numeric fields they have no null guard, so a JSON null here makes
                        // nextString throw.
                        object.setDateTimeText(in.nextString());
                        break;
                    case "last_update":
                        object.setUpdatedAtText(in.nextString());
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
            // A log is appended even when keys such as uid or exercise were absent, and those
            // fields then stay at their defaults.
            exerciseLogs.add(object);
        }
        in.endArray();
        return exerciseLogs;
    }
}
