/*
 * Files are named by id under inputcontrols, so each id maps to exactly one path. getControls
 * returns the cached list itself, so callers that edit its elements change what save writes. save
 * is the only writer here, and it rebuilds the whole file each time.
 */
package com.ixlerio.app.module.setting.inputcontrol;

import android.content.Context;

import com.ixlerio.app.core.FileUtils;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * An input-control profile: a name, the cursor speed and the on-screen controls, kept as one JSON
 * file in the app's files folder ({"id", "name", "cursorSpeed", "controls"}). The controls are read
 * from the file when first asked for, so saving a profile whose controls were never read keeps
 * those in its file (as the controls editor saved them).
 */
public class InputControlProfile {
    public final Context context;
    public final int id;
    public String name = "";
    public float cursorSpeed = 1.0f;
    private ArrayList<ControlElement> controls;

    public InputControlProfile(Context context, int id) {
        this.context = context;
        this.id = id;
    }

    // Folder of all profile files.
    public static File getProfilesDir(Context context) {
        return new File(context.getFilesDir(), "inputcontrols");
    }

    public static File getProfileFile(Context context, int id) {
        return new File(getProfilesDir(context), "controls-" + id + ".icp");
    }

    public static String getProfilePath(Context context, int id) {
        return getProfileFile(context, id).getPath();
    }

    // The profile's file as JSON; empty when it is missing or damaged.
    private JSONObject readFile() {
        File file = getProfileFile(context, id);
        try {
            // A missing file reads as an empty object, and text that is not valid JSON is caught
            // below, so callers always get an object to query.
            return new JSONObject(file.isFile() ? FileUtils.readString(file) : "{}");
        } catch (JSONException e) {
            return new JSONObject();
        }
    }

    public ArrayList<ControlElement> getControls() {
        // Loaded once per profile object; later calls return the same list even if the file has
        // changed on disk since.
        if (controls == null) {
            controls = new ArrayList<>();
            JSONArray stored = readFile().optJSONArray("controls");
            for (int i = 0; stored != null && i < stored.length(); i++) {
                JSONObject control = stored.optJSONObject(i);
                // Entries that are not objects are skipped, so they do not make the whole list
                // fail.
                if (control != null) {
                    controls.add(ControlElement.fromJSON(control));
                }
            }
        }
        return controls;
    }

    public void save() {
        try {
            JSONArray stored;
            // Controls that were loaded are serialized from memory; otherwise the array already in
            // the file is copied over unchanged.
            if (controls != null) {
                stored = new JSONArray();
                for (ControlElement control : controls) {
                    stored.put(control.toJSON());
                }
            } else {
                stored = readFile().optJSONArray("controls");
            }
            // The float goes through its shortest decimal text before it is widened, so 1.1f is
            // stored as 1.1 rather than 1.100000023841858.
            JSONObject json = new JSONObject().put("id", id).put("name", name)
                    .put("cursorSpeed", Double.parseDouble(Float.toString(cursorSpeed))).put("controls", stored != null ? stored : new JSONArray());
            FileUtils.writeString(getProfileFile(context, id), json.toString());
        } catch (JSONException e) {
            // On a JSON error nothing is written, and the old file stays as it was.
            e.printStackTrace();
        }
    }
}
