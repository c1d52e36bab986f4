/*
 * Gson type token that keeps the generic type ArrayList<MealSchedule> available at runtime for the
 * push serialisation call.
 */
package org.sellalix.app.data.plan;

import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

final class BackupScheduleListType extends TypeToken<ArrayList<MealSchedule>> { }
