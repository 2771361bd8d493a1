/*
 * Everything here is static and mutable: load overwrites baseUrl and the three per-region arrays
 * from the stored setting, so any reader before load sees DEFAULT_SERVER.
 */
package config;

import util.PrefsUtils;

/**
 * Addresses of the app's server. They come from the setting API_SERVER (default preferences),
 * whose default is the stand-in server on this machine. There is one region, and its primary,
 * secondary and tertiary servers are all that address.
 */
public final class ApiConfig {
    public static final String SERVER_KEY = "API_SERVER";
    public static final String DEFAULT_SERVER = "http://127.0.0.1:8642/";

    public static String baseUrl = DEFAULT_SERVER;
    /**
     * The index is the region; each array holds one entry, so only region 0 exists.
     */
    public static String[] primaryByRegion = {DEFAULT_SERVER};
    public static String[] secondaryByRegion = {DEFAULT_SERVER};
    public static String[] tertiaryByRegion = {DEFAULT_SERVER};
    // The chosen region's servers, set at start-up.
    public static String currentPrimary = DEFAULT_SERVER;
    public static String currentSecondary = DEFAULT_SERVER;

    private ApiConfig() {
    }

    // Reads the setting; the application calls it at start.
    public static void load() {
        baseUrl = PrefsUtils.getString(SERVER_KEY, DEFAULT_SERVER);
        // Fresh one-entry arrays, so a changed setting takes effect for all three roles at once.
        primaryByRegion = new String[]{baseUrl};
        secondaryByRegion = new String[]{baseUrl};
        tertiaryByRegion = new String[]{baseUrl};
    }
}
