/*
 * Scans for game packages and lists the results on page 0 of the home pager. initViews hands this
 * page's views to the parent HomePageFragment, whose helpers then drive them, and marks the page
 * prepared. loadIfReady starts the one-time first scan only when the page is prepared and visible
 * and the parent still waits for its first load. findGames searches on a new thread, drops repeat
 * hits and stored games, and posts the list, loading state and empty message to the UI thread;
 * searches reuse it with keywords.
 */
package com.ixlerio.app.module.home;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import com.ixlerio.app.R;
import com.ixlerio.app.entity.game.ScannedGame;
import com.ixlerio.app.widget.CustomEmptyView;
import com.wang.avi.AVLoadingIndicatorView;

import java.util.ArrayList;
import java.util.HashMap;

import adapter.FoundGameAdapter;
import base.BaseFragment;

/**
 * Page 0 of the home pager: the game packages found on this device that are not in the local game
 * list yet, or the hits of a search. Its views are the home page's list fields; the first time the
 * page is shown it scans the fixed folders.
 */
public class FoundGamesFragment extends BaseFragment {
    @BindView(R.id.recycler_view) RecyclerView recyclerView;
    @BindView(R.id.empty_view) CustomEmptyView emptyView;
    @BindView(R.id.layout_loading) RelativeLayout loadingLayout;
    @BindView(R.id.loading_indicator) AVLoadingIndicatorView loadingIndicator;
    @BindView(R.id.tv_loading) TextView loadingText;
    @BindView(R.id.layout_hint) RelativeLayout hintLayout;
    @BindView(R.id.hint_indicator) AVLoadingIndicatorView hintIndicator;
    @BindView(R.id.tv_hint) TextView hintText;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_found_games;
    }

    @Override
    public void initViews() {
        // Every view goes to the parent before any scan, because findGames and the parent's
        // loading, hint and empty helpers reach the views only through the parent's fields.
        HomePageFragment home = (HomePageFragment) getParentFragment();
        home.recyclerView = recyclerView;
        home.emptyView = emptyView;
        home.loadingLayout = loadingLayout;
        home.loadingIndicator = loadingIndicator;
        home.loadingText = loadingText;
        home.hintLayout = hintLayout;
        home.hintIndicator = hintIndicator;
        home.hintText = hintText;
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        // The adapter is built on the parent; findGames fills home.gameList and then notifies this
        // adapter.
        recyclerView.setAdapter(new FoundGameAdapter(home));
        // Set only once the views exist, so an earlier visibility change cannot start a scan.
        isPrepared = true;
        loadIfReady();
    }

    @Override
    public void loadIfReady() {
        HomePageFragment home = (HomePageFragment) getParentFragment();
        if (!isPrepared || !isVisible || !home.isFirstLoad) {
            return;
        }
        // Cleared before the scan starts, so a later visibility change does not run another full
        // scan.
        home.isFirstLoad = false;
        home.cancelled = false;
        home.setLoadingState(getString(R.string.scanning_games), true);
        findGames(home, null);
    }

    /**
     * Searches the fixed folders off the main thread (keywords null: every game package) and
     * shows the games not stored yet; a search (keywords given) that finds none says so plainly.
     */
    public static void findGames(HomePageFragment home, String keywords) {
        new Thread(() -> {
            // A null keywords value returns every game package found; the call blocks, which is
            // why it runs on this thread.
            ArrayList<HashMap<String, String>> hits = home.searchFiles(null, null, keywords);
            ArrayList<ScannedGame> games = new ArrayList<>();
            for (HashMap<String, String> hit : hits) {
                ScannedGame game = new ScannedGame();
                game.gameId = hit.get("filepath");
                // The storage root holds the other fixed folders, so a file can be hit twice.
                if (!games.contains(game)) {
                    games.add(game);
                }
            }
            ArrayList newGames = HomePageFragment.filterNewGames(home, games);
            // Every hit is kept here, stored games included, while only the new games are listed.
            home.scanResults = hits;
            // With the activity gone there is no UI thread to post to, so the result is dropped.
            if (home.getActivity() == null) {
                return;
            }
            home.getActivity().runOnUiThread(() -> {
                // A null list view means the page's views were released while the scan ran.
                if (home.recyclerView == null) {
                    return;
                }
                home.gameList.clear();
                home.gameList.addAll(newGames);
                home.recyclerView.getAdapter().notifyDataSetChanged();
                home.setLoadingState("", false);
                HomePageFragment.updateHint(home, "", false);
                if (newGames.isEmpty()) {
                    // The empty message differs between a full scan and a search.
                    HomePageFragment.showEmptyMessage(home, keywords == null ? 1 : 0);
                } else {
                    home.emptyView.setVisibility(View.GONE);
                    home.recyclerView.setVisibility(View.VISIBLE);
                }
            });
        }).start();
    }
}
