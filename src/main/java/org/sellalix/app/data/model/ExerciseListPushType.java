package org.sellalix.app.data.model;

import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

/**
 * Yields ArrayList<WeekWorkout>, the same type as the other ExerciseList tokens.
 */
final class ExerciseListPushType extends TypeToken<ArrayList<WeekWorkout>> {
}
