/*
 * Captures ArrayList<FoodGroup> at runtime; keys GroupAdapter for pull merges.
 */
package org.sellalix.app.model;

import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

final class FoodGroupSyncListToken extends TypeToken<ArrayList<FoodGroup>> {
}
