/*
 * Exercises the option screens the game editor opens: the disable, handler and override toggles,
 * the patch list and patch editor, patch group import, and the virtual gamepad list and editor.
 * Every screen reports back through AppState statics: an answer field, a uiEvent number naming the
 * screen, and for list screens the changed list itself. Tests tap views with click, which idles
 * the main looper, and pause and resume a list screen's controller so it takes in an editor's
 * result. Imports go through each screen's attach_file menu and dialog file picker over real files
 * in a TemporaryFolder, after storage permissions are granted.
 */
package com.ixlerio.app.module.home.game.local;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Switch;
import android.widget.TextView;


import androidx.preference.PreferenceManager;

import com.ixlerio.app.R;
import com.ixlerio.app.entity.game.GameInputControlEntity;
import com.ixlerio.app.entity.patch.PatchEntity;
import com.ixlerio.app.entity.patch.PatchGroupEntity;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import controls.InputControlManager;

import state.AppState;
import util.StorageUtils;

@RunWith(RobolectricTestRunner.class)
public class GameOptionScreensTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Idling runs the click handlers and any work they post, so assertions see the finished
     * result.
     */
    private static void click(View view) {
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Every screen is opened with extra_local_game_type 1.
     */
    private static Intent intent(Class<? extends Activity> screen) {
        return new Intent(RuntimeEnvironment.getApplication(), screen).putExtra("extra_local_game_type", 1);
    }

    @Test
    public void togglesLandInAppStateAndTellTheGameEditorWhichScreenChanged() {
        SetDisableActivity disable = Robolectric.setupActivity(SetDisableActivity.class);
        click(disable.findViewById(R.id.sw_disable_cheat));
        assertTrue(AppState.disableCheatMenu);
        // Each toggle screen writes its own uiEvent code: 16 for disable, 17 for handler and 19
        // for override.
        assertEquals(16, AppState.uiEvent);

        // The switch starts checked from the extra, so one click turns the flag off.
        Intent handlerIntent = intent(SetHandlerActivity.class).putExtra("EXTRA_LOCAL_GAME_HANDLE_SVACTORS", true);
        SetHandlerActivity handler = Robolectric.buildActivity(SetHandlerActivity.class, handlerIntent).setup().get();
        assertTrue(((Switch) handler.findViewById(R.id.sw_handle_svactors)).isChecked());
        click(handler.findViewById(R.id.sw_handle_svactors));
        assertFalse(AppState.handleSvActorsFlag);
        assertEquals(17, AppState.uiEvent);

        // Set before the override screen is created, so that screen hides its playtest row from
        // the start.
        AppState.hidePlaytest = true;
        SetOverrideActivity override = Robolectric.setupActivity(SetOverrideActivity.class);
        assertEquals(View.GONE, override.findViewById(R.id.layout_override_isPlaytest).getVisibility());
        click(override.findViewById(R.id.sw_override_isNwjs));
        assertTrue(AppState.isNwjs);
        // Switching isNwjs on also changes the row's label, which must then contain "return true".
        assertTrue(((TextView) override.findViewById(R.id.tv_override_isNwjs)).getText().toString().contains("return true"));
        assertEquals(19, AppState.uiEvent);
    }

    /**
     * With a sort value, only the sort of an opened patch is changed. With null, a new patch
     * titled "C" with pattern "x" is filled in.
     */
    private static void submitPatch(Intent opened, String sort) {
        AddPatchActivity editor = Robolectric.buildActivity(AddPatchActivity.class, opened).setup().get();
        if (sort != null) {
            editor.et_sort.setText(sort);
        } else {
            editor.et_title.setText("C");
            editor.et_pattern.setText("x");
        }
        click(editor.btn_submit);
        if (editor.tv_in_file.getText().length() == 0) {
            // no file chosen: the editor asks before saving
            click(ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE));
        }
        // A successful submit finishes the editor; this holds whether or not the confirm dialog
        // was needed.
        assertTrue(editor.isFinishing());
    }

    @Test
    public void aPatchIsAddedThenEditedAndTheListReSorted() {
        ArrayList<PatchEntity> patches = new ArrayList<>();
        patches.add(new PatchEntity(true, 10, 1, "", "ann", "A", "", "js/main.js", "a", "b"));
        patches.add(new PatchEntity(true, 20, 1, "", "ann", "B", "", "js/main.js", "c", "d"));
        ActivityController<SetPatchesActivity> controller = Robolectric.buildActivity(SetPatchesActivity.class,
                intent(SetPatchesActivity.class).putExtra("EXTRA_LOCAL_GAME_PATCHES", patches)).setup();
        SetPatchesActivity screen = controller.get();

        shadowOf(screen).clickMenuItem(R.id.add);
        submitPatch(shadowOf(screen).getNextStartedActivity(), null);
        // Resuming the list screen takes in the editor's result. The new patch goes last with sort
        // 30, which is the last sort 20 plus 10, and uiEvent 14 names this screen.
        controller.pause().resume();
        assertEquals(3, screen.patches.size());
        assertEquals(30, screen.patches.get(2).getSort());
        assertEquals(14, AppState.uiEvent);
        assertSame(screen.patches, AppState.pendingPatches);

        // the first patch moves behind the new one by its sort number; all are renumbered
        shadowOf(Looper.getMainLooper()).idle();
        // The list must be laid out before a view holder exists, hence the idle just above.
        click(screen.mRecyclerView.findViewHolderForAdapterPosition(0).itemView);
        submitPatch(shadowOf(screen).getNextStartedActivity(), "35");
        controller.pause().resume();
        StringBuilder order = new StringBuilder();
        for (PatchEntity p : screen.patches) {
            order.append(p.getTitle()).append(p.getSort()).append(' ');
        }
        // Worked example: A is set to 35, which sorts it behind C (30). Renumbering in steps of 10
        // then gives B10, C20, A30.
        assertEquals("B10 C20 A30 ", order.toString());
    }

    @Test
    public void aGamepadSortPastTheIntRangeIsTakenAsTheLargest() {
        AddVirtualGamepadActivity editor = Robolectric.setupActivity(AddVirtualGamepadActivity.class);
        editor.et_title.setText("Pad");
        // 99999999999 is larger than an int can hold; the editor is expected to store
        // Integer.MAX_VALUE instead of rejecting it.
        editor.et_sort.setText("99999999999");
        click(editor.btn_submit);
        assertEquals(Integer.MAX_VALUE, editor.sort);
    }

    @Test
    public void aPatchGroupFileIsImportedOnceAndADuplicateRefused() throws Exception {
        File game = folder.newFolder("game");
        // One file holds both an rpgmmv and an rpgmmz array, so they are imported as a single
        // group.
        Files.write(new File(game, "patches.json").toPath(), ("{\"rpgmmv\":[{\"author\":\"ann\",\"comment\":\"fix\",\"key\":\"a\",\"value\":\"b\"}],"
                + "\"rpgmmz\":[{\"author\":\"bob\",\"comment\":\"fix\",\"key\":\"c\",\"value\":\"d\"}]}").getBytes(StandardCharsets.UTF_8));
        shadowOf(RuntimeEnvironment.getApplication())
                .grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Intent opened = intent(SetPatchGroupsActivity.class)
                .putExtra("extra_local_game_save_path", new File(game, "save").getPath())
                .putExtra("EXTRA_LOCAL_GAME_PATCH_GROUP", new ArrayList<PatchGroupEntity>());
        SetPatchGroupsActivity screen = Robolectric.buildActivity(SetPatchGroupsActivity.class, opened).setup().get();

        // The same file is imported twice; the second import must be refused with the
        // patch_group_exists dialog, leaving one group.
        for (int round = 0; round < 2; round++) {
            shadowOf(screen).clickMenuItem(R.id.attach_file);
            AlertDialog picker = ShadowAlertDialog.getLatestAlertDialog();
            shadowOf(picker).clickOnItem(1); // "..", then patches.json
            shadowOf(Looper.getMainLooper()).idle();
        }

        assertEquals(1, screen.patchGroups.size());
        PatchGroupEntity group = screen.patchGroups.get(0);
        assertEquals(0, group.getEngine()); // MV and MZ patches together: any engine
        // Authors from both arrays are joined with ", ", and the shared comment "fix" becomes the
        // group title.
        assertEquals("ann, bob", group.getAuthor());
        assertEquals("fix", group.getTitle());
        // The MZ patch is the second one in the group; it is expected to have engine 2 and to take
        // its pattern from "key".
        assertEquals(2, group.getPatches().get(1).getEngine());
        assertEquals("c", group.getPatches().get(1).getPattern());
        assertEquals(15, AppState.uiEvent);
        assertSame(screen.patchGroups, AppState.changedPatchGroups);
        assertEquals(screen.getString(R.string.patch_group_exists),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void gamepadsAreAddedFromAnIcpProfileAndFromAnIxlerioJsonButAKnownProfileIsNot() throws Exception {
        File pads = folder.newFolder("pads");
        String profile = "{\"id\":7,\"name\":\"Pad\",\"controls\":[]}";
        Files.write(new File(pads, "pad.icp").toPath(), profile.getBytes(StandardCharsets.UTF_8));
        Files.write(new File(pads, "ixlerio.json").toPath(), ("{\"input_controls\":["
                + "{\"enable\":true,\"sort\":20,\"title\":\"Two\",\"profile\":{\"id\":3,\"name\":\"Pad 2\"}},"
                + "{\"enable\":true,\"sort\":30,\"title\":\"Again\",\"profile\":" + profile + "}]}").getBytes(StandardCharsets.UTF_8));
        // Pointing the root path preference at pads makes the file picker open there. commit
        // writes at once, before the screen is created.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString(StorageUtils.KEY_ROOT_PATH, pads.getPath()).commit();
        shadowOf(RuntimeEnvironment.getApplication())
                .grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Intent opened = intent(SetVirtualGamepadActivity.class)
                .putExtra("EXTRA_LOCAL_GAME_PATCH_GROUP", new ArrayList<GameInputControlEntity>());
        ActivityController<SetVirtualGamepadActivity> controller = Robolectric.buildActivity(SetVirtualGamepadActivity.class, opened).setup();
        SetVirtualGamepadActivity screen = controller.get();

        // pad.icp is picked first and adds gamepad "Pad" with sort 10. The ixlerio.json picked
        // next adds "Two", while "Again" carries the profile already known from pad.icp and is
        // refused with a toast.
        for (int item : new int[]{2, 1}) { // "..", ixlerio.json, pad.icp
            shadowOf(screen).clickMenuItem(R.id.attach_file);
            shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
            shadowOf(Looper.getMainLooper()).idle();
        }

        assertEquals(2, screen.gamepads.size());
        GameInputControlEntity fromIcp = screen.gamepads.get(0);
        assertEquals("Pad", fromIcp.title);
        assertEquals(10, fromIcp.sort);
        GameInputControlEntity fromJson = screen.gamepads.get(1);
        assertEquals("Two", fromJson.title);
        assertEquals(20, fromJson.sort);
        // The profile named in ixlerio.json is stored as the second profile, and the gamepad links
        // to it by the id the manager holds.
        assertEquals("Pad 2", new InputControlManager(screen).getProfiles().get(1).name);
        assertEquals(fromJson.profileId, new InputControlManager(screen).getProfiles().get(1).id);
        assertEquals(screen.getString(R.string.input_control_profile_exists), ShadowToast.getTextOfLatestToast());
        assertEquals(18, AppState.uiEvent);
        assertSame(screen.gamepads, AppState.changedGamepads);

        // a tap opens the gamepad's editor; the other profile picked there replaces it in place
        click(screen.mRecyclerView.findViewHolderForAdapterPosition(0).itemView);
        AddVirtualGamepadActivity editor = Robolectric.buildActivity(AddVirtualGamepadActivity.class,
                shadowOf(screen).getNextStartedActivity()).setup().get();
        click(editor.layout_virtual_gamepad);
        // Item 1 is the other profile, "Pad 2"; picking it and submitting changes the gamepad in
        // place.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        click(editor.btn_submit);
        controller.pause().resume();
        assertEquals(2, screen.gamepads.size());
        assertEquals("Pad", screen.gamepads.get(0).title);
        // The list still has two gamepads and the first keeps its title, but it now points at the
        // profile from ixlerio.json.
        assertEquals(fromJson.profileId, screen.gamepads.get(0).profileId);
    }
}
