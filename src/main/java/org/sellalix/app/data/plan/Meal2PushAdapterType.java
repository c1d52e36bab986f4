package org.sellalix.app.data.plan;

import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

/**
 * Subclassing keeps the ArrayList<Meal2> argument available to reflection at runtime.
 */
final class Meal2PushAdapterType extends TypeToken<ArrayList<Meal2>> {
}
