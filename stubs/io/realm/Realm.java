// A small in-memory stand-in for the Realm database (io.realm), whose native engine cannot load on
// a JVM. One store per process, shared by every Realm instance; Realm.init empties it.
package io.realm;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import io.realm.annotations.Ignore;
import io.realm.annotations.PrimaryKey;

import java.io.Closeable;
import java.lang.invoke.MethodType;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A handle on the in-memory store. Rows are instances of the model classes: copyToRealm and the
 * insert methods store a copy of the object they are given, and that copy is the stored row, so
 * setters called on it change the row. Writes are only allowed inside a write transaction, which
 * one thread holds at a time; cancelTransaction restores every row as it was at beginTransaction.
 */
public class Realm implements Closeable {

    /** Work run inside one write transaction by executeTransaction. */
    public interface Transaction {
        void execute(Realm realm);
    }

    /** The rows of one model class, with their index by primary key where the class has one. */
    static final class Table {
        final Class<?> type;
        final List<Field> fields;
        final Field primaryKey;
        final List<Field> links = new ArrayList<>();
        final List<Object> rows = new ArrayList<>();
        final Map<Object, Object> byKey = new HashMap<>();

        Table(Class<?> type) {
            this.type = type;
            this.fields = fields(type);
            Field key = null;
            for (Field f : fields) {
                if (f.isAnnotationPresent(PrimaryKey.class)) {
                    key = f;
                }
                Class<?> t = f.getType();
                if (RealmModel.class.isAssignableFrom(t) || List.class.isAssignableFrom(t)) {
                    links.add(f);
                }
            }
            this.primaryKey = key;
        }

        void add(Object row) {
            rows.add(row);
            if (primaryKey != null) {
                byKey.put(get(primaryKey, row), row);
            }
            live.put(row, this);
        }
    }

    /** Field values of every row at beginTransaction, for cancelTransaction. */
    private static final class Snapshot {
        final Map<Class<?>, List<Object>> rows = new LinkedHashMap<>();
        final Map<Object, Object[]> values = new IdentityHashMap<>();
        final Map<RealmList<?>, List<Object>> lists = new IdentityHashMap<>();
    }

    static final Object LOCK = new Object();
    private static final Map<Class<?>, List<Field>> FIELDS = new ConcurrentHashMap<>();
    private static final Map<Class<?>, Table> tables = new LinkedHashMap<>();
    private static final Map<Object, Table> live = new IdentityHashMap<>();
    static final RealmSchema schema = new RealmSchema();
    static final List<Runnable> commitListeners = new CopyOnWriteArrayList<>();
    /** Raised by every write; live results re-read the store when it has moved. */
    static int changes;
    private static long storedVersion = -1;
    private static Thread writer;
    private static Snapshot snapshot;
    private static RealmConfiguration defaultConfiguration;

    private Realm() {
    }

    /** Starts the process's store empty, as on a new installation. */
    public static void init(Context context) {
        if (context == null) {
            throw new IllegalArgumentException("Non-null context required.");
        }
        // Unlike Realm, whose init only prepares the library and keeps the data on disk, this stub
        // throws away every table, row, schema entry, commit listener and the stored schema
        // version on each call, so the store starts over empty and rows still held become removed.
        synchronized (LOCK) {
            for (Object row : live.keySet()) {
                markRemoved(row);
            }
            tables.clear();
            live.clear();
            schema.clear();
            commitListeners.clear();
            storedVersion = -1;
            writer = null;
            snapshot = null;
            defaultConfiguration = null;
            changes++;
            LOCK.notifyAll();
        }
    }

    public static void setDefaultConfiguration(RealmConfiguration configuration) {
        if (configuration == null) {
            throw new IllegalArgumentException("A non-null RealmConfiguration must be provided");
        }
        defaultConfiguration = configuration;
    }

