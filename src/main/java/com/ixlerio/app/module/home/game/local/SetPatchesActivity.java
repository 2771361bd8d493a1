/*
 * Shows and edits the patch list of one local game: the game type, save path and patch list come
 * in through the intent extras and are displayed by a PatchAdapter. The add item opens
 * AddPatchActivity, and the attach item asks for storage permission and then opens a single-file
 * picker for .json files whose choice goes to PatchFileSelectionListener. Each time the screen
 * resumes, onResume takes any patch left in AppState.currentPatch and merges it into the list. It
 * then re-sorts and renumbers the list and publishes it through AppState.pendingPatches.
 */
package com.ixlerio.app.module.home.game.local;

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
import adapter.PatchAdapter;
import base.BaseActivity;
import com.ixlerio.app.entity.patch.PatchEntity;
import handlers.DismissClickListener;
import app.game.local.PatchItemListener;
import state.AppState;
import util.FileUtils2;
import util.PermissionConstants;
import util.StorageUtils;
import com.developer.filepicker.model.DialogConfigs;
import com.developer.filepicker.model.DialogProperties;
import com.developer.filepicker.view.FilePickerDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import permissions.dispatcher.PermissionUtils;
import permissions.dispatcher.RuntimePermissions;

@RuntimePermissions
public class SetPatchesActivity extends BaseActivity {
    /**
     * Used as the game type when the intent carries no extras; onCreateOptionsMenu shows its items
     * only for types 1 and 2, so type 0 gets no add or attach items.
     */
    public static final int DEFAULT_VALUE = 0;
    @BindView(R.id.recycle)
    RecyclerView mRecyclerView;
    @BindView(R.id.toolbar)
    Toolbar mToolbar;
    /**
     * Self reference set in initViews and used as the Context for the adapter's layout manager,
     * dialogs and the file picker.
     */
    public SetPatchesActivity activity;
    public PatchAdapter patchAdapter;
    public int gameType = DEFAULT_VALUE;
    public String savePath;//当前游戏存档目录
    /**
     * Replaced in initViews by the list from the extras, handed to the adapter there and changed
     * in place by onResume.
     */
    public List<PatchEntity> patches = new ArrayList<>();

    @Override
    public final int getLayoutId() {
        return R.layout.activity_set_patches;
    }

