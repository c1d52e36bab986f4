/*
 * Holds ArrayList<DietPlan> as a reified Type for registering adapters or invoking Gson
 * conversions.
 */
package org.sellalix.app.data.plan;

import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

final class DietPlanPushListType extends TypeToken<ArrayList<DietPlan>> { }
