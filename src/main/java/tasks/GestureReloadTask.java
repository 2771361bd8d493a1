package tasks;

import android.gesture.Gesture;
import android.gesture.GestureOverlayView;
import android.gesture.Prediction;

import com.ixlerio.app.module.game.local.GamePlayerWebViewActivity;
import com.ixlerio.app.module.game.local.ReloadClickListener;

import java.util.ArrayList;

import util.PrefsUtils;
import util.StorageUtils;

/**
 * Recognises the gesture drawn over the game (off the main thread) against the player's gesture
 * library: when the best match is the reload gesture with a score of at least the gesture
 * settings' GESTURE_PREDICTION_THRESHOLD, the game reloads. The drawing is cleared either way.
 */
public final class GestureReloadTask implements Runnable {
    public final GamePlayerWebViewActivity activity;
    public final GestureOverlayView overlayView;

    public GestureReloadTask(GamePlayerWebViewActivity activity, GestureOverlayView overlayView) {
        this.activity = activity;
        this.overlayView = overlayView;
    }

    @Override
    public void run() {
        Gesture gesture = overlayView.getGesture();
        ArrayList<Prediction> predictions = gesture == null || activity.gestureLibrary == null ? new ArrayList<>() : activity.gestureLibrary.recognize(gesture);
        boolean reload = !predictions.isEmpty() && StorageUtils.GESTURE_RELOAD.equals(predictions.get(0).name)
                && predictions.get(0).score >= PrefsUtils.getInt("GESTURE_PREDICTION_THRESHOLD", 3);
        activity.runOnUiThread(() -> {
            overlayView.clear(false);
            if (reload) {
                new ReloadClickListener(activity).onClick(activity.reloadButton);
            }
        });
    }
}
