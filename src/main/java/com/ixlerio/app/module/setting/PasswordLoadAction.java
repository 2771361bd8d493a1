/*
 * Takes the list read from the password book, stores it in the static passwords field shared with
 * the activity, and builds a new adapter and layout for it.
 */
package com.ixlerio.app.module.setting;

import androidx.recyclerview.widget.LinearLayoutManager;

import adapters.PasswordAdapter;

import java.util.List;

import rx.functions.Action1;

/** Shows the password book's entries as read from its file, and their count in the title. */
public final class PasswordLoadAction implements Action1<List<String>> {
    public final SetPasswordNotebookActivity activity;

    public PasswordLoadAction(SetPasswordNotebookActivity activity) {
        this.activity = activity;
    }

    @Override
    public void call(List<String> list) {
        SetPasswordNotebookActivity.passwords = list;
        activity.adapter = new PasswordAdapter(activity, list);
        activity.mRecyclerView.setLayoutManager(new LinearLayoutManager(activity));
        activity.mRecyclerView.setAdapter(activity.adapter);
        // The title shows the number of entries, 0 for an empty book.
        activity.updateTitle(list.size());
    }
}
