/*
 * Captures ArrayList<FoodStuff> at runtime; keys FoodAdapter during asset loading.
 */
package org.sellalix.app.model;

import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

final class FoodStuffLoadListToken extends TypeToken<ArrayList<FoodStuff>> {
}
