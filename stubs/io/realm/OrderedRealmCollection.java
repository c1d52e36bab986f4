// A small in-memory stand-in for the Realm database (io.realm), whose native engine cannot load on
// a JVM.
package io.realm;

import java.util.List;

/** A list of Realm objects in a fixed order: RealmResults and RealmList. */
public interface OrderedRealmCollection<E> extends List<E> {
    E first();

    E last();

    void deleteAllFromRealm();

    boolean isValid();
}
