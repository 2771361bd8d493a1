/*
 * Touch handling edits the profile's own control list in place: ACTION_DOWN picks the topmost
 * control under the finger and hands it, or null, to activity.select; ACTION_MOVE shifts whatever
 * selected holds; ACTION_UP saves the profile only if a drag happened. Positions are fractions of
 * the view's size, so a control keeps its relative place on any screen size.
 */
package com.ixlerio.app.module.setting.inputcontrol;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;

/**
 * The controls editor's canvas: draws the profile's controls (the selected one outlined in
 * yellow), selects the one a touch lands on and drags it along.
 */
public class ControlsEditorView extends View {
    /**
     * The control ACTION_MOVE drags and onDraw draws as selected; this class only reads it and
     * never assigns it.
     */
    public ControlElement selected;
    private final ControlsEditorActivity activity;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Pointer position at the previous event, so each move adds only the distance covered since
     * the last event.
     */
    private float lastX;
    private float lastY;
    /**
     * Set by a drag and cleared by each new touch, so a tap that only selects never writes the
     * file.
     */
    private boolean moved;

    public ControlsEditorView(ControlsEditorActivity activity) {
        super(activity);
        this.activity = activity;
    }

    private float density() {
        return getResources().getDisplayMetrics().density;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        for (ControlElement control : activity.profile.getControls()) {
            control.draw(canvas, paint, getWidth(), getHeight(), density(), control == selected);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // The topmost (last drawn) control under the finger, or none.
                ControlElement touched = null;
                ArrayList<ControlElement> controls = activity.profile.getControls();
                // Searches from the end because later controls are drawn over earlier ones, and
                // the loop stops at the first hit.
                for (int i = controls.size() - 1; i >= 0 && touched == null; i--) {
                    if (controls.get(i).getBounds(getWidth(), getHeight(), density()).contains(x, y)) {
                        touched = controls.get(i);
                    }
                }
                activity.select(touched);
                moved = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (selected != null && getWidth() > 0 && getHeight() > 0) {
                    // The pixel delta divided by the width gives a fraction: on a 1000 px wide
                    // view a 50 px move adds 0.05 to x. The result is clamped to 0..1 so the
                    // control cannot leave the view, and the size check avoids dividing by zero
                    // before layout.
                    selected.x = Math.max(0f, Math.min(1f, selected.x + (x - lastX) / getWidth()));
                    selected.y = Math.max(0f, Math.min(1f, selected.y + (y - lastY) / getHeight()));
                    moved = true;
                    invalidate();
                }
                break;
            case MotionEvent.ACTION_UP:
                if (moved) {
                    activity.saveProfile();
                }
                break;
        }
        // Stored for every action, DOWN included, so the first MOVE measures from the touch-down
        // point. Returning true keeps the rest of the gesture coming to this view.
        lastX = x;
        lastY = y;
        return true;
    }
}
