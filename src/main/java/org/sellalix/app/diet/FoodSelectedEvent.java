package org.sellalix.app.diet;

/**
 * Posted on the event bus when a food group is clicked. FoodGroupAdapter puts the selected group's
 * id in foodName.
 */
public class FoodSelectedEvent {
    public final String foodName;

    public FoodSelectedEvent(String foodName) {
        this.foodName = foodName;


    }
}
