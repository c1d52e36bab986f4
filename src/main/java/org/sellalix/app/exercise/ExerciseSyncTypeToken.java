/*
 * Gson type token for ArrayList<Exercise>, registered with ExerciseParser for pulls.
 */
package org.sellalix.app.exercise;

import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

final class ExerciseSyncTypeToken extends TypeToken<ArrayList<Exercise>> {
}
