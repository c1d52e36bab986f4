/*
 * Gson type token for ArrayList<DietPlanDay>, the target type when parsing pulled days.
 */
package org.sellalix.app.data.plan;

import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

final class DietPlanDaySyncListType extends TypeToken<ArrayList<DietPlanDay>> {
}
