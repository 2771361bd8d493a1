// The project's stand-in for ObjectBox's Java API (its native library is not served on Arm).
package io.objectbox;

import java.io.File;

/**
 * Builds a BoxStore on a directory.
 */
public class BoxStoreBuilder {
    private File directory;

    public BoxStoreBuilder directory(File directory) {
        this.directory = directory;
        return this;
    }

    public BoxStore build() {
        if (directory == null) {
            throw new IllegalStateException("No directory set");
        }
        return new BoxStore(directory);
    }
}
