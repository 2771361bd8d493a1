/*
 * A static holder only: the private constructor blocks instances, and boxStore stays null until it
 * is assigned.
 */
package database;

import io.objectbox.BoxStore;

/**
 * Holds the app's one object store; IxleRioApplication opens it at start.
 */
public final class DbManager {
    public static BoxStore boxStore;

    private DbManager() {
    }
}
