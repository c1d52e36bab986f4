// A small in-memory stand-in for the Realm database (io.realm), whose native engine cannot load on
// a JVM.
package io.realm;

/** The store as a migration sees it: its schema and the version it is at. */
public class DynamicRealm {
    private final long version;

    DynamicRealm(long version) {
        this.version = version;
    }

    public RealmSchema getSchema() {
        return Realm.schema;
    }

    public long getVersion() {
        return version;
    }
}
