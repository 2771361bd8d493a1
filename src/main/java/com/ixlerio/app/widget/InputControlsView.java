/*
 * held maps each pointer id to the control it went down on, so several fingers can hold different
 * controls at once, and onDraw highlights any control some pointer holds. Keys go out only through
 * press: plain slots follow the finger down and up, while toggle slots react only to presses and
 * share their down state in toggledDown by key code.
 */
package com.ixlerio.app.widget;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import com.ixlerio.app.module.game.local.GamePlayerWebViewActivity;
import com.ixlerio.app.module.setting.inputcontrol.ControlElement;
import com.ixlerio.app.module.setting.inputcontrol.ControlsSettings;
import com.ixlerio.app.module.setting.inputcontrol.InputControlProfile;

import java.util.HashSet;

/**
 * The virtual gamepad over the game: draws the controls of an input-control profile and, while a
 * finger holds a control, holds down the keys of its slots, sent through the player's
 * inputConnection. A toggle slot goes down at one press and up at the next. A touch that lands on no
 * control is left to the game below.
 */
public class InputControlsView extends View {
    public final GamePlayerWebViewActivity activity;
    /**
     * May be null until setProfile is called; then nothing is drawn and every touch misses.
     */
    public InputControlProfile profile;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final SparseArray<ControlElement> held = new SparseArray<>();
    /**
     * Key codes that a toggle slot has put down; the set is shared by all controls, so two
     * controls toggling the same key flip the same state.
     */
    private final HashSet<Integer> toggledDown = new HashSet<>();

    public InputControlsView(GamePlayerWebViewActivity activity) {
        super(activity);
        this.activity = activity;
    }

    public void setProfile(InputControlProfile profile) {
        this.profile = profile;
        invalidate();
    }

    private float density() {
        return getResources().getDisplayMetrics().density;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (profile != null) {
            for (ControlElement control : profile.getControls()) {
                control.draw(canvas, paint, getWidth(), getHeight(), density(), held.indexOfValue(control) >= 0);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int index = event.getActionIndex();
        int pointerId = event.getPointerId(index);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_POINTER_DOWN:
                ControlElement control = controlAt(event.getX(index), event.getY(index));
                if (control == null) {
                    // A miss with the first finger returns false so the gesture goes to the game
                    // below; a miss with a later finger is consumed because this view already owns
                    // the gesture.
                    return event.getActionMasked() != MotionEvent.ACTION_DOWN;
                }
                held.put(pointerId, control);
                press(control.settings, true);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_POINTER_UP:
                // Pointers that went down on no control have no entry and are ignored.
                if (held.get(pointerId) != null) {
                    press(held.get(pointerId).settings, false);
                    held.remove(pointerId);
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                // Releases every held plain key; toggled keys stay down because press skips toggle
                // slots on release.
                for (int i = 0; i < held.size(); i++) {
                    press(held.valueAt(i).settings, false);
                }
                held.clear();
                break;
        }
        invalidate();
        return true;
    }

    // The topmost (last drawn) control at (x, y), or null.
    private ControlElement controlAt(float x, float y) {
        for (int i = profile == null ? -1 : profile.getControls().size() - 1; i >= 0; i--) {
            ControlElement control = profile.getControls().get(i);
            if (control.getBounds(getWidth(), getHeight(), density()).contains(x, y)) {
                return control;
            }
        }
        return null;
    }

    private void press(ControlsSettings settings, boolean down) {
        for (int i = 0; i < settings.controlTypes.length; i++) {
            int keyCode = settings.controlTypes[i].keyCode;
            // Skips slots whose key code is KEYCODE_UNKNOWN and every toggle slot on release.
            if (keyCode == KeyEvent.KEYCODE_UNKNOWN || (settings.controlFlags[i] && !down)) {
                continue;
            }
            // For a toggle, add succeeds when the key was up, giving DOWN; when the key is already
            // in the set, remove succeeds and its negation gives UP. So repeated presses on a
            // toggle slot send DOWN, UP, DOWN in turn.
            boolean keyDown = settings.controlFlags[i] ? toggledDown.add(keyCode) || !toggledDown.remove(keyCode) : down;
            activity.inputConnection.sendKeyEvent(new KeyEvent(keyDown ? KeyEvent.ACTION_DOWN : KeyEvent.ACTION_UP, keyCode));
        }
    }
}
