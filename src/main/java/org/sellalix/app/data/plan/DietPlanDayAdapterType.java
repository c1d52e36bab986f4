/*
 * Gson type token for ArrayList<DietPlanDay>; DietPlanDay registers its TranslatedNameSerializer
 * under it.
 */
package org.sellalix.app.data.plan;

import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

final class DietPlanDayAdapterType extends TypeToken<ArrayList<DietPlanDay>> {
}
