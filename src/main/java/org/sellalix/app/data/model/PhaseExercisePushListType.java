package org.sellalix.app.data.model;

import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

/**
 * Gson type token for a list of phase exercises.
 */
final class PhaseExercisePushListType extends TypeToken<ArrayList<PhaseExercise>> {
}
