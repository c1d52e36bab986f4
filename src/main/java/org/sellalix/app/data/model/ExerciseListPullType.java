package org.sellalix.app.data.model;

import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

/**
 * Same Gson type as ExerciseListAdapterType, so one adapter covers both.
 */
final class ExerciseListPullType extends TypeToken<ArrayList<WeekWorkout>> {
}
