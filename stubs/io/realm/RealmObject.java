// A small in-memory stand-in for the Realm database (io.realm), whose native engine cannot load on
// a JVM.
package io.realm;

import java.util.Collections;

/** Base class of the app's models. A stored row stays valid until it is deleted. */
public abstract class RealmObject implements RealmModel {
    /** Set when the row is deleted from the store (or its adding is rolled back). */
    transient boolean removed;

    /** Deletes this row; links to it become null and lists drop it. Needs a write transaction. */
    public final void deleteFromRealm() {
        if (removed) {
            throw new IllegalStateException(
                    "Object is no longer valid to operate on. Was it deleted?");
        }
        if (!Realm.isLive(this)) {
            throw new IllegalArgumentException(
                    "Object not managed by Realm, so it cannot be removed.");
        }
        Realm.deleteRows(Collections.singletonList(this));
    }

    /** False once the row has been deleted; unmanaged objects are always valid. */
    public final boolean isValid() {
        return !removed;
    }

    public final boolean isManaged() {
        return Realm.isLive(this) || removed;
    }
}
