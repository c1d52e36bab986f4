package org.sellalix.app.data.plan;

import java.util.ArrayList;

/**
 * Concrete subclass keeps ArrayList<DietPlan> in its generic signature for reflection.
 */
final class PullMealListType extends e.g.c.l0.a<ArrayList<DietPlan>> { }
