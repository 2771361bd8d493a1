/*
 * Edits the header fields of a patch group: enabled state, sort, engine, engine version, author,
 * title and description. The result goes back through shared state. start() passes the group to
 * edit (or none), its position and the list size as extras. initViews fills the views and switches
 * to edit mode when a group arrives. On submit, an edited group sets AppState.patchGroupEditing
 * and patchGroupEditIndex and keeps its existing patch list. A new group gets an empty list.
 * Either way the page stores a new PatchGroupEntity in AppState.pendingPatchGroup and finishes.
 */
package com.ixlerio.app.module.home.game.local;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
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

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;

import handlers.CancelClickListener;
import base.BaseActivity;
import state.AppState;

import butterknife.BindView;
import butterknife.OnClick;

import com.ixlerio.app.R;
import com.ixlerio.app.entity.patch.PatchEntity;
import com.ixlerio.app.entity.patch.PatchGroupEntity;

import java.util.ArrayList;
import java.util.List;

public class AddPatchGroupActivity extends BaseActivity {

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

    @BindView(R.id.et_sort)
    EditText et_sort;

    @BindView(R.id.et_author)
    EditText et_author;

    @BindView(R.id.et_title)
    EditText et_title;

    @BindView(R.id.et_description)
    EditText et_description;

    /**
     * Mirrors the switch and is copied into the group built on submit.
     */
    public boolean enabled = false;

    public String[] engineNames;

    /**
     * Index into engineNames; a value read from a group must lie in 0..length-1.
     */
    public int engineIndex = 0;

    public String engineVersion = "";

    public String author = "";

    public String title = "";

    public int sort = 0;

    /**
     * Group passed in for editing; null means a new group is being added.
     */
    public PatchGroupEntity groupEntity;

    /**
     * List position of the edited group, copied to AppState only on submit in edit mode.
     */
    public int patchPosition = -1;

    /**
     * Empty for a new group; on submit in edit mode it is replaced by the edited group's own
     * patches, so editing the header keeps them.
     */
    public List<PatchEntity> patches = new ArrayList<>();

