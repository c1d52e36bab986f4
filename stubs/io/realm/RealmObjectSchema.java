// A small in-memory stand-in for the Realm database (io.realm), whose native engine cannot load on
// a JVM.
package io.realm;

import java.util.LinkedHashMap;
import java.util.Map;

/** One class of the stored schema: its fields (name and type) and its primary key. */
public class RealmObjectSchema {
    private final String className;
    private final Map<String, String> fields = new LinkedHashMap<>();
    private String primaryKey;

    RealmObjectSchema(String className) {
        this.className = className;
    }

    public RealmObjectSchema addField(String fieldName, Class<?> fieldType,
                                      FieldAttribute... attributes) {
        // Any class is accepted here and only its simple name is recorded, whereas Realm rejects
        // with IllegalArgumentException a field type it cannot store.
        putField(fieldName, fieldType.getSimpleName());
        // Only PRIMARY_KEY is acted on in this stub; INDEXED and REQUIRED are ignored, where Realm
        // adds a search index or makes the field non-nullable.
        for (FieldAttribute attribute : attributes) {
            if (attribute == FieldAttribute.PRIMARY_KEY) {
                addPrimaryKey(fieldName);
            }
        }
        return this;
    }

    public RealmObjectSchema addRealmObjectField(String fieldName, RealmObjectSchema objectSchema) {
        putField(fieldName, objectSchema.className);
        return this;
    }

    public RealmObjectSchema addRealmListField(String fieldName, RealmObjectSchema objectSchema) {
        putField(fieldName, "RealmList<" + objectSchema.className + ">");
        return this;
    }

    public RealmObjectSchema removeField(String fieldName) {
        if (fields.remove(fieldName) == null) {
            throw new IllegalStateException(fieldName + " does not exist.");
        }
        if (fieldName.equals(primaryKey)) {
            primaryKey = null;
        }
        return this;
    }

    public boolean hasField(String fieldName) {
        return fields.containsKey(fieldName);
    }

    public RealmObjectSchema addPrimaryKey(String fieldName) {
        checkField(fieldName);
        if (primaryKey != null) {
            throw new IllegalStateException(
                    className + " already has a primary key: " + primaryKey);
        }
        primaryKey = fieldName;
        return this;
    }

    public RealmObjectSchema renameField(String currentFieldName, String newFieldName) {
        checkField(currentFieldName);
        putField(newFieldName, fields.remove(currentFieldName));
        if (currentFieldName.equals(primaryKey)) {
            primaryKey = newFieldName;
        }
        return this;
    }

    void putField(String fieldName, String type) {
        if (fields.containsKey(fieldName)) {
            throw new IllegalArgumentException(
                    "Field already exists in '" + className + "': " + fieldName);
        }
        fields.put(fieldName, type);
    }

    private void checkField(String fieldName) {
        if (!fields.containsKey(fieldName)) {
            throw new IllegalArgumentException(
                    "Field name doesn't exist on object '" + className + "': " + fieldName);
        }
    }
}
