/*
 * Gson type token that keeps ArrayList<Exercise>'s element type despite erasure.
 */
package org.sellalix.app.exercise;

import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

final class ExerciseListToken extends TypeToken<ArrayList<Exercise>> {
}
