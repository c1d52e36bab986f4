/*
 * Gson type token for ArrayList<Exercise>, registered with ExerciseParser for asset import.
 */
package org.sellalix.app.exercise;

import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

final class ExerciseTypeToken extends TypeToken<ArrayList<Exercise>> {
}
