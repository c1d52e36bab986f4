/*
 * Gson type token for a log list; pullSync registers its adapter under it.
 */
package org.sellalix.app.cache.log2;

import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

final class ExerciseLogSyncListType extends TypeToken<ArrayList<ExerciseLog>> {
}
