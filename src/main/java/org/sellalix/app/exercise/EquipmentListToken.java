/*
 * Gson type token that keeps ArrayList<ExerciseEquipment>'s element type despite erasure.
 */
package org.sellalix.app.exercise;

import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

final class EquipmentListToken extends TypeToken<ArrayList<ExerciseEquipment>> {
}
