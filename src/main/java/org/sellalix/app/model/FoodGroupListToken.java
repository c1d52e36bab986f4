/*
 * Captures ArrayList<FoodGroup> at runtime; keys GroupAdapter during asset loading.
 */
package org.sellalix.app.model;

import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

final class FoodGroupListToken extends TypeToken<ArrayList<FoodGroup>> {
}
