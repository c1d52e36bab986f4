/*
 * TypeToken for ArrayList<MealItem>; toJsonUnsynced registers MealEntrySerializer under this type.
 */
package org.sellalix.app.data.plan;

import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

final class MealItemPushAdapterType extends TypeToken<ArrayList<MealItem>> {
}
