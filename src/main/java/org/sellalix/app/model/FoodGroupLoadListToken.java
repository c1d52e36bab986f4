/*
 * Captures ArrayList<FoodGroup> at runtime; the read type for asset loading.
 */
package org.sellalix.app.model;

import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

final class FoodGroupLoadListToken extends TypeToken<ArrayList<FoodGroup>> {
}
