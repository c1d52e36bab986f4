package org.sellalix.app.data.model;

import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

/**
 * Gson type token for a list of workout days.
 */
final class WorkoutDayListType extends TypeToken<ArrayList<WorkoutDay>> {
}
