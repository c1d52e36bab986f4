/*
 * Gson type token for ArrayList<Meal>, so pulled meal lists keep their element type.
 */
package org.sellalix.app.data.plan;

import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

final class MealListPullType extends TypeToken<ArrayList<Meal>> {
}
