/*
 * Receives the name entered in ContentDialog's prompt for the input-control settings screen.
 * Action 0 creates a new profile with that name, and any other action renames the selected one.
 * Both save the profile before the spinner is refilled.
 */
package app.setting.handlers;

import android.content.Context;

import controls.InputControlManager;

import com.ixlerio.app.core.Callback;
import com.ixlerio.app.module.setting.InputControlSettingActivity;
import com.ixlerio.app.module.setting.inputcontrol.InputControlProfile;

public final class ProfileNameCallback implements Callback<String> {
    public final int action;
    public final InputControlSettingActivity activity;

    @Override
    public final void call(String result) {
        InputControlProfile profile;
        switch (action) {
            case 0:
                String newName = result;
                InputControlManager manager = activity.profileManager;
                // Pre-increment gives the new profile the next free id; for example, nextId 4
                // becomes 5, and 5 is the new id.
                int newId = ++manager.nextId;
                Context context = manager.context;
                profile = new InputControlProfile(context, newId);
                profile.name = newName;
                // The profile is saved before it joins the list and becomes selected, so the list
                // only holds stored profiles.
                profile.save();
                manager.profiles.add(profile);
                activity.selectedProfile = profile;
                activity.populateProfileSpinner(activity.profileSpinner);
                activity.refreshRunnable.run();
                break;
            default:
                String renamed = result;
                // Renaming keeps the same id and list entry; only the spinner is refilled to show
                // the new name.
                profile = activity.selectedProfile;
                profile.name = renamed;
                profile.save();
                activity.populateProfileSpinner(activity.profileSpinner);
        }
    }

    public ProfileNameCallback(InputControlSettingActivity activity, int action) {
        this.action = action;
        this.activity = activity;
    }
}
