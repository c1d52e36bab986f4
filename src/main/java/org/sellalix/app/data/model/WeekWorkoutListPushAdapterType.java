package org.sellalix.app.data.model;

import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

/**
 * Same type as WeekWorkoutListPushType; Gson ignores which token class produced it.
 */
final class WeekWorkoutListPushAdapterType extends TypeToken<ArrayList<WeekWorkout>> {
}
