/*
 * On each click, sets the fragment's filter field to empty text; the list itself is not touched
 * here, only that field's text changes.
 */
package com.ixlerio.app.module.home.game.local;

import android.view.View;

/** The filter's clear button: empties the filter, so the whole list shows again. */
public final class ClearFilterListener implements View.OnClickListener {
    public final HomeLocalGameFragment fragment;

    public ClearFilterListener(HomeLocalGameFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        fragment.et_filter.setText("");
    }
}
