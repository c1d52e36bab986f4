/*
 * Gson type token giving loadFromAssets its ArrayList<ExerciseMedia> parse target.
 */
package org.sellalix.app.exercise;

import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

final class MediaLoadListType extends TypeToken<ArrayList<ExerciseMedia>> {
}
