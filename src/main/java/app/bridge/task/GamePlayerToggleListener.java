/*
 * On a click, refreshes the activity's key button and, unless the game entity disables key input,
 * sends a key-1 press through the activity's input connection. It then flips the key button
 * between visible and invisible.
 */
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
            // Sends a down then an up event, unless the game disables key input.
            activity.inputConnection.sendKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_1));
            activity.inputConnection.sendKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_1));
        }
        // The hidden button still keeps its layout space.
        if (activity.keyButton.getVisibility() == View.VISIBLE) {
            activity.keyButton.setVisibility(View.INVISIBLE);
        } else {
            activity.keyButton.setVisibility(View.VISIBLE);
        }
    }
}
