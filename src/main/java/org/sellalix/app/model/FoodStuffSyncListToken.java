/*
 * Captures ArrayList<FoodStuff> at runtime; keys FoodAdapter for pull merges.
 */
package org.sellalix.app.model;

import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

final class FoodStuffSyncListToken extends TypeToken<ArrayList<FoodStuff>> {
}
