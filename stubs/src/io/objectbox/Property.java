// The project's stand-in for ObjectBox's Java API (its native library is not served on Arm).
package io.objectbox;

import java.lang.reflect.Field;
import java.util.Locale;

import io.objectbox.query.QueryBuilder;
import io.objectbox.query.QueryCondition;

/**
 * One field of an entity, by name, for conditions and ordering in queries.
 */
public class Property<T> {
    public final Class<T> entityClass;
    public final String name;
    private Field field;

    public Property(Class<T> entityClass, String name) {
        this.entityClass = entityClass;
        this.name = name;
    }

    /** The field's value on the entity (boxed). */
    public Object getValue(T entity) {
        try {
            return field().get(entity);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    public QueryCondition<T> contains(String value, QueryBuilder.StringOrder order) {
        return entity -> {
            Object v = getValue(entity);
            if (v == null || value == null) {
                return false;
            }
            if (order == QueryBuilder.StringOrder.CASE_INSENSITIVE) {
                return v.toString().toLowerCase(Locale.ROOT).contains(value.toLowerCase(Locale.ROOT));
            }
            return v.toString().contains(value);
        };
    }

    public QueryCondition<T> equal(String value, QueryBuilder.StringOrder order) {
        return entity -> {
            Object v = getValue(entity);
            if (v == null || value == null) {
                return v == value;
            }
            return order == QueryBuilder.StringOrder.CASE_INSENSITIVE
                    ? v.toString().equalsIgnoreCase(value) : v.toString().equals(value);
        };
    }

    public QueryCondition<T> equal(long value) {
        return entity -> {
            Object v = getValue(entity);
            return v instanceof Number && ((Number) v).longValue() == value;
        };
    }

    public QueryCondition<T> equal(boolean value) {
        return entity -> Boolean.valueOf(value).equals(getValue(entity));
    }

    private synchronized Field field() {
        if (field == null) {
            for (Class<?> c = entityClass; c != null && field == null; c = c.getSuperclass()) {
                try {
                    field = c.getDeclaredField(name);
                } catch (NoSuchFieldException ignored) {
                    // look in the superclass
                }
            }
            if (field == null) {
                throw new IllegalArgumentException(entityClass.getName() + " has no field " + name);
            }
            field.setAccessible(true);
        }
        return field;
    }
}
