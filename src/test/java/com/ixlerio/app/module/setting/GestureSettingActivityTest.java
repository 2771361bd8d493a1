/*
 * Exercises GestureSettingActivity under Robolectric. Each value row opens an AlertDialog whose
 * EditText R.id.et the edit helper fills and confirms, and values are checked both on screen and
 * through PrefsUtils. The second test follows the gesture row into GestureActivity through the
 * recorded intent, draws an L with synthetic touch events on the overlay, and reads the saved
 * gesture file back. idle advances the main looper clock by 100 ms rather than only draining it,
 * so short delayed posts also run.
 */
package com.ixlerio.app.module.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.gesture.GestureLibraries;
import android.gesture.GestureLibrary;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.ixlerio.app.R;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import util.PrefsUtils;
import util.StorageUtils;

@RunWith(RobolectricTestRunner.class)
public class GestureSettingActivityTest {
    private GestureSettingActivity activity;

    private static void idle() {
        // Moves the looper clock forward 100 ms and runs everything due by then, including posts
        // delayed by less than that.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    /**
     * Clicks a row, types into the dialog it opens and presses OK, always working on the latest
     * dialog shown.
     */
    private void edit(int row, String text) {
        click(row);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(R.id.et)).setText(text);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    private String shown(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void valuesAreEditedANonNumberIsRefusedAndRestoreBringsBackTheDefaults() {
        activity = Robolectric.setupActivity(GestureSettingActivity.class);
        // The value rows stay hidden until the switch is turned on.
        assertEquals(View.GONE, activity.findViewById(R.id.layout_score).getVisibility());
        click(R.id.sw_on);
        assertTrue(PrefsUtils.getBoolean("GESTURE_ON", false));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.layout_restore).getVisibility());

        edit(R.id.layout_score, "7");
        edit(R.id.layout_interval, "350");
        // "12a" is not a number: the shown delay stays 200 and nothing is stored, so getInt
        // returns its -1 default.
        edit(R.id.layout_delay, "12a");
        assertEquals("7", shown(R.id.tv_score));
        assertEquals(350, PrefsUtils.getInt("GESTURE_DRAW_INTERVAL", -1));
        assertEquals("200", shown(R.id.tv_delay));
        assertEquals(-1, PrefsUtils.getInt("GESTURE_RECOGNIZE_DELAY", -1));

        // Restore asks for confirmation first, and OK puts score 3 and interval 200 back both on
        // screen and in the prefs.
        click(R.id.layout_restore);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("3", shown(R.id.tv_score));
        assertEquals("200", shown(R.id.tv_interval));
        assertEquals(3, PrefsUtils.getInt("GESTURE_PREDICTION_THRESHOLD", -1));
        assertEquals(200, PrefsUtils.getInt("GESTURE_DRAW_INTERVAL", -1));
    }

    @Test
    public void aGestureDrawnIsSavedForThePlayer() {
        activity = Robolectric.setupActivity(GestureSettingActivity.class);
        click(R.id.sw_on);
        click(R.id.layout_gesture);
        Intent next = shadowOf(activity).getNextStartedActivity();
        GestureActivity drawing = Robolectric.buildActivity(GestureActivity.class, next).setup().get();

        // An "L": right along the top, then down.
        View overlay = drawing.findViewById(R.id.gesture_overlay);
        // Every event shares this down time, and each move is stamped 10 ms after the one before.
        long down = SystemClock.uptimeMillis();
        overlay.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 20, 20, 0));
        // Moves 1 to 10 run along the top (i=5 gives x=120, y=20), and moves 11 to 20 run down the
        // right side (i=15 gives x=220, y=120), ending at 220,220.
        for (int i = 1; i <= 20; i++) {
            float x = i <= 10 ? 20 + i * 20 : 220;
            float y = i <= 10 ? 20 : 20 + (i - 10) * 20;
            overlay.dispatchTouchEvent(MotionEvent.obtain(down, down + i * 10, MotionEvent.ACTION_MOVE, x, y, 0));
        }
        overlay.dispatchTouchEvent(MotionEvent.obtain(down, down + 220, MotionEvent.ACTION_UP, 220, 220, 0));
        // Two seconds of looper time let the timed work that follows the stroke run before the
        // file is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));

        // Exactly one gesture is expected under StorageUtils.GESTURE_RELOAD, and the drawing page
        // finishes afterwards.
        GestureLibrary library = GestureLibraries.fromFile(StorageUtils.getGestureFile(drawing));
        assertTrue(library.load());
        assertEquals(1, library.getGestures(StorageUtils.GESTURE_RELOAD).size());
        assertTrue(drawing.isFinishing());
    }
}
