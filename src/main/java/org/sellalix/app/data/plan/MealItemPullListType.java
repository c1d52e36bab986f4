/*
 * TypeToken for ArrayList<MealItem>; applyPulled gives it to Gson as the parse target.
 */
package org.sellalix.app.data.plan;

import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

final class MealItemPullListType extends TypeToken<ArrayList<MealItem>> {
}
