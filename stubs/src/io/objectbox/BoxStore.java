// The project's stand-in for ObjectBox's Java API (its native library is not served on Arm).
package io.objectbox;

import java.io.Closeable;
import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * Holds one Box per entity class; each box keeps its entities in a JSON file in the store's
 * directory.
 */
public class BoxStore implements Closeable {
    private final File directory;
    private final Map<Class<?>, Box<?>> boxes = new HashMap<>();
    private boolean closed;

    BoxStore(File directory) {
        this.directory = directory;
        if (!directory.isDirectory() && !directory.mkdirs()) {
            throw new IllegalStateException("Cannot create " + directory);
        }
    }

    public static BoxStoreBuilder builder() {
        return new BoxStoreBuilder();
    }

    @SuppressWarnings("unchecked")
    public synchronized <T> Box<T> boxFor(Class<T> entityClass) {
        if (closed) {
            throw new IllegalStateException("Store is closed");
        }
        Box<T> box = (Box<T>) boxes.get(entityClass);
        if (box == null) {
            // Any class gets a box here, whereas the library throws for a class that is not part
            // of its entity model.
            box = new Box<>(entityClass, new File(directory, entityClass.getName() + ".json"));
            boxes.put(entityClass, box);
        }
        return box;
    }

    @Override
    public synchronized void close() {
        closed = true;
        boxes.clear();
    }
}
