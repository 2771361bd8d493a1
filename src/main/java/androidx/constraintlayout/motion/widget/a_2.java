package androidx.constraintlayout.motion.widget;

import android.widget.SeekBar;

import com.ixlerio.app.module.setting.InputControlSettingActivity;
import com.ixlerio.app.module.setting.inputcontrol.InputControlProfile;

/**
 * The input-control screen's refresh (the screen passes action 8, its only one): the cursor-speed
 * slider shows the selected profile's speed in percent, and is usable only while a profile is
 * selected (100% without one).
 */
public final class a_2 implements Runnable {
    public final InputControlSettingActivity activity;
    public final SeekBar cursorSpeedSlider;

    public a_2(int action, InputControlSettingActivity activity, SeekBar cursorSpeedSlider) {
        this.activity = activity;
        this.cursorSpeedSlider = cursorSpeedSlider;
    }

    @Override
    public void run() {
        InputControlProfile profile = activity.selectedProfile;
        cursorSpeedSlider.setEnabled(profile != null);
        cursorSpeedSlider.setProgress(profile != null ? Math.round(profile.cursorSpeed * 100) : 100);
    }
}
