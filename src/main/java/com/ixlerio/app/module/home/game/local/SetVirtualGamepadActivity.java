/*
 * Shows and edits the virtual gamepad entries of one local game, each linking an input control
 * profile id with enable, sort, author, title and description values. The list comes in through
 * the intent extras and is displayed by a GamepadAdapter. New entries come from
 * AddVirtualGamepadActivity, or from a picked file once storage permission is granted: either an
 * ixlerio.json bundle with many entries or a single .icp profile. Imports first check stored
 * profiles for an identical copy, then register new profiles through InputControlManager and
 * append entries. onResume merges any entry left in AppState.currentGamepad, re-sorts and
 * renumbers the list, and publishes it through AppState.changedGamepads.
 */
package com.ixlerio.app.module.home.game.local;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.ContextThemeWrapper;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import com.ixlerio.app.R;
import base.BaseActivity;
import com.ixlerio.app.core.AppUtils;
import com.ixlerio.app.core.FileUtils;
import com.ixlerio.app.entity.game.GameInputControlEntity;
import handlers.DismissClickListener;
import app.game.local.GamepadItemListener;
import app.game.local.VirtualGamepadPermissions;
import gamepad.GamepadAdapter;
import controls.InputControlManager;
import com.ixlerio.app.module.setting.inputcontrol.InputControlProfile;
import state.AppState;
import app.storage.ButtonClickListener;
import util.FileUtils2;
import util.StorageUtils;
import util.ToastUtils;
import com.developer.filepicker.controller.DialogSelectionListener;
import com.developer.filepicker.model.DialogConfigs;
import com.developer.filepicker.model.DialogProperties;
import com.developer.filepicker.view.FilePickerDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import permissions.dispatcher.NeedsPermission;
import permissions.dispatcher.PermissionUtils;
import permissions.dispatcher.RuntimePermissions;

@RuntimePermissions
public class SetVirtualGamepadActivity extends BaseActivity {
    @BindView(R.id.toolbar)
    Toolbar mToolbar;
    @BindView(R.id.recycle)
    RecyclerView mRecyclerView;
    /**
     * Self reference set in initViews and used as the Context for the picker, the profile manager
     * and dialogs.
     */
    public SetVirtualGamepadActivity activity;
    public GamepadAdapter gamepadAdapter;
    /**
     * Replaced in initViews by the list in the EXTRA_LOCAL_GAME_PATCH_GROUP extra whenever extras
     * exist, then handed to the adapter.
     */
    public List<GameInputControlEntity> gamepads = new ArrayList<>();

    @Override
    public final int getLayoutId() {
        return R.layout.activity_set_virtual_gamepad;
    }

