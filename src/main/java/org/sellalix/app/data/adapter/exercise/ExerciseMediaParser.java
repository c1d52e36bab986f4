/*
 * Reads a JSON array of media objects into ExerciseMedia items, one per object, in array order.
 * The Realm given to the constructor is kept and passed to each item's linkExercise call when an
 * object carries an exercise key. All other listed keys are copied into setters, and unknown keys
 * are skipped. write is empty.
 */
package org.sellalix.app.data.adapter.exercise;

import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import io.realm.Realm;

import java.io.IOException;
import java.util.ArrayList;

import org.sellalix.app.exercise.ExerciseMedia;

public class ExerciseMediaParser extends TypeAdapter<ArrayList<ExerciseMedia>> {

    /**
     * Set once by the constructor and handed to linkExercise during read. Nothing in this class
     * opens or closes it, so the caller owns its lifetime and must keep it open while read runs.
     */
    private Realm realm;

    public ExerciseMediaParser(Realm realm) {
        this.realm = realm;
    }

    // Only reading is supported.
    @Override
    public void write(JsonWriter writer, ArrayList<ExerciseMedia> mediaList) {
    }

    @Override
    public ArrayList<ExerciseMedia> read(JsonReader reader) throws IOException {
        // An empty array returns this list empty; each item is appended only after its object has
        // been fully read.
        ArrayList<ExerciseMedia> aList = new ArrayList<ExerciseMedia>();
        reader.beginArray();
        while(reader.hasNext()) {
            reader.beginObject();
            ExerciseMedia media = new ExerciseMedia();
            // A key that is none of the cases has its value skipped by the default case, so the
            // next nextName() reads the next key.
            while (reader.hasNext()) {
                switch (reader.nextName()) {
                    case "uid":
                        media.setUid(reader.nextString());
                        break;
                    case "order":
                        // Read with nextInt: 3 or a quoted "3" gives 3, but 2.5 throws
                        // NumberFormatException and ends the read.
                        media.setPosition(reader.nextInt());
                        break;
                    case "media_file":
                        media.setUrl(reader.nextString());
                        break;
                    case "media_type":
                        media.setType(reader.nextString());
                        break;
                    case "exercise":
                        // The exercise value is not kept by the parser; only linkExercise receives
                        // it, together with the realm, at the moment this key is reached.
                        media.linkExercise(realm, reader.nextString());
                        break;
                    case "last_update":
                        media.setUpdatedAt(reader.nextString());
                        break;
                    case "synced":
                        media.setSynced(reader.nextBoolean());
                        break;
                    case "deleted":
                        media.setDeleted(reader.nextBoolean());
                        break;
                    default:
                        reader.skipValue();
                }
            }
            // Consumes the closing brace so that the outer loop's next beginObject starts on the
            // following element.
            reader.endObject();
            aList.add(media);
        }
        reader.endArray();
        return aList;
    }
}
