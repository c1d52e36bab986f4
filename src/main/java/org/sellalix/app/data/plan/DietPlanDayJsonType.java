/*
 * Gson type token for ArrayList<DietPlanDay>, used when parsing the bundled days asset.
 */
package org.sellalix.app.data.plan;

import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

final class DietPlanDayJsonType extends TypeToken<ArrayList<DietPlanDay>> {
}
