/*
 * Tests UISettingActivity, where each row opens a dialog. A choice is saved through PrefsUtils and
 * also left in the static AppState fields pendingSettings, pendingListType and pendingIconCorner
 * for the game list to read. clearPending resets those fields before each test, so any value found
 * afterwards was set by that test. Row clicks go through a helper that runs the main looper after
 * each one, and dialog answers are followed by the same idle.
 */
package com.ixlerio.app.module.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.ixlerio.app.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import state.AppState;
import util.PrefsUtils;

@RunWith(RobolectricTestRunner.class)
public class UISettingActivityTest {

    @Before
    public void clearPending() {
        // The resets use false and -1, and the asserts below compare against new values only.
        AppState.pendingSettings = false;
        AppState.pendingListType = -1;
        AppState.pendingIconCorner = -1;
    }

    /** ButterKnife lets one click through per frame: the main looper runs after each. */
    private static void click(UISettingActivity activity, int id) {
        activity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void choosingAListTypeStoresItAndHandsItToTheGameList() {
        UISettingActivity activity = Robolectric.setupActivity(UISettingActivity.class);
        TextView listType = activity.findViewById(R.id.tv_list_type);
        // With nothing stored, the list type row shows "Covers".
        assertEquals("Covers", listType.getText().toString());

        click(activity, R.id.layout_list_type);
        // Item 0 is "List": it is stored as 0, handed over as pendingListType 0, and marks the
        // settings as pending.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);

        assertEquals(0, PrefsUtils.getInt("LIST_TYPE", 2));
        assertEquals(0, AppState.pendingListType);
        assertTrue(AppState.pendingSettings);
        assertEquals("List", listType.getText().toString());
    }

    @Test
    public void cardsOfferNoCircleIconsAndACircleFallsBackToRoundedCorners() {
        // Both values are stored before the activity opens. With LIST_TYPE 1, the stored ICON_TYPE
        // 2 is shown as "Rounded corners" and the corner row stays visible.
        PrefsUtils.putInt(1, "LIST_TYPE");
        PrefsUtils.putInt(2, "ICON_TYPE");
        UISettingActivity activity = Robolectric.setupActivity(UISettingActivity.class);

        assertEquals("Rounded corners", ((TextView) activity.findViewById(R.id.tv_icon_type)).getText().toString());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.layout_icon_type_corner).getVisibility());

        click(activity, R.id.layout_icon_type);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        // Choosing icon item 0 hides the corner row.
        assertEquals(View.GONE, activity.findViewById(R.id.layout_icon_type_corner).getVisibility());
    }

    @Test
    public void theCornerPickerStoresTheRadiusOnOkAndCancelKeepsIt() {
        UISettingActivity activity = Robolectric.setupActivity(UISettingActivity.class);

        click(activity, R.id.layout_icon_type_corner);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((NumberPicker) dialog.findViewById(R.id.np)).setValue(24);
        // Cancel throws away the picked 24, so the pref reads back as the default 10 passed to
        // getInt and nothing is marked pending.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(10, PrefsUtils.getInt("ICON_CORNER", 10));
        assertFalse(AppState.pendingSettings);

        click(activity, R.id.layout_icon_type_corner);
        dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((NumberPicker) dialog.findViewById(R.id.np)).setValue(24);
        // OK stores 24 in the pref, in pendingIconCorner and in the row label.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(24, PrefsUtils.getInt("ICON_CORNER", 10));
        assertEquals(24, AppState.pendingIconCorner);
        assertEquals("24", ((TextView) activity.findViewById(R.id.tv_icon_type_corner)).getText().toString());
    }

    @Test
    public void theSwitchesSaveTheirState() {
        UISettingActivity activity = Robolectric.setupActivity(UISettingActivity.class);

        // One click turns the FPS meter off, and CONTROL_BTN_ON, which was not touched, still
        // reads true.
        click(activity, R.id.sw_fps_meter);

        assertFalse(PrefsUtils.getBoolean("FPS_METER_ON", true));
        assertTrue(PrefsUtils.getBoolean("CONTROL_BTN_ON", true));
    }
}
