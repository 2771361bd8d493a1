/*
 * Runs a confirmed action on the selected input-control profile. Action 0 removes it, unless it is
 * marked default, in which case unsetting is confirmed first. Any other action duplicates it: the
 * stored file is copied as JSON under a fresh id and a free "name (n)" name, then loaded back into
 * the manager's list and selected.
 */
package app.setting.handlers;

import android.content.Context;

import controls.InputControlManager;

import com.ixlerio.app.R;
import com.ixlerio.app.core.AppUtils;
import com.ixlerio.app.core.FileUtils;
import com.ixlerio.app.module.setting.InputControlSettingActivity;
import com.ixlerio.app.module.setting.inputcontrol.InputControlProfile;

import java.io.File;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public final class ProfileActionRunnable implements Runnable {
   public final int action;
   public final InputControlSettingActivity activity;

   @Override
   public final void run() {
      switch (action) {
         case 0:
            // selectedProfile is not null-checked here; InputControlClickListener only asks for
            // confirmation when a profile is selected.
            if (activity.defaultProfiles.contains(activity.selectedProfile.id)) {
               activity.confirmUnsetDefault(0, true);
            } else {
               activity.deleteSelectedProfile();
            }
            break;
         default:
            InputControlManager manager = activity.profileManager;
            InputControlProfile source = activity.selectedProfile;
            // Example: for "Racing" with "Racing (1)" already in the list, the first pass finds
            // that name taken, the second tries "Racing (2)", finds it free, and uses it.
            int copyNumber = 1;

            // Look for the first "name (n)" that no existing profile uses yet
            while (true) {
               String copyName = source.name + " (" + copyNumber + ")";
               Iterator<InputControlProfile> iterator = manager.profiles.iterator();

               boolean nameTaken = false;
               while (iterator.hasNext()) {
                  if (iterator.next().name.equals(copyName)) {
                     nameTaken = true;
                     break;
                  }
               }

               if (!nameTaken) {
                  // nextId is raised before anything is written, so the id stays used even if the
                  // copy then fails.
                  int newId = manager.nextId + 1;
                  manager.nextId = newId;
                  Context context = manager.context;
                  File newFile = InputControlProfile.getProfileFile(context, newId);

                  try {
                     JSONObject data = new JSONObject(FileUtils.readString(InputControlProfile.getProfileFile(context, source.id)));
                     data.put("id", newId);
                     data.put("name", copyName);
                     // The copy is saved without any "template" entry, while every other field of
                     // the source is kept.
                     if (data.has("template")) {
                        data.remove("template");
                     }

                     FileUtils.writeString(newFile, data.toString());
                  } catch (JSONException e) {
                     // Nothing is written, so the load below fails and says so.
                  }

                  // The copy is loaded back from the new file so the list holds what was written;
                  // a source that is no profile, or a copy not written, leaves the list as it was.
                  InputControlProfile copy = InputControlManager.loadProfile(context, newFile);
                  if (copy == null) {
                     AppUtils.showToast(activity.activity, R.string.unable_to_duplicate_profile);
                     break;
                  }
                  // On success the copy joins the list, becomes the selection and the spinner is
                  // refilled before refreshRunnable runs.
                  manager.profiles.add(copy);
                  activity.selectedProfile = copy;
                  activity.populateProfileSpinner(activity.profileSpinner);
                  activity.refreshRunnable.run();
                  break;
               }

               ++copyNumber;
            }
      }
   }

   public ProfileActionRunnable(InputControlSettingActivity activity, int action) {
      this.action = action;
      this.activity = activity;
   }
}
