// A small in-memory stand-in for the Realm database (io.realm), whose native engine cannot load on
// a JVM.
package io.realm;

/** Brings the stored schema from oldVersion up to newVersion; run by Realm.getDefaultInstance. */
public interface RealmMigration {
    void migrate(DynamicRealm realm, long oldVersion, long newVersion);
}
