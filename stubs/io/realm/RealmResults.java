// A small in-memory stand-in for the Realm database (io.realm), whose native engine cannot load on
// a JVM.
package io.realm;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.function.Supplier;

/**
 * The rows a query found, read live: whenever the store has been written since the last read,
 * the query runs again, so rows added or deleted later show. Iterating goes over the rows of the
 * moment the iteration starts, so a loop may delete or change the rows it visits.
 */
public class RealmResults<E> extends AbstractList<E> implements OrderedRealmCollection<E> {
    private final Realm realm;
    private final Class<E> clazz;
    private final Supplier<List<E>> source;
    private List<E> rows;
    private int readAt;

    RealmResults(Realm realm, Class<E> clazz, Supplier<List<E>> source) {
        this.realm = realm;
        this.clazz = clazz;
        this.source = source;
    }

    List<E> rows() {
        synchronized (Realm.LOCK) {
            if (rows == null || readAt != Realm.changes) {
                rows = source.get();
                readAt = Realm.changes;
            }
            return rows;
        }
    }

    @Override
    public E get(int index) {
        return rows().get(index);
    }

    @Override
    public int size() {
        return rows().size();
    }

    @Override
    public Iterator<E> iterator() {
        return new ArrayList<>(rows()).iterator();
    }

    @Override
    public E first() {
        List<E> current = rows();
        if (current.isEmpty()) {
            throw new IndexOutOfBoundsException("No results were found.");
        }
        return current.get(0);
    }

    @Override
    public E last() {
        List<E> current = rows();
        if (current.isEmpty()) {
            throw new IndexOutOfBoundsException("No results were found.");
        }
        return current.get(current.size() - 1);
    }

    /** Deletes every row of these results from the store. Needs a write transaction. */
    @Override
    public void deleteAllFromRealm() {
        Realm.deleteRows(new ArrayList<>(rows()));
    }

    /** Deletes the first row, if any; returns whether one was deleted. */
    public boolean deleteFirstFromRealm() {
        List<E> current = rows();
        if (current.isEmpty()) {
            return false;
        }
        Realm.deleteRows(Collections.singletonList(current.get(0)));
        return true;
    }

    @Override
    public boolean isValid() {
        return true;
    }

    public RealmResults<E> sort(String fieldName) {
        return sort(new String[]{fieldName}, new Sort[]{Sort.ASCENDING});
    }

    public RealmResults<E> sort(String fieldName, Sort sortOrder) {
        return sort(new String[]{fieldName}, new Sort[]{sortOrder});
    }

    /** The same rows, live, sorted by the fields in turn. */
    public RealmResults<E> sort(String[] fieldNames, Sort[] sortOrders) {
        Comparator<Object> comparator = Realm.comparator(clazz, fieldNames, sortOrders);
        return new RealmResults<>(realm, clazz, () -> {
            List<E> sorted = new ArrayList<>(source.get());
            sorted.sort(comparator);
            return sorted;
        });
    }

    /** A query over these results' rows. */
    public RealmQuery<E> where() {
        return new RealmQuery<>(realm, clazz, this);
    }
}
