package org.sellalix.app.data.plan;

import java.util.ArrayList;

/**
 * Subclassing records ArrayList<MealSchedule> as a generic supertype, readable through reflection.
 */
final class PullScheduleListType extends e.g.c.l0.a<ArrayList<MealSchedule>> { }
