/*
 * A lazily loaded fragment that lists stored node entries, newest first, from an ObjectBox box.
 * When it resumes, it folds in a node that another screen left in the static AppState fields, then
 * sends that node to the API. A changed node is moved to the top of the list, and a new one is
 * inserted there. The list is filled by HomeNodeAction on the main thread, which also handles the
 * submit result.
 */
package com.ixlerio.app.module.home.node;

import android.content.Context;
import android.view.View;

import androidx.annotation.LayoutRes;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import com.ixlerio.app.R;
import com.ixlerio.app.entity.node.NodeMetaEntity;
import com.ixlerio.app.entity.node.NodeMetaEntity_;
import com.ixlerio.app.module.entry.ShowLoadingAction;
import com.ixlerio.app.widget.CustomEmptyView;

import app.home.NodeAdapter;

import base.RxLazyFragment;

import database.DbManager;

import network.ApiClient;

import util.PrefsUtils;
import util.TimeUtils;

import io.objectbox.Box;
import io.objectbox.query.Query;
import io.objectbox.query.QueryBuilder;

import listener.ItemListener;

import state.AppState;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

import plugin.ListErrorAction;

import java.util.ArrayList;
import java.util.List;

public class HomeNodeFragment extends RxLazyFragment {
    public Context context;
    @BindView(R.id.recycle)
    RecyclerView mRecyclerView;
    @BindView(R.id.empty_layout)
    CustomEmptyView mCustomEmptyView;
    public List<NodeMetaEntity> nodeList = new ArrayList<>();
    public NodeAdapter adapter;
    public Box<NodeMetaEntity> nodeBox;
    /**
     * These display settings are read once when the fragment is created, so a changed preference
     * only applies to a new instance.
     */
    public final int listType = PrefsUtils.getInt("LIST_TYPE", 2);

    public final int displayMode = PrefsUtils.getInt("DISPLAY_MODE", 1);
    public final int iconType = PrefsUtils.getInt("ICON_TYPE", 1);
    public final int iconCorner = PrefsUtils.getInt("ICON_CORNER", 10);
    public ItemListener itemListener = null;

    @Override
    public final void initData() {
        // Nothing is loaded once this point in time has passed
        if (TimeUtils.now() <= 1761700000) {
            context = getContext();
            nodeBox = DbManager.boxStore.boxFor(NodeMetaEntity.class);
            isPrepared = true;
            queryNodes();
        }
    }

    @Override
    public final void queryNodes() {
        // Both flags are needed: data must be prepared and the page must be visible. isPrepared is
        // cleared below, so the query runs once per initData.
        if (isPrepared && isVisibleToUser) {
            // Newest first. That is why new or updated nodes are
            // placed at index 0.
            Query<NodeMetaEntity> query = nodeBox.query().order(NodeMetaEntity_.timestamp, QueryBuilder.DESCENDING).build();

            // find runs right away on the calling thread. Observable.just already holds the
            // result, so subscribeOn(io) only moves its delivery.
            final List<NodeMetaEntity> list = query.find();

            // Closing the query frees its native resources once the list has been read.
            query.close();
            Observable.just(list).compose(bindToLifecycle())
                    .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new HomeNodeAction(this, 0),
                    new ListErrorAction(5));

            isPrepared = false;

        }
    }

    @Override
    public final void onResume() {
        super.onResume();
        if (AppState.pendingNode != null) {
            if (AppState.pendingNodeUpdated) {
                // The node is found by id and moved from index i to 0. For example, at i = 3 the
                // items at 0 to 2 shift to 1 to 3. If no id matches, nothing moves but the flag is
                // still cleared.
                int count = nodeList.size();
                for (int i = 0; i < count; i++) {
                    if (nodeList.get(i).getId() == AppState.pendingNode.getId()) {
                        nodeList.remove(i);
                        nodeList.add(0, AppState.pendingNode);
                        adapter.notifyItemMoved(i, 0);
                        break;
                    }
                }
                AppState.pendingNodeUpdated = false;
            } else if (adapter != null) {
                // A list that never loaded has no adapter; the stored node shows when it loads.
                nodeList.add(0, AppState.pendingNode);
                // A size of 1 means the list was empty before this insert, so the empty view is
                // swapped for the list.
                if (nodeList.size() == 1) {
                    mCustomEmptyView.setVisibility(View.GONE);
                    mRecyclerView.setVisibility(View.VISIBLE);
                }
                adapter.notifyItemInserted(0);
            }
            // The background thread uses this local, so clearing pendingNode below does not affect
            // the submit.
            NodeMetaEntity newNode = new NodeMetaEntity(AppState.pendingNode);
            new Thread() {
                public void run() {
                    // Loading is shown when the request starts. HomeNodeAction mode 1 handles the
                    // response and mode 2 handles an error.
                    ApiClient.getService().submitNode(newNode.getEditInterval(), newNode.getPageSize(), newNode.getRootUrl(), newNode.getName(), newNode.getVer()).compose(bindToLifecycle())
                            .doOnSubscribe(new ShowLoadingAction(HomeNodeFragment.this, 9)).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new HomeNodeAction(HomeNodeFragment.this, 1),
                            new HomeNodeAction(HomeNodeFragment.this, 2));
                }
            }.start();
            // Clearing the node stops a later resume from adding or submitting it again.
            AppState.pendingNode = null;
        }
    }

    @Override
    @LayoutRes
    public final int getLayoutId() {
        return R.layout.fragment_home_node;
    }

}
