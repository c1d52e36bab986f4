/*
 * Gson type token keying the ExerciseMediaParser registration inside syncPull.
 */
package org.sellalix.app.exercise;

import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

final class MediaSyncListType extends TypeToken<ArrayList<ExerciseMedia>> {
}
