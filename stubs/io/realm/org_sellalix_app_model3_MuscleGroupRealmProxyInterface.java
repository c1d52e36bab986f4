// A small in-memory stand-in for the Realm database (io.realm), whose native engine cannot load on
// a JVM. Realm-generated proxy interface of org.sellalix.app.model3.MuscleGroup:
// the accessors the model implements.
package io.realm;

import java.util.Date;

public interface org_sellalix_app_model3_MuscleGroupRealmProxyInterface {
    void realmSet$synced(Boolean value);
    Date realmGet$updatedAt();
    void realmSet$uid(String value);
    String realmGet$uid();
    Boolean realmGet$deleted();
    void realmSet$deleted(Boolean value);
    void realmSet$updatedAt(Date value);
    Boolean realmGet$synced();
    Integer realmGet$sortOrder();
    void realmSet$sortOrder(Integer value);
    void realmSet$iconUrl(String value);
    String realmGet$iconUrl();
    void realmSet$description(String value);
    String realmGet$name();
    void realmSet$name(String value);
    String realmGet$description();
    String realmGet$secondaryName();
    void realmSet$secondaryName(String value);
    String realmGet$notes();
    void realmSet$notes(String value);
}
