package org.sellalix.app.data.plan;

import java.util.ArrayList;

/**
 * MealItem.toJsonUnsynced registers MealEntrySerializer under this ArrayList<MealItem> type.
 */
final class MealItemListTypeToken3 extends e.g.c.l0.a<ArrayList<MealItem>> {
}
