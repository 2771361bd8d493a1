// The project's stand-in for ObjectBox's Java API (its native library is not served on Arm).
package io.objectbox.query;

/**
 * A test on one entity; conditions chain with or/and.
 */
public interface QueryCondition<T> {
    boolean matches(T entity);

    default QueryCondition<T> or(QueryCondition<T> other) {
        return entity -> matches(entity) || other.matches(entity);
    }

    default QueryCondition<T> and(QueryCondition<T> other) {
        return entity -> matches(entity) && other.matches(entity);
    }
}
