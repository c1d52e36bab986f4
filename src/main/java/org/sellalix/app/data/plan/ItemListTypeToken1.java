package org.sellalix.app.data.plan;

import java.util.ArrayList;

/**
 * Subclassing keeps ArrayList<MealOption> readable through reflection at runtime.
 */
final class ItemListTypeToken1 extends e.g.c.l0.a<ArrayList<MealOption>> {
}
