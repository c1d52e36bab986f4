/*
 * Gson type token for ArrayList<DietPlanDay>, which keys the serializer registered for pulled
 * days.
 */
package org.sellalix.app.data.plan;

import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

final class DietPlanDaySyncAdapterType extends TypeToken<ArrayList<DietPlanDay>> {
}
