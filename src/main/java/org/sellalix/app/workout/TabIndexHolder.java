/*
 * Immutable holder for one Integer tab index, which may be null.
 */
package org.sellalix.app.workout;

public class TabIndexHolder {

    public final Integer value;

    public TabIndexHolder(Integer value) {
        this.value = value;
    }
}