    /**
     * The first open of the store records the configuration's schema version. A later open with a
     * higher version runs the configured migration over the stored schema, then records it.
     */
    public static Realm getDefaultInstance() {
        // Realm throws IllegalStateException here until Realm.init has been called; this stub
        // never checks that init ran and falls back to a default configuration either way.
        RealmConfiguration config = defaultConfiguration != null
                ? defaultConfiguration : new RealmConfiguration.Builder().build();
        synchronized (LOCK) {
            if (storedVersion < 0) {
                storedVersion = config.schemaVersion;
            } else if (config.schemaVersion < storedVersion) {
                throw new IllegalArgumentException(String.format(
                        "Provided schema version %d is less than last set version %d.",
                        config.schemaVersion, storedVersion));
            } else if (config.schemaVersion > storedVersion) {
                if (config.migration == null) {
                    throw new IllegalStateException("A migration is needed, but none was set.");
                }
                DynamicRealm dynamicRealm = new DynamicRealm(storedVersion);
                config.migration.migrate(dynamicRealm, storedVersion, config.schemaVersion);
                storedVersion = config.schemaVersion;
            }
        }
        // Realm caches one instance per thread and configuration, counts references and rejects
        // use from another thread; this stub hands out a new handle on every call, all sharing the
        // one static store, with no thread checks.
        return new Realm();
    }

    public <E extends RealmModel> RealmQuery<E> where(Class<E> clazz) {
        return new RealmQuery<>(this, clazz, null);
    }

    public void beginTransaction() {
        synchronized (LOCK) {
            Thread me = Thread.currentThread();
            if (writer == me) {
                throw new IllegalStateException("The Realm is already in a write transaction.");
            }
            while (writer != null) {
                try {
                    LOCK.wait();
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    throw new IllegalStateException(e);
                }
            }
            writer = me;
            snapshot = takeSnapshot();
            changes++;
        }
    }

    public void commitTransaction() {
        endTransaction();
        if (commitListeners.isEmpty()) {
            return;
        }
        // Realm delivers each change listener on the looper thread where it was registered; this
        // stub runs all of them on the main thread, at once when the commit happens there,
        // otherwise posted to the main looper.
        Runnable refresh = () -> {
            for (Runnable listener : commitListeners) {
                listener.run();
            }
        };
        if (Looper.myLooper() == Looper.getMainLooper()) {
            refresh.run();
        } else {
            new Handler(Looper.getMainLooper()).post(refresh);
        }
    }

    /** Puts every row back as it was when the transaction began. */
    public void cancelTransaction() {
        synchronized (LOCK) {
            checkInTransaction();
            restore(snapshot);
            endTransaction();
        }
    }

    public boolean isInTransaction() {
        synchronized (LOCK) {
            return writer == Thread.currentThread();
        }
    }

    public void executeTransaction(Transaction transaction) {
        beginTransaction();
        try {
            transaction.execute(this);
            commitTransaction();
        } catch (Throwable e) {
            if (isInTransaction()) {
                cancelTransaction();
            }
            throw e;
        }
    }

    /**
     * The body is empty. Realm counts references and throws IllegalStateException when an instance
     * is used after its last close, while a handle from this stub stays usable after close.
     */
    @Override
    public void close() {
    }

    /** Stores a copy of the object; another row with the same primary key is an error. */
    public <E extends RealmModel> E copyToRealm(E object) {
        return copyIn(object, false);
    }

    /** Stores a copy of the object, replacing the row with the same primary key. */
    public <E extends RealmModel> E copyToRealmOrUpdate(E object) {
        return copyIn(object, true);
    }

    public <E extends RealmModel> List<E> copyToRealmOrUpdate(Iterable<E> objects) {
        List<E> managed = new ArrayList<>();
        for (E object : objects) {
            managed.add(copyIn(object, true));
        }
        return managed;
    }

    public void insert(RealmModel object) {
        copyIn(object, false);
    }

    public void insert(Collection<? extends RealmModel> objects) {
        for (RealmModel object : objects) {
            copyIn(object, false);
        }
    }

    public void insertOrUpdate(RealmModel object) {
        copyIn(object, true);
    }

    public void insertOrUpdate(Collection<? extends RealmModel> objects) {
        for (RealmModel object : objects) {
            copyIn(object, true);
        }
    }

    /** A detached deep copy of a stored row. */
    public <E extends RealmModel> E copyFromRealm(E realmObject) {
        synchronized (LOCK) {
            checkLive(realmObject);
            return detach(realmObject, new IdentityHashMap<>());
        }
    }

