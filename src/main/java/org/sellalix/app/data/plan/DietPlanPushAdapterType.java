/*
 * Gson type token for ArrayList<DietPlan>; its Type is equal to that of the other DietPlan list
 * tokens.
 */
package org.sellalix.app.data.plan;

import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

final class DietPlanPushAdapterType extends TypeToken<ArrayList<DietPlan>> { }
