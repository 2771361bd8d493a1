/*
 * Checks that ControlsEditorActivity edits a saved profile: profile 1 is saved with one circle
 * control, the editor is opened on it by the profile_id extra, and the editor is driven with raw
 * touch events. The test shows three things: the slot picker acts only on a selected control, a
 * drag moves the control and saves it, and a raised slot count, written by pause, keeps the first
 * slot as it was.
 */
package com.ixlerio.app.module.setting.inputcontrol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;

import com.ixlerio.app.R;
import com.ixlerio.app.core.FileUtils;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import controls.ControlType;

@RunWith(RobolectricTestRunner.class)
public class ControlsEditorActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Dispatches one event and recycles it, then idles the main looper so whatever the view posted
     * has run before the caller asserts.
     */
    private static void touch(View view, int action, float x, float y) {
        MotionEvent event = MotionEvent.obtain(0, 0, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Rereads profile 1 from disk on each call, so the asserts see only what was actually written.
     */
    private JSONObject storedControl() throws Exception {
        String text = FileUtils.readString(InputControlProfile.getProfileFile(app, 1));
        return new JSONObject(text).getJSONArray("controls").getJSONObject(0);
    }

    @Test
    public void aDraggedControlGetsAnotherSlotAndIsSaved() throws Exception {
        InputControlProfile profile = new InputControlProfile(app, 1);
        profile.name = "Pad";
        ControlsSettings settings = new ControlsSettings(1);
        settings.controlTypes[0] = ControlType.UP;
        settings.controlFlags[0] = true;
        // Placed at 0.5, 0.5, the centre, which is where the press at w / 2, h / 2 below lands.
        profile.getControls().add(new ControlElement(ControlElement.SHAPE_CIRCLE, 0.5f, 0.5f, settings));
        profile.save();
        Intent intent = new Intent(app, ControlsEditorActivity.class).putExtra("profile_id", 1);
        // setup runs the activity through resume and visible, so the editor has a laid-out width
        // and height to read.
        ActivityController<ControlsEditorActivity> controller = Robolectric.buildActivity(ControlsEditorActivity.class, intent).setup();
        ControlsEditorActivity activity = controller.get();
        ControlsEditorView editor = activity.editorView;
        View increment = activity.findViewById(R.id.BTIncrement);
        float w = editor.getWidth();
        float h = editor.getHeight();

        // Nothing selected: the picker changes nothing.
        touch(editor, MotionEvent.ACTION_DOWN, 1, 1);
        touch(increment, MotionEvent.ACTION_UP, 0, 0);
        assertEquals(1, activity.slotPicker.getValue());

        // Drag to three quarters of the width at the same height: the saved x of 0.75 is 0.75 w
        // divided by w.
        touch(editor, MotionEvent.ACTION_DOWN, w / 2, h / 2);
        touch(editor, MotionEvent.ACTION_MOVE, w * 3 / 4, h / 2);
        touch(editor, MotionEvent.ACTION_UP, w * 3 / 4, h / 2);
        assertSame(activity.profile.getControls().get(0), editor.selected);
        assertEquals(0.75, storedControl().getDouble("x"), 0.01);
        assertEquals(1, storedControl().getJSONArray("keys").length());

        touch(increment, MotionEvent.ACTION_UP, 0, 0);
        assertEquals(2, activity.slotPicker.getValue());
        // The file is read after pause, so the checks cover what was written by then; the added
        // slot holds NONE with its toggle off.
        controller.pause();
        // The first slot keeps what it sends and its toggle.
        assertEquals("[\"UP\",\"NONE\"]", storedControl().getJSONArray("keys").toString());
        assertEquals("[true,false]", storedControl().getJSONArray("toggles").toString());
    }
}
