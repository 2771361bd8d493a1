package prefs;

// App settings kept in numbered slots of their own SharedPreferences file.

import android.content.Context;
import android.content.SharedPreferences;

public final class PrefsManager {
    // Region of the API servers, an index into ApiConfig's per-region arrays, stored as e.g. "1".
    public static final int SLOT_REGION = 5;
    // Display name of the chosen app language.
    public static final int SLOT_LANGUAGE = 6;
    // Ids of the default input-control profiles, comma-joined, e.g. "2,5".
    public static final int SLOT_DEFAULT_PROFILES = 9;

    private static final String FILE_NAME = "prefs_manager";

    private final SharedPreferences prefs;

    private PrefsManager(Context context) {
        prefs = context.getApplicationContext().getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    // A light wrapper; the framework keeps one SharedPreferences per file, so every instance sees
    // the same values.
    public static PrefsManager getInstance(Context context) {
        return new PrefsManager(context);
    }

    // For writes; the same as getInstance, every put is saved at once.
    public static PrefsManager edit(Context context) {
        return getInstance(context);
    }

    private static String key(int slot) {
        return "slot_" + slot;
    }

    public String getString(int slot, String defValue) {
        return prefs.getString(key(slot), defValue);
    }

    public void putString(int slot, String value) {
        prefs.edit().putString(key(slot), value).apply();
    }

    // 0 when no region has been chosen or the stored value is not a number.
    public int getRegionIndex() {
        try {
            return Math.max(0, Integer.parseInt(getString(SLOT_REGION, "0").trim()));
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