    /**
     * 补丁组编辑页面
     *
     * @param activity  {@link Activity}
     * @param savePath  本地游戏保存路径
     * @param groupBean 补丁组项目
     * @param position  补丁组列表位置
     * @param size      补丁组列表数量
     */
    public static void start(Activity activity, String savePath, PatchGroupEntity groupBean, int position, int size) {
        // The extras are read back in initViews under the same keys.
        Intent intent = new Intent(activity, AddPatchGroupActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("extra_local_game_save_path", savePath);
        bundle.putSerializable("EXTRA_LOCAL_GAME_PATCH_GROUP", groupBean);
        bundle.putInt("EXTRA_LOCAL_GAME_PATCH_POSITION", position);
        bundle.putInt("EXTRA_LOCAL_GAME_PATCH_SIZE", size);
        intent.putExtras(bundle);
        activity.startActivity(intent);
    }

    @Override
    public final int getLayoutResId() {
        return R.layout.activity_add_patch_group;
    }

    @Override
    public final void setupToolbar() {
        // The title depends on groupEntity, which only initViews assigns.
        if (groupEntity != null) {
            mToolbar.setTitle(R.string.edit_patch_group);
        } else {
            mToolbar.setTitle(R.string.add_patch_group);
        }
        setSupportActionBar(mToolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar == null) return;
        actionBar.setDisplayHomeAsUpEnabled(true);
    }

    @SuppressLint("SetTextI18n")
    @Override
    public final void initViews(Bundle state) {
        // Views get field defaults first; without extras the method returns early and the page
        // stays in add mode.
        engineNames = getResources().getStringArray(R.array.patch_engine_array);
        sw.setChecked(enabled);

        tv_engine.setText(engineNames[engineIndex]);
        et_engine_version.setText(engineVersion);

        et_sort.setText(String.valueOf(sort));

        et_author.setText("");
        et_title.setText(title);
        et_description.setText("");

        Bundle bundle = getIntent().getExtras();
        if (null == bundle) return;
        Object groupExtra = bundle.getSerializable("EXTRA_LOCAL_GAME_PATCH_GROUP");
        // The instanceof test also turns a missing extra into add mode.
        if (groupExtra instanceof PatchGroupEntity) {
            groupEntity = (PatchGroupEntity) groupExtra;
        }
        if (groupEntity != null) {
            btn_submit.setText(R.string.edit);

            bundle.getString("extra_local_game_save_path");
            // The position is read only in edit mode; a new group leaves patchPosition at -1.
            patchPosition = bundle.getInt("EXTRA_LOCAL_GAME_PATCH_POSITION");

            enabled = groupEntity.isEnable();
            sw.setChecked(enabled);

            sort = groupEntity.getSort();
            et_sort.setText(String.valueOf(sort));

            // The stored engine value is used directly as an array index.
            engineIndex = groupEntity.getEngine();
            tv_engine.setText(engineNames[engineIndex]);

            et_engine_version.setText(groupEntity.getEngineVersion());

            et_author.setText(groupEntity.getAuthor());
            et_title.setText(groupEntity.getTitle());
            et_description.setText(groupEntity.getDescription());
        } else {
            // The list size matters only for a new group: with 0 groups the suggested sort is (0 +
            // 1) * 10 = 10.
            int groupItemCount = bundle.getInt("EXTRA_LOCAL_GAME_PATCH_SIZE");

            sort = (groupItemCount + 1) * 10;
            et_sort.setText(String.valueOf(sort));
        }
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @OnClick({R.id.sw, R.id.layout_engine, R.id.btn_submit})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.sw:
                enabled = sw.isChecked();
                break;
            case R.id.layout_engine: {
                // The current engineIndex is preselected, and the listener receives this activity.
                AlertDialog.Builder builder = new AlertDialog.Builder(new android.view.ContextThemeWrapper(this, android.R.style.Theme_DeviceDefault_Dialog));
                builder.setTitle(getString(R.string.game_engine_select));
                builder.setSingleChoiceItems(engineNames, engineIndex, new AddPatchGroupEngineListener(this));
                builder.setNegativeButton(getString(R.string.cancel), new CancelClickListener());
                builder.show();
                break;
            }
            case R.id.btn_submit:
                // The title is the only required field; newlines are removed first, so line breaks
                // alone count as empty.
                if (android.text.TextUtils.isEmpty(et_title.getText().toString().replace("\n", ""))) {
                    et_title.requestFocus();
                    et_title.setError(getString(R.string.patch_group_title_can_not_be_empty));
                    return;
                }

                // Edit mode marks AppState with the group's position and reuses its patch list.
                if (groupEntity != null) {
                    AppState.patchGroupEditing = true;
                    AppState.patchGroupEditIndex = patchPosition;

                    patches = groupEntity.getPatches();
                }
                String sortStr = et_sort.getText().toString();
                // Only plain digits are accepted. An empty string or a negative number gives sort
                // 0; a number past the int range gives the largest int.
                sort = (sortStr.matches("\\d+")) ? (int) Math.min(Double.parseDouble(sortStr), Integer.MAX_VALUE) : 0;

                // Engine version and title lose their newlines, while author and description are
                // kept as typed.
                engineVersion = et_engine_version.getText().toString();
                engineVersion = engineVersion.replace("\n", "");

                author = et_author.getText().toString();

                title = et_title.getText().toString();
                title = title.replace("\n", "");
                String description = et_description.getText().toString();

                // The group reaches the caller only through AppState.pendingPatchGroup, since
                // start() uses startActivity with no result.
                AppState.pendingPatchGroup = new PatchGroupEntity(enabled, sort, engineIndex, engineVersion, author, title, description, patches);
                finish();

                break;
            default:
                break;
        }

    }

    @Override
    public final void onResume() {
        super.onResume();
    }
}
