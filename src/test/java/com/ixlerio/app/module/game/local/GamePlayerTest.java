/*
 * Robolectric tests of the local game player. Each game is started through
 * GamePlayerBridgeActivity, which hands off to GamePlayerWebViewActivity; play() follows that
 * hand-off and returns the player. Games are written into a TemporaryFolder either as a folder or
 * as a packaged file, which is a cover image followed by a zip. fetch() calls the WebView client's
 * shouldInterceptRequest directly and reads the bytes back as ISO-8859-1, so served files,
 * decrypted assets and patched scripts compare as strings. Other tests drive the JavaScript
 * bridge, the back key, WebView errors, preferences and the virtual gamepad.
 */
package com.ixlerio.app.module.game.local;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.BaseInputConnection;
import android.webkit.WebResourceError;
import android.webkit.WebViewClient;

import androidx.preference.PreferenceManager;

import com.ixlerio.app.R;
import com.ixlerio.app.entity.game.GameInputControlEntity;
import com.ixlerio.app.entity.game.LocalGameEntity;
import com.ixlerio.app.entity.patch.PatchEntity;
import com.ixlerio.app.entity.patch.PatchGroupEntity;
import com.ixlerio.app.module.setting.inputcontrol.ControlElement;
import com.ixlerio.app.module.setting.inputcontrol.ControlsSettings;
import com.ixlerio.app.module.setting.inputcontrol.InputControlProfile;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import controls.ControlType;
import state.AppState;
import util.FileUtils2;

@RunWith(RobolectricTestRunner.class)
public class GamePlayerTest {
    /**
     * The 16 bytes the interception test expects in front of an encrypted image's remaining bytes.
     */
    private static final byte[] PNG = {(byte) 0x89, 'P', 'N', 'G', 13, 10, 26, 10, 0, 0, 0, 13, 'I', 'H', 'D', 'R'};

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private LocalGameEntity game(int storage, String path) {
        LocalGameEntity game = new LocalGameEntity();
        game.setGameName("Demo");
        // Storage 3, used below for the packaged file, also sets game type 3; any other storage
        // value gets game type 1.
        game.setGameType(storage == 3 ? 3 : 1);
        game.setStorageType(storage);
        game.setGamePath(path);
        game.setFilePath(path);
        // Saves go to <tmp>/save, which the save-file assertions rely on.
        game.setSavePath(new File(tmp.getRoot(), "save").getPath());
        return game;
    }

    private File folderGame() throws Exception {
        File dir = tmp.newFolder("game");
        FileUtils2.writeText(dir + "/index.html", "<p>folder</p>");
        // an encrypted image: 16-byte header, 16 encrypted bytes, the rest as is
        byte[] image = new byte[36];
        // Bytes 0 to 31 stay zero. The served image is expected to be the 16-byte PNG header
        // followed by just these four bytes, so all 32 leading bytes are replaced.
        System.arraycopy("REST".getBytes(), 0, image, 32, 4);
        FileUtils2.writeBytes(dir + "/img/a.rpgmvp", image);
        return dir;
    }

    /** Starts game through the bridge and returns the player it opens. */
    private GamePlayerWebViewActivity play(LocalGameEntity game) {
        // A bare Activity acts as the caller whose started intent is read back.
        Activity home = Robolectric.setupActivity(Activity.class);
        GamePlayerBridgeActivity.start(home, game);
        Intent bridgeIntent = shadowOf(home).getNextStartedActivity();
        GamePlayerBridgeActivity bridge = Robolectric.buildActivity(GamePlayerBridgeActivity.class, bridgeIntent).setup().get();
        // 100 ms of looper time lets the bridge start the player and finish.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        Intent playerIntent = shadowOf(bridge).getNextStartedActivity();
        assertEquals(GamePlayerWebViewActivity.class.getName(), playerIntent.getComponent().getClassName());
        assertTrue(bridge.isFinishing());
        GamePlayerWebViewActivity player = Robolectric.buildActivity(GamePlayerWebViewActivity.class, playerIntent).setup().get();
        // idle() runs what the player posted during setup before the test inspects it.
        shadowOf(Looper.getMainLooper()).idle();
        return player;
    }

