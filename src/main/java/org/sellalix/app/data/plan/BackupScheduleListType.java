package org.sellalix.app.data.plan;

import java.util.ArrayList;

/**
 * Concrete subclass keeps ArrayList<MealSchedule> in its generic signature for reflection.
 */
final class BackupScheduleListType extends e.g.c.l0.a<ArrayList<MealSchedule>> { }
