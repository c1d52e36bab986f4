package org.sellalix.app.data.plan;

import java.util.ArrayList;

/**
 * Subclassing records ArrayList<DietPlan> as a generic supertype, readable through reflection.
 */
final class BackupMealListType extends e.g.c.l0.a<ArrayList<DietPlan>> { }
