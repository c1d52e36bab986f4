package org.sellalix.app.data.plan;

import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

/**
 * Its generic superclass holds ArrayList<Meal2>, which reflection can read at runtime.
 */
final class Meal2PushListType extends TypeToken<ArrayList<Meal2>> {
}
