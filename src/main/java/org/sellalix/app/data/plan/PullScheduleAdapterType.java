/*
 * Gson type token that keeps ArrayList<MealSchedule>'s element type despite erasure.
 */
package org.sellalix.app.data.plan;

import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

final class PullScheduleAdapterType extends TypeToken<ArrayList<MealSchedule>> {
}
