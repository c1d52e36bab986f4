package org.sellalix.app.data.plan;

import java.util.ArrayList;

/**
 * MealItem.toJsonUnsynced passes this as the list type with the pending items.
 */
final class MealItemListTypeToken4 extends e.g.c.l0.a<ArrayList<MealItem>> {
}
