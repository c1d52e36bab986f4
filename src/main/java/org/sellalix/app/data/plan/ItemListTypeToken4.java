package org.sellalix.app.data.plan;

import java.util.ArrayList;

/**
 * Its generic superclass holds ArrayList<MealOption>, which reflection can read at runtime.
 */
final class ItemListTypeToken4 extends e.g.c.l0.a<ArrayList<MealOption>> {
}
