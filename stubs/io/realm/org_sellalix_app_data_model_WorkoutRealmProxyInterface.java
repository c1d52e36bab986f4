// A small in-memory stand-in for the Realm database (io.realm), whose native engine cannot load on
// a JVM. Realm-generated proxy interface of org.sellalix.app.data.model.Workout:
// the accessors the model implements.
package io.realm;

import java.util.Date;

public interface org_sellalix_app_data_model_WorkoutRealmProxyInterface {
    int realmGet$currentDay();
    void realmSet$startDate(Date startDate);
    int realmGet$weeks();
    void realmSet$weeks(int weeks);
    void realmSet$synced(Boolean synced);
    Date realmGet$lastUpdate();
    void realmSet$currentDay(int currentDay);
    void realmSet$uid(String uid);
    String realmGet$uid();
    Boolean realmGet$deleted();
    void realmSet$deleted(Boolean deleted);
    void realmSet$lastUpdate(Date lastUpdate);
    Boolean realmGet$synced();
    int realmGet$completedWeeks();
    void realmSet$name(String name);
    Date realmGet$startDate();
    String realmGet$name();
    void realmSet$completedWeeks(int completedWeeks);
}
