/*
 * Manages input control profiles held by an InputControlManager. A spinner lists them after a
 * placeholder row, and whatever the user picks becomes selectedProfile, the state every other part
 * reads. The cursor speed slider writes to that profile and saves it, while the overlay opacity
 * slider writes a global float to the default SharedPreferences. Profiles can be imported from an
 * .icp file through a permission-gated file picker or through an activity result, and can be
 * removed from disk or from the default list stored under PrefsManager.SLOT_DEFAULT_PROFILES.
 * After each change of selectedProfile the spinner is rebuilt and refreshRunnable runs again.
 */
package com.ixlerio.app.module.setting;

import controls.InputControlManager;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.ContextThemeWrapper;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.preference.PreferenceManager;

import base.BaseActivity;

import butterknife.BindView;

import app.setting.handlers.InputControlClickListener;
import util.PermissionConstants;

import com.ixlerio.app.R;
import com.ixlerio.app.core.AppUtils;
import com.ixlerio.app.core.FileUtils;
import com.ixlerio.app.module.setting.inputcontrol.InputControlProfile;
import com.developer.filepicker.model.DialogConfigs;
import com.developer.filepicker.model.DialogProperties;
import com.developer.filepicker.view.FilePickerDialog;

import prefs.PrefsManager;

import util.ActivityThemeUtils;
import util.StorageUtils;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONObject;

import permissions.dispatcher.NeedsPermission;
import permissions.dispatcher.PermissionUtils;
import permissions.dispatcher.RuntimePermissions;

@RuntimePermissions
public class InputControlSettingActivity extends BaseActivity {

    @BindView(R.id.toolbar)
    Toolbar mToolbar;

    /**
     * These views are looked up in init rather than bound, so they stay null until init has run.
     */
    public Spinner profileSpinner;
    public Button setDefaultButton;
    /**
     * Created in initActivity; its getProfiles list backs the spinner rows and its profiles list
     * is edited on delete.
     */
    public InputControlManager profileManager;

    public int selectedIndex;
    /**
     * Ids of the default profiles in order; an id's index here plus one is the number shown in
     * that profile's label. It is reloaded from StorageUtils on each spinner rebuild.
     */
    public ArrayList<Integer> defaultProfiles = new ArrayList<>();

    /**
     * null whenever the placeholder row is chosen; the sliders, delete and default handling all
     * act on this profile.
     */
    public InputControlProfile selectedProfile;
    public InputControlSettingActivity activity;
    /**
     * Created in init; it runs after every change of selectedProfile and again in onStart.
     */
    public CursorSpeedRefreshRunnable refreshRunnable;

    public static void start(android.app.Activity activity) {
        activity.startActivity(new Intent(activity, InputControlSettingActivity.class));
    }

    @Override
    public final int getLayoutId() {
        return R.layout.activity_input_control_setting;
    }

    @Override
    public final void initToolbar() {
        mToolbar.setTitle(R.string.input_controls);
        setSupportActionBar(mToolbar);
        ActionBar actionBar = getSupportActionBar();
        if (null != actionBar) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        ActivityThemeUtils.applyTheme(this);
        ActivityThemeUtils.applyToolbarTheme(this, mToolbar);
    }

    @Override
    public final void initActivity(Bundle savedInstanceState) {
        activity = this;
        profileManager = new InputControlManager(this);
        init();
    }

    //填充输入控制方案的Spinner
    public final void populateProfileSpinner(Spinner spinner){
        final ArrayList<InputControlProfile> profiles = profileManager.getProfiles();
        ArrayList<String> profileNames = new ArrayList<>();
        // Row 0 is always the placeholder, so spinner position p maps to profiles.get(p - 1).
        profileNames.add("-- " + getString(R.string.select_profile) + " --");
        defaultProfiles = StorageUtils.getDefaultProfiles(activity);
        int selectedIndex = 0;
        for (int i = 0; i < profiles.size(); i++) {
            InputControlProfile profile = profiles.get(i);
            // This is an identity comparison: the row is preselected only when selectedProfile is
            // the very object in the manager's list.
            if (profile == selectedProfile) selectedIndex = i + 1;
            if(defaultProfiles.contains(profile.id)){
                // Example: with defaultProfiles [5, 2], the profile with id 2 is at index 1, so
                // its label is the default_profile text formatted with 2, followed by its name.
                int index = defaultProfiles.indexOf(Integer.valueOf(profile.id)) +1;
                profileNames.add(getString(R.string.default_profile, index)+" "+profile.name);
            }else {
                profileNames.add(profile.name);
            }
        }

        spinner.setAdapter(new ArrayAdapter(activity, android.R.layout.simple_spinner_dropdown_item, profileNames));
        // The second argument turns off the selection animation.
        spinner.setSelection(selectedIndex, false);
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Position 0 clears the selection; the button then reads unset or set depending on
                // whether the chosen profile's id is among the defaults.
                selectedProfile = position > 0 ? profiles.get(position - 1) : null;
                refreshRunnable.run();
                if(selectedProfile != null && defaultProfiles.contains(selectedProfile.id)) {
                    setDefaultButton.setText(R.string.unset_default_profile);
                }else {
                    setDefaultButton.setText(R.string.set_default_profile);
                }
            }

