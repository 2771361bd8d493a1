package com.ixlerio.app.module.setting;

import state.AppState;

/** The icon type picked in the UI settings. */
public class IconTypeSelectListener extends UISettingChoiceListener {
    public IconTypeSelectListener(UISettingActivity activity) {
        super(activity, "ICON_TYPE");
    }

    @Override
    protected void handOn(int value) {
        AppState.pendingIconType = value;
    }
}
