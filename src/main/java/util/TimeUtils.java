/*
 * Gives the current time as whole Unix seconds, as a long or narrowed to int by three equal
 * methods, or as a local yyyyMMddHHmmss stamp.
 */
package util;

// Current time from the system clock, in Unix seconds or as a file-name stamp.

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public final class TimeUtils {
    private TimeUtils() {
    }

    public static long now() {
        // Integer division drops the milliseconds; e.g. 1999 ms gives 1.
        return System.currentTimeMillis() / 1000L;
    }

    public static int currentTime() {
        return (int) now();
    }

    public static int currentTimeSeconds() {
        return (int) now();
    }

    public static int getTimestamp() {
        return (int) now();
    }

    // Local date and time as digits, e.g. "20250101093000", for backup file names.
    public static String timestamp() {
        // Locale.US keeps the digits ASCII whatever the device language.
        return new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(new Date());
    }
}
