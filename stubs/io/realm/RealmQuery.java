// A small in-memory stand-in for the Realm database (io.realm), whose native engine cannot load on
// a JVM.
package io.realm;

import java.lang.reflect.Field;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.Deque;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Consumer;
import java.util.function.IntPredicate;
import java.util.function.Predicate;

/**
 * A query over the rows of one model class, by the Java field names; a dotted path goes through
 * links and lists ("foodGroup.uid"), and a path through a list matches when any element does.
 * Conditions in a row must all hold; or() starts an alternative; not() negates the next condition
 * or group. equalTo with null is isNull.
 */
public class RealmQuery<E> {

    /** The alternatives of one group: each is a list of conditions that must all hold. */
    private static final class Group {
        final List<List<Predicate<Object>>> alternatives = new ArrayList<>();
        final boolean negated;

        Group(boolean negated) {
            this.negated = negated;
            alternatives.add(new ArrayList<>());
        }

        Predicate<Object> predicate() {
            List<List<Predicate<Object>>> alts = new ArrayList<>();
            for (List<Predicate<Object>> conditions : alternatives) {
                if (!conditions.isEmpty()) {
                    alts.add(new ArrayList<>(conditions));
                }
            }
            Predicate<Object> any = row -> alts.isEmpty() || alts.stream()
                    .anyMatch(conditions -> conditions.stream().allMatch(c -> c.test(row)));
            return negated ? any.negate() : any;
        }
    }

    private final Realm realm;
    private final Class<E> clazz;
    private final RealmResults<E> base;
    private final Deque<Group> groups = new ArrayDeque<>();
    private final List<Consumer<List<E>>> steps = new ArrayList<>();
    private boolean negateNext;

    private static final IntPredicate GREATER = c -> c > 0;
    private static final IntPredicate AT_LEAST = c -> c >= 0;
    private static final IntPredicate LESS = c -> c < 0;
    private static final IntPredicate AT_MOST = c -> c <= 0;

    RealmQuery(Realm realm, Class<E> clazz, RealmResults<E> base) {
        this.realm = realm;
        this.clazz = clazz;
        this.base = base;
        Realm.table(clazz);
        groups.push(new Group(false));
    }

    public RealmQuery<E> equalTo(String fieldName, String value) {
        return equal(fieldName, value);
    }

    public RealmQuery<E> equalTo(String fieldName, Boolean value) {
        return equal(fieldName, value);
    }

    public RealmQuery<E> equalTo(String fieldName, Integer value) {
        return equal(fieldName, value);
    }

    public RealmQuery<E> equalTo(String fieldName, Long value) {
        return equal(fieldName, value);
    }

    public RealmQuery<E> equalTo(String fieldName, Double value) {
        return equal(fieldName, value);
    }

    public RealmQuery<E> equalTo(String fieldName, Date value) {
        return equal(fieldName, value);
    }

    public RealmQuery<E> notEqualTo(String fieldName, String value) {
        return notEqual(fieldName, value);
    }

    public RealmQuery<E> notEqualTo(String fieldName, Boolean value) {
        return notEqual(fieldName, value);
    }

    public RealmQuery<E> notEqualTo(String fieldName, Integer value) {
        return notEqual(fieldName, value);
    }

    public RealmQuery<E> notEqualTo(String fieldName, Long value) {
        return notEqual(fieldName, value);
    }

    public RealmQuery<E> notEqualTo(String fieldName, Double value) {
        return notEqual(fieldName, value);
    }

    public RealmQuery<E> notEqualTo(String fieldName, Date value) {
        return notEqual(fieldName, value);
    }

    /** Matches rows whose value is one of the given values; an empty array matches nothing. */
    public RealmQuery<E> in(String fieldName, String[] values) {
        return oneOf(fieldName, values);
    }

    public RealmQuery<E> in(String fieldName, Integer[] values) {
        return oneOf(fieldName, values);
    }

    public RealmQuery<E> isNull(String fieldName) {
        return condition(fieldName, null, v -> v == null);
    }

    public RealmQuery<E> isNotNull(String fieldName) {
        return condition(fieldName, null, v -> v != null);
    }

    /** An int or Integer argument widens to the long variant. */
    public RealmQuery<E> greaterThan(String fieldName, long value) {
        return compared(fieldName, value, GREATER);
    }

