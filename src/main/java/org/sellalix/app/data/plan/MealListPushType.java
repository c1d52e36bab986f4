/*
 * Gson type token for ArrayList<Meal>, so pushed meal lists keep their element type.
 */
package org.sellalix.app.data.plan;

import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

final class MealListPushType extends TypeToken<ArrayList<Meal>> {
}
