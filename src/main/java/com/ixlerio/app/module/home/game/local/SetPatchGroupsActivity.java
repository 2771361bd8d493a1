/*
 * Lists a game's patch groups and lets the user add, import and edit them. initData takes the game
 * type, save path and group list from the intent and hands the list to a PatchGroupAdapter, which
 * saves it after every change. The attach menu item goes through a storage-permission check and
 * then opens a file picker limited to .json files. The chosen file's arrays become one new group.
 * AddPatchGroupActivity and the group listeners report back through AppState fields, which
 * onResume applies to the list, re-sorts and saves before clearing them so each result is used
 * once.
 */
package com.ixlerio.app.module.home.game.local;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Intent;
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
import com.ixlerio.app.entity.patch.PatchEntity;
import com.ixlerio.app.entity.patch.PatchGroupEntity;
import com.developer.filepicker.controller.DialogSelectionListener;
import com.developer.filepicker.model.DialogConfigs;
import com.developer.filepicker.model.DialogProperties;
import com.developer.filepicker.view.FilePickerDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import permissions.dispatcher.NeedsPermission;
import permissions.dispatcher.PermissionUtils;
import permissions.dispatcher.RuntimePermissions;

import adapters.PatchGroupAdapter;
import base.BaseActivity;
import app.game.local.GroupItemActionListener;
import app.game.local.PatchGroupsPermissions;
import handlers.DismissClickListener;
import state.AppState;
import util.FileUtils2;
import util.StorageUtils;

/**
 * Game patches group settings activity
 */
@RuntimePermissions
public class SetPatchGroupsActivity extends BaseActivity {
    
    /**
     * Used both as the fallback engine when an import mixes types and as the reset value for
     * AppState.uiEvent in onResume.
     */
    public static final int defaultGroupCode = 0;
    
    @BindView(R.id.toolbar)
    Toolbar mToolbar;
    
    @BindView(R.id.recycle)
    RecyclerView mRecyclerView;
    
    /**
     * Refers to this activity, for the anonymous picker listener and the helper classes that need
     * it.
     */
    public SetPatchGroupsActivity context;
    
    /**
     * Only 1 and 2 turn on the options menu in onCreateOptionsMenu; it stays 0 without extras.
     */
    public int gameType = 0;
    /**
     * Directory hint for the file picker and passed on to AddPatchGroupActivity; may be empty or
     * null.
     */
    public String savePath;
    
    /**
     * The list object the adapter is built on. Additions, replacements and sorting all change it
     * in place, so the adapter and every save see the same list.
     */
    public List<PatchGroupEntity> patchGroups = new ArrayList<>();
    
    public PatchGroupAdapter adapter;
    
    @Override
    public final int getLayoutId() {
        return R.layout.activity_set_patch_group;
    }
    
    @Override
    public final void initToolbar() {
        final ActionBar actionBar;
        
        mToolbar.setTitle(R.string.game_patch_group);
        setSupportActionBar(mToolbar);
        
        actionBar = getSupportActionBar();
        
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }
    
