/*
 * Stores the tapped index under DISPLAY_MODE and passes it to the game list through
 * AppState.pendingDisplayMode.
 */
package com.ixlerio.app.module.setting;

import state.AppState;

/** The display mode picked in the UI settings. */
public class DisplayModeSelectListener extends UISettingChoiceListener {
    public DisplayModeSelectListener(UISettingActivity activity) {
        super(activity, "DISPLAY_MODE");
    }

    @Override
    protected void handOn(int value) {
        AppState.pendingDisplayMode = value;
    }
}
