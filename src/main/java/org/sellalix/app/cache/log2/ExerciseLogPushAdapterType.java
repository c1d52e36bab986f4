package org.sellalix.app.cache.log2;

import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

/**
 * Registration key in buildPushJson; its Type equals ExerciseLogPushListType's.
 */
final class ExerciseLogPushAdapterType extends TypeToken<ArrayList<ExerciseLog>> {
}
