/*
 * Edits a single patch and hands the result back through shared state instead of an activity
 * result. start() passes the save path, the patch to edit (or none), its list position and the
 * list size as extras. initViews fills the views from field defaults, then from the incoming patch
 * if there is one. The engine comes from a single-choice dialog. The target file comes from a file
 * picker, opened only once storage permission is held. submit() reads every field, stores a new
 * PatchEntity in AppState.currentPatch, records the edit position when an existing patch was
 * opened, and finishes.
 */
package com.ixlerio.app.module.home.game.local;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.ContextThemeWrapper;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;

import handlers.CancelClickListener;
import handlers.DismissClickListener;
import app.game.local.StoragePermissions;
import app.storage.ButtonClickListener;
import base.BaseActivity;
import state.AppState;
import util.FileUtils2;
import util.StorageUtils;

import butterknife.BindView;
import butterknife.OnClick;
import butterknife.OnLongClick;

import com.ixlerio.app.R;
import com.ixlerio.app.entity.patch.PatchEntity;
import com.developer.filepicker.controller.DialogSelectionListener;
import com.developer.filepicker.model.DialogConfigs;
import com.developer.filepicker.model.DialogProperties;
import com.developer.filepicker.view.FilePickerDialog;

import java.io.File;

import permissions.dispatcher.NeedsPermission;
import permissions.dispatcher.PermissionUtils;
import permissions.dispatcher.RuntimePermissions;

@RuntimePermissions
public class AddPatchActivity extends BaseActivity {

    @BindView(R.id.btn_submit)
    Button btn_submit;

    @BindView(R.id.toolbar)
    Toolbar mToolbar;

    @BindView(R.id.sw)
    Switch sw;

    @BindView(R.id.layout_engine)
    RelativeLayout layout_engine;

    @BindView(R.id.tv_engine)
    TextView tv_engine;

    @BindView(R.id.et_engine_version)
    EditText et_engine_version;

    @BindView(R.id.layout_in_file)
    RelativeLayout layout_in_file;

    @BindView(R.id.tv_in_file)
    TextView tv_in_file;

    @BindView(R.id.et_sort)
    EditText et_sort;

    @BindView(R.id.et_author)
    EditText et_author;

    @BindView(R.id.et_title)
    EditText et_title;

    @BindView(R.id.et_description)
    EditText et_description;

    @BindView(R.id.et_pattern)
    EditText et_pattern;

    @BindView(R.id.et_replacement)
    EditText et_replacement;

    /**
     * Set in initViews and used as the context for dialogs and toasts, so it is null until that
     * call.
     */
    public AddPatchActivity thisActivity;

    /**
     * Mirrors the switch: updated on each switch click and from an edited patch, then copied into
     * the entity built by submit.
     */
    public boolean enabled = false;

    /**
     * Loaded from a string-array resource in initViews; engineIndex indexes it, so an engine value
     * read from a patch must lie in 0..length-1 or the lookup throws.
     */
    public String[] engineNames;

    public int engineIndex = 0;

    public String engineVersion = "";

    /**
     * Target file as cut by the picker handler, for example "js/plugins/a.js" or "index.html"; an
     * empty value means no target, which the user must confirm before saving.
     */
    public String inFile = "";

    public String author = "";

    public String title = "";

    public String description = "";

    public String pattern = "";

    public String replacement = "";

    public int sort = 0;

    public PatchEntity patchEntity;

    /**
     * Position of the edited patch in the caller's list; it is copied to AppState only when an
     * existing patch is submitted.
     */
    public int patchPosition = -1;

    /**
     * Game save path from the extras; showFilePicker uses its parent folder as the starting point.
     */
    public String savePath = "";