    @Override
    public final void initToolbar() {
        mToolbar.setTitle(R.string.game_patch);
        setSupportActionBar(mToolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }

    @Override
    @SuppressLint("SetTextI18n")
    public final void initViews(Bundle savedInstanceState) {
        activity = this;

        Bundle extras = this.getIntent().getExtras();
        if (extras != null) {
            gameType = extras.getInt("extra_local_game_type");
            savePath = extras.getString("extra_local_game_save_path");
            // The group position is kept in shared AppState instead of a field of this activity.
            AppState.patchGroupEditIndex = extras.getInt("EXTRA_LOCAL_GAME_PATCH_GROUP_POSITION");
            patches = (List<PatchEntity>) extras.getSerializable("EXTRA_LOCAL_GAME_PATCHES");
            // A missing or null patch extra becomes an empty list, so patches.size() and the
            // adapter never see null.
            if (patches == null) {
                patches = new ArrayList<>();
            }
        }

        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(activity));
        patchAdapter = new PatchAdapter(mRecyclerView, patches);
        mRecyclerView.setAdapter(patchAdapter);
        // Two separate PatchItemListener objects, both bound to this activity, serve selection and
        // sorting.
        patchAdapter.selectListener = new PatchItemListener(this);
        patchAdapter.sortListener = new PatchItemListener(this);
    }

    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {
        if (gameType == 1 || gameType == 2) {
            getMenuInflater().inflate(R.menu.menu_patches, menu);
        }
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
                // The current count is passed along with savePath when opening the add screen.
                AddPatchActivity.start(this, savePath, null, -1, patches.size());
                return true;
            case R.id.attach_file:
                // answered with request code 13 in onRequestPermissionsResult, which opens the picker
                ActivityCompat.requestPermissions(this, PermissionConstants.storagePermissions, 13);
                return true;
            default:
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public final void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 13) {
            if (PermissionUtils.verifyPermissions(grantResults)) {
                final DialogProperties properties = new DialogProperties();
                properties.selection_mode = DialogConfigs.SINGLE_MODE;
                properties.selection_type = DialogConfigs.FILE_SELECT;
                properties.root = new File("/sdcard");
                properties.error_dir = new File("/sdcard");
                if (!TextUtils.isEmpty(savePath)) {
                    // The picker root is /sdcard, so the start folder is rewritten into that form;
                    // for example "/storage/emulated/0/Games/x" becomes "/sdcard/Games/x".
                    properties.offset = new File(FileUtils2.getParentPath(savePath).replace("/storage/emulated/0/", "/sdcard/"));
                } else {
                    String defaultPath = StorageUtils.getDefaultPath(activity);
                    properties.offset = new File(defaultPath.replace("/storage/emulated/0/", "/sdcard/"));
                }
                properties.extensions = new String[]{".json"};
                properties.show_hidden_files = false;

                FilePickerDialog dialog = new FilePickerDialog(activity, properties, android.R.style.Theme_DeviceDefault);
                dialog.setTitle(R.string.select_game_patch_file);
                dialog.setDialogSelectionListener(new PatchFileSelectionListener(this));
                dialog.show();
            } else if (!PermissionUtils.shouldShowRequestPermissionRationale(this, PermissionConstants.storagePermissions)) {
                Toast.makeText(this, R.string.permission_storage_never_ask_again, Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(this, R.string.permission_storage_denied, Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public final void onResume() {
        super.onResume();
        // A null currentPatch means no patch is waiting, so the list stays untouched.
        if (AppState.currentPatch == null) {
            return;
        }
        boolean exist = false;
        //修改
        if (AppState.isPatchModified) {
            AppState.isPatchModified = false;
            // An edit replaces the entry at patchPosition, and the position is then reset to -1.
            patches.set(AppState.patchPosition, AppState.currentPatch);
            AppState.patchPosition = -1;
        } else { //新增
            //查看是否在列表中存在,如果存在则不添加
            if (patches.contains(AppState.currentPatch)) {
                AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(activity, R.style.AppTheme));
                builder.setTitle(R.string.notice_title);
                builder.setMessage(R.string.patch_exists);
                builder.setPositiveButton(R.string.ok, new DismissClickListener());
                builder.show();
                exist = true;
            } else {
                patches.add(AppState.currentPatch);
            }
        }

        if (!exist) {
            // The index of the first entry whose sort equals the current patch's sort is found
            // before renumbering, because renumbering changes those values. For example, sorts 10,
            // 20, 15 sort to 10, 15, 20; the patch with 15 is found at index 1, and the list is
            // renumbered to 10, 20, 30.
            Collections.sort(patches, new PatchSortComparator());
            int position = 0;
            int size = patches.size();
            for (int i = 0; i < size; i++) {
                PatchEntity entity = patches.get(i);
                if (entity.getSort() == AppState.currentPatch.getSort()) {
                    position = i;
                    break;
                }
            }

            // renumber the sort values in steps of 10
            for (int i = 0; i < size; i++) {
                patches.get(i).setSort((i + 1) * 10);
            }
            patchAdapter.notifyDataSetChanged();
            // Scrolls to where the added or edited patch landed after sorting.
            mRecyclerView.smoothScrollToPosition(position);
            // The renumbered list is handed on through AppState along with event code 14.
            AppState.uiEvent = 14;
            AppState.pendingPatches = patches;
        }

        // Cleared on every path past the null check, so the same patch is not merged again on the
        // next resume.
        AppState.currentPatch = null;
    }
}
