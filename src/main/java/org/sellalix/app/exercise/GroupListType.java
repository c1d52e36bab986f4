/*
 * Gson type token for ArrayList<ExerciseGroup>, keying the asset parser registration.
 */
package org.sellalix.app.exercise;

import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

final class GroupListType extends TypeToken<ArrayList<ExerciseGroup>> {
}
