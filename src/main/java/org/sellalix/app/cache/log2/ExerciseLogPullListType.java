package org.sellalix.app.cache.log2;

import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

/**
 * Parse type in pullSync. It matches ExerciseLogSyncListType, so the adapter registered there is
 * applied.
 */
final class ExerciseLogPullListType extends TypeToken<ArrayList<ExerciseLog>> {
}
