/*
 * Converts workout phase lists to and from their sync JSON form. write emits each phase with its
 * owning workout reduced to a uid and the update time formatted by AppUtils.formatIsoDate. read
 * rebuilds each phase and passes the workout uid to linkWorkout, together with the Realm from the
 * constructor. Both directions use the same key names, so a change on one side must be mirrored on
 * the other.
 */
package org.sellalix.app.cache.workout;

import android.util.Log;

import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import io.realm.Realm;

import java.io.IOException;
import java.util.ArrayList;

import org.sellalix.app.data.model.WorkoutPhase;
import org.sellalix.app.util.AppUtils;

public class PhaseAdapter extends TypeAdapter<ArrayList<WorkoutPhase>> {

    private final static String TAG = "PhaseAdapter";
    /**
     * Kept only for linkWorkout during read. Realm instances are thread-confined, so read must run
     * on the thread that opened this one.
     */
    private final Realm realm;

    public PhaseAdapter(Realm realm) {
        this.realm = realm;
    }

    @Override
    public void write(JsonWriter out, ArrayList<WorkoutPhase> value) throws IOException {
        Log.i(TAG, "writing ....");
        out.beginArray();
        for (WorkoutPhase item : value) {
            out.beginObject();

            out.name("uid").value(item.getUid());
            out.name("name").value(item.getName());
            out.name("order").value(item.getOrder());
            // Each phase needs a workout attached before writing, since its uid is fetched without
            // a null check.
            out.name("workout").value(item.getWorkout().getUid());
            out.name("last_update").value(AppUtils.formatIsoDate(item.getLastUpdate()));
            out.name("synced").value(item.getSynced());
            // deleted is written only when non-null, so a phase read back without that key keeps
            // the model's default.
            if(item.getDeleted()!=null) out.name("deleted").value(item.getDeleted());
            out.endObject();
        }
        out.endArray();
    }

    @Override
    public ArrayList<WorkoutPhase> read(JsonReader in) throws IOException {
        ArrayList<WorkoutPhase> phases = new ArrayList<>();
        in.beginArray();
        while (in.hasNext()) {
            in.beginObject();
            WorkoutPhase object = new WorkoutPhase();
            while (in.hasNext()) {
                switch (in.nextName()) {
                    case "uid":
                        object.setUid(in.nextString());
                        break;
                    case "name":
                        object.setName(in.nextString());
                        break;
                    case "order":
                        // order must be a JSON number or a numeric string. nextInt throws on null
                        // and on a non-integer such as 1.5.
                        object.setOrder(in.nextInt());
                        break;
                    case "workout":
                        // The workout uid is passed with the Realm as soon as the key is read,
                        // whatever its position in the object.
                        object.linkWorkout(realm, in.nextString());
                        break;
                    case "last_update":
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
            phases.add(object);
        }
        in.endArray();
        return phases;
    }
}
