/*
 * Background task started by initViews that reads newline-separated search keywords from a
 * "searchKeywords" file in the external cache directory. If the file has content, it stores the
 * lines as the fragment's suggestions, posts setupSuggestions to the main thread and fills
 * searchHistory with one SearchKeyword per line.
 */
package com.ixlerio.app.module.home;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import util.FileUtils2;

import java.io.File;
import java.util.Date;

public final class SearchKeywordLoader implements Runnable {
    public final HomePageFragment homeFragment;

    public SearchKeywordLoader(HomePageFragment homeFragment) {
        this.homeFragment = homeFragment;
    }

    @Override
    public final void run() {
        HomePageFragment fragment = this.homeFragment;
        File externalCacheDir = fragment.context.getExternalCacheDir();
        fragment.searchKeywordsFile = new File(externalCacheDir, "searchKeywords");
        String searchKeyword = FileUtils2.readFile(fragment.searchKeywordsFile.getAbsolutePath());
        if (!TextUtils.isEmpty(searchKeyword)) {
            fragment.suggestions = searchKeyword.split("\n");
            // setupSuggestions touches views, so it is posted to the UI thread; the main looper
            // also takes it when the fragment has left its activity meanwhile.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public final void run() {
                    homeFragment.setupSuggestions();
                }
            });
            int length = fragment.suggestions.length;
            // The first line gets the highest count: with three lines the counts are 3, 2 and 1.
            // Each entry takes the current time when it is created.
            for (int i = 0; i < length; i++) {
                fragment.searchHistory.add(fragment.new SearchKeyword(length - i, fragment.suggestions[i], new Date().getTime()));
            }
        }
    }
}
