/*
 * Subclassing TypeToken records ArrayList<DietPlan> as a runtime Type for Gson lookups.
 */
package org.sellalix.app.data.plan;

import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

final class DietPlanPullListType extends TypeToken<ArrayList<DietPlan>> { }