    /**
     * 补丁编辑页面
     *
     * @param activity  {@link Activity}
     * @param savePath  本地游戏保存路径
     * @param patchBean 补丁编辑项目
     * @param position  补丁列表位置
     * @param size      补丁列表数量
     */
    public static void start(Activity activity, String savePath, PatchEntity patchBean, int position, int size) {
        // initViews reads each extra back under the same key, so the key strings must match on
        // both sides.
        Intent intent = new Intent(activity, AddPatchActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("extra_local_game_save_path", savePath);
        bundle.putSerializable("EXTRA_LOCAL_GAME_PATCH_BEAN", patchBean);
        bundle.putInt("EXTRA_LOCAL_GAME_PATCH_POSITION", position);
        bundle.putInt("EXTRA_LOCAL_GAME_PATCH_SIZE", size);
        intent.putExtras(bundle);
        activity.startActivity(intent);
    }

    @Override
    public final int getLayoutResId() {
        return R.layout.activity_add_patch;
    }

    @Override
    public final void setupToolbar() {
        // The title follows patchEntity, which is only assigned in initViews from the extras.
        if (patchEntity != null) {
            mToolbar.setTitle(R.string.edit_patch);
        } else {
            mToolbar.setTitle(R.string.add_patch);
        }
        setSupportActionBar(mToolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar == null) return;
        actionBar.setDisplayHomeAsUpEnabled(true);
    }

    @SuppressLint("SetTextI18n")
    @Override
    public final void initViews(Bundle state) {
        // Views get the field defaults first; if the intent has no extras the method returns here,
        // and the page stays in add mode with an empty save path.
        thisActivity = this;
        engineNames = getResources().getStringArray(R.array.patch_engine_array);
        sw.setChecked(enabled);

        tv_engine.setText(engineNames[engineIndex]);
        et_engine_version.setText(engineVersion);

        tv_in_file.setText(inFile);
        et_sort.setText(String.valueOf(sort));

        et_author.setText("");
        et_title.setText(title);
        et_description.setText(description);

        et_pattern.setText(pattern);
        et_replacement.setText(replacement);

        Bundle bundle = getIntent().getExtras();
        if (null == bundle) return;
        savePath = bundle.getString("extra_local_game_save_path");
        patchPosition = bundle.getInt("EXTRA_LOCAL_GAME_PATCH_POSITION");
        int size = bundle.getInt("EXTRA_LOCAL_GAME_PATCH_SIZE");
        Object patchExtra = bundle.getSerializable("EXTRA_LOCAL_GAME_PATCH_BEAN");
        // The instanceof test also rejects a missing extra, leaving patchEntity null and the page
        // in add mode.
        if (patchExtra instanceof PatchEntity) {
            patchEntity = (PatchEntity) patchExtra;
        }
        if (patchEntity != null) {
            btn_submit.setText(R.string.edit);

            enabled = patchEntity.isEnable();
            sw.setChecked(enabled);

            inFile = patchEntity.getInFile();
            tv_in_file.setText(inFile);

            sort = patchEntity.getSort();
            et_sort.setText(String.valueOf(sort));

            // The stored engine value is used directly as an array index into engineNames.
            engineIndex = patchEntity.getEngine();
            tv_engine.setText(engineNames[engineIndex]);

            et_engine_version.setText(patchEntity.getEngineVersion());

            et_author.setText(patchEntity.getAuthor());
            et_title.setText(patchEntity.getTitle());
            et_description.setText(patchEntity.getDescription());

            et_pattern.setText(patchEntity.getPattern());
            et_replacement.setText(patchEntity.getReplacement());
        } else {
            // A new patch gets a sort after the existing ones: with 3 patches in the list the
            // suggested value is (3 + 1) * 10 = 40.
            sort = (size + 1) * 10;
            et_sort.setText(String.valueOf(sort));
        }
    }

    @Override
    public final void onResume() {
        super.onResume();
    }

    /**
     * A long press on the file row offers to clear the target file rather than pick one.
     */
    @OnLongClick({R.id.layout_in_file})
    public void onLongClick(View v) {
        switch (v.getId()) {
            case R.id.layout_in_file:
                showRemoveDialog(false);
                break;
            default:
                break;
        }
    }

    /**
     * Serves two uses: with isChecked false (long press) OK clears the target file; with isChecked
     * true (saving with no target) OK goes on to submit.
     */
    public final void showRemoveDialog(final boolean isChecked) {
        AlertDialog.Builder builder = new AlertDialog.Builder(new android.view.ContextThemeWrapper(thisActivity, R.style.AppTheme));
        builder.setTitle(R.string.notice_title);
        builder.setMessage(getString(R.string.remove_patch_file_path_intro, getString(R.string.app_name)));
        builder.setPositiveButton(R.string.ok, new AlertDialog.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                if (isChecked) {
                    submit();
                } else {
                    inFile = "";
                    tv_in_file.setText(inFile);
                }
            }
        });
        // The cancel button is added only for the clearing case, so the save confirmation offers
        // OK alone.
        if (!isChecked) {
            builder.setNegativeButton(R.string.cancel, new DismissClickListener());
        }
        builder.show();
    }

    /**
     * Index of the selected path taken from the picker's result array; the handler reads only this
     * one entry.
     */
    public static final int defaultIndex = 0;

    /**
     * Opens a single-file picker rooted at /sdcard, limited to the "index.html" and ".js"
     * extensions, starting in the folder of the current target or of the game.
     */
    @NeedsPermission({Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE})
    public final void showFilePicker() {
        DialogProperties properties = new DialogProperties();
        properties.selection_mode = DialogConfigs.SINGLE_MODE;
        properties.selection_type = DialogConfigs.FILE_SELECT;
        properties.root = new File("/sdcard");
        properties.error_dir = new File("/sdcard");
        // the picker starts in the game folder, written with the /sdcard prefix
        if (!android.text.TextUtils.isEmpty(inFile)) {
            // This branch starts from the in-file picked last, for a new or an edited patch.
            String dir = FileUtils2.getParentPath(savePath);
            String filePath = inFile;
            // An "index.html" target starts the picker in the parent of the save path; any other
            // target, such as "js/a.js", is joined to that folder and the picker starts at the
            // parent of the joined path.
            if (filePath.equalsIgnoreCase("index.html")) {
                properties.offset = new File(dir.replace("/storage/emulated/0/", "/sdcard/"));
            } else {
                String parentDir = FileUtils2.getParentPath(dir + "/" + filePath);
                properties.offset = new File(parentDir.replace("/storage/emulated/0/", "/sdcard/"));
            }
        } else {
            String dir = FileUtils2.getParentPath(savePath);
            if (!android.text.TextUtils.isEmpty(dir)) {
                properties.offset = new File(dir.replace("/storage/emulated/0/", "/sdcard/"));
            } else {
                // With no usable parent of the save path the picker falls back to the app's
                // default storage path.
                String defaultPath = StorageUtils.getDefaultPath(thisActivity);
                properties.offset = new File(defaultPath.replace("/storage/emulated/0/", "/sdcard/"));
            }
        }
        properties.extensions = new String[]{"index.html", ".js"};
        properties.show_hidden_files = false;
        FilePickerDialog dialog = new FilePickerDialog(AddPatchActivity.this, properties, android.R.style.Theme_DeviceDefault);
        dialog.setTitle(R.string.select_file_search_in);
        dialog.setDialogSelectionListener(new DialogSelectionListener() {
            @Override
            public void onSelectedFilePaths(String[] files) {
                //files is the array of the paths of files selected by the Application User.//
                String valStr = "";
                // The handler expects at least one path in files.
                String val = files[defaultIndex];
                if (!android.text.TextUtils.isEmpty(val)) {
                    // Paths are cut to what follows the game folder:
                    // "/storage/emulated/0/g/www/js/plugins/a.js" matches "/js/" and becomes
                    // "js/plugins/a.js"; ".../www/index.html" becomes "index.html"; any other path
                    // only loses the "/storage/emulated/0" text.
                    int index = val.lastIndexOf("/js/");
                    if (index < 0) {
                        index = val.lastIndexOf("index.html");
                        if (index < 0) {
                            valStr = val.replace("/storage/emulated/0", "");
                        } else {
                            valStr = val.substring(index);
                        }
                    } else {
                        valStr = val.substring(index + 1);
                    }
                }
                // Assigned even when the selected path is empty, which clears the target.
                inFile = valStr;
                tv_in_file.setText(inFile);
            }
        });
        dialog.show();
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow behaves like the back button and discards unsaved input.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @OnClick({R.id.sw, R.id.layout_engine, R.id.layout_in_file, R.id.btn_submit})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.sw:
                // Keeps the field in step with the switch, since submit reads the field and not
                // the view.
                enabled = sw.isChecked();
                break;
            case R.id.layout_engine: {
                // The listener gets this activity, and the current engineIndex is preselected in
                // the list.
                AlertDialog.Builder builder = new AlertDialog.Builder(new android.view.ContextThemeWrapper(thisActivity, android.R.style.Theme_DeviceDefault_Dialog));
                builder.setTitle(getString(R.string.game_engine_select));
                builder.setSingleChoiceItems(engineNames, engineIndex, new AddPatchEngineListener(this));
                builder.setNegativeButton(getString(R.string.cancel), new CancelClickListener());
                builder.show();
                break;
            }
            case R.id.layout_in_file: {
                // Three paths: permissions already held open the picker at once; a rationale case
                // first shows an allow/deny dialog; otherwise the system request is made.
                String[] permissions = StoragePermissions.permissions;
                if (PermissionUtils.hasSelfPermissions(this, permissions)) {
                    showFilePicker();
                    break;
                }
                if (PermissionUtils.shouldShowRequestPermissionRationale(this, permissions)) {
                    // The request object and the codes 8 and 9 are handed to the dialog buttons'
                    // listener, which handles allow and deny.
                    StoragePermissions.FilePickerRequest request = new StoragePermissions.FilePickerRequest(this);
                    new AlertDialog.Builder(new ContextThemeWrapper(this, android.R.style.Theme_DeviceDefault_Dialog))
                            .setMessage(R.string.permission_storage_rationale_13)
                            .setPositiveButton(R.string.allow, new ButtonClickListener(request, 8))
                            .setNegativeButton(R.string.deny, new ButtonClickListener(request, 9)).show();
                    break;
                }
                // Request code 4 must match the check in onRequestPermissionsResult, or the picker
                // never opens after a grant.
                ActivityCompat.requestPermissions(this, permissions, 4);
                break;
            }
            case R.id.btn_submit:
                // Newlines are removed before the test, so a title made only of line breaks counts
                // as empty; the pattern, by contrast, is tested as typed.
                if (android.text.TextUtils.isEmpty(et_title.getText().toString().replace("\n", ""))) {
                    et_title.requestFocus();
                    et_title.setError(getString(R.string.patch_title_can_not_be_empty));
                    return;
                }
                if (android.text.TextUtils.isEmpty(et_pattern.getText().toString())) {
                    et_pattern.requestFocus();
                    et_pattern.setError(getString(R.string.patch_pattern_can_not_be_empty));
                    return;
                }
                // An empty target file does not block saving; it asks for confirmation, and OK
                // then calls submit.
                if (android.text.TextUtils.isEmpty(tv_in_file.getText())) {
                    showRemoveDialog(true);
                } else {
                    submit();
                }
                break;
            default:
                break;
        }
    }

    public final void submit() {
        // The edit flag and position are set only when an existing patch was opened; a new patch
        // leaves them untouched.
        if (patchEntity != null) {
            AppState.isPatchModified = true;
            AppState.patchPosition = patchPosition;
        }
        String sortStr = et_sort.getText().toString();
        // Only plain digits are accepted. An empty string, "-5" or "1.5" all give sort 0; a number
        // past the int range gives the largest int.
        sort = (sortStr.matches("\\d+")) ? (int) Math.min(Double.parseDouble(sortStr), Integer.MAX_VALUE) : 0;

        // Engine version and title lose their newlines, while author, description, pattern and
        // replacement are kept exactly as typed.
        engineVersion = et_engine_version.getText().toString();
        engineVersion = engineVersion.replace("\n", "");

        author = et_author.getText().toString();

        title = et_title.getText().toString();
        title = title.replace("\n", "");
        description = et_description.getText().toString();

        pattern = et_pattern.getText().toString();
        replacement = et_replacement.getText().toString();
        // The result is passed only through AppState.currentPatch, because start() opens this page
        // with startActivity and no result code.
        AppState.currentPatch = new PatchEntity(enabled, sort, engineIndex, engineVersion, author, title, description, inFile, pattern, replacement);
        finish();
    }

    @Override
    public final void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only request code 4 is handled, the code used by the file-row click.
        if (requestCode == 4) {
            if (PermissionUtils.verifyPermissions(grantResults)) {
                showFilePicker();
            } else {
                // When the system will no longer show a rationale after a denial, the
                // never-ask-again message is shown; otherwise the plain denial message.
                if (!PermissionUtils.shouldShowRequestPermissionRationale(thisActivity, StoragePermissions.permissions)) {
                    Toast.makeText(thisActivity, R.string.permission_storage_never_ask_again, Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(thisActivity, R.string.permission_storage_denied, Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

}
