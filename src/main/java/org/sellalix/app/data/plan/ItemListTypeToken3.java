package org.sellalix.app.data.plan;

import java.util.ArrayList;

/**
 * Subclassing keeps the ArrayList<MealOption> argument available to reflection at runtime.
 */
final class ItemListTypeToken3 extends e.g.c.l0.a<ArrayList<MealOption>> {
}
