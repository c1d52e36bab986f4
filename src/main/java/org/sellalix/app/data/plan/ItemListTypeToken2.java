package org.sellalix.app.data.plan;

import java.util.ArrayList;

/**
 * Its generic superclass records ArrayList<MealOption> for reflective lookup at runtime.
 */
final class ItemListTypeToken2 extends e.g.c.l0.a<ArrayList<MealOption>> {
}
