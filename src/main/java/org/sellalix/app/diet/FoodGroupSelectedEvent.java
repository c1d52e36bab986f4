package org.sellalix.app.diet;

/**
 * Posted on the event bus when a food group is clicked. FoodGroupAdapter puts the selected group's
 * id in foodGroupId.
 */
public class FoodGroupSelectedEvent {
    public final String foodGroupId;

    public FoodGroupSelectedEvent(String foodGroupId) {
        this.foodGroupId = foodGroupId;


    }
}
