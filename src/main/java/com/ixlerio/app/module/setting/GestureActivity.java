/*
 * Listens on the overlay for a finished gesture, writes it to the gesture file under the
 * GESTURE_RELOAD name, and closes only if the save succeeds.
 */
package com.ixlerio.app.module.setting;

import android.gesture.Gesture;
import android.gesture.GestureLibraries;
import android.gesture.GestureLibrary;
import android.gesture.GestureOverlayView;
import android.os.Bundle;

import base.BaseActivity;

import butterknife.BindView;

import com.ixlerio.app.R;

import util.StorageUtils;
import util.ToastUtils;

/**
 * Where the user draws the reload gesture: a finished drawing replaces the one kept in the gesture
 * library the game player reads (StorageUtils.getGestureFile), and the screen closes.
 */
public class GestureActivity extends BaseActivity implements GestureOverlayView.OnGesturePerformedListener {
    @BindView(R.id.gesture_overlay)
    GestureOverlayView gestureOverlay;

    @Override
    public final int getLayoutId() {
        return R.layout.activity_gesture;
    }

    @Override
    public final void initViews(Bundle savedInstanceState) {
        gestureOverlay.addOnGesturePerformedListener(this);
    }

    @Override
    public void onGesturePerformed(GestureOverlayView overlay, Gesture gesture) {
        // The library is not loaded from the file first, so the saved file holds just this gesture
        // and replaces whatever was there before.
        GestureLibrary library = GestureLibraries.fromFile(StorageUtils.getGestureFile(this));
        library.addGesture(StorageUtils.GESTURE_RELOAD, gesture);
        if (library.save()) {
            ToastUtils.showMessage(R.string.gesture_saved);
            finish();
        } else {
            // On failure the screen stays open, so the user can draw the gesture again.
            ToastUtils.showMessage(R.string.gesture_save_failed);
        }
    }
}
