/*
 * Builds the app's folder paths: the shared-storage root, the chosen games folder from the default
 * preferences (falling back to that root), the app's data and gesture files, and the input-control
 * export folder. It also parses the default profile ids from a comma list kept by PrefsManager.
 */
package util;

// Storage folders the app works in, and the default input-control profile ids.

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import androidx.preference.PreferenceManager;

import java.io.File;
import java.util.ArrayList;

import prefs.PrefsManager;

public final class StorageUtils {
    // Default-preferences key of the games main folder chosen in the settings.
    public static final String KEY_ROOT_PATH = "ROOT_PATH";

    private StorageUtils() {
    }

    // Root of shared storage with a trailing slash, e.g. "/storage/emulated/0/".
    public static String getStoragePath(Context context) {
        return Environment.getExternalStorageDirectory().getAbsolutePath() + "/";
    }

    // The games main folder chosen in the settings; the storage root until one is chosen.
    public static String getRootPath(Context context) {
        String path = PreferenceManager.getDefaultSharedPreferences(context).getString(KEY_ROOT_PATH, "");
        // A missing key and an empty string both fall back to the storage root.
        return TextUtils.isEmpty(path) ? getStoragePath(context) : path;
    }

    // Where file pickers start: the games main folder while it exists, else the storage root.
    public static String getDefaultPath(Context context) {
        String root = getRootPath(context);
        // A chosen folder that was deleted or sits on removed storage fails isDirectory, so
        // pickers start at the storage root instead.
        return new File(root).isDirectory() ? root : getStoragePath(context);
    }

    // The app's own data folder on external storage (internal files folder when none is mounted),
    // without a trailing slash.
    public static String getDataDir(Context context) {
        File dir = context.getExternalFilesDir(null);
        if (dir == null) {
            dir = context.getFilesDir();
        }
        return dir.getAbsolutePath();
    }

    // Folder that exported input-control profiles go to, "<storage root>/inputcontrols/profiles/".
    public static String getInputControlPath(Context context) {
        return getStoragePath(context) + "inputcontrols/profiles/";
    }

    // Name of the reload gesture in the gesture library below.
    public static final String GESTURE_RELOAD = "reload";

    // Gesture library file the reload gesture is drawn into (GestureActivity) and the game player
    // reads: "<app files folder>/reload.gestures".
    public static File getGestureFile(Context context) {
        return new File(context.getFilesDir(), "reload.gestures");
    }

    // Ids of the default input-control profiles, stored in PrefsManager slot 9 as e.g. "2,5".
    public static ArrayList<Integer> getDefaultProfileIds(Context context) {
        ArrayList<Integer> ids = new ArrayList<>();
        String stored = PrefsManager.getInstance(context).getString(PrefsManager.SLOT_DEFAULT_PROFILES, "");
        // Splitting "" gives one empty part, which the catch skips, so nothing stored yields an
        // empty list. " 2, x,5" yields [2, 5], since parts are trimmed and "x" is skipped.
        for (String part : stored.split(",")) {
            try {
                ids.add(Integer.valueOf(part.trim()));
            } catch (NumberFormatException e) {
                // empty or damaged entries are skipped
            }
        }
        // Order and duplicates stay as stored.
        return ids;
    }

    /**
     * Returns the same list as getDefaultProfileIds.
     */
    public static ArrayList<Integer> getDefaultProfiles(Context context) {
        return getDefaultProfileIds(context);
    }
}
