package org.sellalix.app.cache.cycle2;

import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

/**
 * Gson type key for ArrayList<SyncItem>; its Type equals that of SyncItemPullListType.
 */
final class SyncItemListType extends TypeToken<ArrayList<SyncItem>> {
}
