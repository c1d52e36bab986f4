package org.sellalix.app.data.model;

import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

/**
 * Same Gson type as WeekWorkoutListAdapterType, so one adapter covers both.
 */
final class WeekWorkoutListPullType extends TypeToken<ArrayList<WeekWorkout>> {
}
