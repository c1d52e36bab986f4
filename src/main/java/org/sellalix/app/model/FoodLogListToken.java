/*
 * Captures ArrayList<FoodLog> as a runtime type for Gson list deserialization.
 */
package org.sellalix.app.model;

import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

final class FoodLogListToken extends TypeToken<ArrayList<FoodLog>> {
}
