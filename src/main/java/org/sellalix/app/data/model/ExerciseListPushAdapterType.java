package org.sellalix.app.data.model;

import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

/**
 * Same type as ExerciseListPushType; Gson ignores which token class produced it.
 */
final class ExerciseListPushAdapterType extends TypeToken<ArrayList<WeekWorkout>> {
}
