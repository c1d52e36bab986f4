// A small in-memory stand-in for the Realm database (io.realm), whose native engine cannot load on
// a JVM.
package io.realm;

import io.realm.annotations.PrimaryKey;

import java.lang.reflect.Field;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The classes the store holds, by class name: those a migration created and those of every model
 * class the store has been used with.
 */
public class RealmSchema {
    private final Map<String, RealmObjectSchema> classes = new LinkedHashMap<>();

    RealmSchema() {
    }

    public RealmObjectSchema create(String className) {
        if (classes.containsKey(className)) {
            throw new IllegalArgumentException("Class already exists: " + className);
        }
        RealmObjectSchema objectSchema = new RealmObjectSchema(className);
        classes.put(className, objectSchema);
        return objectSchema;
    }

    /** Null when the store has no such class. */
    public RealmObjectSchema get(String className) {
        return classes.get(className);
    }

    public boolean contains(String className) {
        return classes.containsKey(className);
    }

    public void remove(String className) {
        if (classes.remove(className) == null) {
            throw new IllegalArgumentException(
                    "Cannot remove non-existing class '" + className + "'");
        }
    }

    void clear() {
        classes.clear();
    }

    /** Records a model class under its simple name with its stored fields. */
    void register(Class<?> modelClass) {
        if (!classes.containsKey(modelClass.getSimpleName())) {
            RealmObjectSchema objectSchema = create(modelClass.getSimpleName());
            for (Field f : Realm.fields(modelClass)) {
                String type = Realm.target(f).getSimpleName();
                boolean list = RealmList.class.isAssignableFrom(f.getType());
                objectSchema.putField(f.getName(), list ? "RealmList<" + type + ">" : type);
                if (f.isAnnotationPresent(PrimaryKey.class)) {
                    objectSchema.addPrimaryKey(f.getName());
                }
            }
        }
    }
}
