// The project's stand-in for ObjectBox's Java API (its native library is not served on Arm).
package io.objectbox.query;

import java.io.Closeable;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import io.objectbox.Box;

/**
 * A built query; every call reads the box's current content (ordered by id unless ordered
 * otherwise).
 */
public class Query<T> implements Closeable {
    private final Box<T> box;
    private final QueryCondition<T> condition;
    private final Comparator<T> comparator;

    Query(Box<T> box, QueryCondition<T> condition, Comparator<T> comparator) {
        this.box = box;
        this.condition = condition;
        this.comparator = comparator;
    }

    public List<T> find() {
        List<T> result = new ArrayList<>();
        for (T entity : box.getAll()) {
            if (condition == null || condition.matches(entity)) {
                result.add(entity);
            }
        }
        if (comparator != null) {
            result.sort(comparator);
        }
        return result;
    }

    /** The results from offset on, at most limit of them (0 for no limit). */
    public List<T> find(long offset, long limit) {
        List<T> all = find();
        int from = (int) Math.min(Math.max(offset, 0), all.size());
        int to = limit <= 0 ? all.size() : (int) Math.min(from + limit, all.size());
        return new ArrayList<>(all.subList(from, to));
    }

    public T findFirst() {
        List<T> all = find();
        return all.isEmpty() ? null : all.get(0);
    }

    public long count() {
        return condition == null ? box.count() : find().size();
    }

    @Override
    public void close() {
        // nothing is held open
    }
}
