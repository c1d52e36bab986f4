package org.sellalix.app.data.model;

import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

/**
 * Captures ArrayList<WeekWorkout>; all four ExerciseList tokens yield this one type.
 */
final class ExerciseListAdapterType extends TypeToken<ArrayList<WeekWorkout>> {
}
