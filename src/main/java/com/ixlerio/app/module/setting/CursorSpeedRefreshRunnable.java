/*
 * Sets the slider from the activity's selectedProfile each time it runs, so it has to run again
 * after the selection changes.
 */
package com.ixlerio.app.module.setting;

import android.widget.SeekBar;

import com.ixlerio.app.module.setting.inputcontrol.InputControlProfile;

/**
 * The input-control screen's refresh (the screen passes action 8, its only one): the cursor-speed
 * slider shows the selected profile's speed in percent, and is usable only while a profile is
 * selected (100% without one).
 */
public final class CursorSpeedRefreshRunnable implements Runnable {
    public final InputControlSettingActivity activity;
    public final SeekBar cursorSpeedSlider;

    public CursorSpeedRefreshRunnable(int action, InputControlSettingActivity activity, SeekBar cursorSpeedSlider) {
        this.activity = activity;
        this.cursorSpeedSlider = cursorSpeedSlider;
    }

    @Override
    public void run() {
        InputControlProfile profile = activity.selectedProfile;
        cursorSpeedSlider.setEnabled(profile != null);
        // Speed is a factor scaled to percent and rounded: 1.25 shows as 125 and 0.333 as 33.
        cursorSpeedSlider.setProgress(profile != null ? Math.round(profile.cursorSpeed * 100) : 100);
    }
}
