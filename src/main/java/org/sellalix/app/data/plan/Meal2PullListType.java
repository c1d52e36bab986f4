package org.sellalix.app.data.plan;

import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

/**
 * Its generic superclass records ArrayList<Meal2> for reflective lookup at runtime.
 */
final class Meal2PullListType extends TypeToken<ArrayList<Meal2>> {
}
