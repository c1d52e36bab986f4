package org.sellalix.app.dietplan.ui;

/**
 * Names the diet plan whose meals are shown (planId), the scheduler week and, while a day is being
 * filled, that day (1..7). A null day means a meal tap opens its packages.
 */
public class DaySelectedEvent
{
    public final String planId;
    public final Integer week;
    public final Integer day;

    public DaySelectedEvent(String planUid, Integer week, Integer day) {
        this.planId = planUid;
        this.week = week;
        this.day = day;
    }
}
