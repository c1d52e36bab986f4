/*
 * TypeToken for ArrayList<MealItem>; toJsonUnsynced passes it to Gson as the output type.
 */
package org.sellalix.app.data.plan;

import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

final class MealItemPushListType extends TypeToken<ArrayList<MealItem>> {
}
