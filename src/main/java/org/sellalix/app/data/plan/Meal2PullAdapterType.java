package org.sellalix.app.data.plan;

import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

/**
 * Subclassing keeps ArrayList<Meal2> readable through reflection at runtime.
 */
final class Meal2PullAdapterType extends TypeToken<ArrayList<Meal2>> {
}
