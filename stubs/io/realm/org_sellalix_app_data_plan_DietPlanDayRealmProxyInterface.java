// A small in-memory stand-in for the Realm database (io.realm), whose native engine cannot load on
// a JVM. Realm-generated proxy interface of org.sellalix.app.data.plan.DietPlanDay:
// the accessors the model implements.
package io.realm;

import java.util.Date;

public interface org_sellalix_app_data_plan_DietPlanDayRealmProxyInterface {
    void realmSet$title(String title);
    void realmSet$synced(Boolean synced);
    void realmSet$deleted(Boolean deleted);
    void realmSet$uid(String uid);
    void realmSet$keyName(String keyName);
    String realmGet$keyName();
    String realmGet$title();
    String realmGet$uid();
    void realmSet$date(Date date);
    Boolean realmGet$synced();
    Date realmGet$date();
    Boolean realmGet$deleted();
}
