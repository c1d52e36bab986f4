// A small in-memory stand-in for the Realm database (io.realm), whose native engine cannot load on
// a JVM. Realm-generated proxy interface of org.sellalix.app.data.plan.MealItem:
// the accessors the model implements.
package io.realm;

import java.util.Date;

import org.sellalix.app.data.plan.Meal;
import org.sellalix.app.model.FoodStuff;

public interface org_sellalix_app_data_plan_MealItemRealmProxyInterface {
    void realmSet$meal(Meal meal);
    Integer realmGet$quantity();
    void realmSet$food(FoodStuff food);
    FoodStuff realmGet$food();
    void realmSet$quantity(Integer quantity);
    void realmSet$synced(Boolean synced);
    Date realmGet$updatedAt();
    void realmSet$uid(String uid);
    String realmGet$uid();
    Boolean realmGet$deleted();
    void realmSet$deleted(Boolean deleted);
    void realmSet$updatedAt(Date updatedAt);
    Boolean realmGet$synced();
    Meal realmGet$meal();
}
