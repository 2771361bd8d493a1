package com.ixlerio.app.module.setting;

import state.AppState;

/** The list type picked in the UI settings. */
public class ListTypeSelectListener extends UISettingChoiceListener {
    public ListTypeSelectListener(UISettingActivity activity) {
        super(activity, "LIST_TYPE");
    }

    @Override
    protected void handOn(int value) {
        AppState.pendingListType = value;
    }
}
