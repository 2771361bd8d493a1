/*
 * Puts the game player's window back into immersive full screen when run with action 7; any other
 * action does nothing.
 */
package com.ixlerio.app.module.game.local;

import android.view.View;

/**
 * The game player's pendingAction, posted when it comes to the front: action 7 puts its window
 * back into immersive full screen (no status or navigation bar).
 */
public final class ImmersiveModeRunnable implements Runnable {
    public final GamePlayerWebViewActivity activity;
    public final int action;

    public ImmersiveModeRunnable(GamePlayerWebViewActivity activity, int action) {
        this.activity = activity;
        this.action = action;
    }

    @Override
    public final void run() {
        if (action == 7) {
            // The LAYOUT_ flags keep the content laid out as if the bars were gone, so it does not
            // jump when they hide. IMMERSIVE_STICKY lets a swipe show the bars for a moment
            // without clearing these flags.
            activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        }
    }
}
