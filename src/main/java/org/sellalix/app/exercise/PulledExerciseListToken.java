/*
 * Gson type token for ArrayList<Exercise>, used to read pulled exercise lists.
 */
package org.sellalix.app.exercise;

import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

final class PulledExerciseListToken extends TypeToken<ArrayList<Exercise>> {
}
