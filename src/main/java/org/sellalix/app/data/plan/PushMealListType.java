package org.sellalix.app.data.plan;

import java.util.ArrayList;

/**
 * Generic supertype ArrayList<DietPlan> stays readable at runtime through reflection here.
 */
final class PushMealListType extends e.g.c.l0.a<ArrayList<DietPlan>> { }