    public RealmQuery<E> greaterThan(String fieldName, double value) {
        return compared(fieldName, value, GREATER);
    }

    public RealmQuery<E> greaterThan(String fieldName, Date value) {
        return compared(fieldName, value, GREATER);
    }

    public RealmQuery<E> greaterThanOrEqualTo(String fieldName, long value) {
        return compared(fieldName, value, AT_LEAST);
    }

    public RealmQuery<E> greaterThanOrEqualTo(String fieldName, double value) {
        return compared(fieldName, value, AT_LEAST);
    }

    public RealmQuery<E> greaterThanOrEqualTo(String fieldName, Date value) {
        return compared(fieldName, value, AT_LEAST);
    }

    public RealmQuery<E> lessThan(String fieldName, long value) {
        return compared(fieldName, value, LESS);
    }

    public RealmQuery<E> lessThan(String fieldName, double value) {
        return compared(fieldName, value, LESS);
    }

    public RealmQuery<E> lessThan(String fieldName, Date value) {
        return compared(fieldName, value, LESS);
    }

    public RealmQuery<E> lessThanOrEqualTo(String fieldName, long value) {
        return compared(fieldName, value, AT_MOST);
    }

    public RealmQuery<E> lessThanOrEqualTo(String fieldName, double value) {
        return compared(fieldName, value, AT_MOST);
    }

    public RealmQuery<E> lessThanOrEqualTo(String fieldName, Date value) {
        return compared(fieldName, value, AT_MOST);
    }

    /** Both bounds are included. */
    public RealmQuery<E> between(String fieldName, long from, long to) {
        return range(fieldName, from, to);
    }

    public RealmQuery<E> between(String fieldName, double from, double to) {
        return range(fieldName, from, to);
    }

    public RealmQuery<E> between(String fieldName, Date from, Date to) {
        return range(fieldName, from, to);
    }

    public RealmQuery<E> beginGroup() {
        groups.push(new Group(negateNext));
        negateNext = false;
        return this;
    }

    public RealmQuery<E> endGroup() {
        if (groups.size() < 2) {
            throw new IllegalStateException("endGroup() without a matching beginGroup().");
        }
        return add(groups.pop().predicate());
    }

    public RealmQuery<E> or() {
        groups.peek().alternatives.add(new ArrayList<>());
        return this;
    }

    public RealmQuery<E> and() {
        return this;
    }

    public RealmQuery<E> not() {
        negateNext = true;
        return this;
    }

    public RealmQuery<E> sort(String fieldName) {
        return sort(new String[]{fieldName}, new Sort[]{Sort.ASCENDING});
    }

    public RealmQuery<E> sort(String fieldName, Sort sortOrder) {
        return sort(new String[]{fieldName}, new Sort[]{sortOrder});
    }

    /** Sorts by the fields in turn; nulls come first in ascending order. */
    public RealmQuery<E> sort(String[] fieldNames, Sort[] sortOrders) {
        Comparator<Object> comparator = Realm.comparator(clazz, fieldNames, sortOrders);
        steps.add(rows -> rows.sort(comparator));
        return this;
    }

    /** Keeps the first row of each value of the field. */
    public RealmQuery<E> distinct(String fieldName) {
        Field[] path = Realm.path(clazz, fieldName);
        steps.add(rows -> {
            Set<List<Object>> seen = new HashSet<>();
            rows.removeIf(row -> !seen.add(Realm.values(row, path)));
        });
        return this;
    }

    /** The matching rows, live. */
    public RealmResults<E> findAll() {
        // This stub makes no check of the Realm's state before querying, whereas Realm's findAll
        // first checks that the Realm is open and is being used on the thread that opened it, and
        // throws IllegalStateException otherwise.
        if (groups.size() != 1) {
            throw new IllegalStateException("Each beginGroup() needs a matching endGroup().");
        }
        Predicate<Object> filter = groups.peek().predicate();
        List<Consumer<List<E>>> order = new ArrayList<>(steps);
        RealmResults<E> from = base;
        return new RealmResults<>(realm, clazz, () -> {
            List<E> found = new ArrayList<>();
            for (E row : from != null ? from.rows() : Realm.rows(clazz)) {
                if (filter.test(row)) {
                    found.add(row);
                }
            }
            order.forEach(step -> step.accept(found));
            return found;
        });
    }

