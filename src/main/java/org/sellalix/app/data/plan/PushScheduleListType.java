package org.sellalix.app.data.plan;

import java.util.ArrayList;

/**
 * The concrete type argument survives erasure in this class's signature.
 */
final class PushScheduleListType extends e.g.c.l0.a<ArrayList<MealSchedule>> { }