    public <E extends RealmModel> List<E> copyFromRealm(Iterable<E> realmObjects) {
        synchronized (LOCK) {
            ArrayList<E> copies = new ArrayList<>();
            Map<Object, Object> done = new IdentityHashMap<>();
            for (E object : realmObjects) {
                checkLive(object);
                copies.add(detach(object, done));
            }
            return copies;
        }
    }

    public void delete(Class<? extends RealmModel> clazz) {
        synchronized (LOCK) {
            deleteRows(new ArrayList<>(table(clazz).rows));
        }
    }

    // ---- the store, for the other classes of this package ----

    private void endTransaction() {
        synchronized (LOCK) {
            checkInTransaction();
            writer = null;
            snapshot = null;
            changes++;
            LOCK.notifyAll();
        }
    }

    private static void checkInTransaction() {
        if (writer != Thread.currentThread()) {
            throw new IllegalStateException("Not in a write transaction.");
        }
    }

    static void checkWrite() {
        if (writer != Thread.currentThread()) {
            throw new IllegalStateException(
                    "Cannot modify managed objects outside of a write transaction.");
        }
    }

    static boolean isLive(Object row) {
        synchronized (LOCK) {
            return live.containsKey(row);
        }
    }

    private static void checkLive(Object row) {
        if (!live.containsKey(row)) {
            throw new IllegalArgumentException(
                    "Only valid managed objects can be copied from Realm.");
        }
    }

    private static void markRemoved(Object row) {
        if (row instanceof RealmObject) {
            ((RealmObject) row).removed = true;
        }
    }

    static Table table(Class<?> clazz) {
        synchronized (LOCK) {
            // Any class gets a table the first time it is used here, whereas Realm accepts only
            // classes that are part of the configuration's schema and throws for others.
            return tables.computeIfAbsent(clazz, c -> {
                schema.register(c);
                return new Table(c);
            });
        }
    }

    /** The stored rows of a class, in the order they were added. */
    @SuppressWarnings("unchecked")
    static <E> List<E> rows(Class<E> clazz) {
        synchronized (LOCK) {
            // Realm promises no order for unsorted results; this stub always gives insertion
            // order, and a deletion leaves the remaining rows in place.
            return new ArrayList<>((List<E>) table(clazz).rows);
        }
    }

    @SuppressWarnings("unchecked")
    static <E> E copyIn(E object, boolean update) {
        if (object == null) {
            throw new IllegalArgumentException("Null objects cannot be copied into Realm.");
        }
        synchronized (LOCK) {
            checkWrite();
            return (E) copyIn(object, update, new IdentityHashMap<>());
        }
    }

    private static Object copyIn(Object source, boolean update, Map<Object, Object> done) {
        if (source == null || live.containsKey(source)) {
            return source;
        }
        if (done.containsKey(source)) {
            return done.get(source);
        }
        if (source instanceof RealmObject && ((RealmObject) source).removed) {
            throw new IllegalArgumentException("Deleted objects cannot be copied into Realm.");
        }
        Table table = table(source.getClass());
        Object row = null;
        if (table.primaryKey != null) {
            Object key = get(table.primaryKey, source);
            row = table.byKey.get(key);
            if (row != null && !update) {
                throw new IllegalArgumentException(String.format(
                        "Primary key value already exists: %s in %s", key, table.type.getName()));
            }
        }
        boolean added = row == null;
        if (added) {
            row = newInstance(table.type);
        }
        done.put(source, row);
        for (Field f : table.fields) {
            set(f, row, copyInValue(get(f, source), update, done));
        }
        if (added) {
            table.add(row);
        }
        changes++;
        return row;
    }

    static Object copyInValue(Object value, boolean update, Map<Object, Object> done) {
        if (value instanceof RealmModel) {
            return copyIn(value, update, done);
        }
        if (value instanceof List) {
            RealmList<Object> list = new RealmList<>();
            for (Object element : (List<?>) value) {
                list.add(copyInValue(element, update, done));
            }
            list.managed = true;
            return list;
        }
        return copyValue(value);
    }

    /** Copies an unmanaged element added to a managed RealmList into the store. */
    static Object adopt(Object element) {
        synchronized (LOCK) {
            checkWrite();
            return copyInValue(element, true, new IdentityHashMap<>());
        }
    }

