package org.sellalix.app.data.plan;

import java.util.ArrayList;

/**
 * MealItem.applyPulled registers MealEntrySerializer under this ArrayList<MealItem> type.
 */
final class MealItemListTypeToken1 extends e.g.c.l0.a<ArrayList<MealItem>> {
}