            public void onNothingSelected(AdapterView<?> parent) {}
        });
    }

    //打开文件选择器
    @NeedsPermission({Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE})
    public final void showFilePicker() {
        DialogProperties properties = new DialogProperties();
        properties.selection_mode = DialogConfigs.SINGLE_MODE;
        properties.selection_type = DialogConfigs.FILE_SELECT;
        // root and error_dir both point at /sdcard, and the offset is rewritten into the same
        // form, /storage/emulated/0/ becoming /sdcard/, so the start folder lies under the root
        // the picker browses.
        properties.root = new File("/sdcard");
        properties.error_dir = new File("/sdcard");
        properties.offset = new File(StorageUtils.getInputControlPath(activity).replace("/storage/emulated/0/", "/sdcard/"));
        // Only files ending in .icp are listed, and single mode means paths holds one entry.
        properties.extensions = new String[]{".icp"};
        properties.show_hidden_files = false;

        FilePickerDialog dialog = new FilePickerDialog(activity, properties,
                android.R.style.ThemeOverlay_DeviceDefault_Accent_DayNight);
        dialog.setTitle(R.string.select_input_control_file);
        dialog.setDialogSelectionListener((paths) -> {
            String filePath = paths[0];
            try {
                // Any failure in reading, JSON parsing or importing ends in the toast, and
                // selectedProfile keeps its earlier value because the assignment never completes.
                selectedProfile = profileManager.importProfile(new JSONObject(FileUtils.readString(new File(filePath))));
                populateProfileSpinner(profileSpinner);
                refreshRunnable.run();
            } catch (Exception e) {
                AppUtils.showToast(activity, R.string.unable_to_import_profile);
            }
        });
        dialog.show();
    }

    public final void init(){
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(activity);

        // Starts with no profile chosen, so the spinner shows the placeholder row.
        selectedProfile = null;
        profileSpinner = findViewById(R.id.SProfile);
        populateProfileSpinner(profileSpinner);

        /*
        设置鼠标速度的滑动条，数值保存到当前选择的输入控制方案
         */
        TextView cursorSpeedTextView = findViewById(R.id.TVCursorSpeed);
        SeekBar cursorSpeedSlider = findViewById(R.id.SBCursorSpeed);
        cursorSpeedSlider.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Progress maps to speed by dividing by 100, e.g. 150 gives 1.5f; with no profile
                // chosen only the label changes and nothing is saved.
                cursorSpeedTextView.setText(progress + "%");
                if (selectedProfile != null) {
                    selectedProfile.cursorSpeed = progress / 100.0f;
                    selectedProfile.save();
                }
            }

            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        // Built after the slider listener is set, then run once for the initial empty selection.
        refreshRunnable = new CursorSpeedRefreshRunnable(8,this,cursorSpeedSlider);
        refreshRunnable.run();
        /*
        设置输入控制叠加层的透明度
         */
        TextView uiOpacityTextView = findViewById(R.id.TVUiOpacity);
        SeekBar uiOpacitySlider = findViewById(R.id.SBOverlayOpacity);
        uiOpacitySlider.setOnSeekBarChangeListener(new OpacitySeekBarListener(uiOpacityTextView, sharedPreferences));
        // Stored as a fraction, so the default 0.4f becomes progress 40. When this differs from
        // the current progress, setProgress calls the listener, which shows the label and writes
        // the same fraction back.
        int progress = (int) (sharedPreferences.getFloat("overlay_opacity", 0.4f) * 100);
        uiOpacitySlider.setProgress(progress);

        // All eight buttons share one listener class, told apart by a code from 0 to 7; the
        // set-default button is also kept in a field so its text can be swapped.
        findViewById(R.id.BTAddProfile).setOnClickListener(new InputControlClickListener(this, 0));
        findViewById(R.id.BTEditProfile).setOnClickListener(new InputControlClickListener(this, 1));
        findViewById(R.id.BTDuplicateProfile).setOnClickListener(new InputControlClickListener(this, 2));
        findViewById(R.id.BTRemoveProfile).setOnClickListener(new InputControlClickListener(this, 3));
        findViewById(R.id.BTImportProfile).setOnClickListener(new InputControlClickListener(this, 4));
        findViewById(R.id.BTExportProfile).setOnClickListener(new InputControlClickListener(this, 5));
        findViewById(R.id.BTControlsEditor).setOnClickListener(new InputControlClickListener(this, 6));
        setDefaultButton = findViewById(R.id.BTSetDefaultProfile);
        setDefaultButton.setOnClickListener(new InputControlClickListener(this, 7));
    }

    //从profiles列表和硬盘中删除当前选择的输入控制方案文件
    public final void deleteSelectedProfile(){
        InputControlManager manager = profileManager;
        InputControlProfile profile = selectedProfile;
        // The profile leaves the manager's list only when its file existed and was deleted; either
        // way the selection is cleared and the spinner rebuilt.
        File file = InputControlProfile.getProfileFile(manager.context, profile.id);
        if (file.isFile() && file.delete()) {
            manager.profiles.remove(profile);
        }
        selectedProfile = null;
        populateProfileSpinner(profileSpinner);
        refreshRunnable.run();
    }

    //从预设的输入控制方案id中删除当前方案的id
    public final void confirmUnsetDefault(final int textId,final boolean delete){
        // With two or more defaults, one is removed at once; with one or none left, the user must
        // confirm first, and then the same removal runs.
        if(defaultProfiles.size() > 1){
            applyDefaultRemoval(textId,delete);
        }else {
            new AlertDialog.Builder(new ContextThemeWrapper(activity,android.R.style.Theme_DeviceDefault_DayNight))
                    .setTitle(R.string.notice_title)
                    .setMessage(R.string.input_control_editor_unset_last_default_profile_msg)
                    .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface d,int id){
                            applyDefaultRemoval(textId,delete);
                        }
                    })
                    .setNegativeButton(R.string.cancel,new CancelListener())
                    .show();
        }

    }

    public final void applyDefaultRemoval(final int textId,final boolean delete){
        // Integer.valueOf makes remove match by value; the int overload would remove by index.
        // Example: [3, 7] minus id 7 leaves [3], stored as "3".
        defaultProfiles.remove(Integer.valueOf(selectedProfile.id));
        String joined = TextUtils.join(",", defaultProfiles);
        PrefsManager.edit(activity).putString(PrefsManager.SLOT_DEFAULT_PROFILES, joined);
        // A textId of 0 or less leaves the button text unchanged.
        if(textId > 0){
            setDefaultButton.setText(textId);
        }
        // With delete set, the profile's file is removed as well; otherwise the spinner is rebuilt
        // so the default label disappears.
        if(delete){
            deleteSelectedProfile();
        }else {
            populateProfileSpinner(profileSpinner);
            refreshRunnable.run();
            profileSpinner.setSelection(selectedIndex);
        }
    }

    //系统采集文件意图执行结束后的处理
    @Override
    public final void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // data is read only for request code 2 with RESULT_OK. Import errors show a toast; as with
        // the file picker, the imported profile is listed and selected.
        if (requestCode == 2 && resultCode == RESULT_OK) {
            try {
                selectedProfile = profileManager.importProfile(new JSONObject(FileUtils.readString(activity, data.getData())));
                populateProfileSpinner(profileSpinner);
                refreshRunnable.run();
            } catch (Exception e) {
                AppUtils.showToast(activity, R.string.unable_to_import_profile);
            }
        }
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home)
            onBackPressed();
        return super.onOptionsItemSelected(item);
    }

    /*
    在使用系统读取文件之前，获取访问文件的权限的回调
     */
    @Override
    public final void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // For request code 9, a full grant opens the picker. If the system will no longer show a
        // rationale, the never-ask-again toast appears; otherwise the plain denial toast does.
        if (requestCode == 9) {
            if (PermissionUtils.verifyPermissions(grantResults)) {
                showFilePicker();

            } else if (!PermissionUtils.shouldShowRequestPermissionRationale(this,
                    PermissionConstants.STORAGE_PERMISSION)) {

                Toast.makeText(this, R.string.permission_storage_never_ask_again, Toast.LENGTH_SHORT).show();

            } else {
                Toast.makeText(this, R.string.permission_storage_denied, Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public final void onStart() {
        super.onStart();
        // The null check covers an onStart before init has built the runnable; after that it runs
        // each time the screen comes back to the foreground.
        if (refreshRunnable != null) {
            refreshRunnable.run();
        }
    }


    /**
     * Saves the overlay opacity as a fraction under overlay_opacity, e.g. progress 65 stores
     * 0.65f. commit writes synchronously on every change, including those made by setProgress.
     */
    class OpacitySeekBarListener implements SeekBar.OnSeekBarChangeListener{
        TextView textView;
        SharedPreferences sharedPreferences;

        public OpacitySeekBarListener(TextView view,SharedPreferences shared){
            textView = view;
            sharedPreferences = shared;
        }

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            textView.setText(progress + "%");
            sharedPreferences.edit().putFloat("overlay_opacity", progress / 100.0f).commit();
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {

        }
    }

    /**
     * Only dismisses; on the unset-default confirmation, cancelling leaves the default list as it
     * was.
     */
    class CancelListener implements DialogInterface.OnClickListener{
        @Override
        public void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();
        }
    }

}