    @SuppressWarnings("unchecked")
    private static <E> E detach(E row, Map<Object, Object> done) {
        if (row == null) {
            return null;
        }
        if (done.containsKey(row)) {
            return (E) done.get(row);
        }
        Object copy = newInstance(row.getClass());
        done.put(row, copy);
        for (Field f : fields(row.getClass())) {
            set(f, copy, detachValue(get(f, row), done));
        }
        return (E) copy;
    }

    private static Object detachValue(Object value, Map<Object, Object> done) {
        if (value instanceof RealmModel) {
            return detach(value, done);
        }
        if (value instanceof List) {
            RealmList<Object> list = new RealmList<>();
            for (Object element : (List<?>) value) {
                list.add(detachValue(element, done));
            }
            return list;
        }
        return copyValue(value);
    }

    /**
     * Removes rows from the store. Links to them become null and lists drop them, as in Realm.
     */
    static void deleteRows(Collection<?> doomed) {
        synchronized (LOCK) {
            checkWrite();
            Set<Object> gone = Collections.newSetFromMap(new IdentityHashMap<>());
            for (Object row : doomed) {
                if (gone.contains(row)) {
                    continue;
                }
                Table table = live.remove(row);
                if (table == null) {
                    throw new IllegalStateException("Object is no longer valid to operate on.");
                }
                gone.add(row);
                if (table.primaryKey != null) {
                    table.byKey.remove(get(table.primaryKey, row), row);
                }
                markRemoved(row);
            }
            for (Table table : tables.values()) {
                table.rows.removeIf(gone::contains);
                for (Field f : table.links) {
                    for (Object row : table.rows) {
                        Object value = get(f, row);
                        if (value instanceof List) {
                            ((List<?>) value).removeIf(gone::contains);
                        } else if (value != null && gone.contains(value)) {
                            set(f, row, null);
                        }
                    }
                }
            }
            changes++;
        }
    }

    private static Snapshot takeSnapshot() {
        Snapshot s = new Snapshot();
        for (Table table : tables.values()) {
            s.rows.put(table.type, new ArrayList<>(table.rows));
            for (Object row : table.rows) {
                Object[] values = new Object[table.fields.size()];
                for (int i = 0; i < values.length; i++) {
                    Object value = copyValue(get(table.fields.get(i), row));
                    if (value instanceof RealmList) {
                        s.lists.put((RealmList<?>) value, new ArrayList<>((RealmList<?>) value));
                    }
                    values[i] = value;
                }
                s.values.put(row, values);
            }
        }
        return s;
    }

    private static void restore(Snapshot s) {
        for (Object row : live.keySet()) {
            markRemoved(row);
        }
        live.clear();
        tables.keySet().retainAll(s.rows.keySet());
        for (Table table : tables.values()) {
            table.rows.clear();
            table.byKey.clear();
            for (Object row : s.rows.get(table.type)) {
                Object[] values = s.values.get(row);
                for (int i = 0; i < values.length; i++) {
                    set(table.fields.get(i), row, values[i]);
                }
                if (row instanceof RealmObject) {
                    ((RealmObject) row).removed = false;
                }
                table.add(row);
            }
        }
        for (Map.Entry<RealmList<?>, List<Object>> list : s.lists.entrySet()) {
            list.getKey().restore(list.getValue());
        }
    }

    // ---- reflection over the models' Java fields ----

    /** Stored fields: not static, transient or @Ignore, declared below RealmObject. */
    static List<Field> fields(Class<?> clazz) {
        return FIELDS.computeIfAbsent(clazz, c -> {
            List<Field> fields = new ArrayList<>();
            for (Class<?> k = c; k != null && k != RealmObject.class; k = k.getSuperclass()) {
                for (Field f : k.getDeclaredFields()) {
                    int mod = f.getModifiers();
                    if (!Modifier.isStatic(mod) && !Modifier.isTransient(mod) && !f.isSynthetic()
                            && !f.isAnnotationPresent(Ignore.class)) {
                        f.setAccessible(true);
                        fields.add(f);
                    }
                }
            }
            return Collections.unmodifiableList(fields);
        });
    }

