// A small in-memory stand-in for the Realm database (io.realm), whose native engine cannot load on
// a JVM. Realm-generated proxy interface of org.sellalix.app.model3.MuscleGroupExercise:
// the accessors the model implements.
package io.realm;

import java.util.Date;

import org.sellalix.app.model3.MuscleGroup;

public interface org_sellalix_app_model3_MuscleGroupExerciseRealmProxyInterface {
    void realmSet$muscleGroup(MuscleGroup value);
    MuscleGroup realmGet$muscleGroup();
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
    String realmGet$name();
    void realmSet$name(String value);
}