    @Override
    @SuppressLint("SetTextI18n")
    public final void initData(Bundle savedInstanceState) {
        context = this;
        
        final Intent intent = getIntent();
        final Bundle extras = intent.getExtras();
        
        if (extras != null) {
            gameType = extras.getInt("extra_local_game_type");
            savePath = extras.getString("extra_local_game_save_path");
            // Replaces the empty default with the intent's list, so the adapter below works on the
            // caller's groups.
            patchGroups = (List<PatchGroupEntity>) extras.getSerializable("EXTRA_LOCAL_GAME_PATCH_GROUP");
        }
        
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(context));//线性显示
        adapter = new PatchGroupAdapter(mRecyclerView, patchGroups);
        mRecyclerView.setAdapter(adapter);
        // Click and long click get separate listener instances, each holding this activity.
        adapter.itemClickListener = new GroupItemActionListener(context);
        adapter.itemLongClickListener = new GroupItemActionListener(context);
    }
    
    @NeedsPermission({
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
    })
    public final void pickPatchFile() {
        final DialogProperties properties = new DialogProperties();
        
        properties.selection_mode = DialogConfigs.SINGLE_MODE;
        properties.selection_type = DialogConfigs.FILE_SELECT;
        // The picker can browse only under /sdcard, and the starting folder below is rewritten to
        // match.
        properties.root = new File("/sdcard");
        properties.error_dir = new File("/sdcard");
        // start the picker at the save path when there is one
        if (!TextUtils.isEmpty(savePath)) {
            // Starts in the save file's parent folder. The /storage/emulated/0/ prefix is swapped
            // for /sdcard/ so the start folder lies under the root set above; for example
            // /storage/emulated/0/Game/save becomes /sdcard/Game.
            properties.offset = new File(FileUtils2.getParentPath(savePath).replace("/storage/emulated/0/", "/sdcard/"));
        } else {
            properties.offset = new File(StorageUtils.getStoragePath(context).replace("/storage/emulated/0/", "/sdcard/"));
        }
        properties.extensions = new String[]{".json"};
        properties.show_hidden_files = false;
        
        final FilePickerDialog dialog = new FilePickerDialog(context, properties, android.R.style.Theme_DeviceDefault);
        
        dialog.setTitle(R.string.select_game_patch_file);
        dialog.setDialogSelectionListener(new DialogSelectionListener() {
            @Override
            public void onSelectedFilePaths(String[] files) {
                // Single-file mode, so only the first path is used.
                final String filePath = files[0];
                
                int engine = defaultGroupCode;
                
                String jsonString = "";
                // check file exists
                if (FileUtils2.isFileExists(filePath)) {
                    jsonString = FileUtils2.readFileToString(filePath);
                }
                
                // A missing or empty file gives an empty string and the selection is quietly
                // ignored, with no toast.
                if (!TextUtils.isEmpty(jsonString)) {
                    List<String> authorList = new ArrayList<>();
                    List<String> commentList = new ArrayList<>();
                    List<Integer> typeList = new ArrayList<>();
                    List<PatchEntity> patches = new ArrayList<>();
                    
                    final JSONObject objRoot;
                    
                    try {
                        objRoot = new JSONObject(jsonString);
                        
                        // Each top-level key names an engine and maps to an array of patches.
                        // rpgmmv becomes type 1, rpgmmz type 2, and any other key type 0, ignoring
                        // case.
                        final Iterator keys = objRoot.keys();
                        
                        while (keys.hasNext()) {
                            int tempType = 0;
                            
                            final String key = (String) keys.next();
                            if (key.equalsIgnoreCase("rpgmmv")) {
                                tempType = 1;
                            } else if (key.equalsIgnoreCase("rpgmmz")) {
                                tempType = 2;
                            }
                            
                            // The type is recorded before the empty-key check, so even a skipped
                            // key counts toward the engine choice below.
                            if ((!typeList.contains(tempType))) {
                                typeList.add(tempType);
                            }
                            
                            if (TextUtils.isEmpty(key)) {
                                continue;
                            }
                            
                            final JSONArray array = objRoot.optJSONArray(key);
                            
                            if (array != null) {
                                final int size = array.length();
                                // Sort values restart for every key: the patches in each array get
                                // 10, 20, 30 and so on from their position. An entry that is not
                                // an object makes optJSONObject return null, and the optString
                                // call that follows throws into the catch below, so the whole
                                // import fails.
                                for (int i = 0; i < size; i++) {
                                    final JSONObject patchEntry = array.optJSONObject(i);
                                    
                                    final String author = patchEntry.optString("author");
                                    // Authors and comments are collected without repeats, in the
                                    // order they first appear, for the group's joined summary.
                                    if (!authorList.contains(author)) {
                                        authorList.add(author);
                                    }
                                    
                                    final String comment = patchEntry.optString("comment");
                                    if (!commentList.contains(comment)) {
                                        commentList.add(comment);
                                    }
                                    
                                    patches.add(new PatchEntity(
                                            true,
                                            (i + 1) * 10,
                                            tempType,
                                            "",
                                            author,
                                            comment,
                                            "",
                                            "",
                                            patchEntry.optString("key"),
                                            patchEntry.optString("value")
                                    ));
                                }
                            }
                        }
                        
                        // The engine is set only when every key maps to the same type: keys rpgmmv
                        // alone give 1, while rpgmmv together with rpgmmz give [1, 2] and fall
                        // back to 0.
                        if (typeList.size() == 1) {
                            engine = typeList.get(0);
                        }
                        
                        // Joins the distinct authors with ", ", so ["A", "B"] becomes "A, B"; an
                        // empty list leaves "". The comments below are joined the same way.
                        String author = "";
                        if (authorList.size() > 0) {
                            StringBuilder sb = new StringBuilder();
                            Iterator<String> iterator = authorList.iterator();
                            if (iterator.hasNext()) {
                                while (true) {
                                    sb.append(iterator.next());
                                    if (!iterator.hasNext()) {
                                        break;
                                    }
                                    sb.append(", ");
                                }
                            }
                            author = sb.toString();
                        }
                        
                        String comment = "";
                        if (commentList.size() > 0) {
                            StringBuilder sb = new StringBuilder();
                            Iterator<String> iterator = commentList.iterator();
                            if (iterator.hasNext()) {
                                while (true) {
                                    sb.append(iterator.next());
                                    if (!iterator.hasNext()) {
                                        break;
                                    }
                                    sb.append(", ");
                                }
                            }
                            comment = sb.toString();
                        }
                        
                        // The imported group always gets sort value 10 and holds every patch read
                        // from every key.
                        PatchGroupEntity patchGroupEntity = new PatchGroupEntity(
                                true,
                                10,
                                engine,
                                "",
                                author,
                                comment,
                                "",
                                patches
                        );
                        
                        // Duplicate detection relies on PatchGroupEntity's equals; a match shows
                        // the notice and leaves the list and the saved data unchanged.
                        if (patchGroups.contains(patchGroupEntity)) {
                            showDuplicateDialog();
                        } else {
                            patchGroups.add(patchGroupEntity);
                            adapter.notifyDataSetChanged();
                            mRecyclerView.smoothScrollToPosition(patchGroups.size());
                            adapter.savePatchGroups(patchGroups);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        Toast.makeText(context, R.string.import_failed, Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
        dialog.show();
    }
    
    /**
     * Shared by the import path and onResume whenever a group equal to an existing one would be
     * added.
     */
    public final void showDuplicateDialog() {
        new AlertDialog.Builder(new ContextThemeWrapper(context, R.style.AppTheme))
                .setTitle(R.string.notice_title)
                .setMessage(R.string.patch_group_exists)
                .setPositiveButton(R.string.ok, new DismissClickListener())
                .show();
    }
    
    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {
        // Returning true shows the menu even when nothing was inflated, so for other game types
        // the toolbar simply has no items.
        if (gameType == 1 || gameType == 2) {
            getMenuInflater().inflate(R.menu.menu_patch_group, menu);
        }
        return true;
    }
    
    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home: {
                onBackPressed();
                return true;
            }
            case R.id.attach_file: {
                // Three-way check. If permission is already held, the picker opens. If a rationale
                // should be shown, a dialog lets the user proceed or cancel the pending request.
                // Otherwise the system prompt is requested with code 12, which
                // onRequestPermissionsResult matches.
                String[] permissions = PatchGroupsPermissions.storagePermissions;
                if (PermissionUtils.hasSelfPermissions(this, permissions)) {
                    pickPatchFile();
                } else if (PermissionUtils.shouldShowRequestPermissionRationale(this, permissions)) {
                    final PatchGroupsPermissions.PatchGroupsPermissionRequest request = new PatchGroupsPermissions.PatchGroupsPermissionRequest(this);
                    new AlertDialog.Builder(new ContextThemeWrapper(this, android.R.style.Theme_DeviceDefault_Dialog))
                            .setMessage(R.string.permission_storage_rationale_13)
                            .setPositiveButton(R.string.allow, (dialog, which) -> request.proceed())
                            .setNegativeButton(R.string.deny, (dialog, which) -> request.cancel())
                            .show();
                } else {
                    ActivityCompat.requestPermissions(this, permissions, 12);
                }
                return true;
            }
            case R.id.add: {
                // Opens the editor for a new group, passing -1 and the current group count; the
                // result arrives through AppState and is applied in onResume.
                AddPatchGroupActivity.start(this, savePath, null, -1, patchGroups.size());
                return true;
            }
        }
        return super.onOptionsItemSelected(item);
    }
    
    @Override
    public final void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 12: {
                // On denial, a false rationale check means the user chose not to be asked again,
                // so that case gets its own toast.
                if (PermissionUtils.verifyPermissions(grantResults)) {
                    pickPatchFile();
                } else {
                    // The user denied the permission.
                    if (!PermissionUtils.shouldShowRequestPermissionRationale(this, PatchGroupsPermissions.storagePermissions)) {
                        Toast.makeText(this, R.string.permission_storage_never_ask_again, Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(this, R.string.permission_storage_denied, Toast.LENGTH_SHORT).show();
                    }
                }
                break;
            }
        }
    }
    
    @Override
    public final void onResume() {
        super.onResume();
        boolean hasDuplicate = false;

        // A pending group is either an edited group that replaces the one at patchGroupEditIndex,
        // or a new one that is added unless an equal group already exists. In both cases the flag
        // and the pending reference are cleared, so returning to this screen again does not apply
        // it twice.
        if (AppState.pendingPatchGroup != null) {
            if (AppState.patchGroupEditing) {
                AppState.patchGroupEditing = false;
                this.patchGroups.set(AppState.patchGroupEditIndex, AppState.pendingPatchGroup);
            } else {
                if (this.patchGroups.contains(AppState.pendingPatchGroup)) {
                    showDuplicateDialog();
                    hasDuplicate = true;
                } else {
                    this.patchGroups.add(AppState.pendingPatchGroup);
                }
            }
            
            if (!hasDuplicate) {
                // After sorting, the new or edited group is found by its sort value. With sorts
                // 10, 20 and 30 and a pending sort of 20, position is 1. If another group shares
                // that sort, the first match wins.
                Collections.sort(this.patchGroups, new PatchGroupSortComparator());
                
                // get new insert position
                int position = 0;
                int size = this.patchGroups.size();
                for (int i = 0; i < size; i++) {
                    if (this.patchGroups.get(i).getSort() == AppState.pendingPatchGroup.getSort()) {
                        position = i;
                        break;
                    }
                }
                
                // The adapter is told about the re-sorted list before scrolling to the group and
                // saving.
                adapter.updateSort(this.patchGroups);
                mRecyclerView.smoothScrollToPosition(position);
                adapter.savePatchGroups(this.patchGroups);
            }
            
            AppState.pendingPatchGroup = null;
        } else if (AppState.uiEvent == 14) {
            if (AppState.patchGroupEditIndex > -1) {
                this.patchGroups.get(AppState.patchGroupEditIndex).setPatches(AppState.pendingPatches);
            }
            AppState.uiEvent = defaultGroupCode;
            AppState.pendingPatches = null;
            AppState.patchGroupEditIndex = -1;
            
            adapter.notifyDataSetChanged();
            adapter.savePatchGroups(this.patchGroups);
        }
    }
    
}
