/*
 * Handles the profile buttons of the input-control settings screen, one listener per button, with
 * action picking the branch. Every branch except creation and storage access needs a selected
 * profile and shows a toast otherwise. Naming and confirmation are handed to ContentDialog with a
 * ProfileNameCallback or ProfileActionRunnable that does the real work later. Export, editing and
 * the default toggle act on the activity's state directly.
 */
package app.setting.handlers;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.text.TextUtils;
import android.view.ContextThemeWrapper;
import android.view.View;

import androidx.core.app.ActivityCompat;

import controls.InputControlManager;
import util.StringUtils;
import prefs.PrefsManager;
import app.storage.ButtonClickListener;
import util.FileUtils2;

import com.ixlerio.app.R;
import com.ixlerio.app.contentdialog.ContentDialog;
import com.ixlerio.app.core.AppUtils;
import com.ixlerio.app.core.FileUtils;
import com.ixlerio.app.module.setting.InputControlSettingActivity;
import com.ixlerio.app.module.setting.inputcontrol.ControlsEditorActivity;
import com.ixlerio.app.module.setting.inputcontrol.InputControlProfile;

import java.io.File;

import permissions.dispatcher.PermissionUtils;

public final class InputControlClickListener implements View.OnClickListener {
   /**
    * Branch selector: 0 new profile, 1 rename, 2 duplicate, 3 remove, 4 file picker, 5 export, 6
    * open editor, any other value toggles the default mark.
    */
   public final int action;
   public final InputControlSettingActivity activity;

   @Override
   public final void onClick(View view) {
      switch (action) {
         case 0:
            // No initial text is given, and ProfileNameCallback action 0 builds a new profile from
            // whatever name is entered.
            ContentDialog.prompt(activity.activity, R.string.profile_name, null, new ProfileNameCallback(activity, 0));
            return;
         case 1: {
            InputControlProfile profile = activity.selectedProfile;
            if (profile != null) {
               // The prompt is pre-filled with the current name, and action 1 renames the selected
               // profile in place.
               ContentDialog.prompt(activity.activity, R.string.profile_name, profile.name, new ProfileNameCallback(activity, 1));
            } else {
               AppUtils.showToast(activity.activity, R.string.no_profile_selected);
            }
            return;
         }
         case 2:
            if (activity.selectedProfile != null) {
               // Duplication runs only after confirmation, through ProfileActionRunnable action 1;
               // removal below uses action 0.
               ContentDialog.confirm(activity.activity, R.string.do_you_want_to_duplicate_this_profile, new ProfileActionRunnable(activity, 1));
            } else {
               AppUtils.showToast(activity.activity, R.string.no_profile_selected);
            }
            return;
         case 3:
            if (activity.selectedProfile != null) {
               ContentDialog.confirm(activity.activity, R.string.do_you_want_to_remove_this_profile, new ProfileActionRunnable(activity, 0));
            } else {
               AppUtils.showToast(activity.activity, R.string.no_profile_selected);
            }
            return;
         case 4: {
            // Three paths: with permissions held the picker opens at once; when a rationale is
            // due, a dialog explains first and its buttons pass the request to ButtonClickListener
            // codes 18 and 19; otherwise permission is asked directly with request code 9.
            String[] permissions = InputControlPermissions.storagePermissions;
            if (PermissionUtils.hasSelfPermissions(activity, permissions)) {
               activity.showFilePicker();
            } else if (PermissionUtils.shouldShowRequestPermissionRationale(activity, permissions)) {
               InputControlPermissions.StoragePermissionRequest request = new InputControlPermissions.StoragePermissionRequest(activity);
               AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(activity, android.R.style.Theme_DeviceDefault_Dialog));
               builder.setMessage(R.string.permission_storage_rationale_13);
               builder.setPositiveButton(R.string.allow, new ButtonClickListener(request, 18));
               builder.setNegativeButton(R.string.deny, new ButtonClickListener(request, 19));
               builder.show();
            } else {
               ActivityCompat.requestPermissions(activity, permissions, 9);
            }
            return;
         }
         case 5: {
            InputControlProfile profile = activity.selectedProfile;
            if (profile != null) {
               InputControlManager manager = activity.profileManager;
               File storageRoot = FileUtils2.getStorageRoot();
               // Example: a profile named "Racing" is exported to the storage root as
               // inputcontrols/profiles/Racing.icp; a "/" in the name becomes "_", so the file
               // stays in that folder.
               File target = new File(storageRoot,
                       StringUtils.append(new StringBuilder("inputcontrols/profiles/"), profile.name.replace('/', '_'), ".icp"));
               Context context = manager.context;
               // The source is the profile's own stored file, looked up by id, so the export is a
               // plain byte copy of it.
               FileUtils.copy(InputControlProfile.getProfileFile(context, profile.id), target);
               // Scanning the new path adds the exported file to the media store so other apps can
               // see it.
               MediaScannerConnection.scanFile(context, new String[]{target.getAbsolutePath()}, null, null);
               // The toast appears only if the target exists as a file after the copy, so a failed
               // copy shows nothing.
               if (target.isFile()) {
                  AppUtils.showToast(activity.activity, activity.activity.getString(R.string.profile_exported_to) + " " + target.getPath());
               }
            } else {
               AppUtils.showToast(activity.activity, R.string.no_profile_selected);
            }
            return;
         }
         case 6:
            if (activity.selectedProfile != null) {
               Intent intent = new Intent(activity.activity, ControlsEditorActivity.class);
               intent.putExtra("profile_id", activity.selectedProfile.id);
               activity.startActivity(intent);
            } else {
               AppUtils.showToast(activity.activity, R.string.no_profile_selected);
            }
            return;
         default:
            if (activity.selectedProfile != null) {
               // The spinner row is saved before the list is refilled, so the same row can be
               // selected again at the end.
               activity.selectedIndex = activity.profileSpinner.getSelectedItemPosition();
               // An already-default profile goes to confirmUnsetDefault. Otherwise its id is
               // appended and the set is stored comma-joined; for example, ids 3 and 7 are saved
               // as "3,7".
               if (activity.defaultProfiles.contains(activity.selectedProfile.id)) {
                  activity.confirmUnsetDefault(R.string.set_default_profile, false);
               } else {
                  activity.defaultProfiles.add(Integer.valueOf(activity.selectedProfile.id));
                  String joined = TextUtils.join(",", activity.defaultProfiles);
                  PrefsManager.getInstance(activity.activity).putString(PrefsManager.SLOT_DEFAULT_PROFILES, joined);
                  activity.setDefaultButton.setText(R.string.unset_default_profile);
                  activity.populateProfileSpinner(activity.profileSpinner);
                  activity.refreshRunnable.run();
                  // The saved row is restored last, after the spinner has been refilled and
                  // refreshRunnable has run.
                  activity.profileSpinner.setSelection(activity.selectedIndex);
               }
            } else {
               AppUtils.showToast(activity.activity, R.string.no_profile_selected);
            }
            return;
      }
   }

   public InputControlClickListener(InputControlSettingActivity activity, int action) {
      this.action = action;
      this.activity = activity;
   }
}