    @Override
    public final void initToolbar() {
        mToolbar.setTitle(R.string.game_virtual_gamepad);
        setSupportActionBar(mToolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }

    @SuppressLint("SetTextI18n")
    @Override
    public final void initViews(Bundle savedInstanceState) {
        activity = this;
        Bundle extras = this.getIntent().getExtras();
        if (extras != null) {
            extras.getInt("extra_local_game_type");
            gamepads = (List<GameInputControlEntity>) extras.getSerializable("EXTRA_LOCAL_GAME_PATCH_GROUP");
        }

        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(activity));
        gamepadAdapter = new GamepadAdapter(mRecyclerView, gamepads);
        mRecyclerView.setAdapter(gamepadAdapter);
        // Two separate GamepadItemListener objects, both bound to this activity, serve selection
        // and sorting.
        gamepadAdapter.selectListener = new GamepadItemListener(this);
        gamepadAdapter.sortListener = new GamepadItemListener(this);
    }

    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {
        // Unlike the patch screen, this menu is inflated for every game.
        getMenuInflater().inflate(R.menu.menu_patch_group, menu);
        return true;
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            case android.R.id.home:
                onBackPressed();
                return true;
            case R.id.add:
                AddVirtualGamepadActivity.start(this, null, -1, gamepads.size());
                return true;
            case R.id.attach_file: {
                // There are three paths: with permission already held, the picker opens at once.
                // If a rationale is due, a dialog hands the request to ButtonClickListener with
                // code 16 for allow and 17 for deny. Otherwise the system request uses code 14,
                // which onRequestPermissionsResult answers.
                String[] perms = VirtualGamepadPermissions.storagePermissions;
                if (PermissionUtils.hasSelfPermissions(this, perms)) {
                    showFilePicker();
                } else {
                    if (PermissionUtils.shouldShowRequestPermissionRationale(this, perms)) {
                        VirtualGamepadPermissions.VirtualGamepadPermissionRequest request = new VirtualGamepadPermissions.VirtualGamepadPermissionRequest(this);
                        new AlertDialog.Builder(new ContextThemeWrapper(this, android.R.style.Theme_DeviceDefault_Dialog)).setMessage(R.string.permission_storage_rationale_13).setPositiveButton(R.string.allow, new ButtonClickListener(request, 16)).setNegativeButton(R.string.deny, new ButtonClickListener(request, 17)).show();
                    } else {
                        ActivityCompat.requestPermissions(this, perms, 14);
                    }
                }

                return true;
            }
            default:
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public final void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 14) {
            onShowFilePickerResult(grantResults);
        }
    }

    /**
     * Opens the picker only when every requested permission was granted. On a denial it tells
     * "never ask again" apart from a plain refusal by checking whether a rationale would still be
     * shown.
     */
    private void onShowFilePickerResult(int[] grantResults) {
        if (PermissionUtils.verifyPermissions(grantResults)) {//允许
            showFilePicker();
            return;
        }

        String[] perms = VirtualGamepadPermissions.storagePermissions;
        if (!PermissionUtils.shouldShowRequestPermissionRationale(SetVirtualGamepadActivity.this, perms)) {
            Toast.makeText(this, R.string.permission_storage_never_ask_again, Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(this, R.string.permission_storage_denied, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * The annotation declares the storage permissions for the permissions library; the callers
     * here open the picker only after those are held or granted.
     */
    @NeedsPermission({Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE})
    public final void showFilePicker() {
        final DialogProperties properties = new DialogProperties();
        properties.selection_mode = DialogConfigs.SINGLE_MODE;
        properties.selection_type = DialogConfigs.FILE_SELECT;
        properties.root = new File("/sdcard");
        properties.error_dir = new File("/sdcard");
        String defaultPath = StorageUtils.getDefaultPath(activity);
        // The start folder is the default storage path rewritten to sit under the /sdcard root;
        // for example "/storage/emulated/0/ixlerio" becomes "/sdcard/ixlerio".
        properties.offset = new File(defaultPath.replace("/storage/emulated/0/", "/sdcard/"));
        // Two kinds are accepted: the bundle file named ixlerio.json, and single profiles ending in
        // .icp.
        properties.extensions = new String[]{"ixlerio.json", ".icp"};
        properties.show_hidden_files = false;

        FilePickerDialog dialog = new FilePickerDialog(activity, properties, android.R.style.Theme_DeviceDefault);
        dialog.setTitle(R.string.select_virtual_gamepad_file);
        dialog.setDialogSelectionListener(new DialogSelectionListener() {
            @Override
            public final void onSelectedFilePaths(String[] files) {
                // Single selection mode is configured above, so only the first path is used.
                String path = files[0];
                String name = FileUtils2.getFileName(path);
                String ext = FileUtils2.getExtension(name);
                String code = "";
                // A missing or empty file leaves code empty, and the import then ends with no
                // message.
                if (FileUtils2.exists(path)) {
                    code = FileUtils2.readText(path);
                }

                if (!TextUtils.isEmpty(code)) {
                    // The exact file name is checked first, so a file named ixlerio.json never
                    // reaches the .icp branch. The extension is compared without its dot.
                    if (name.equals("ixlerio.json")) {//导入键位
                        if (TextUtils.isEmpty(code)) { //配置文件不可用
                            ToastUtils.show(R.string.no_input_control_profile_available);
                            return;
                        }

                        try {
                            JSONObject jsonObject = new JSONObject(code);
                            jsonObject.optString("input_controls");
                            // Each element of input_controls should hold a "profile" object plus
                            // enable, sort, author, title and description fields.
                            JSONArray jsonArray = jsonObject.optJSONArray("input_controls");
                            if (jsonArray != null) {
                                InputControlManager inputControlManager = new InputControlManager(activity);
                                // The stored profiles are listed once, before the loop, and each
                                // entry is checked against that list.
                                ArrayList<InputControlProfile> profiles = inputControlManager.getProfiles();
                                int length = jsonArray.length();
                                for (int i = 0; i < length; ++i) {
                                    JSONObject jso = jsonArray.optJSONObject(i);
                                    if (jso == null) {
                                        continue;
                                    }

                                    // "profile" is read both as an object to import and as text to
                                    // compare. An entry without an object "profile" is skipped.
                                    JSONObject profile = jso.optJSONObject("profile"), profileJson;
                                    String data = jso.optString("profile");
                                    if (profile != null) {
                                        // A separate copy is parsed from the text, so removing
                                        // "id" for the comparison leaves the profile object that
                                        // gets imported unchanged.
                                        profileJson = new JSONObject(data);
                                        profileJson.remove("id");
                                        //已存在的配置ID
                                        int existsId = 0;
                                        int size = profiles.size();
                                        // A stored profile counts as the same when its file,
                                        // parsed and stripped of "id", gives exactly the same JSON
                                        // string; because Android's JSONObject keeps insertion
                                        // order, the same fields in a different order do not
                                        // match.
                                        for (int j = 0; j < size; j++) {
                                            InputControlProfile ip = profiles.get(j);
                                            String _data = FileUtils.readString(InputControlProfile.getProfilePath(activity, ip.id));
                                            JSONObject ipjo = new JSONObject(_data);
                                            ipjo.remove("id");
                                            if (profileJson.toString().equals(ipjo.toString())) {
                                                existsId = ip.id;
                                                break;
                                            }
                                        }

                                        // existsId stays 0 when no stored profile matched; a match
                                        // only shows a notice and the loop goes on to the next
                                        // entry.
                                        if (existsId > 0) {//已存在
                                            ToastUtils.show(R.string.input_control_profile_exists);
                                        } else {
                                            InputControlProfile ip = inputControlManager.importProfile(profile);
                                            if (ip == null) {
                                                ToastUtils.show(R.string.import_failed);
                                                // A failed import skips just this entry; the entries
                                                // before and after it are still processed.
                                                continue;
                                            }

                                            // The new entry takes the id of the profile just
                                            // imported and the other values from the entry; a
                                            // missing enable field reads as false and a missing
                                            // sort as 0.
                                            GameInputControlEntity entity = new GameInputControlEntity(jso.optBoolean("enable"), jso.optInt("sort"), ip.id, jso.optString("author"), jso.optString("title"), jso.optString("description"));
                                            gamepads.add(entity);
                                            gamepadAdapter.notifyDataSetChanged();
                                            // The list is published through AppState with event
                                            // code 18 after each added entry, not once at the end.
                                            AppState.uiEvent = 18;
                                            AppState.changedGamepads = gamepads;
                                        }
                                    }
                                }
                            }
                        } catch (Exception e) {
                            // Any exception aborts the remaining entries, including one from a
                            // stored profile file that fails to parse, while entries already added
                            // stay in the list.
                            e.printStackTrace();
                            ToastUtils.show(R.string.import_failed);
                        }

                    } else if (ext.equals("icp")) {//导入单个键位
                        // In this branch the whole file is a single profile, so the duplicate
                        // check runs once against the stored profiles.
                        InputControlManager inputControlManager = new InputControlManager(activity);
                        ArrayList<InputControlProfile> profiles = inputControlManager.getProfiles();
                        try {
                            JSONObject profile = new JSONObject(code);
                            // Here the parsed object itself loses "id", which is why a fresh parse
                            // of the text is imported below.
                            profile.remove("id");

                            int existsId = 0;
                            int size = profiles.size();
                            for (int j = 0; j < size; j++) {
                                InputControlProfile ip = profiles.get(j);
                                String data = FileUtils.readString(InputControlProfile.getProfilePath(activity, ip.id));
                                JSONObject ipjo = new JSONObject(data);
                                ipjo.remove("id");
                                if (profile.toString().equals(ipjo.toString())) {
                                    existsId = ip.id;
                                    break;
                                }
                            }

                            if (existsId > 0) { //已存在
                                ToastUtils.show(R.string.input_control_profile_exists);
                                return;
                            }

                            // The import gets the profile as it was read, "id" included.
                            InputControlProfile imported = inputControlManager.importProfile(new JSONObject(code));
                            if (imported != null) {
                                // The new entry is enabled and sorts after the rest: with 3
                                // entries renumbered 10, 20, 30, it gets (3 + 1) * 10 = 40. Its
                                // title is the profile name, and author and description stay
                                // empty.
                                GameInputControlEntity entity = new GameInputControlEntity(true, (gamepads.size() + 1) * 10, imported.id, "", imported.name, "");
                                gamepads.add(entity);
                                gamepadAdapter.notifyDataSetChanged();
                                AppState.uiEvent = 18;
                                AppState.changedGamepads = gamepads;
                            } else {
                                ToastUtils.show(R.string.unable_to_import_profile);
                            }
                        } catch (JSONException e) {
                            // Only JSON errors are caught here, either in the picked file or in a
                            // stored profile file.
                            AppUtils.showToast(activity, R.string.unable_to_import_profile);
                            e.printStackTrace();
                        }
                    }
                }
            }
        });
        dialog.show();
    }

    @Override
    public final void onResume() {
        super.onResume();
        // A null currentGamepad means no entry is waiting, so the list stays untouched.
        if (AppState.currentGamepad == null) {
            return;
        }
        boolean exist = false;
        //修改
        if (AppState.isGamepadModified) {
            AppState.isGamepadModified = false;
            // An edit replaces the entry at gamepadPosition instead of adding one.
            gamepads.set(AppState.gamepadPosition, AppState.currentGamepad);
        } else { //新增
            //查看是否在列表中存在,如果存在则不添加
            if (gamepads.contains(AppState.currentGamepad)) {
                AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(activity, android.R.style.Theme_DeviceDefault));
                builder.setTitle(R.string.notice_title);
                builder.setMessage(R.string.virtual_gamepad_exists);
                builder.setPositiveButton(R.string.ok, new DismissClickListener());
                builder.show();
                exist = true;
            } else {
                gamepads.add(AppState.currentGamepad);
            }
        }

        if (!exist) {
            // The position of the first entry whose sort equals the current entry's is found
            // before renumbering changes those values. For example, sorts 10, 30, 20 sort to 10,
            // 20, 30, so an entry added with 20 is found at index 1, and renumbering gives 10, 20,
            // 30.
            Collections.sort(gamepads, new GamepadSortComparator());
            int position = 0;
            int size = gamepads.size();
            for (int i = 0; i < size; i++) {
                GameInputControlEntity entity = gamepads.get(i);
                if (entity.sort == AppState.currentGamepad.sort) {
                    position = i;
                    break;
                }
            }

            // renumber the sort values in steps of 10
            for (int i = 0; i < size; i++) {
                gamepads.get(i).sort = (i + 1) * 10;
            }
            gamepadAdapter.notifyDataSetChanged();
            mRecyclerView.smoothScrollToPosition(position);
            AppState.uiEvent = 18;
            // The renumbered list is handed on through AppState along with event code 18, the same
            // code the file imports use.
            AppState.changedGamepads = gamepads;
        }

        // Cleared on every path past the null check, so the same entry is not merged again on the
        // next resume.
        AppState.currentGamepad = null;
    }
}
