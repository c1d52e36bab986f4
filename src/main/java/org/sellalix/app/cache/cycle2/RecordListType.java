package org.sellalix.app.cache.cycle2;

import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

/**
 * Gson type key for ArrayList<SyncItem>; its Type equals that of RecordPullListType.
 */
final class RecordListType extends TypeToken<ArrayList<SyncItem>> {
}
