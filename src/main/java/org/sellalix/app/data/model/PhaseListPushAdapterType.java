/*
 * Gson type token for ArrayList<WorkoutPhase>; WorkoutPhase.buildPushJson registers PhaseAdapter
 * under it.
 */
package org.sellalix.app.data.model;

import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

final class PhaseListPushAdapterType extends TypeToken<ArrayList<WorkoutPhase>> {
}
