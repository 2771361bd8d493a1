// The project's stand-in for ObjectBox's Java API (its native library is not served on Arm).
package io.objectbox.query;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import io.objectbox.Box;
import io.objectbox.Property;

/**
 * Collects a condition and orders for a Query on one box.
 */
public class QueryBuilder<T> {
    /** Order flag: largest first. */
    public static final int DESCENDING = 1;

    public enum StringOrder {
        CASE_INSENSITIVE,
        CASE_SENSITIVE
    }

    private final Box<T> box;
    private final QueryCondition<T> condition;
    private final List<Comparator<T>> orders = new ArrayList<>();

    public QueryBuilder(Box<T> box, QueryCondition<T> condition) {
        this.box = box;
        this.condition = condition;
    }

    /** Orders by the property (strings ignore case); flags may hold DESCENDING. Nulls come first. */
    public QueryBuilder<T> order(Property<T> property, int flags) {
        Comparator<T> comparator = (a, b) -> compare(property.getValue(a), property.getValue(b));
        // Only the DESCENDING bit is read; other bits, which the library uses for options such as
        // case-sensitive or nulls-last ordering, change nothing here.
        orders.add((flags & DESCENDING) != 0 ? comparator.reversed() : comparator);
        return this;
    }

    public Query<T> build() {
        Comparator<T> comparator = null;
        for (Comparator<T> order : orders) {
            comparator = comparator == null ? order : comparator.thenComparing(order);
        }
        return new Query<>(box, condition, comparator);
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static int compare(Object a, Object b) {
        if (a == null || b == null) {
            return a == null ? (b == null ? 0 : -1) : 1;
        }
        if (a instanceof String && b instanceof String) {
            return ((String) a).compareToIgnoreCase((String) b);
        }
        if (a instanceof Number && b instanceof Number && !(a instanceof Double || a instanceof Float)) {
            return Long.compare(((Number) a).longValue(), ((Number) b).longValue());
        }
        if (a instanceof Number && b instanceof Number) {
            return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
        }
        return ((Comparable) a).compareTo(b);
    }
}
