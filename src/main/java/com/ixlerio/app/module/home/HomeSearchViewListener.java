/*
 * Raises the home fragment's cancelled flag when the search bar closes; opening the bar does
 * nothing. Each new search or first scan lowers the flag again.
 */
package com.ixlerio.app.module.home;

import com.miguelcatalan.materialsearchview.MaterialSearchView;

/** The home page's search bar opening and closing: closing it stops a search that is running. */
public final class HomeSearchViewListener implements MaterialSearchView.SearchViewListener {
    public final HomePageFragment fragment;

    public HomeSearchViewListener(HomePageFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onSearchViewShown() {
    }

    @Override
    public void onSearchViewClosed() {
        fragment.cancelled = true;
    }
}
