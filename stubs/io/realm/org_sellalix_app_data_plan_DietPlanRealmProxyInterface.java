// A small in-memory stand-in for the Realm database (io.realm), whose native engine cannot load on
// a JVM. Realm-generated proxy interface of org.sellalix.app.data.plan.DietPlan:
// the accessors the model implements.
package io.realm;

import java.util.Date;

public interface org_sellalix_app_data_plan_DietPlanRealmProxyInterface {
    void realmSet$startDate(Date startDate);
    Integer realmGet$savedWeek();
    void realmSet$weeks(Integer weeks);
    Date realmGet$startDate();
    void realmSet$savedWeek(Integer savedWeek);
    Integer realmGet$weeks();
    void realmSet$synced(Boolean synced);
    Date realmGet$lastUpdate();
    void realmSet$uid(String uid);
    String realmGet$uid();
    Boolean realmGet$deleted();
    void realmSet$deleted(Boolean deleted);
    void realmSet$lastUpdate(Date lastUpdate);
    Boolean realmGet$synced();
    Integer realmGet$order();
    void realmSet$order(Integer order);
    void realmSet$name(String name);
    String realmGet$name();
}
