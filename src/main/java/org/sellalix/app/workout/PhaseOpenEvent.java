package org.sellalix.app.workout;

/**
 * Names the workout whose phases are shown (workoutUid), the scheduler week and, while a day is being
 * filled, that day (1..7). A null day means a phase tap opens its exercises.
 */
public class PhaseOpenEvent {

    public final String workoutUid;
    public final Integer week;
    public final Integer day;

    public PhaseOpenEvent(String workoutUid, int week, Integer day) {
        this.workoutUid = workoutUid;
        this.week = week;
        this.day = day;
    }
}
