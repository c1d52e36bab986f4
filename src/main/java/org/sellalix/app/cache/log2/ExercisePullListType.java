package org.sellalix.app.cache.log2;

import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

/**
 * Parse type in pullSync. It matches ExerciseSyncListType, so the adapter registered there is
 * applied.
 */
final class ExercisePullListType extends TypeToken<ArrayList<ExerciseLog>> {
}
