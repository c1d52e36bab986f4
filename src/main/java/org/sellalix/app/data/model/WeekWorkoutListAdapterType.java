package org.sellalix.app.data.model;

import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

/**
 * Captures ArrayList<WeekWorkout>; all four WeekWorkoutList tokens yield this one type.
 */
final class WeekWorkoutListAdapterType extends TypeToken<ArrayList<WeekWorkout>> {
}