    /** The first matching row (the stored row itself), or null. */
    public E findFirst() {
        List<E> rows = findAll().rows();
        return rows.isEmpty() ? null : rows.get(0);
    }

    public long count() {
        return findAll().size();
    }

    /** Null when no row has a value. */
    public Number max(String fieldName) {
        return extreme(fieldName, 1);
    }

    public Number min(String fieldName) {
        return extreme(fieldName, -1);
    }

    /**
     * A field whose values are not numbers (a String or Date field) gives a total of 0.0 in this
     * stub, whereas Realm's sum throws IllegalArgumentException for a field that is not numeric.
     */
    public Number sum(String fieldName) {
        Field[] path = Realm.path(clazz, fieldName);
        long whole = 0;
        double total = 0;
        for (E row : findAll().rows()) {
            for (Object v : Realm.values(row, path)) {
                if (v instanceof Number) {
                    whole += ((Number) v).longValue();
                    total += ((Number) v).doubleValue();
                }
            }
        }
        return integral(path) ? (Number) whole : (Number) total;
    }

    /**
     * A field whose values are not numbers (a Date or String field) makes every value skipped, so
     * this stub returns null, whereas Realm's max and min throw IllegalArgumentException for such
     * a field.
     */
    private Number extreme(String fieldName, int sign) {
        Field[] path = Realm.path(clazz, fieldName);
        Number best = null;
        for (E row : findAll().rows()) {
            for (Object v : Realm.values(row, path)) {
                if (v instanceof Number && (best == null || sign * Realm.compare(v, best) > 0)) {
                    best = (Number) v;
                }
            }
        }
        if (best == null) {
            return null;
        }
        return integral(path) ? (Number) best.longValue() : (Number) best.doubleValue();
    }

    private static boolean integral(Field[] path) {
        Class<?> type = Realm.target(path[path.length - 1]);
        return type == Integer.class || type == Long.class
                || type == Short.class || type == Byte.class;
    }

    private RealmQuery<E> equal(String fieldName, Object value) {
        return value == null
                ? isNull(fieldName) : condition(fieldName, value, v -> Realm.same(v, value));
    }

    private RealmQuery<E> notEqual(String fieldName, Object value) {
        return value == null
                ? isNotNull(fieldName) : condition(fieldName, value, v -> !Realm.same(v, value));
    }

    private RealmQuery<E> oneOf(String fieldName, Object[] values) {
        Field[] path = Realm.path(clazz, fieldName);
        for (Object value : values) {
            checkType(fieldName, path, value);
        }
        List<Object> wanted = Arrays.asList(values);
        return add(path, v -> wanted.stream().anyMatch(w -> Realm.same(v, w)));
    }

    private RealmQuery<E> compared(String fieldName, Object value, IntPredicate test) {
        return condition(fieldName, value, v -> v != null && test.test(Realm.compare(v, value)));
    }

    private RealmQuery<E> range(String fieldName, Object from, Object to) {
        return condition(fieldName, from,
                v -> v != null && Realm.compare(v, from) >= 0 && Realm.compare(v, to) <= 0);
    }

    private RealmQuery<E> condition(String fieldName, Object value, Predicate<Object> test) {
        Field[] path = Realm.path(clazz, fieldName);
        checkType(fieldName, path, value);
        return add(path, test);
    }

    /** A value must suit the field's type, as in Realm: any number for a numeric field. */
    private static void checkType(String fieldName, Field[] path, Object value) {
        Class<?> type = Realm.target(path[path.length - 1]);
        boolean suits = value instanceof Number
                ? Number.class.isAssignableFrom(type) : type.isInstance(value);
        if (value != null && !suits) {
            throw new IllegalArgumentException(String.format(
                    "Field '%s': type mismatch. Was %s, expected %s.",
                    fieldName, value.getClass().getSimpleName(), type.getSimpleName()));
        }
    }

    /** Adds a condition that holds when any value the path reaches from a row passes the test. */
    private RealmQuery<E> add(Field[] path, Predicate<Object> test) {
        return add(row -> Realm.values(row, path).stream().anyMatch(test));
    }

    private RealmQuery<E> add(Predicate<Object> condition) {
        Group group = groups.peek();
        List<Predicate<Object>> conditions = group.alternatives.get(group.alternatives.size() - 1);
        conditions.add(negateNext ? condition.negate() : condition);
        negateNext = false;
        return this;
    }
}
