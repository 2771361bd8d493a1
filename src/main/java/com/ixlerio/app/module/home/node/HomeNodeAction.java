/*
 * Acts on the type fixed at construction. Type 0 treats the value as the loaded node list and
 * rebuilds the fragment's list view, 1 shows a success toast, and any other type treats the value
 * as a Throwable and puts its message in the failure text. The fragment's fields and views are
 * written directly.
 */
package com.ixlerio.app.module.home.node;

import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.ixlerio.app.R;
import com.ixlerio.app.entity.node.NodeMetaEntity;

import app.home.NodeAdapter;

import listener.ItemListener;

import rx.functions.Action1;

import util.DisplayUtils;
import util.ToastUtils;

import java.util.List;

/**
 * The node list's answers: 0 the stored nodes loaded (fills the list), 1 the server took a submitted
 * node, 2 submitting failed. Raw, so that one class serves as each subscriber's action.
 */
@SuppressWarnings({"rawtypes", "unchecked"})
public final class HomeNodeAction implements Action1 {
    public final HomeNodeFragment fragment;
    public final int type;

    public HomeNodeAction(HomeNodeFragment fragment, int type) {
        this.fragment = fragment;
        this.type = type;
    }

    @Override
    public void call(Object value) {
        // The cast relies on type matching what the subscriber emits: a List for 0, a Throwable
        // for 2.
        if (type == 0) {
            showNodes((List<NodeMetaEntity>) value);
        } else if (type == 1) {
ToastUtils.show(R.string.node_submitted);
        } else {
ToastUtils.showMessage(fragment.getString(R.string.node_submit_failed, ((Throwable) value).getMessage()));
        }
    }

    private void showNodes(List<NodeMetaEntity> list) {
        HomeNodeFragment f = fragment;
        // The fragment's list is cleared and refilled in place rather than replaced, so the same
        // list object holds the new content.
        f.nodeList.clear();
        f.nodeList.addAll(list);
        // Builds a new adapter on every load and sets it up from the fragment's current display
        // fields before attaching it.
        NodeAdapter adapter = new NodeAdapter(f.mRecyclerView, f.nodeList);
        // The list settings as the game list reads them: list type, icon shape, crop, corner size.
        adapter.itemType = f.listType;
        adapter.displayMode = f.iconType;
        adapter.centerCrop = f.displayMode;
        adapter.cornerRadius = DisplayUtils.dp(f.iconCorner);
        // The click listener is also kept on the fragment, as the adapter's item click handler.
        f.itemListener = new ItemListener(f);
        adapter.onItemClickListener = f.itemListener;
        f.adapter = adapter;
        f.mRecyclerView.setLayoutManager(new LinearLayoutManager(f.context));
        f.mRecyclerView.setAdapter(adapter);
        // Exactly one of the empty view and the list is visible, depending on whether the loaded
        // list holds any node.
        boolean empty = list.isEmpty();
        f.mCustomEmptyView.setEmptyText(f.getString(R.string.node_list_empty));
        f.mCustomEmptyView.setVisibility(empty ? View.VISIBLE : View.GONE);
        f.mRecyclerView.setVisibility(empty ? View.GONE : View.VISIBLE);
    }
}
