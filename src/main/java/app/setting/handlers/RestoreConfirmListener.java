package app.setting.handlers;

import android.content.DialogInterface;

import com.ixlerio.app.module.setting.GestureSettingActivity;

import util.PrefsUtils;

/**
 * Confirms "restore" on the gesture settings: puts back the four gesture values that init shows
 * until one is saved, then shows them again.
 */
public class RestoreConfirmListener implements DialogInterface.OnClickListener {
    public final GestureSettingActivity activity;

    public RestoreConfirmListener(GestureSettingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        PrefsUtils.putInt(3, "GESTURE_PREDICTION_THRESHOLD");
        PrefsUtils.putInt(3000, "GESTURE_DRAW_DURATION");
        PrefsUtils.putInt(200, "GESTURE_RECOGNIZE_DELAY");
        PrefsUtils.putInt(200, "GESTURE_DRAW_INTERVAL");
        activity.init();
        dialog.dismiss();
    }
}
