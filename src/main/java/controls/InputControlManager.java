/*
 * Keeps the saved input-control profiles in memory: getProfiles loads every .icp file once through
 * init, and importProfile writes a new file and appends its profile. Ids come from the "id" inside
 * each file, not from its name. nextId holds the largest id seen, so each import gets a fresh one.
 */
package controls;

import android.content.Context;

import com.ixlerio.app.core.FileUtils;
import com.ixlerio.app.module.setting.inputcontrol.InputControlProfile;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The saved input-control profiles: read from their files on first use, in id order. nextId is
 * the highest id handed out so far; a new profile takes the one above it.
 */
public class InputControlManager {
    public final Context context;
    public final ArrayList<InputControlProfile> profiles = new ArrayList<>();
    public int nextId;
    private boolean loaded;

    public InputControlManager(Context context) {
        this.context = context;
    }

    // (Re)reads every profile file.
    public void init() {
        profiles.clear();
        nextId = 0;
        // listFiles gives null for a missing or unreadable folder, and the loop condition then
        // leaves the list empty.
        File[] files = InputControlProfile.getProfilesDir(context).listFiles();
        for (int i = 0; files != null && i < files.length; i++) {
            // Files without the .icp ending are skipped, and a file that fails to parse comes back
            // null and is left out.
            InputControlProfile profile = files[i].getName().endsWith(".icp") ? loadProfile(context, files[i]) : null;
            if (profile != null) {
                profiles.add(profile);
                nextId = Math.max(nextId, profile.id);
            }
        }
        // listFiles returns files in no set order, so the list is sorted by id.
        Collections.sort(profiles, (a, b) -> Integer.compare(a.id, b.id));
        loaded = true;
    }

    public ArrayList<InputControlProfile> getProfiles() {
        if (!loaded) {
            init();
        }
        return profiles;
    }

    // Stores data (a profile's JSON, e.g. an exported one) as a new profile under the next id and
    // lists it; null when it is no profile (it has no name) or cannot be written.
    public InputControlProfile importProfile(JSONObject data) {
        getProfiles();
        if (!data.has("name")) {
            return null;
        }
        // nextId rises before the write, so a failed write still uses up the id. Because the new
        // id exceeds every loaded id, appending the profile keeps the list in id order.
        int id = ++nextId;
        File file = InputControlProfile.getProfileFile(context, id);
        try {
            if (!FileUtils.writeString(file, data.put("id", id).toString())) {
                return null;
            }
        } catch (JSONException e) {
            return null;
        }
        InputControlProfile profile = loadProfile(context, file);
        if (profile != null) {
            profiles.add(profile);
        }
        return profile;
    }

    // The profile saved in file (its id, name and cursor speed); null when it cannot be read.
    public static InputControlProfile loadProfile(Context context, File file) {
        try {
            JSONObject json = new JSONObject(FileUtils.readString(file));
            InputControlProfile profile = new InputControlProfile(context, json.getInt("id"));
            profile.name = json.getString("name");
            // cursorSpeed defaults to 1.0 when absent. id and name are required, and a missing one
            // throws JSONException, which gives null.
            profile.cursorSpeed = (float) json.optDouble("cursorSpeed", 1.0);
            return profile;
        } catch (JSONException e) {
            return null;
        }
    }
}
