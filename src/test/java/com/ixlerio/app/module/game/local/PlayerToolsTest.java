/*
 * Robolectric tests drive the local game player through its in-game tools: the console popup that
 * merges repeated WebView messages, the console tool that offers a fix for a known error, save
 * import and load, and the gesture overlay that reloads the page. Each test builds a fresh player
 * with play(), which points a LocalGameEntity at a temporary folder, then works the screen by
 * clicks, injected console messages or touch events. Work posted to the main looper only runs when
 * idle() drains it. Work on the player's executor or other threads is waited for with await(), so
 * helpers idle after every step.
 */
package com.ixlerio.app.module.game.local;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.gesture.Gesture;
import android.gesture.GestureLibraries;
import android.gesture.GestureLibrary;
import android.gesture.GesturePoint;
import android.gesture.GestureStroke;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.ConsoleMessage;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.widget.TextView;

import com.ixlerio.app.R;
import com.ixlerio.app.entity.game.LocalGameEntity;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.function.BooleanSupplier;

import database.DbManager;
import util.FileUtils2;
import util.PrefsUtils;
import util.StorageUtils;

@RunWith(RobolectricTestRunner.class)
public class PlayerToolsTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    /**
     * Save folder of the game built by the latest play() call; tests write files here so the
     * import picker finds them, and assertions build expected paths from it.
     */
    private String save;

    /**
     * Game folder is "<tmp>/game" with storage type 1. setup() runs the activity through create,
     * start and resume, and the idle() after it runs what those steps posted, so the player is
     * ready when returned.
     */
    private GamePlayerWebViewActivity play() throws Exception {
        File dir = new File(tmp.getRoot(), "game");
        save = dir + "/save";
        LocalGameEntity game = new LocalGameEntity();
        game.setGameName("Demo");
        game.setStorageType(1);
        game.setGamePath(dir.getPath());
        game.setSavePath(save);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GamePlayerWebViewActivity.class)
                .putExtra("extra_local_game_bean", game).putExtra("shortIntro", "Demo");
        GamePlayerWebViewActivity player = Robolectric.buildActivity(GamePlayerWebViewActivity.class, intent).setup().get();
        idle();
        return player;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Polls up to 200 times with a 10 ms sleep and a looper drain each time, about two seconds in
     * all, so results posted back from background threads get delivered; the test fails if the
     * condition is still false after that.
     */
    private static void await(BooleanSupplier done) throws Exception {
        for (int n = 0; n < 200 && !done.getAsBoolean(); n++) {
            Thread.sleep(10);
            idle();
        }
        assertTrue(done.getAsBoolean());
    }

    private static void click(GamePlayerWebViewActivity player, int id) {
        player.findViewById(id).performClick();
        idle();
    }

    private static void log(GamePlayerWebViewActivity player, String text, ConsoleMessage.MessageLevel level) throws Exception {
        WebChromeClient client = shadowOf(player.webView).getWebChromeClient();
        long before = player.executor.getCompletedTaskCount();
        client.onConsoleMessage(new ConsoleMessage(text, "file:///game/js/main.js", 7, level));
        await(() -> player.executor.getCompletedTaskCount() == before + 1);
    }

    /**
     * Message of the most recently shown AlertDialog.
     */
    private static String dialogText() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    /**
     * Two ERROR "boom" messages fold into one entry with a count of 2. The LOG "boom" stays a
     * separate entry, so the list holds 2 items, not 3.
     */
    @Test
    public void theConsoleCountsARepeatedMessageOnOneLine() throws Exception {
        GamePlayerWebViewActivity player = play();
        log(player, "boom", ConsoleMessage.MessageLevel.ERROR);
        log(player, "boom", ConsoleMessage.MessageLevel.ERROR);
        log(player, "boom", ConsoleMessage.MessageLevel.LOG);
        click(player, R.id.btn_menu);
        click(player, R.id.btn_console);
        assertTrue(player.consolePopup.isShowing());
        assertEquals(2, player.consoleAdapter.getItemCount());
        // The list has no size until laid out, and view holders exist only after layout.
        player.consoleList.layout(0, 0, 1000, 1000);
        TextView first = (TextView) player.consoleList.findViewHolderForAdapterPosition(0).itemView;
        // A row reads "(count) text", then the source and line joined by a colon.
        assertEquals("(2) boom\nfile:///game/js/main.js:7", first.getText().toString());
    }

    @Test
    public void aRequireErrorIsFixedByRestartingTheGameAsNwjs() throws Exception {
        GamePlayerWebViewActivity player = play();
        // Logged at ERROR level; the quotes around require are dropped in the fix text checked
        // below.
        log(player, "Uncaught ReferenceError: 'require' is not defined\n  at main.js", ConsoleMessage.MessageLevel.ERROR);
        click(player, R.id.btn_console);
        player.consolePopup.getContentView().findViewById(R.id.btn_console_tools).performClick();
        // Item 0 of the tools list leads to the dialog that names the matching fix.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        idle();
        AlertDialog fixes = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialogText().startsWith("Fixed: Uncaught ReferenceError: require is not defined\n"));
        // Confirming the fix marks the game as nwjs in the database, starts
        // GamePlayerBridgeActivity and finishes this player.
        fixes.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(player.isFinishing());
        assertEquals(GamePlayerBridgeActivity.class.getName(), shadowOf(player).getNextStartedActivity().getComponent().getClassName());
        assertTrue(DbManager.boxStore.boxFor(LocalGameEntity.class).get(player.gameEntity.getId()).isNwjs());

        // the same words as a warning are no error to fix
        player = play();
        log(player, "require is not defined", ConsoleMessage.MessageLevel.WARNING);
        click(player, R.id.btn_console);
        player.consolePopup.getContentView().findViewById(R.id.btn_console_tools).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        idle();
        // With no error-level match the dialog says no suggestions are available and hides its
        // confirm button.
        assertEquals(player.getString(R.string.no_suggestions_available), dialogText());
        assertEquals(View.GONE, ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).getVisibility());
    }

    /**
     * Opens the saves dialog, whose positive button opens a file picker rooted in the save folder.
     * It picks the save file and waits for the dialog that replaces the picker, which reports the
     * result.
     */
    private void importFile(GamePlayerWebViewActivity player) throws Exception {
        click(player, R.id.btn_saves);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        AlertDialog picker = ShadowAlertDialog.getLatestAlertDialog();
        shadowOf(picker).clickOnItem(1);// "..", then the file
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != picker);
    }

    /**
     * The first import copies the content into IxleRioSave/file1.aop.sav in the game folder and
     * writes list.json with latest 0 and a label naming the source path. The loading view is
     * hidden when it ends. Importing the same file again reports skipped_same and leaves the list
     * at one entry.
     */
    @Test
    public void anImportedSaveFileIsStoredOnceAndTheSameFileAgainIsSkipped() throws Exception {
        GamePlayerWebViewActivity player = play();
        FileUtils2.writeText(save + "/file4.aop.sav", "{\"gold\":7}");
        importFile(player);
        assertEquals(save + "/file4.aop.sav: " + player.getString(R.string.succeeded), dialogText());
        assertEquals("{\"gold\":7}", FileUtils2.readText(tmp.getRoot() + "/game/IxleRioSave/file1.aop.sav"));
        JSONObject list = new JSONObject(FileUtils2.readText(tmp.getRoot() + "/game/IxleRioSave/list.json"));
        assertEquals(0, list.getInt("latest"));
        assertEquals("Imported from " + save + "/file4.aop.sav", list.getJSONArray("list").getJSONObject(0).getString("label"));
        assertEquals(View.GONE, player.loadingView.getVisibility());

        importFile(player);
        assertEquals(save + "/file4.aop.sav: " + player.getString(R.string.skipped_same), dialogText());
        assertEquals(1, new JSONObject(FileUtils2.readText(tmp.getRoot() + "/game/IxleRioSave/list.json")).getJSONArray("list").length());
    }

    /**
     * A prepared slot labelled Inn shows as "1. Inn". Picking it sends the file content, escaped
     * as a JavaScript string, to IxleRio.App.loadSave and shows the loading view. The page's
     * answer is then mapped: "1" means loaded, "2" a parse failure, "3" a load in full mode, "0" a
     * scene that cannot load. Every answer hides the loading view, but only "1" and "3" close the
     * menu.
     */
    @Test
    public void aLoadIsAnsweredBySuccessParseErrorFullModeOrWrongScene() throws Exception {
        FileUtils2.writeText(tmp.getRoot() + "/game/IxleRioSave/file1.aop.sav", "{\"gold\":7}");
        FileUtils2.writeText(tmp.getRoot() + "/game/IxleRioSave/list.json", "{\"latest\":0,\"list\":[{\"label\":\"Inn\"}]}");
        GamePlayerWebViewActivity player = play();
        String[] answers = {"1", "2", "3", "0"};
        int[] toasts = {R.string.loaded_successfully, R.string.parsing_failed, R.string.load_using_full_mode, R.string.cannot_load_in_current_scene};
        boolean[] closesMenu = {true, false, true, false};
        // The menu and saves dialog are reopened each round because each answer leaves a different
        // menu state.
        for (int n = 0; n < answers.length; n++) {
            click(player, R.id.btn_menu);
            click(player, R.id.btn_saves);
            assertEquals("1. Inn", ShadowAlertDialog.getLatestAlertDialog().getListView().getAdapter().getItem(0));
            shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
            assertTrue(shadowOf(player.webView).getLastEvaluatedJavascript().contains("IxleRio.App.loadSave(\"{\\\"gold\\\":7}\")"));
            assertEquals(View.VISIBLE, player.loadingView.getVisibility());
            ValueCallback<String> answer = shadowOf(player.webView).getLastEvaluatedJavascriptCallback();
            answer.onReceiveValue(answers[n]);
            idle();
            assertEquals(player.getString(toasts[n]), ShadowToast.getTextOfLatestToast());
            assertEquals(View.GONE, player.loadingView.getVisibility());
            assertEquals(closesMenu[n] ? View.GONE : View.VISIBLE, player.menuLayout.getVisibility());
        }
    }

    /**
     * Replays the points as one stroke: DOWN at the first, MOVE events 10 ms apart in event time,
     * UP at the last.
     */
    private static void draw(View overlay, float[][] points) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));// apart from the last gesture
        long down = SystemClock.uptimeMillis();
        overlay.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, points[0][0], points[0][1], 0));
        for (int n = 1; n < points.length; n++) {
            overlay.dispatchTouchEvent(MotionEvent.obtain(down, down + n * 10, n == points.length - 1 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE, points[n][0], points[n][1], 0));
        }
    }

    /**
     * Builds 21 points: 11 steps in tenths from the first corner to the middle one, then 10 more
     * to the end. For line(20, 20, 220, 20, 220, 220), n=5 gives (120, 20), n=15 gives (220, 120)
     * and n=20 gives (220, 220): an L, right then down.
     */
    private static float[][] line(float x0, float y0, float x1, float y1, float x2, float y2) {
        float[][] points = new float[21][];
        for (int n = 0; n <= 20; n++) {
            points[n] = n <= 10 ? new float[]{x0 + (x1 - x0) * n / 10, y0 + (y1 - y0) * n / 10} : new float[]{x1 + (x2 - x1) * (n - 10) / 10, y1 + (y2 - y1) * (n - 10) / 10};
        }
        return points;
    }

    /**
     * The L is saved as the reload gesture, and the gesture preference is switched on before
     * play(), so the overlay is set up with them.
     */
    @Test
    public void theReloadGestureReloadsTheGameAndAnotherDoesNot() throws Exception {
        float[][] ell = line(20, 20, 220, 20, 220, 220);
        ArrayList<GesturePoint> points = new ArrayList<>();
        for (int n = 0; n < ell.length; n++) {
            points.add(new GesturePoint(ell[n][0], ell[n][1], n * 10));
        }
        Gesture gesture = new Gesture();
        gesture.addStroke(new GestureStroke(points));
        GestureLibrary library = GestureLibraries.fromFile(StorageUtils.getGestureFile(RuntimeEnvironment.getApplication()));
        library.addGesture(StorageUtils.GESTURE_RELOAD, gesture);
        assertTrue(library.save());
        PrefsUtils.putBoolean("GESTURE_ON", true);
        GamePlayerWebViewActivity player = play();

        // The same L traced from its end is not taken for the reload gesture.
        draw(player.gestureOverlay, line(220, 220, 20, 220, 20, 20));// drawn backwards
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        // Recognition is done once the overlay has cleared the drawn gesture.
        await(() -> player.gestureOverlay.getGesture() == null);
        assertEquals(0, shadowOf(player.webView).getReloadInvocations());

        player.gestureHoldLimit = 100;// held too long: neither it nor a tap drawn on it reloads
        draw(player.gestureOverlay, ell);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(450));
        long tap = SystemClock.uptimeMillis();
        player.gestureOverlay.dispatchTouchEvent(MotionEvent.obtain(tap, tap, MotionEvent.ACTION_DOWN, 20, 20, 0));
        player.gestureOverlay.dispatchTouchEvent(MotionEvent.obtain(tap, tap, MotionEvent.ACTION_UP, 20, 20, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Thread.sleep(300);// time for a recognition that would reload
        idle();
        assertEquals(0, shadowOf(player.webView).getReloadInvocations());
        // Restores a limit long enough for the next stroke.
        player.gestureHoldLimit = 3000;

        // The stored L, drawn in time, reloads the page once, shows the overlay layout and sets
        // pageLoading.
        draw(player.gestureOverlay, ell);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        await(() -> shadowOf(player.webView).getReloadInvocations() == 1);
        assertEquals(View.VISIBLE, player.overlayLayout.getVisibility());
        assertTrue(player.pageLoading);
    }
}
