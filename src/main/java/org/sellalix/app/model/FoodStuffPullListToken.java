/*
 * Captures ArrayList<FoodStuff> at runtime; the read type for pull merges.
 */
package org.sellalix.app.model;

import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

final class FoodStuffPullListToken extends TypeToken<ArrayList<FoodStuff>> {
}
