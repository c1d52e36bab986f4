package org.sellalix.app.data.model;

import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

/**
 * Yields ArrayList<WeekWorkout>, the same type as the other WeekWorkoutList tokens.
 */
final class WeekWorkoutListPushType extends TypeToken<ArrayList<WeekWorkout>> {
}
