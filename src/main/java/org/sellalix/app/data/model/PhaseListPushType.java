/*
 * Gson type token for ArrayList<WorkoutPhase>, the type that WorkoutPhase.buildPushJson serializes
 * as.
 */
package org.sellalix.app.data.model;

import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

final class PhaseListPushType extends TypeToken<ArrayList<WorkoutPhase>> {
}
