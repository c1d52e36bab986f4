// A small in-memory stand-in for the Realm database (io.realm), whose native engine cannot load on
// a JVM.
package io.realm.internal;

/**
 * Realm's generated RealmObjectProxy; U2() is realm$injectObjectContext(). Model constructors
 * call it only on proxies, and the stand-in makes none.
 */
public interface y {
    void U2();
}
