/*
 * Wraps the default SharedPreferences of IxleRioApplication.instance in static getters and
 * setters, each write finished with apply(). It stores one signed-in user object as Gson JSON plus
 * its class name, so getUserInfo can rebuild it without knowing the type.
 */
package util;

// Static access to the app's default SharedPreferences, including the signed-in user kept as JSON.

import android.content.SharedPreferences;

import androidx.preference.PreferenceManager;

import com.google.gson.Gson;
import com.ixlerio.app.application.IxleRioApplication;

public final class PrefsUtils {
    // The user is stored as JSON next to the name of its class, so it reads back as the same type.
    private static final String KEY_USER_INFO = "login_user_info";
    private static final String KEY_USER_INFO_CLASS = "login_user_info_class";

    private PrefsUtils() {
    }

    /**
     * The preferences are looked up on every call, so IxleRioApplication.instance must be set
     * before any method here runs.
     */
    private static SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(IxleRioApplication.instance);
    }

    public static String getString(String key, String defValue) {
        return prefs().getString(key, defValue);
    }

    public static int getInt(String key, int defValue) {
        return prefs().getInt(key, defValue);
    }

    public static boolean getBoolean(String key, boolean defValue) {
        return prefs().getBoolean(key, defValue);
    }

    public static void putBoolean(String key, boolean value) {
        prefs().edit().putBoolean(key, value).apply();
    }

    /**
     * Takes the value before the key, unlike putString and putBoolean.
     */
    public static void putInt(int value, String key) {
        prefs().edit().putInt(key, value).apply();
    }

    public static void putString(String key, String value) {
        prefs().edit().putString(key, value).apply();
    }

    /**
     * All removals go into one editor and one apply, so they land together; no keys still applies
     * an empty edit.
     */
    public static void remove(String... keys) {
        SharedPreferences.Editor editor = prefs().edit();
        for (String key : keys) {
            editor.remove(key);
        }
        editor.apply();
    }

    // Stores the signed-in user; null signs out.
    public static void saveUserInfo(Object userInfo) {
        SharedPreferences.Editor editor = prefs().edit();
        if (userInfo == null) {
            // Both keys go together, so a half-stored user never remains.
            editor.remove(KEY_USER_INFO).remove(KEY_USER_INFO_CLASS);
        } else {
            editor.putString(KEY_USER_INFO, new Gson().toJson(userInfo));
            editor.putString(KEY_USER_INFO_CLASS, userInfo.getClass().getName());
        }
        editor.apply();
    }

    // The signed-in user as saved by saveUserInfo, or null when none is stored or it cannot be read.
    public static Object getUserInfo() {
        SharedPreferences prefs = prefs();
        String json = prefs.getString(KEY_USER_INFO, null);
        String className = prefs.getString(KEY_USER_INFO_CLASS, null);
        if (json == null || className == null) {
            return null;
        }
        try {
            // A renamed or removed user class makes Class.forName throw, and malformed JSON makes
            // Gson throw. Both end in null, the same as signed out.
            return new Gson().fromJson(json, Class.forName(className));
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Gives the same result as getUserInfo.
     */
    public static Object getObject() {
        return getUserInfo();
    }
}
