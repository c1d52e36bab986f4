/*
 * Gson type token for the ArrayList<ExerciseEquipment> list type.
 */
package org.sellalix.app.exercise;

import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

final class EquipmentListType extends TypeToken<ArrayList<ExerciseEquipment>> {
}
