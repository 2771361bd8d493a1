package app.bridge.task;

import android.view.KeyEvent;
import android.view.View;

import com.ixlerio.app.module.game.local.GamePlayerWebViewActivity;

public final class GamePlayerToggleListener implements View.OnClickListener {

    public final GamePlayerWebViewActivity activity;

    public GamePlayerToggleListener(GamePlayerWebViewActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        GamePlayerWebViewActivity activity = this.activity;
        activity.updateKeyButton(activity.keyButton);
        if (!activity.gameEntity.isKeyInputDisabled()) {
            // Sends a down then an up event for key code 8, unless the game disables key input.
            activity.inputConnection.sendKeyEvent(new KeyEvent(0, 8));
            activity.inputConnection.sendKeyEvent(new KeyEvent(1, 8));
        }
        // Visibility 0 is VISIBLE and 4 is INVISIBLE, so the hidden button still keeps its layout
        // space.
        if (activity.keyButton.getVisibility() == 0) {
            activity.keyButton.setVisibility(4);
        } else {
            activity.keyButton.setVisibility(0);
        }
    }
}
