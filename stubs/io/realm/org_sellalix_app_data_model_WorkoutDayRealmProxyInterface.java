// A small in-memory stand-in for the Realm database (io.realm), whose native engine cannot load on
// a JVM. Realm-generated proxy interface of org.sellalix.app.data.model.WorkoutDay:
// the accessors the model implements.
package io.realm;

import java.util.Date;

public interface org_sellalix_app_data_model_WorkoutDayRealmProxyInterface {
    void realmSet$deleted(Boolean deleted);
    Date realmGet$lastUpdate();
    void realmSet$uid(String uid);
    String realmGet$uid();
    Boolean realmGet$synced();
    void realmSet$synced(Boolean synced);
    void realmSet$lastUpdate(Date lastUpdate);
    Boolean realmGet$deleted();
    void realmSet$dayName(String dayName);
    String realmGet$dayName();
    String realmGet$keyName();
    void realmSet$keyName(String keyName);
}