    private static String read(InputStream in) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Reads one byte at a time. ISO-8859-1 maps each byte to one char, so binary headers
        // survive the trip into a String.
        for (int b; (b = in.read()) != -1; ) {
            out.write(b);
        }
        return out.toString("ISO-8859-1");
    }

    private static String fetch(GamePlayerWebViewActivity player, String url) throws Exception {
        WebViewClient client = shadowOf(player.webView).getWebViewClient();
        // A null response means the client declined the URL, for example a path outside the game
        // or a missing file, and fetch passes that null on.
        android.webkit.WebResourceResponse response = client.shouldInterceptRequest(player.webView, url);
        return response == null ? null : read(response.getData());
    }

    @Test
    public void folderAndPackagedGamesStartThroughTheBridgeAndLoadTheirIndexPage() throws Exception {
        File dir = folderGame();
        // These are static fields, reset so the assertions below see only what this start sets.
        AppState.pendingGame = null;
        AppState.pendingMoveToTop = false;
        GamePlayerWebViewActivity player = play(game(1, dir.getPath()));
        // A folder game is loaded straight from its index.html on disk.
        assertEquals("file://" + dir + "/index.html", shadowOf(player.webView).getLastLoadedUrl());
        assertTrue(AppState.pendingMoveToTop);
        assertEquals("Demo", AppState.pendingGame.getGameName());

        File pkg = new File(tmp.getRoot(), "pkg.aop.png");
        try (FileOutputStream out = new FileOutputStream(pkg)) {
            // The default cover PNG comes first, and the zip below is written into the same stream
            // after it.
            out.write(java.nio.file.Files.readAllBytes(new File("src/main/res/drawable/default_cover.png").toPath()));// the cover
            ZipOutputStream zip = new ZipOutputStream(out);
            zip.putNextEntry(new ZipEntry("index.html"));
            zip.write("<p>package</p>".getBytes(StandardCharsets.UTF_8));
            // encrypted audio: the first 16 bytes are xor-ed with the key of data/System.json
            zip.putNextEntry(new ZipEntry("data/System.json"));
            zip.write("{\"encryptionKey\":\"0102030405060708090a0b0c0d0e0f10\"}".getBytes(StandardCharsets.UTF_8));
            zip.putNextEntry(new ZipEntry("audio/se.rpgmvo"));
            // 33 bytes: a 16-byte header left zero, 16 encrypted bytes, then '!'.
            byte[] audio = new byte[33];
            byte[] ogg = "OggS-real-header".getBytes(StandardCharsets.US_ASCII);
            for (int i = 0; i < 16; i++) {
                // XOR with i+1 is XOR with key byte i, because the key's hex pairs run 01 to 10.
                audio[16 + i] = (byte) (ogg[i] ^ (i + 1));
            }
            audio[32] = '!';
            zip.write(audio);
            zip.putNextEntry(new ZipEntry("js/main.js"));
            zip.write("Knight ready".getBytes(StandardCharsets.UTF_8));
            // finish() writes the zip's central directory; the try block closes the file
            // afterwards.
            zip.finish();
        }
        // The package's files are addressed under <tmp>/pkg, as the assertions below expect.
        String base = tmp.getRoot() + "/pkg";
        LocalGameEntity packaged = game(3, pkg.getPath());
        packaged.getPatchGroups().add(new PatchGroupEntity(true, 10, 0, "", "", "Fixes", "", Arrays.asList(
                new PatchEntity(true, 10, 0, "", "Ann", "Ready", "", "js/main.js", "ready", "patched"))));
        player = play(packaged);
        assertEquals("file://" + base + "/index.html", shadowOf(player.webView).getLastLoadedUrl());
        assertEquals("<p>package</p>", fetch(player, "file://" + base + "/index.html"));
        // The .ogg request is served from audio/se.rpgmvo: the zero header is dropped and the next
        // 16 bytes are XORed back, giving OggS-real-header followed by the plain '!'.
        assertEquals("OggS-real-header!", fetch(player, "file://" + base + "/audio/se.ogg"));
        assertEquals("Knight patched", fetch(player, "file://" + base + "/js/main.js"));
    }

    @Test
    public void interceptionServesGameFilesAndEncryptedImagesWithTheirHeader() throws Exception {
        File dir = folderGame();
        FileUtils2.writeText(tmp.getRoot() + "/secret.txt", "secret");
        GamePlayerWebViewActivity player = play(game(1, dir.getPath()));
        // The query string is ignored when the URL is mapped to a file.
        assertEquals("<p>folder</p>", fetch(player, "file://" + dir + "/index.html?v=2"));
        assertEquals(new String(PNG, "ISO-8859-1") + "REST", fetch(player, "file://" + dir + "/img/a.png"));
        // A ../ that leaves the game folder and a file that does not exist both get no response.
        assertNull(fetch(player, "file://" + dir + "/../secret.txt"));
        assertNull(fetch(player, "file://" + dir + "/img/missing.png"));
    }

    @Test
    public void bridgeFileCallsStayInsideTheGameAndSaveFolders() throws Exception {
        File dir = folderGame();
        FileUtils2.writeText(tmp.getRoot() + "/outside.txt", "x");
        GamePlayerWebViewActivity player = play(game(1, dir.getPath()));
        GamePlayerWebViewActivity.WebBridge bridge = bridge(player);

        // Bridge paths are relative to the game folder. A path that leads out through ../ reports
        // as absent, lists as empty and is not written.
        assertTrue(bridge.existsSync("index.html"));
        assertFalse(bridge.existsSync("../outside.txt"));
        // The test does not rely on readdirSync's order, so the names are sorted first.
        assertEquals("[\"img\",\"index.html\"]", sorted(bridge.readdirSync("")));
        assertEquals("[]", bridge.readdirSync("../"));
        // Content is decoded with the given encoding, and reads back below as hi; www/ did not
        // exist beforehand.
        bridge.writeFile("www/a.txt", "aGk=", "base64");
        bridge.writeFile("../escaped.txt", "no", "utf8");
        assertEquals("hi", FileUtils2.readText(dir + "/www/a.txt"));
        assertFalse(new File(tmp.getRoot(), "escaped.txt").exists());
        bridge.copyFileSync("www/a.txt", "www/b.txt");
        assertEquals("hi", FileUtils2.readText(dir + "/www/b.txt"));

        // Saves are stored under the save folder as <name>.ixlerio.json and come back as JSON with
        // type and data fields. getSaveFileFullPath reads the same file by its absolute path.
        bridge.setSaveFile("file1.rpgsave", "", "{\"gold\":5}");
        bridge.setSaveFile("../evil.rpgsave", "bad", "");
        assertEquals("{\"type\":\"json\",\"data\":\"{\\\"gold\\\":5}\"}", bridge.getSaveFile("file1.rpgsave"));
        assertFalse(new File(tmp.getRoot(), "evil.rpgsave").exists());
        // An escaping name reads back with empty type and data.
        assertEquals("{\"type\":\"\",\"data\":\"\"}", bridge.getSaveFile("../outside.txt"));
        assertEquals("{\"type\":\"json\",\"data\":\"{\\\"gold\\\":5}\"}", bridge.getSaveFileFullPath(tmp.getRoot() + "/save/file1.rpgsave.ixlerio.json"));
        // A full path outside the save folder reads back as type txt with empty data.
        assertEquals("{\"type\":\"txt\",\"data\":\"\"}", bridge.getSaveFileFullPath(tmp.getRoot() + "/outside.txt"));
    }

    private static GamePlayerWebViewActivity.WebBridge bridge(GamePlayerWebViewActivity player) {
        // The bridge is registered under the name held in player_js_interface.
        return (GamePlayerWebViewActivity.WebBridge) shadowOf(player.webView).getJavascriptInterface(player.getString(R.string.player_js_interface));
    }

    @Test
    public void theEnabledPatchesOfEnabledGroupsAreAppliedToTheServedFilesUnlessDisabled() throws Exception {
        File dir = folderGame();
        FileUtils2.writeText(dir + "/js/main.js", "Knight ready; hp = 1;");
        FileUtils2.writeText(dir + "/js/other.js", "hp = 1;");
        FileUtils2.writeText(dir + "/index.html", "<p>hp = 1;</p>");
        LocalGameEntity game = game(1, dir.getPath());
        // The first patch targets js/main.js, and the second has an empty file path, so it reaches
        // both scripts; the third is disabled.
        game.getPatchGroups().add(new PatchGroupEntity(true, 10, 0, "", "", "Fixes", "", Arrays.asList(
                new PatchEntity(true, 20, 0, "", "Ann", "Ready", "", "js/main.js", "Knight ready", "Knight patched"),
                new PatchEntity(true, 10, 0, "", "Bob", "Hp", "", "", "hp = 1", "hp = 9"),
                new PatchEntity(false, 30, 0, "", "Cat", "Off", "", "js/main.js", "Knight", "Rogue"))));
        // This group is disabled, so its patch never applies even though the patch itself is
        // enabled.
        game.getPatchGroups().add(new PatchGroupEntity(false, 20, 0, "", "", "Off", "", Arrays.asList(
                new PatchEntity(true, 10, 0, "", "Dan", "Off", "", "", "hp", "mp"))));

        GamePlayerWebViewActivity player = play(game);
        // "Knight ready; hp = 1;" becomes "Knight patched; hp = 9;": both enabled patches apply,
        // while the disabled Knight-to-Rogue patch and the disabled group do not.
        assertEquals("Knight patched; hp = 9;", fetch(player, "file://" + dir + "/js/main.js"));
        assertEquals("hp = 9;", fetch(player, "file://" + dir + "/js/other.js"));
        // The empty-path patch reaches scripts only; the page is served unchanged.
        assertEquals("<p>hp = 1;</p>", fetch(player, "file://" + dir + "/index.html"));
        // Authors are listed in order of patch priority, the priority-10 patch's author before the
        // priority-20 one. The authors of the disabled patch and of the disabled group are left
        // out.
        assertEquals("<b>Patch authors</b><br>Bob<br>Ann", bridge(player).getPatchAuthor());

        // Disabling patches on the game turns off every patch and empties the author list.
        game.setDisablePatch(true);
        player = play(game);
        assertEquals("Knight ready; hp = 1;", fetch(player, "file://" + dir + "/js/main.js"));
        assertEquals("", bridge(player).getPatchAuthor());
    }

    @Test
    public void theMenuButtonFollowsTheUiSettingsControlButtonSwitch() throws Exception {
        File dir = folderGame();
        assertEquals(View.VISIBLE, play(game(1, dir.getPath())).findViewById(R.id.btn_menu).getVisibility());
        // CONTROL_BTN_ON set to false hides btn_menu in the next player; without the key, the
        // button is shown.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putBoolean("CONTROL_BTN_ON", false).commit();
        assertEquals(View.GONE, play(game(1, dir.getPath())).findViewById(R.id.btn_menu).getVisibility());
    }

    @Test
    public void aLinkOfAnUnsupportedSchemeOpensTheShippedNoticePageAndOneNoAppTakesIsIgnored() throws Exception {
        GamePlayerWebViewActivity player = play(game(1, folderGame().getPath()));
        // onReceivedError is called directly with an unsupported-scheme error and a null request.
        shadowOf(player.webView).getWebViewClient().onReceivedError(player.webView, null, new WebResourceError() {
            @Override
            public int getErrorCode() {
                return WebViewClient.ERROR_UNSUPPORTED_SCHEME;
            }

            @Override
            public CharSequence getDescription() {
                return "unsupported";
            }
        });
        assertEquals("file:///android_asset/h5/test.html", shadowOf(player.webView).getLastLoadedUrl());
        // The shipped notice page is read from the app's assets to confirm its text.
        assertTrue(read(player.getAssets().open("h5/test.html")).contains("can't be opened in the player"));

        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);// no app takes a phone link
        // With activity checks on, nothing handles tel:. The client still returns true, meaning it
        // consumed the URL, and the player keeps running.
        assertTrue(shadowOf(player.webView).getWebViewClient().shouldOverrideUrlLoading(player.webView, "tel:123"));
        assertFalse(player.isFinishing());
    }

    private static String sorted(String json) throws Exception {
        org.json.JSONArray array = new org.json.JSONArray(json);
        ArrayList<String> names = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            names.add(array.getString(i));
        }
        Collections.sort(names);
        return new org.json.JSONArray(names).toString();
    }

    @Test
    public void backAsksBeforeLeaving() throws Exception {
        GamePlayerWebViewActivity player = play(game(1, folderGame().getPath()));
        // The back key is consumed and opens a confirmation dialog instead of finishing.
        assertTrue(player.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertFalse(player.isFinishing());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(player.isFinishing());
    }

    @Test
    public void theGamesVirtualGamepadIsShownAndSendsItsKeysToThePage() throws Exception {
        // Profile id 3 is saved so the player can find it by that id.
        InputControlProfile profile = new InputControlProfile(RuntimeEnvironment.getApplication(), 3);
        profile.name = "Pad";
        ControlsSettings settings = new ControlsSettings(1);
        settings.controlTypes[0] = ControlType.Z;
        // One circular control at the centre of the view, bound to key Z.
        profile.getControls().add(new ControlElement(ControlElement.SHAPE_CIRCLE, 0.5f, 0.5f, settings));
        profile.save();
        LocalGameEntity game = game(1, folderGame().getPath());
        // The game's input control entry refers to profile 3.
        game.getInputControls().add(new GameInputControlEntity(true, 10, 3, "", "Pad", ""));
        // The stored overlay opacity of 0.7 is expected as the gamepad view's alpha.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putFloat("overlay_opacity", 0.7f).commit();

        GamePlayerWebViewActivity player = play(game);
        assertEquals(View.VISIBLE, player.controlsLayout.getVisibility());
        assertEquals(3, player.inputControlsView.profile.id);
        assertEquals(0.7f, player.inputControlsView.getAlpha(), 0.001f);

        ArrayList<Integer> keys = new ArrayList<>();
        // Replaces the player's input connection to record each key it sends: the key code as
        // positive for down and negative for up, so a Z press reads as [Z, -Z].
        player.inputConnection = new BaseInputConnection(player.webView, true) {
            @Override
            public boolean sendKeyEvent(KeyEvent event) {
                keys.add(event.getKeyCode() * (event.getAction() == KeyEvent.ACTION_DOWN ? 1 : -1));
                return super.sendKeyEvent(event);
            }
        };
        View pad = player.inputControlsView;
        // Laid out at 1000 by 500, the touch at (500, 250) lands on the control placed at relative
        // (0.5, 0.5).
        pad.layout(0, 0, 1000, 500);
        long now = SystemClock.uptimeMillis();
        pad.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 500, 250, 0));
        pad.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 500, 250, 0));
        // idle() runs anything the touch posted before the keys are checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(java.util.Arrays.asList(KeyEvent.KEYCODE_Z, -KeyEvent.KEYCODE_Z), keys);
    }
}
