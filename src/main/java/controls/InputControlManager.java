package controls;

import android.content.Context;

import com.ixlerio.app.core.FileUtils;
import com.ixlerio.app.module.setting.inputcontrol.InputControlProfile;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The installed input-control profiles: the JSON files in the profiles folder, each holding its
 * "id" and "name".
 */
public class InputControlManager {
    public final Context context;
    public final ArrayList<InputControlProfile> profiles = new ArrayList<>();
    /** The highest id handed out so far. */
    public int nextId;

    public InputControlManager(Context context) {
        this.context = context;
    }

    public ArrayList<InputControlProfile> getProfiles() {
        profiles.clear();
        File[] files = InputControlProfile.getProfileFile(context, 0).getParentFile().listFiles();
        if (files != null) {
            for (File file : files) {
                try {
                    InputControlProfile profile = new InputControlProfile(context, new JSONObject(FileUtils.readString(file)).getInt("id"));
                    profiles.add(profile);
                    nextId = Math.max(nextId, profile.id);
                } catch (JSONException e) {
                    // not a profile
                }
            }
        }
        return profiles;
    }

    /** Installs a copy of data under a new id; null when it cannot be written. */
    public InputControlProfile importProfile(JSONObject data) {
        getProfiles();
        try {
            JSONObject copy = new JSONObject(data.toString());
            copy.put("id", ++nextId);
            if (!FileUtils.writeString(InputControlProfile.getProfileFile(context, nextId), copy.toString())) {
                return null;
            }
            InputControlProfile profile = new InputControlProfile(context, nextId);
            profiles.add(profile);
            return profile;
        } catch (JSONException e) {
            return null;
        }
    }
}
