// A small in-memory stand-in for the Realm database (io.realm), whose native engine cannot load on
// a JVM.
package io.realm;

public enum Sort {
    ASCENDING,
    DESCENDING
}
