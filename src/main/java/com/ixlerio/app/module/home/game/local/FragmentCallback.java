/*
 * Connects the local game list to its data and gestures: one instance per role, chosen by the type
 * number, is handed either to a subscriber or to the adapter as its click listener. Page results
 * fill the shared gameList and switch between the empty view and the list. Taps and long presses
 * read the same gameList by position.
 */
package com.ixlerio.app.module.home.game.local;

import android.app.AlertDialog;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.View;

import com.ixlerio.app.R;
import com.ixlerio.app.entity.game.LocalGameEntity;
import com.ixlerio.app.module.game.local.GamePlayerBridgeActivity;

import java.util.List;

import adapter.BaseSelectableAdapter;
import app.game.local.LocalGameItemMenuListener;
import okhttp3.ResponseBody;
import rx.functions.Action1;

/**
 * The local game list's answers; the number says which: 0 a reloaded page (the filter changed)
 * takes the list's place, 1 a tap plays the game, 2 a long press opens the game's menu, 3 a loaded
 * page joins the list, 4 and 5 the server's answer to GameUploadThread's submit. Raw, so that one
 * class serves as each subscriber's action.
 */
@SuppressWarnings({"rawtypes", "unchecked"})
public final class FragmentCallback implements Action1, BaseSelectableAdapter.OnItemClickListener,
        BaseSelectableAdapter.OnItemLongClickListener {
    public final HomeLocalGameFragment fragment;
    // Chooses the branch in call; types 1 and 2 have no branch there, so those instances act only
    // as click listeners.
    public final int type;

    public FragmentCallback(HomeLocalGameFragment fragment, int type) {
        this.fragment = fragment;
        this.type = type;
    }

    @Override
    public void call(Object value) {
        HomeLocalGameFragment f = fragment;
        switch (type) {
            case 0:
                // Cleared first so that a reloaded page replaces the old rows instead of being
                // appended; only this path updates the counters.
                f.gameList.clear();
                showPage((List<LocalGameEntity>) value);
                f.updateCounter(f.totalCount, f.filteredCount);
                break;
            case 3:
                showPage((List<LocalGameEntity>) value);
                break;
            case 4:
                ((ResponseBody) value).close();
                break;
            case 5:
                Log.w("GameUploadThread", "submit failed", (Throwable) value);
                break;
        }
    }

    private void showPage(List<LocalGameEntity> page) {
        HomeLocalGameFragment f = fragment;
        f.gameList.addAll(page);
        // Checked after adding, so an empty first or reloaded page shows the empty view, while an
        // empty later page leaves a non-empty list visible.
        if (f.gameList.isEmpty()) {
            f.showEmptyState();
        } else {
            f.mCustomEmptyView.setVisibility(View.GONE);
            f.mRecyclerView.setVisibility(View.VISIBLE);
        }
        f.adapter.notifyDataSetChanged();
    }

    @Override
    public void onItemClick(int position, BaseSelectableAdapter.ItemHolder holder) {
        GamePlayerBridgeActivity.start(fragment.getActivity(), fragment.gameList.get(position));
    }

    @Override
    public boolean onItemLongClick(int position, BaseSelectableAdapter.ItemHolder holder) {
        LocalGameEntity game = fragment.gameList.get(position);
        // A folder game and a link game each get their own menu; every other type gets the package
        // menu.
        int menu = game.getType() == LocalGameEntity.TYPE_FOLDER ? R.array.local_game_menu_folder
                : game.getType() == LocalGameEntity.TYPE_URL ? R.array.local_game_menu_url : R.array.local_game_menu_package;
        new AlertDialog.Builder(new ContextThemeWrapper(fragment.getContext(), android.R.style.Theme_DeviceDefault_Dialog))
                .setTitle(game.getTitle())
                .setItems(menu, new LocalGameItemMenuListener(fragment, position, game))
                .show();
        return true;
    }
}
