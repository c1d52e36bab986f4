// A small in-memory stand-in for the Realm database (io.realm), whose native engine cannot load on
// a JVM.
package io.realm.internal;

/**
 * Realm's generated RealmObjectProxy. Model constructors
 * call it only on proxies, and the stand-in makes none.
 */
public interface RealmObjectProxy {
    void realm$injectObjectContext();
}
