package org.sellalix.app.cache.cycle2;

import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

/**
 * Same Type as SyncItemListType, so the adapter registered under that token is used when parsing.
 */
final class SyncItemPullListType extends TypeToken<ArrayList<SyncItem>> {
}
