/*
 * Robolectric tests of the home page fragment inside MainActivity: finding game files in external
 * storage, searching with saved keywords, and reading QR codes that name a server on the local
 * Wi-Fi, a game URL, or something unknown that leads to feedback. Each test starts MainActivity
 * with open(), finds the fragment by its "home" tag and drains the main looper. Scans and keyword
 * writes finish off the main thread, so their results are waited for with StandInServer.await.
 * AppState fields are static, so setUp resets the ones the tests read.
 */
package com.ixlerio.app.module.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.os.Looper;
import android.widget.TextView;

import com.ixlerio.app.R;
import com.ixlerio.app.entity.feedback.FeedbackInfo;
import com.ixlerio.app.entity.game.LocalGameEntity;
import com.ixlerio.app.entity.game.ScannedGame;
import com.ixlerio.app.module.common.MainActivity;
import com.ixlerio.app.module.feedback.FeedbackMsgActivity;
import com.ixlerio.app.module.home.game.local.AddLocalGameActivity;
import com.journeyapps.barcodescanner.CaptureActivity;

import java.io.File;
import java.net.InetAddress;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

import database.DbManager;
import homepage.ScanPermissionHelper;
import state.AppState;
import server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class HomePageFragmentTest {
    private static final String SERVER_CODE = "414f50414f502e434f4d" + "1F90" + "0A000001" + "C0A80105";
    private File games;
    private ActivityController<MainActivity> controller;
    private MainActivity activity;
    private HomePageFragment home;

    /**
     * Marks the update check as done and clears a game removal left by an earlier test, since
     * these static fields outlive a single test.
     */
    @Before
    public void setUp() throws Exception {
        AppState.updateChecked = true;
        AppState.gameRemoved = false;
        // Folder the tests fill with game files for the scan and search to find.
        games = new File(Environment.getExternalStorageDirectory(), "games");
        games.mkdirs();
    }

    /**
     * setup() runs MainActivity through create, start and resume; the fragment is looked up only
     * after idle() has run the pending fragment work.
     */
    private void open() throws Exception {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        idle();
        home = (HomePageFragment) activity.getSupportFragmentManager().findFragmentByTag("home");
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Each file holds only the two bytes that open a ZIP file; which files count as games is
     * decided by their names, as notes.txt shows.
     */
    private File game(String name) throws Exception {
        File file = new File(games, name);
        Files.write(file.toPath(), new byte[]{'P', 'K'});
        return file;
    }

    /**
     * stored.aop already has a database record whose game id is its path, so the scan leaves it
     * out. notes.txt is not a game, and only fresh.aop.png is listed.
     */
    @Test
    public void foundGamesLeaveOutStoredOnesAndOpenTheAddScreen() throws Exception {
        File stored = game("stored.aop");
        File fresh = game("fresh.aop.png");
        game("notes.txt");
        LocalGameEntity entity = new LocalGameEntity();
        entity.setGameId(stored.getPath());
        DbManager.boxStore.boxFor(LocalGameEntity.class).put(entity);
        open();

        home.mViewPager.setCurrentItem(0);
        idle();
        StandInServer.await(() -> !home.gameList.isEmpty());
        assertEquals(1, home.gameList.size());
        assertEquals(fresh.getPath(), ((ScannedGame) home.gameList.get(0)).gameId);
        // Children exist only after measure and layout, so the row can then be read and clicked.
        home.recyclerView.measure(0, 0);
        home.recyclerView.layout(0, 0, 480, 800);
        assertEquals("fresh.aop.png", ((TextView) home.recyclerView.getChildAt(0).findViewById(R.id.tv_game_name)).getText().toString());

        // Tapping a found game opens the add screen with that file's path.
        home.recyclerView.getChildAt(0).performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(AddLocalGameActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(fresh.getPath(), started.getStringExtra(AddLocalGameActivity.EXTRA_GAME_FILE));

        // The add screen saved it (AddLocalGameActivity leaves this), so the list drops it on resume.
        AppState.removedGame = new ScannedGame();
        AppState.removedGame.gameId = fresh.getPath();
        AppState.gameRemoved = true;
        // On resume the fragment takes the removed game out of its list and clears
        // AppState.removedGame.
        controller.pause().resume();
        assertTrue(home.gameList.isEmpty());
        assertNull(AppState.removedGame);
    }

    /**
     * "zeta ALPHA" finds alpha-quest.aop but not beta.aop, so one matching word is enough and case
     * does not matter.
     */
    @Test
    public void submittedSearchShowsHitsAndSavesTheKeyword() throws Exception {
        File alpha = game("alpha-quest.aop");
        game("beta.aop");
        open();

        home.mSearchView.showSearch();
        home.mSearchView.setQuery("zeta ALPHA", true);
        idle();
        assertEquals(0, home.mViewPager.getCurrentItem());
        StandInServer.await(() -> !home.gameList.isEmpty());
        assertEquals(1, home.gameList.size());
        assertEquals(alpha.getPath(), ((ScannedGame) home.gameList.get(0)).gameId);
        // The newest query is first in both the suggestions and the first line of the keywords
        // file.
        assertEquals("zeta ALPHA", home.suggestions[0]);
        File keywords = new File(activity.getExternalCacheDir(), "searchKeywords");
        StandInServer.await(keywords::exists);
        assertEquals("zeta ALPHA", new String(Files.readAllBytes(keywords.toPath())).split("\n")[0]);

        // Closing the search stops one that runs: a cancelled search finds nothing more.
        home.closeSearch();
        assertTrue(home.cancelled);
        // Once cancelled, searchFiles returns nothing, even with null arguments.
        assertTrue(home.searchFiles(null, null, "alpha").isEmpty());

        // Keywords read after the screen has gone are taken without a crash.
        controller.pause().stop().destroy();
        new SearchKeywordLoader(home).run();
        idle();
        assertEquals("zeta ALPHA", home.suggestions[0]);
    }

    /**
     * Grants the scan permissions, taps the scan menu item and checks that the zxing scan screen
     * was started. It then returns a result carrying the code and presses the positive button of
     * the dialog that follows, returning that dialog.
     */
    private AlertDialog scan(String code) throws Exception {
        shadowOf(activity.getApplication()).grantPermissions(ScanPermissionHelper.PERMISSIONS);
        shadowOf(activity).clickMenuItem(R.id.id_action_qrscan);
        idle();
        Intent scanIntent = shadowOf(activity).getNextStartedActivity();
        assertEquals(CaptureActivity.class.getName(), scanIntent.getComponent().getClassName());
        assertEquals("com.google.zxing.client.android.SCAN", scanIntent.getAction());
        shadowOf(activity).receiveResult(scanIntent, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", code));
        idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        return dialog;
    }

    /**
     * Reports an active, connected Wi-Fi network whose own address is the given one, in both
     * ConnectivityManager and WifiManager.
     */
    private void onWifi(String address) throws Exception {
        ConnectivityManager connectivity = activity.getSystemService(ConnectivityManager.class);
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setInetAddress(InetAddress.getByName(address));
        shadowOf(activity.getSystemService(WifiManager.class)).setConnectionInfo(info);
    }

    @Test
    public void serverCodeOpensTheServerOnThisWifiOnly() throws Exception {
        open();
        onWifi("192.168.1.20");
        scan(SERVER_CODE);
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(AddLocalGameActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("http://192.168.1.5:8080/", started.getStringExtra("EXTRA_GAME_URL"));

        onWifi("172.16.0.9");
        // a short code and one with non-hex digits fail the same way
        for (String code : new String[]{SERVER_CODE, SERVER_CODE.substring(0, 23), SERVER_CODE.replace("0A", "ZZ")}) {
            // Clears earlier toasts so the assertion reads this round's message.
            ShadowToast.reset();
            scan(code);
            assertNull(shadowOf(activity).getNextStartedActivity());
            assertEquals(activity.getString(R.string.parse_server_from_qrcode_fail), ShadowToast.getTextOfLatestToast());
        }
    }

    /**
     * A URL code goes to the add screen unchanged. Unknown text is shown in the
     * i_dont_know_this_qrcode message, and confirming opens FeedbackMsgActivity with the
     * feedback_msg subject and the scanned text already in the message box.
     */
    @Test
    public void urlCodeAddsTheGameAndUnknownCodeGoesToFeedback() throws Exception {
        open();
        scan("https://example.com/games/first/");
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(AddLocalGameActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("https://example.com/games/first/", started.getStringExtra("EXTRA_GAME_URL"));

        AlertDialog dialog = scan("just some words");
        assertEquals(activity.getString(R.string.i_dont_know_this_qrcode, "just some words"), shadowOf(dialog).getMessage().toString());
        started = shadowOf(activity).getNextStartedActivity();
        assertEquals(FeedbackMsgActivity.class.getName(), started.getComponent().getClassName());
        FeedbackInfo.Bean bean = started.getParcelableExtra("FeedbackInfoBean");
        assertEquals(activity.getString(R.string.feedback_msg), bean.getSubject());
        FeedbackMsgActivity feedback = Robolectric.buildActivity(FeedbackMsgActivity.class, started).setup().get();
        assertEquals("just some words", ((TextView) feedback.findViewById(R.id.et_msg)).getText().toString());
    }
}
