/*
 * Gson type token capturing ArrayList<DietPlan>, so the generic argument survives erasure.
 */
package org.sellalix.app.data.plan;

import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

final class DietPlanPullAdapterType extends TypeToken<ArrayList<DietPlan>> { }
