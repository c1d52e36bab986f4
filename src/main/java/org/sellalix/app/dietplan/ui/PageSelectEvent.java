/*
 * Carries the pager tab to select, and DietPlanTabsFragment ignores a null index.
 */
package org.sellalix.app.dietplan.ui;

public class PageSelectEvent
{
    public final Integer tabIndex;

    public PageSelectEvent(Integer tabIndex) {
        this.tabIndex = tabIndex;
    }
}
