// A small in-memory stand-in for the Realm database (io.realm), whose native engine cannot load on
// a JVM.
package io.realm;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * A list field of a model. Unmanaged it is a plain list. Held by a stored row it is managed:
 * adding needs a write transaction, and an unmanaged object added to it is copied into the store
 * (replacing the row with the same primary key), so its elements are always stored rows.
 */
public class RealmList<E> extends ArrayList<E> implements OrderedRealmCollection<E> {
    /** True when a stored row holds this list. */
    transient boolean managed;

    public RealmList() {
    }

    @Override
    public boolean add(E element) {
        return super.add(adopt(element));
    }

    @Override
    public void add(int index, E element) {
        super.add(index, adopt(element));
    }

    @Override
    public E set(int index, E element) {
        return super.set(index, adopt(element));
    }

    @Override
    public boolean addAll(Collection<? extends E> elements) {
        for (E element : elements) {
            add(element);
        }
        return !elements.isEmpty();
    }

    @Override
    public boolean addAll(int index, Collection<? extends E> elements) {
        for (E element : elements) {
            add(index++, element);
        }
        return !elements.isEmpty();
    }

    @Override
    public E first() {
        if (isEmpty()) {
            throw new IndexOutOfBoundsException("The list is empty.");
        }
        return get(0);
    }

    @Override
    public E last() {
        if (isEmpty()) {
            throw new IndexOutOfBoundsException("The list is empty.");
        }
        return get(size() - 1);
    }

    /** Deletes every element's row from the store, which also empties this list. */
    @Override
    public void deleteAllFromRealm() {
        if (!managed) {
            throw new UnsupportedOperationException(
                    "This method is only available in managed mode.");
        }
        Realm.deleteRows(new ArrayList<>(this));
        super.clear();
    }

    @Override
    public boolean isValid() {
        return true;
    }

    @SuppressWarnings("unchecked")
    private E adopt(E element) {
        return managed ? (E) Realm.adopt(element) : element;
    }

    /** Puts back the elements saved at beginTransaction. */
    @SuppressWarnings("unchecked")
    void restore(List<?> elements) {
        super.clear();
        super.addAll((Collection<? extends E>) elements);
    }
}
