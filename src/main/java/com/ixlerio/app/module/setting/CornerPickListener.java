/*
 * Saves the picker's current value under ICON_CORNER in place of the tapped index, which value()
 * ignores, and hands it to the game list through pendingIconCorner.
 */
package com.ixlerio.app.module.setting;

import android.widget.NumberPicker;

import state.AppState;

/** OK on the corner radius picker: the radius the picker shows is the one chosen. */
public class CornerPickListener extends UISettingChoiceListener {
    public final NumberPicker picker;

    public CornerPickListener(UISettingActivity activity, NumberPicker picker) {
        super(activity, "ICON_CORNER");
        this.picker = picker;
    }

    @Override
    protected int value(int which) {
        // Reads the picker shown in the dialog at the moment OK is pressed.
        return picker.getValue();
    }

    @Override
    protected void handOn(int value) {
        AppState.pendingIconCorner = value;
    }
}