    static Field field(Class<?> clazz, String name) {
        for (Field f : fields(clazz)) {
            if (f.getName().equals(name)) {
                return f;
            }
        }
        throw new IllegalArgumentException(String.format(
                "Invalid query: field '%s' not found in class '%s'.", name, clazz.getSimpleName()));
    }

    /** The element class of a list field, else the field's own class. */
    static Class<?> target(Field f) {
        if (List.class.isAssignableFrom(f.getType())) {
            Type type = f.getGenericType();
            if (type instanceof ParameterizedType) {
                Type arg = ((ParameterizedType) type).getActualTypeArguments()[0];
                if (arg instanceof Class) {
                    return (Class<?>) arg;
                }
            }
            return Object.class;
        }
        return MethodType.methodType(f.getType()).wrap().returnType();
    }

    /** Resolves a dotted field path ("foodGroup.uid") through links and lists. */
    static Field[] path(Class<?> clazz, String path) {
        String[] names = path.split("\\.");
        Field[] fields = new Field[names.length];
        Class<?> current = clazz;
        for (int i = 0; i < names.length; i++) {
            fields[i] = field(current, names[i]);
            current = target(fields[i]);
            if (i < names.length - 1 && !RealmModel.class.isAssignableFrom(current)) {
                throw new IllegalArgumentException(String.format(
                        "Invalid query: '%s' in '%s' is not a link.", names[i], path));
            }
        }
        return fields;
    }

    /** The values a path reaches from a row: several through a list, null through a null link. */
    static List<Object> values(Object row, Field[] path) {
        List<Object> out = new ArrayList<>();
        collect(row, path, 0, out);
        return out;
    }

    private static void collect(Object object, Field[] path, int i, List<Object> out) {
        Object value = get(path[i], object);
        if (value instanceof List) {
            for (Object element : (List<?>) value) {
                if (i == path.length - 1) {
                    out.add(element);
                } else if (element != null) {
                    collect(element, path, i + 1, out);
                }
            }
        } else if (i == path.length - 1 || value == null) {
            out.add(value);
        } else {
            collect(value, path, i + 1, out);
        }
    }

    private static Object first(List<Object> values) {
        return values.isEmpty() ? null : values.get(0);
    }

    /** Orders non-null values: numbers by value, others by their natural order. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    static int compare(Object a, Object b) {
        if (a instanceof Number && b instanceof Number) {
            if (integral(a) && integral(b)) {
                return Long.compare(((Number) a).longValue(), ((Number) b).longValue());
            }
            return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
        }
        return ((Comparable) a).compareTo(b);
    }

    static boolean same(Object a, Object b) {
        return a == null ? b == null : b != null && compare(a, b) == 0;
    }

    static boolean integral(Object n) {
        return n instanceof Integer || n instanceof Long || n instanceof Short || n instanceof Byte;
    }

    /** Sorts by the given fields in turn; nulls come first in ascending order, as in Realm. */
    static Comparator<Object> comparator(Class<?> clazz, String[] fieldNames, Sort[] orders) {
        if (fieldNames.length != orders.length) {
            throw new IllegalArgumentException("Number of fields and sort orders do not match.");
        }
        Comparator<Object> comparator = (a, b) -> 0;
        for (int i = 0; i < fieldNames.length; i++) {
            Field[] path = path(clazz, fieldNames[i]);
            Comparator<Object> one = (a, b) -> {
                Object x = first(values(a, path));
                Object y = first(values(b, path));
                return x == null ? (y == null ? 0 : -1) : y == null ? 1 : compare(x, y);
            };
            comparator =
                    comparator.thenComparing(orders[i] == Sort.DESCENDING ? one.reversed() : one);
        }
        return comparator;
    }

    static Object get(Field f, Object object) {
        try {
            return f.get(object);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void set(Field f, Object object, Object value) {
        try {
            f.set(object, value);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    private static Object copyValue(Object value) {
        if (value instanceof Date) {
            return new Date(((Date) value).getTime());
        }
        if (value instanceof byte[]) {
            return ((byte[]) value).clone();
        }
        return value;
    }

    private static Object newInstance(Class<?> clazz) {
        try {
            Constructor<?> constructor = clazz.getDeclaredConstructor();
            constructor.setAccessible(true);
            return constructor.newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(
                    clazz.getName() + " needs a constructor without arguments", e);
        }
    }
}
