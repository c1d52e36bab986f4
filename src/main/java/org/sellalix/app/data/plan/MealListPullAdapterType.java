/*
 * Gson type token that keeps the ArrayList<Meal> element type at runtime.
 */
package org.sellalix.app.data.plan;

import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

final class MealListPullAdapterType extends TypeToken<ArrayList<Meal>> {
}
