/*
 * Drives InputControlSettingActivity through its profile buttons and the dialogs they open, which
 * the helpers fill and answer. Results are checked in three places: the spinner labels,
 * activity.selectedProfile, and the JSON file that InputControlProfile.getProfileFile names for
 * each id. saveProfile seeds profile files before the activity opens, so they are listed from the
 * start. Default profiles are read from PrefsManager key 9 as a comma-joined id list, and imports
 * come either from a list of files in external storage or from a document picker result passed to
 * onActivityResult.
 */
package com.ixlerio.app.module.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.Spinner;

import org.robolectric.RuntimeEnvironment;

import com.ixlerio.app.R;
import com.ixlerio.app.core.FileUtils;
import com.ixlerio.app.module.setting.inputcontrol.InputControlProfile;

import java.io.File;
import java.util.Arrays;
import java.time.Duration;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import prefs.PrefsManager;

@RunWith(RobolectricTestRunner.class)
public class InputControlSettingActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private InputControlSettingActivity activity;

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    private void answer(int button) {
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        idle();
    }

    /**
     * In this prompt the dialog's own view is the EditText, so it is cast directly rather than
     * looked up by id.
     */
    private void prompt(int id, String text) {
        click(id);
        ((EditText) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView()).setText(text);
        answer(DialogInterface.BUTTON_POSITIVE);
    }

    private void select(int position) {
        activity.profileSpinner.setSelection(position);
        idle();
    }

    /**
     * Returns the spinner's label, which includes the "[Default n]" prefix when the profile is a
     * default.
     */
    private String item(int position) {
        return activity.profileSpinner.getItemAtPosition(position).toString();
    }

    private JSONObject stored(int id) throws Exception {
        return new JSONObject(FileUtils.readString(InputControlProfile.getProfileFile(app, id)));
    }

    private void saveProfile(int id, String name) {
        InputControlProfile profile = new InputControlProfile(app, id);
        profile.name = name;
        profile.save();
    }

    @Test
    public void createRenameDuplicateAndRemoveAProfile() throws Exception {
        activity = Robolectric.setupActivity(InputControlSettingActivity.class);
        click(R.id.BTEditProfile);
        // Editing before any profile is chosen only shows a toast.
        assertEquals("No profile selected", ShadowToast.getTextOfLatestToast());

        // The first new profile gets id 1 and spinner position 1. Position 0 holds an entry that
        // is not a profile, which is why the count is 2 once a single profile is left.
        prompt(R.id.BTAddProfile, "Racing");
        assertEquals("Racing", stored(1).getString("name"));
        assertEquals("Racing", item(1));
        ((SeekBar) activity.findViewById(R.id.SBCursorSpeed)).setProgress(75);
        // Moving the cursor speed bar to 75 is saved straight away as 0.75.
        assertEquals(0.75, stored(1).getDouble("cursorSpeed"), 0.001);

        prompt(R.id.BTEditProfile, "Pad");
        assertEquals("Pad", stored(1).getString("name"));
        assertEquals("Pad", item(1));

        click(R.id.BTDuplicateProfile);
        answer(DialogInterface.BUTTON_POSITIVE);
        // A duplicate is named with a " (1)" suffix, gets the next id 2, carries over cursorSpeed
        // and becomes the selected profile.
        assertEquals("Pad (1)", activity.selectedProfile.name);
        assertEquals("Pad (1)", stored(2).getString("name"));
        assertEquals(0.75, stored(2).getDouble("cursorSpeed"), 0.001);

        click(R.id.BTRemoveProfile);
        answer(DialogInterface.BUTTON_POSITIVE);
        // Removing deletes the profile's file and clears the selection.
        assertFalse(InputControlProfile.getProfileFile(app, 2).exists());
        assertNull(activity.selectedProfile);
        assertEquals(2, activity.profileSpinner.getCount());
    }

    @Test
    public void defaultsAreStoredCommaJoinedAndTheLastOneAsksBeforeItGoes() {
        // Ids 2 and 5 have a gap, yet they sit at positions 1 and 2, so ids and positions differ
        // in this test.
        saveProfile(2, "Two");
        saveProfile(5, "Five");
        activity = Robolectric.setupActivity(InputControlSettingActivity.class);
        PrefsManager prefs = PrefsManager.getInstance(app);

        select(1);
        click(R.id.BTSetDefaultProfile);
        select(2);
        click(R.id.BTSetDefaultProfile);
        // Ids are joined in the order they were made default, and the labels are numbered the same
        // way.
        assertEquals("2,5", prefs.getString(9, ""));
        assertEquals("[Default 1] Two", item(1));
        assertEquals("[Default 2] Five", item(2));

        select(1);
        click(R.id.BTSetDefaultProfile);
        // Pressing the button on a profile that is already a default removes it from the list.
        assertEquals("5", prefs.getString(9, ""));

        select(2);
        click(R.id.BTSetDefaultProfile);
        // Removing the last default asks first: Cancel keeps "5", and OK empties the value and
        // drops the label prefix.
        answer(DialogInterface.BUTTON_NEGATIVE);
        assertEquals("5", prefs.getString(9, ""));
        click(R.id.BTSetDefaultProfile);
        answer(DialogInterface.BUTTON_POSITIVE);
        assertEquals("", prefs.getString(9, ""));
        assertEquals("Five", item(2));
    }

    private void importFile(String name) {
        // The import button lists file names in a dialog, and the helper clicks the one whose text
        // matches.
        click(R.id.BTImportProfile);
        ShadowAlertDialog picker = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
        picker.clickOnItem(Arrays.asList(picker.getItems()).indexOf(name));
        idle();
    }

    @Test
    public void exportedProfileImportsBackAsANewOneAndABrokenFileIsRefused() throws Exception {
        saveProfile(1, "Racing");
        activity = Robolectric.setupActivity(InputControlSettingActivity.class);
        select(1);
        click(R.id.BTExportProfile);
        // Export copies the stored JSON unchanged to inputcontrols/profiles/<name>.icp on external
        // storage, and the toast ends with that path.
        File exported = new File(Environment.getExternalStorageDirectory(), "inputcontrols/profiles/Racing.icp");
        assertEquals(FileUtils.readString(InputControlProfile.getProfileFile(app, 1)), FileUtils.readString(exported));
        assertTrue(ShadowToast.getTextOfLatestToast().endsWith(exported.getPath()));

        FileUtils.writeString(new File(exported.getParentFile(), "broken.icp"), "not a profile");
        // The storage permissions are granted only here, before the imports.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        importFile("Racing.icp");
        // An import is stored as a new profile with the next free id, 2 here.
        assertEquals(2, activity.selectedProfile.id);
        assertEquals("Racing", item(2));
        JSONObject copy = stored(2);
        // The copy differs from its source only in its id, so the id is reset to 1 before the JSON
        // is compared.
        copy.put("id", 1);
        assertEquals(stored(1).toString(), copy.toString());

        importFile("broken.icp");
        assertEquals("Unable to import the profile", ShadowToast.getTextOfLatestToast());
        // A file that does not parse adds nothing: the spinner keeps the extra entry and two
        // profiles.
        assertEquals(3, activity.profileSpinner.getCount());

        // The system document picker's result is listed and selected too.
        activity.onActivityResult(2, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(exported)));
        // The picked file becomes profile 3 and is selected.
        assertEquals(3, activity.selectedProfile.id);
        assertEquals("Racing", item(3));
    }
}
