/*
 * TypeToken for ArrayList<MealItem>; applyPulled registers MealEntrySerializer under this type.
 */
package org.sellalix.app.data.plan;

import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

final class MealItemPullAdapterType extends TypeToken<ArrayList<MealItem>> {
}
