package org.sellalix.app.workout;

/**
 * Holds one Integer that cannot be reassigned. It may be null.
 */
public class WeekIndexHolder {

    public final Integer value;

    public WeekIndexHolder(Integer value) {
        this.value = value;
    }
}
