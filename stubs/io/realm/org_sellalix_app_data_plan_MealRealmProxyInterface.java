// A small in-memory stand-in for the Realm database (io.realm), whose native engine cannot load on
// a JVM. Realm-generated proxy interface of org.sellalix.app.data.plan.Meal:
// the accessors the model implements.
package io.realm;

import java.util.Date;

import org.sellalix.app.data.plan.DietPlan;

public interface org_sellalix_app_data_plan_MealRealmProxyInterface {
    void realmSet$endTime(Date endTime);
    Date realmGet$startTime();
    Date realmGet$endTime();
    void realmSet$synced(Boolean synced);
    Date realmGet$updatedAt();
    void realmSet$startTime(Date startTime);
    void realmSet$uid(String uid);
    String realmGet$uid();
    Boolean realmGet$deleted();
    void realmSet$deleted(Boolean deleted);
    void realmSet$updatedAt(Date updatedAt);
    Boolean realmGet$synced();
    Integer realmGet$order();
    void realmSet$order(Integer order);
    void realmSet$name(String name);
    String realmGet$name();
    void realmSet$dietPlan(DietPlan dietPlan);
    DietPlan realmGet$dietPlan();
}
