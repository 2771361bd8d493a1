/*
 * Fills the form from an optional node passed as a serializable extra, checks the name and root
 * URL on submit, and saves a node built from every form field. The saved node is put in the store
 * and left in AppState together with a flag that tells an edit from an addition. The screen then
 * closes.
 */
package com.ixlerio.app.module.home.node;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.widget.EditText;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;

import butterknife.BindView;
import butterknife.OnClick;

import com.ixlerio.app.R;
import com.ixlerio.app.entity.node.NodeMetaEntity;

import base.BaseActivity;
import database.DbManager;
import state.AppState;
import util.TimeUtils;
import util.ToastUtils;

/**
 * Adds a node or edits the one passed in: stores it in the box with a new timestamp (the list's
 * order) and hands it to the node list through AppState.pendingNode, which the list applies and
 * submits on resume.
 */
public class AddNodeActivity extends BaseActivity {
    /**
     * start() writes these intent keys and initViews() reads them, so both must use the same keys.
     */
    public static final String EXTRA_ROOT_URL = "extra_node_root_url";
    public static final String EXTRA_NODE = "extra_node_meta_bean";

    @BindView(R.id.toolbar)
    Toolbar mToolbar;
    @BindView(R.id.et_name)
    EditText et_name;
    @BindView(R.id.et_root_url)
    EditText et_root_url;
    @BindView(R.id.et_ver)
    EditText et_ver;
    @BindView(R.id.et_cover)
    EditText et_cover;
    @BindView(R.id.et_icon)
    EditText et_icon;
    @BindView(R.id.et_page_size)
    EditText et_page_size;
    @BindView(R.id.et_edit_interval)
    EditText et_edit_interval;

    /** The node being edited, or null when a new one is added. */
    public NodeMetaEntity node;

    /** Opens the page; rootUrl fills in the URL of a new node, node (if not null) is edited. */
    public static void start(Activity activity, String rootUrl, NodeMetaEntity node) {
        // node may be null, and initViews then treats the page as adding a node.
        Intent intent = new Intent(activity, AddNodeActivity.class);
        intent.putExtra(EXTRA_ROOT_URL, rootUrl);
        intent.putExtra(EXTRA_NODE, node);
        activity.startActivity(intent);
    }

    @Override
    public final int getLayoutResId() {
        return R.layout.activity_add_node;
    }

    @Override
    public final void initViews(Bundle state) {
        Intent intent = getIntent();
        // A new node only gets its URL prefilled; the other fields stay empty, and an empty number
        // field is saved as 0.
        node = (NodeMetaEntity) intent.getSerializableExtra(EXTRA_NODE);
        if (node == null) {
            et_root_url.setText(intent.getStringExtra(EXTRA_ROOT_URL));
            return;
        }
        et_name.setText(node.getName());
        et_root_url.setText(node.getRootUrl());
        et_ver.setText(node.getVer());
        et_cover.setText(node.getCover());
        et_icon.setText(node.getIcon());
        // Numbers are shown as text so that number() can read them back on submit.
        et_page_size.setText(String.valueOf(node.getPageSize()));
        et_edit_interval.setText(String.valueOf(node.getEditInterval()));
    }

    @Override
    public final void setupToolbar() {
        // Reads node, so initViews must have run first.
        mToolbar.setTitle(node != null ? R.string.edit_node : R.string.add_node);
        setSupportActionBar(mToolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow acts like the back key and leaves without saving.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @OnClick(R.id.btn_submit)
    public void onSubmit() {
        // Both values are trimmed before the check, so a name made only of spaces counts as empty.
        String name = et_name.getText().toString().trim();
        String rootUrl = et_root_url.getText().toString().trim();
        if (TextUtils.isEmpty(name) || TextUtils.isEmpty(rootUrl)) {
            ToastUtils.show(R.string.node_name_url_empty);
            return;
        }
        // The list joins cover and icon paths to the root URL with no separator.
        if (!rootUrl.endsWith("/")) {
            // A root of abc becomes abc/; a root already ending in / is kept as it is.
            rootUrl += "/";
        }
        boolean editing = node != null;
        // An edit starts from a NodeMetaEntity built from the node passed in, and an addition
        // starts from an empty one.
        NodeMetaEntity saved = editing ? new NodeMetaEntity(node) : new NodeMetaEntity();
        saved.setName(name);
        saved.setRootUrl(rootUrl);
        saved.setVer(et_ver.getText().toString().trim());
        saved.setCover(et_cover.getText().toString().trim());
        saved.setIcon(et_icon.getText().toString().trim());
        saved.setPageSize(number(et_page_size));
        saved.setEditInterval(number(et_edit_interval));
        // Every save gets a fresh timestamp, edits included, so a saved node takes a new place in
        // the list's order.
        saved.setTimestamp(TimeUtils.now());
        DbManager.boxStore.boxFor(NodeMetaEntity.class).put(saved);
        // pendingNodeUpdated is true only when an existing node was edited.
        AppState.pendingNode = saved;
        AppState.pendingNodeUpdated = editing;
        finish();
    }

    private static int number(EditText field) {
        String text = field.getText().toString().trim();
        // Empty fields give 0; any other text goes to Integer.parseInt as typed.
        return text.isEmpty() ? 0 : Integer.parseInt(text);
    }
}
