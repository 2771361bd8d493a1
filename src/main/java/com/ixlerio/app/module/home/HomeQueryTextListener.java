/*
 * Handles a submitted search. The keyword moves to the front of the history with a count one above
 * the old front entry, and the suggestions and the saved file are rebuilt from the history. Page 0
 * is then shown with a searching hint, and findGames runs with the keyword.
 */
package com.ixlerio.app.module.home;

import android.text.TextUtils;

import com.ixlerio.app.R;
import com.miguelcatalan.materialsearchview.MaterialSearchView;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;

import util.FileUtils2;

/**
 * A query submitted in the home page's search bar: it goes to the top of the saved keywords (the
 * "searchKeywords" file that SearchKeywordLoader reads back as suggestions), and the folders are
 * searched for game packages whose names hold any of its words; the hits show in the found-games
 * list on page 0.
 */
public final class HomeQueryTextListener implements MaterialSearchView.OnQueryTextListener {
    public final HomePageFragment fragment;

    public HomeQueryTextListener(HomePageFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        HomePageFragment fragment = this.fragment;
        String keyword = query.trim();
        ArrayList<HomePageFragment.SearchKeyword> history = fragment.searchHistory;
        // Read before the old copy is removed: with the front entry at count 3, the new entry gets
        // 4, even when that front entry was this same keyword.
        int top = history.isEmpty() ? 0 : history.get(0).count;
        // Drops any earlier copy, so each keyword appears only once.
        history.removeIf(saved -> saved.keyword.equals(keyword));
        history.add(0, fragment.new SearchKeyword(top + 1, keyword, new Date().getTime()));
        String[] keywords = new String[history.size()];
        for (int i = 0; i < keywords.length; i++) {
            keywords[i] = history.get(i).keyword;
        }
        fragment.suggestions = keywords;
        fragment.setupSuggestions();
        // The file holds one keyword per line, front entry first.
        File file = new File(fragment.context.getExternalCacheDir(), "searchKeywords");

        // Lowered so a search that follows a closed search bar is not treated as cancelled.
        fragment.cancelled = false;
        // The first scan of page 0 would overwrite the hits.
        fragment.isFirstLoad = false;
        // Page 0 holds the found-games list that findGames fills.
        fragment.mViewPager.setCurrentItem(0);
        HomePageFragment.updateHint(fragment, fragment.getString(R.string.searching_games, keyword), true);
        // The keywords array is complete before this thread starts, so the file write runs apart
        // from the search.
        new Thread(() -> FileUtils2.writeText(file.getAbsolutePath(), TextUtils.join("\n", keywords))).start();
        FoundGamesFragment.findGames(fragment, keyword);
        // Taken: the bar stays open while the search runs (closing it cancels the search).
        return true;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        return false;
    }
}
