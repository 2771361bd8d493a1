/*
 * Turns touches on an on-screen button into key presses for the game: a press sends key-down, and
 * a release or cancel sends key-up, through the activity's input connection. touchHeld tracks
 * keyButton only.
 */
package com.ixlerio.app.module.game.local;

import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

public final class KeyTouchListener implements View.OnTouchListener {
    public final GamePlayerWebViewActivity activity;
    public final int keyCode;

    @Override
    public final boolean onTouch(final View view, final MotionEvent motionEvent) {
        // Moves and other actions send nothing.
        switch (motionEvent.getAction()) {
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL: {//抬起或取消：松开按键
                this.activity.inputConnection.sendKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, this.keyCode));
                if (view.equals(this.activity.keyButton)) {
                    this.activity.touchHeld = false;
                    break;
                }
                break;
            }
            case MotionEvent.ACTION_DOWN: {
                if (view.equals(this.activity.keyButton)) {
                    this.activity.touchHeld = true;
                }
                this.activity.inputConnection.sendKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, this.keyCode));
                break;
            }
        }
        // Returning false leaves the touch unconsumed, so the button still shows its pressed state
        // and handles clicks.
        return false;
    }

    public KeyTouchListener(final GamePlayerWebViewActivity activity, final int keyCode) {
        this.activity = activity;
        this.keyCode = keyCode;
    }
}
