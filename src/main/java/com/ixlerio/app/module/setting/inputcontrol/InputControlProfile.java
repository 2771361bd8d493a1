package com.ixlerio.app.module.setting.inputcontrol;

import android.content.Context;

import com.ixlerio.app.core.FileUtils;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An input-control profile: its JSON file in the app's profiles folder, named by its id.
 */
public class InputControlProfile {
    public final int id;
    public String name = "";

    /** The profile with this id, its name read from its file when there is one. */
    public InputControlProfile(Context context, int id) {
        this.id = id;
        File file = getProfileFile(context, id);
        if (file.isFile()) {
            try {
                name = new JSONObject(FileUtils.readString(file)).optString("name");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    public static File getProfileFile(Context context, int id) {
        return new File(new File(context.getFilesDir(), "inputcontrols"), "profile-" + id + ".icp");
    }

    public static String getProfilePath(Context context, int id) {
        return getProfileFile(context, id).getPath();
    }
}
