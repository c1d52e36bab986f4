package org.sellalix.app.data.adapter.help;

import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.util.ArrayList;

import org.sellalix.app.model2.HelpVideo;

/**
 * Reads a JSON array of help video objects into HelpVideo items, one per object, in array order. An
 * empty array yields an empty list.
 */
public class HelpVideoParser extends TypeAdapter<ArrayList<HelpVideo>> {

    // Only reading is supported.
    @Override
    public void write(JsonWriter writer, ArrayList<HelpVideo> videos) {
    }

    @Override
    public ArrayList<HelpVideo> read(JsonReader reader) throws IOException {
        ArrayList<HelpVideo> aList = new ArrayList<HelpVideo>();
        reader.beginArray();
        while(reader.hasNext()) {
            reader.beginObject();
            HelpVideo video = new HelpVideo();
            // The default case skips an unlisted key's value, so the next nextName() reads the
            // next key.
            while (reader.hasNext()) {
                switch (reader.nextName()) {
                    case "uid":
                        video.setUid(reader.nextString());
                        break;
                    case "title":
                        video.setTitle(reader.nextString());
                        break;
                    case "order":
                        // A quoted number such as "2" is accepted. A fraction such as 2.5 throws
                        // NumberFormatException.
                        video.setOrder(reader.nextInt());
                        break;
                    case "video":
                        video.setVideo(reader.nextString());
                        break;
                    case "image":
                        video.setImage(reader.nextString());
                        break;
                    case "last_update":
                        video.setLastUpdateFromString(reader.nextString());
                        break;
                    case "synced":
                        video.setSynced(reader.nextBoolean());
                        break;
                    case "deleted":
                        video.setDeleted(reader.nextBoolean());
                        break;
                    default:
                        reader.skipValue();
                }
            }
            reader.endObject();
            aList.add(video);
        }
        reader.endArray();
        return aList;
    }
}
