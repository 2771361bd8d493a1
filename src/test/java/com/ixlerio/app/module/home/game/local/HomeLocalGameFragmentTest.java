/*
 * Checks the home list of stored games: how HomeLocalGameFragment orders and filters them, how it
 * reacts on resume to the editor and the UI settings, and what its long-press menu actions do.
 * Each test stores LocalGameEntity rows, then show hosts a fresh fragment in a plain
 * FragmentActivity. show waits until both the data list and the RecyclerView hold the expected
 * count. menu long-presses a row and picks a dialog item, and ok confirms the dialog that follows.
 * Changes from other screens arrive through AppState flags and PrefsUtils, and are taken in when
 * the host is paused and resumed.
 */
package com.ixlerio.app.module.home.game.local;

import static server.StandInServer.await;
import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.ixlerio.app.R;
import com.ixlerio.app.entity.game.LocalGameEntity;
import com.ixlerio.app.module.game.local.GamePlayerBridgeActivity;
import com.ixlerio.app.module.setting.UISettingActivity;

import java.io.File;
import java.nio.file.Files;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import database.DbManager;
import state.AppState;
import util.PrefsUtils;

@RunWith(RobolectricTestRunner.class)
public class HomeLocalGameFragmentTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private HomeLocalGameFragment fragment;
    private ActivityController<FragmentActivity> host;

    /**
     * AppState is static; a pendingGame or pendingSettings left by an earlier test would change
     * what the fragment does on resume.
     */
    @Before
    public void clearState() {
        AppState.pendingGame = null;
        AppState.pendingSettings = false;
    }

    /**
     * The gameId is set to the location, and updateTime decides the order: a higher time is listed
     * first.
     */
    private static LocalGameEntity store(String title, int type, String location, long time) {
        LocalGameEntity game = new LocalGameEntity();
        game.setTitle(title);
        game.setGameId(location);
        game.setType(type);
        game.setLocation(location);
        game.setUpdateTime(time);
        DbManager.boxStore.boxFor(LocalGameEntity.class).put(game);
        return game;
    }

    private void show(int shown) throws InterruptedException {
        host = Robolectric.buildActivity(FragmentActivity.class).setup();
        fragment = new HomeLocalGameFragment();
        host.get().getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        // Rows are laid out after the data loads, so both counts are awaited before any row is
        // touched.
        await(() -> fragment.gameList.size() == shown && fragment.mRecyclerView.getChildCount() == shown);
    }

    private String titleAt(int i) {
        return ((TextView) fragment.mRecyclerView.getChildAt(i).findViewById(R.id.item_title)).getText().toString();
    }

    /** Long-presses item i and picks entry item of its menu; returns the dialog that follows. */
    private AlertDialog menu(int i, int item) {
        fragment.mRecyclerView.getChildAt(i).performLongClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private static void ok(AlertDialog dialog) {
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void eachListTypeShowsAPageOfStoredGamesNewestFirstAndATapPlaysOne() throws Exception {
        store("Alpha", 1, "/g/a", 1);
        store("Gamma", 1, "/g/c", 3);
        store("Beta", 1, "/g/b", 2);
        // Spans for list types 0, 1 and 2; for example, list type 1 lays games out two per row.
        int[] spans = {3, 2, 1};
        for (int type = 0; type < 3; type++) {
            PrefsUtils.putInt(type, "LIST_TYPE");
            show(3);
            assertEquals(spans[type], ((GridLayoutManager) fragment.mRecyclerView.getLayoutManager()).getSpanCount());
            // The times 1, 3 and 2 give the order Gamma, Beta, Alpha, whatever the order they were
            // stored in.
            assertEquals("Gamma", titleAt(0));
            assertEquals("Alpha", titleAt(2));
            // Only the rows of list type 0 show the game's location.
            assertEquals(type == 0, fragment.mRecyclerView.getChildAt(0).findViewById(R.id.item_subtitle) != null);
            // With no filter, the counter shows only the total.
            assertEquals("3", fragment.tv_counter.getText().toString());
        }
        // Row 1 is Beta; a tap starts GamePlayerBridgeActivity with the game under
        // extra_local_game_bean.
        fragment.mRecyclerView.getChildAt(1).performClick();
        Intent play = shadowOf(fragment.getActivity()).getNextStartedActivity();
        assertEquals(GamePlayerBridgeActivity.class.getName(), play.getComponent().getClassName());
        assertEquals("Beta", ((LocalGameEntity) play.getSerializableExtra("extra_local_game_bean")).getTitle());
    }

    @Test
    public void backFromTheEditorAndTheUiSettingsTheListShowsTheNewTitleAndListType() throws Exception {
        store("Dungeon", 1, tmp.newFolder("dungeon").getPath(), 1);
        PrefsUtils.putInt(1, "LIST_TYPE");
        show(1);
        // Menu item 0 starts the editor, which is then built from the started intent.
        menu(0, 0);
        Intent edit = shadowOf(fragment.getActivity()).getNextStartedActivity();
        AddLocalGameActivity editor = Robolectric.buildActivity(AddLocalGameActivity.class, edit).setup().get();
        await(() -> !editor.loading);
        ((EditText) editor.findViewById(R.id.et_title)).setText("Dungeon Deluxe");
        editor.findViewById(R.id.btn_save).performClick();
        // Resuming the host is what makes the fragment reload and show the edited title.
        host.pause().resume();
        await(() -> titleAt(0).equals("Dungeon Deluxe"));

        UISettingActivity settings = Robolectric.setupActivity(UISettingActivity.class);
        settings.findViewById(R.id.layout_list_type).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Item 0 selects list type 0, so after resume the grid has 3 spans.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        host.pause().resume();
        assertEquals(3, ((GridLayoutManager) fragment.mRecyclerView.getLayoutManager()).getSpanCount());
    }

    @Test
    public void aNewListTypeShowsEveryGameAndANewIconTypeTakesEffect() throws Exception {
        for (int i = 0; i < 13; i++) {
            store("G" + i, 1, "/g/" + i, i);
        }
        PrefsUtils.putInt(2, "LIST_TYPE");
        // With list type 2 only 12 of the 13 games are shown. Switching to list type 0 through
        // pendingListType and pendingSettings shows all 13.
        show(12);
        AppState.pendingListType = 0;
        AppState.pendingSettings = true;
        host.pause().resume();
        await(() -> fragment.gameList.size() == 13);

        // Icon type 2 is expected to give the adapter's Glide options a CircleCrop for bitmaps.
        AppState.pendingIconType = 2;
        AppState.pendingSettings = true;
        host.pause().resume();
        assertTrue(fragment.adapter.requestOptions.getTransformations().get(Bitmap.class) instanceof CircleCrop);
    }

    @Test
    public void theFilterShowsMatchingGamesAndClearingItShowsAll() throws Exception {
        store("Red Quest", 1, "/g/r", 1);
        store("Green Road", 1, "/g/g", 2);
        store("Blue QUEST", 1, "/g/b", 3);
        show(3);
        // The match ignores case: "quest" finds "Red Quest" and "Blue QUEST", newest first, and
        // the counter reads "shown / total".
        fragment.et_filter.setText("quest");
        await(() -> fragment.gameList.size() == 2);
        assertEquals("Blue QUEST", fragment.gameList.get(0).getTitle());
        assertEquals("2 / 3", fragment.tv_counter.getText().toString());
        fragment.tv_clear_filter.performClick();
        await(() -> fragment.gameList.size() == 3);
        assertEquals("3", fragment.tv_counter.getText().toString());
    }

    @Test
    public void theLastMenuItemOfEachGameTypeDeletesIt() throws Exception {
        store("Package", 3, "/g/p.aop", 1);
        store("Url", 2, "http://127.0.0.1/g/", 2);
        store("Folder", 1, "/g/f", 3);
        show(3);
        // The rows are newest first: Folder, Url, Package. Their menus end at items 3, 2 and 1, so
        // each row shows a different number of entries.
        int[] deleteItem = {3, 2, 1};
        for (int i = 0; i < 3; i++) {
            ok(menu(0, deleteItem[i]));
            assertEquals(2 - i, DbManager.boxStore.boxFor(LocalGameEntity.class).count());
            assertEquals(2 - i, fragment.gameList.size());
        }
        // Once the last game is gone, the empty view replaces the list.
        assertEquals(View.VISIBLE, fragment.mCustomEmptyView.getVisibility());
        assertEquals(View.GONE, fragment.mRecyclerView.getVisibility());
    }

    @Test
    public void thePluginManagerTurnsAPluginOffAndSavesPluginsJsWithABackup() throws Exception {
        File dir = tmp.newFolder("game");
        File js = new File(dir, "js/plugins.js");
        js.getParentFile().mkdirs();
        // Plugin A starts on and B off, after a leading comment line that the saved file is
        // expected to drop.
        String original = "// plugins\nvar $plugins =\n[\n{\"name\":\"A\",\"status\":true,\"description\":\"a\",\"parameters\":{\"x\":\"1\"}},\n"
                + "{\"name\":\"B\",\"status\":false,\"description\":\"b\",\"parameters\":{}}\n];\n";
        Files.write(js.toPath(), original.getBytes(UTF_8));
        store("Folder", 1, dir.getPath(), 1);
        show(1);
        // Menu item 1 opens the plugin manager in a PopupWindow; its rows are loaded from
        // js/plugins.js.
        menu(0, 1);
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        RecyclerView plugins = popup.getContentView().findViewById(R.id.recycle);
        await(() -> plugins.getChildCount() == 2);
        // Tapping A turns it off; B was already off. Save writes the file and closes the popup.
        plugins.getChildAt(0).performClick();
        popup.getContentView().findViewById(R.id.btn_save).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertFalse(popup.isShowing());
        String saved = new String(Files.readAllBytes(js.toPath()), UTF_8);
        assertTrue(saved.startsWith("var $plugins = \n[\n"));
        JSONArray array = new JSONArray(saved.substring(saved.indexOf('[')));
        assertFalse(array.getJSONObject(0).getBoolean("status"));
        // A's parameters must be written back unchanged.
        assertEquals("1", array.getJSONObject(0).getJSONObject("parameters").getString("x"));
        assertFalse(array.getJSONObject(1).getBoolean("status"));
        // Saving leaves exactly one .bak file beside plugins.js, holding the original text.
        File[] backups = js.getParentFile().listFiles((d, name) -> name.endsWith(".bak"));
        assertEquals(1, backups.length);
        assertEquals(original, new String(Files.readAllBytes(backups[0].toPath()), UTF_8));
    }

    @Test
    public void exportWritesTheGameSettingsWhereTheAddScreenReadsThem() throws Exception {
        File dir = tmp.newFolder("game");
        LocalGameEntity game = new LocalGameEntity();
        game.setTitle("Knight");
        game.setType(1);
        game.setLocation(dir.getPath());
        game.setRendererMode(2);
        game.setOrientation(0);
        game.setDisableCheat(true);
        // playtestBlocked is expected to be exported as disable_playtest. override_isplaytest and
        // tolerance are never set here, yet must appear with the values false and true.
        game.setPlaytestBlocked(true);
        DbManager.boxStore.boxFor(LocalGameEntity.class).put(game);
        show(1);
        // Menu item 2 asks for confirmation, then writes ixlerio.json into the game folder.
        ok(menu(0, 2));

        JSONObject json = new JSONObject(new String(Files.readAllBytes(new File(dir, "ixlerio.json").toPath()), UTF_8));
        assertEquals("Knight", json.getString("title"));
        assertEquals(2, json.getInt("renderer"));
        assertEquals(0, json.getInt("orientation"));
        assertTrue(json.getBoolean("disable_cheat"));
        assertTrue(json.getBoolean("disable_playtest"));
        assertFalse(json.getBoolean("override_isplaytest"));
        assertTrue(json.getBoolean("tolerance"));

        // Reading the folder back through the add screen checks the round trip: renderer 2 selects
        // spinner position 2.
        AddLocalGameActivity add = Robolectric.setupActivity(AddLocalGameActivity.class);
        add.onGamePathChosen(LocalGameEntity.SOURCE_FOLDER, dir.getPath());
        await(() -> !add.loading);
        assertEquals(2, ((Spinner) add.findViewById(R.id.sp_renderer)).getSelectedItemPosition());
    }
}
