package org.sellalix.app.cache.log2;

import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

/**
 * Serialization type in buildPushJson; it picks up the adapter registered under
 * ExerciseLogPushAdapterType.
 */
final class ExerciseLogPushListType extends TypeToken<ArrayList<ExerciseLog>> {
}
