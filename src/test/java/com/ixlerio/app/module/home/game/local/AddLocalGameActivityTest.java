/*
 * Drives AddLocalGameActivity through four ways of adding a game: a package file passed as an
 * extra, a folder chosen at runtime, a URL extra, and a game already in the database. Each test
 * clears the AppState statics, opens the screen with open and waits for loading to go false. It
 * then presses save through save and reads the stored entity back by the id left in
 * AppState.pendingGame. Game files live in a TemporaryFolder, and the URL test serves its files
 * from a local HttpServer. The checks also cover signals the screen leaves in AppState for other
 * screens, such as gameRemoved, removedGame and pendingUpdate.
 */
package com.ixlerio.app.module.home.game.local;

import static com.ixlerio.app.entity.game.LocalGameEntity.*;
import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.ixlerio.app.R;
import com.ixlerio.app.entity.game.LocalGameEntity;
import com.ixlerio.app.entity.patch.PatchGroupEntity;
import com.ixlerio.app.module.setting.inputcontrol.InputControlProfile;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import database.DbManager;
import state.AppState;
import util.StorageUtils;
import server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class AddLocalGameActivityTest {
    /**
     * These bytes are written ahead of the zip archive in the package test, and the extracted
     * cover must match them byte for byte. So a zip stream appended after them must still be read
     * as the package.
     */
    private static final byte[] PNG = {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n', 0, 0, 0, 0, 'I', 'E', 'N', 'D', (byte) 0xae, 0x42, 0x60, (byte) 0x82};

    /**
     * Each test gets a fresh folder, which is deleted afterwards, so file paths never collide
     * between tests.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * AppState fields are static and could carry over between tests; without this reset a
     * pendingGame or gameRemoved left by an earlier test could satisfy a later assertion.
     */
    @Before
    public void clearState() {
        AppState.pendingGame = null;
        AppState.pendingUpdate = false;
        AppState.gameRemoved = false;
        AppState.removedGame = null;
        AppState.uiEvent = 0;
    }

    /**
     * Creates missing parent directories, so nested names such as "js/rpg_core.js" work. Writes
     * the text as UTF-8 and replaces any file already there.
     */
    private static File write(File dir, String name, String text) throws Exception {
        File file = new File(dir, name);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), text.getBytes(UTF_8));
        return file;
    }

    /**
     * A null extra opens a blank screen, which the folder tests then feed through
     * onGamePathChosen. setup() takes the activity through create, start and resume before it is
     * returned.
     */
    private static ActivityController<AddLocalGameActivity> open(String extra, java.io.Serializable value) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AddLocalGameActivity.class);
        if (extra != null) {
            intent.putExtra(extra, value);
        }
        return Robolectric.buildActivity(AddLocalGameActivity.class, intent).setup();
    }

    /** Waits for the game file to be read, saves, and returns the stored game. */
    private static LocalGameEntity save(AddLocalGameActivity activity) throws InterruptedException {
        // The wait comes first so that save acts on the values the loader has filled in from the
        // game file.
        StandInServer.await(() -> !activity.loading);
        activity.findViewById(R.id.btn_save).performClick();
        // Runs the main-thread work posted by the click, so the save and the finish have happened
        // before the checks.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
        // Reads the game back from the box by id, so the assertions see what was stored rather
        // than the in-memory object.
        return DbManager.boxStore.boxFor(LocalGameEntity.class).get(AppState.pendingGame.getId());
    }

    @Test
    public void aFoundPackageIsAddedWithItsCoverAndLeavesTheFoundList() throws Exception {
        // The archive is written into the same stream right after the PNG bytes, so one file holds
        // both the image and the package.
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        bytes.write(PNG);
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            zip.putNextEntry(new ZipEntry("package.json"));
            // The title "Ignored" inside the ixlerio object is expected to lose to the file name,
            // while renderer 1 is expected to carry through.
            zip.write("{\"name\":\"quest\",\"ixlerio\":{\"renderer\":1,\"title\":\"Ignored\"}}".getBytes(UTF_8));
            // An entry with no bytes written; only its presence in the archive matters.
            zip.putNextEntry(new ZipEntry("js/Main.js"));
        }
        // Worked example: "Quest.aop.png" in the temp root gives the title "Quest" and the save
        // path <root>/Quest/save beside the file.
        File aop = new File(tmp.getRoot(), "Quest.aop.png");
        Files.write(aop.toPath(), bytes.toByteArray());

        LocalGameEntity game = save(open(AddLocalGameActivity.EXTRA_GAME_FILE, aop.getPath()).get());

        assertEquals("Quest", game.getTitle());
        assertEquals(TYPE_PACKAGE, game.getType());
        assertEquals(GAME_TYPE_AOP, game.getGameType());
        assertEquals(STORAGE_AOP, game.getStorageType());
        assertEquals(aop.getPath(), game.getFilePath());
        assertEquals(tmp.getRoot() + "/Quest/save", game.getSavePath());
        assertEquals(1, game.getRendererMode());
        assertArrayEquals(PNG, Files.readAllBytes(new File(game.getCover()).toPath()));
        // Adding a found package also marks it as removed from the found list, keyed by the
        // package's path.
        assertTrue(AppState.gameRemoved);
        assertEquals(aop.getPath(), AppState.removedGame.gameId);
    }

    @Test
    public void aFolderGameTakesOptionsPatchGroupsInputControlsAndLanguagesFromItsIxlerioJson() throws Exception {
        File dir = tmp.newFolder("Knight");
        // An empty rpg_core.js is enough for the game to be expected as GAME_TYPE_MV.
        write(dir, "js/rpg_core.js", "");
        // Only a Japanese folder exists, so of the three languages in the config just en and ja
        // are expected. The first entry is kept without a folder and is labelled "(original)".
        new File(dir, "languages/Japanese").mkdirs();
        // Renderer 7 and orientation -2 are expected back as 2 and 1, so out-of-range values are
        // replaced rather than stored. The first input control has no profile and is expected to
        // be dropped.
        write(dir, "ixlerio.json", "{\"title\":\"Knight\",\"version\":\"1.2\",\"author\":\"Ann\",\"cover\":\"icon/cover.png\","
                + "\"renderer\":7,\"orientation\":-2,\"disable_cheat\":true,\"override_isnwjs\":true,\"handle_svactors\":true,"
                + "\"patch_groups\":[{\"enable\":true,\"sort\":10,\"engine\":1,\"title\":\"Fixes\",\"patches\":[{\"title\":\"P1\",\"infile\":\"js/a.js\"}]}],"
                + "\"input_controls\":[{\"title\":\"No profile\"},{\"enable\":true,\"sort\":10,\"title\":\"Pad\",\"profile\":{\"name\":\"Pad\"}}],"
                + "\"language\":[{\"en\":\"English\"},{\"ja\":\"Japanese\"},{\"fr\":\"French\"}]}");
        AddLocalGameActivity activity = open(null, null).get();
        // The path ends in "/", yet the expected cover and save paths have no doubled slash, so
        // the trailing slash must be dropped.
        activity.onGamePathChosen(SOURCE_FOLDER, dir.getPath() + "/");

        LocalGameEntity game = save(activity);

        assertEquals("Knight", game.getTitle());
        assertEquals("1.2", game.getVersion());
        assertEquals("Ann", game.getAuthor());
        assertEquals(dir + "/icon/cover.png", game.getCover());
        assertEquals(TYPE_FOLDER, game.getType());
        assertEquals(GAME_TYPE_MV, game.getGameType());
        assertEquals(dir + "/save", game.getSavePath());
        assertEquals(2, game.getRendererMode());
        assertEquals(1, game.getOrientation());
        assertTrue(game.isDisableCheat() && game.isNwjs() && game.isHandleSvActors());
        PatchGroupEntity group = game.getPatchGroups().get(0);
        assertEquals("Fixes", group.getTitle());
        assertEquals("P1", group.getPatches().get(0).getTitle());
        int profileId = game.getInputControls().get(0).profileId;
        // The remaining input control's profile must have been written out as a file that the
        // profile id can find.
        assertTrue(InputControlProfile.getProfileFile(activity, profileId).isFile());
        assertArrayEquals(new String[]{"en", "ja"}, game.getLanguageKeys());
        assertArrayEquals(new String[]{"English (original)", "Japanese"}, game.getLanguageNames());
    }

    @Test
    public void aFolderWithOnlyPackageJsonReadsItsIxlerioObjectAndOneWithoutItSaysSo() throws Exception {
        File dir = tmp.newFolder("web");
        new File(dir, "languages/German").mkdirs();
        // Here the ixlerio object sits inside package.json, and "language" is an object rather
        // than an array; its keys are expected in their written order, en then de.
        write(dir, "package.json", "{\"name\":\"web\",\"ixlerio\":{\"title\":\"Pkg\",\"language\":{\"en\":\"English\",\"de\":\"German\"}}}");
        AddLocalGameActivity activity = open(null, null).get();
        activity.onGamePathChosen(SOURCE_FOLDER, dir.getPath());

        LocalGameEntity game = save(activity);
        assertEquals("Pkg", game.getTitle());
        assertArrayEquals(new String[]{"en", "de"}, game.getLanguageKeys());

        File bare = tmp.newFolder("bare");
        // A package.json without an ixlerio object gives no game to save, only the config-missing
        // toast.
        write(bare, "package.json", "{\"name\":\"bare\"}");
        activity = open(null, null).get();
        activity.onGamePathChosen(SOURCE_FOLDER, bare.getPath());
        // The lambda needs an effectively final reference, and activity was reassigned above.
        AddLocalGameActivity opened = activity;
        StandInServer.await(() -> !opened.loading);
        assertEquals(activity.getString(R.string.add_game_config_missing), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aUrlGameReadsItsConfigAndTitleImageFromTheServer() throws Exception {
        // Port 0 lets the system pick a free port, which is read back from getAddress.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            // Only these three paths exist; any other request gets a 404. The presence of
            // rmmz_core.js leads to GAME_TYPE_MZ, and System.json's title1Name names the cover.
            String body = path.equals("/game/ixlerio.json") ? "{\"title\":\"Web Quest\",\"renderer\":2}"
                    : path.equals("/game/data/System.json") ? "{\"title1Name\":\"Castle\"}"
                    : path.equals("/game/js/rmmz_core.js") ? "" : null;
            // HEAD requests and empty bodies send no bytes, and a length of -1 tells HttpServer
            // there is no response body.
            byte[] data = body == null || exchange.getRequestMethod().equals("HEAD") ? new byte[0] : body.getBytes(UTF_8);
            exchange.sendResponseHeaders(body == null ? 404 : 200, data.length == 0 ? -1 : data.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(data);
            }
        });
        server.start();
        try {
            String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/game/";
            // The page index.html is passed in, but the stored location is expected to be its
            // directory URL.
            AddLocalGameActivity activity = open("EXTRA_GAME_URL", url + "index.html").get();
            // coverPath fills separately from loading, because it depends on System.json, so both
            // are awaited before saving.
            StandInServer.await(() -> !activity.loading && !activity.coverPath.isEmpty());

            LocalGameEntity game = save(activity);
            assertEquals("Web Quest", game.getTitle());
            assertEquals(url, game.getLocation());
            assertEquals(TYPE_URL, game.getType());
            assertEquals(STORAGE_SAVE_DIR, game.getStorageType());
            // Where the game menu's save restore puts a URL game's saves.
            assertEquals(StorageUtils.getDataDir(activity) + "/Web Quest/save", game.getSavePath());
            assertEquals(GAME_TYPE_MZ, game.getGameType());
            assertEquals(2, game.getRendererMode());
            // Worked example: title1Name "Castle" becomes <url>img/titles1/Castle.png.
            assertEquals(url + "img/titles1/Castle.png", game.getCover());
        } finally {
            // Stopped in finally so the server is shut down even when an assertion fails.
            server.stop(0);
        }
    }

    @Test
    public void editingAStoredGameKeepsItsChoicesAndTakesTheOptionScreensAnswers() throws Exception {
        File dir = tmp.newFolder("mine");
        new File(dir, "languages/Japanese").mkdirs();
        // The file says renderer 0 and disable_cheat false, while the stored game says 2 and true.
        // The stored choices are expected to win.
        write(dir, "ixlerio.json", "{\"renderer\":0,\"disable_cheat\":false,\"language\":[{\"en\":\"English\"},{\"ja\":\"Japanese\"}]}");
        LocalGameEntity stored = new LocalGameEntity();
        stored.setType(TYPE_FOLDER);
        stored.setLocation(dir.getPath());
        stored.setTitle("Mine");
        stored.setRendererMode(2);
        stored.setDisableCheat(true);
        stored.setLanguageKeys(new String[]{"en", "ja"});
        stored.setLanguageNames(new String[]{"English (original)", "Japanese"});
        stored.setLanguageIndex(1);
        // put assigns the id that the edit must keep.
        long id = DbManager.boxStore.boxFor(LocalGameEntity.class).put(stored);

        // Passing the stored entity under this key opens the screen in edit mode.
        ActivityController<AddLocalGameActivity> controller = open("extra_local_game_bean", stored);
        AddLocalGameActivity activity = controller.get();
        StandInServer.await(() -> !activity.loading);
        // Tapping the disable row should start SetDisableActivity with the current cheat setting
        // copied into AppState.disableCheatMenu.
        activity.findViewById(R.id.layout_game_disable).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(AddLocalGameActivity.class.getPackage().getName() + ".SetDisableActivity", started.getComponent().getClassName());
        assertTrue(AppState.disableCheatMenu);
        // the disable screen's answer
        AppState.disableSave = true;
        // uiEvent 16 names the disable screen as the one that answered. Pausing and resuming the
        // controller makes the editor take in that answer, as it would on return.
        AppState.uiEvent = 16;
        controller.pause().resume();

        LocalGameEntity game = save(activity);
        assertEquals(id, game.getId());
        // The same id and pendingUpdate show the save was treated as an update, not a new game.
        assertTrue(AppState.pendingUpdate);
        assertEquals("Mine", game.getTitle());
        assertEquals(2, game.getRendererMode());
        assertTrue(game.isDisableCheat() && game.isDisableSave());
        assertEquals(1, game.getLanguageIndex());
    }
}
