package org.sellalix.app.data.plan;

import java.util.ArrayList;

/**
 * MealItem.applyPulled passes this as the list type with the pulled json.
 */
final class MealItemListTypeToken2 extends e.g.c.l0.a<ArrayList<MealItem>> {
}
