/*
 * Gives every UI setting dialog the same order of steps: work out the value, persist it under key,
 * pass it on, flag the pending change, redraw the screen, and close. Subclasses supply the key and
 * handOn, and override value() when the tapped index is not the value.
 */
package com.ixlerio.app.module.setting;

import android.content.DialogInterface;

import state.AppState;
import util.PrefsUtils;

/**
 * A choice made in the UI settings: stored under its key, handed to the game list through AppState,
 * and shown again (the icon choices and the corner row depend on the other choices).
 */
public abstract class UISettingChoiceListener implements DialogInterface.OnClickListener {
    public final UISettingActivity activity;
    public final String key;

    protected UISettingChoiceListener(UISettingActivity activity, String key) {
        this.activity = activity;
        this.key = key;
    }

    /** The value chosen, from the item tapped or the button pressed. */
    protected int value(int which) {
        return which;
    }

    /** Hands the value to the game list, which applies it on resume. */
    protected abstract void handOn(int value);

    @Override
    public void onClick(DialogInterface dialog, int which) {
        int value = value(which);
        // PrefsUtils.putInt takes the value first and the key second.
        PrefsUtils.putInt(value, key);
        handOn(value);
        // Set after handOn, so the flag never goes up before the value is in place.
        AppState.pendingSettings = true;
        // The screen is redrawn before the dialog closes, so it already shows the new value.
        activity.init();
        dialog.dismiss();
    }
}
