/*
 * Gson type token for ArrayList<MealSchedule>, passed by MealSchedule when deserialising pulled
 * schedules.
 */
package org.sellalix.app.data.plan;

import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

final class PullScheduleListType extends TypeToken<ArrayList<MealSchedule>> { }
