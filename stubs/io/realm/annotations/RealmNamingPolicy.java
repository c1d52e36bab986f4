// A small in-memory stand-in for the Realm database (io.realm), whose native engine cannot load on
// a JVM.
package io.realm.annotations;

/** How Java field names map to the names stored in the Realm file (and seen by migrations). */
public enum RealmNamingPolicy {
    NO_POLICY,
    LOWER_CASE_WITH_UNDERSCORES
}
