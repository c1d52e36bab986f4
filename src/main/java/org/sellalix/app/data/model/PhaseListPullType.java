/*
 * Gson type token for ArrayList<WorkoutPhase>, the target type that WorkoutPhase.pullAndMerge
 * deserializes into.
 */
package org.sellalix.app.data.model;

import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

final class PhaseListPullType extends TypeToken<ArrayList<WorkoutPhase>> {
}
