/*
 * Robolectric tests of the start-up path: SplashActivity's checks for storage access and the
 * GrantQQActivity folder grant, then MainActivity's drawer, pages, search and back handling. setUp
 * swaps RxJava's computation scheduler for a TestScheduler, so the splash's timer fires only when
 * tick() advances it by two seconds and idles the main looper; tearDown removes the hook. Every
 * test starts with all-files access ignored, and grantStorage() lifts both the runtime permissions
 * and that app-op. Assertions read the activity the splash started next from its shadow.
 */
package com.ixlerio.app.module.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AppOpsManager;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.provider.DocumentsContract;
import android.provider.Settings;

import androidx.core.view.GravityCompat;

import com.ixlerio.app.R;
import com.ixlerio.app.module.setting.GrantQQActivity;
import com.ixlerio.app.module.user.LoginActivity;
import com.ixlerio.app.module.user.UserSettingActivity;
import com.miguelcatalan.materialsearchview.MaterialSearchView;

import java.time.Duration;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

import bean.LoginResponse;
import rx.plugins.RxJavaHooks;
import rx.schedulers.TestScheduler;
import state.AppState;
import util.PrefsUtils;

@RunWith(RobolectricTestRunner.class)
public class StartUpTest {
    /**
     * A virtual clock: nothing scheduled on it runs until advanceTimeBy moves it forward.
     */
    private final TestScheduler clock = new TestScheduler();
    private final Application app = RuntimeEnvironment.getApplication();
    private SplashActivity splash;

    @Before
    public void setUp() {
        // Any computation scheduler is replaced by this one TestScheduler, so timers built on it
        // wait for tick().
        RxJavaHooks.setOnComputationScheduler(s -> clock);
        // AppState.updateChecked is a static flag shared across tests, so it is set before each
        // test to start every run from the same value.
        AppState.updateChecked = true;
        ShadowEnvironment.addExternalDir("sdcard");
        // All-files access begins ignored, so a test has no storage access unless it calls
        // grantStorage().
        allFilesAccess(AppOpsManager.MODE_IGNORED);
    }

    @After
    public void tearDown() {
        // Without the reset, the scheduler hook would carry over into other test classes run in
        // the same JVM.
        RxJavaHooks.reset();
    }

    private void allFilesAccess(int mode) {
        shadowOf(app.getSystemService(AppOpsManager.class)).setMode(AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE,
                app.getApplicationInfo().uid, app.getPackageName(), mode);
    }

    /**
     * Tests differ only in whether this pair (the runtime permissions and the
     * MANAGE_EXTERNAL_STORAGE app-op) is granted.
     */
    private void grantStorage() {
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        allFilesAccess(AppOpsManager.MODE_ALLOWED);
    }

    // Starts the splash and lets its two-second timer fire ticks times.
    private void start(int ticks) {
        // With ticks of 0 the splash stays on whatever it shows before its timer first fires.
        splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        tick(ticks);
    }

    private void tick(int ticks) {
        for (int i = 0; i < ticks; i++) {
            // Each pass moves the clock by one two-second period, so the timer fires once, and
            // idle() then runs what it posted to the main looper.
            clock.advanceTimeBy(2, TimeUnit.SECONDS);
            idle();
        }
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String started() {
        Intent intent = shadowOf(splash).getNextStartedActivity();
        // An intent built from an action alone, such as a settings page, has no component, so its
        // action is returned instead. If nothing was started, intent is null and this line throws.
        return intent.getComponent() == null ? intent.getAction() : intent.getComponent().getClassName();
    }

    // Lets the drawer's slide run to its end: it moves as the screen is drawn.
    private static void settle(MainActivity main) {
        // A 1x1 bitmap is enough, because only the draw calls matter and not the pixels.
        Canvas canvas = new Canvas(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888));
        // 40 rounds of 20 ms give the drawer 800 ms of looper time and drawing.
        for (int i = 0; i < 40; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            main.getWindow().getDecorView().draw(canvas);
        }
    }

    private void click(int button) {
        // Presses a button on the most recent AlertDialog; this throws if no dialog has been
        // shown.
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        idle();
    }

    private CharSequence dialogTitle() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle();
    }

    @Test
    public void withStorageGrantedTheStartReachesTheMainScreenWithTheHomePage() {
        grantStorage();
        // With a persisted read grant on the QQ_FOLDER tree already in place, a single tick is
        // expected to reach MainActivity.
        app.getContentResolver().takePersistableUriPermission(DocumentsContract.buildTreeDocumentUri(
                GrantQQActivity.AUTHORITY, GrantQQActivity.QQ_FOLDER), Intent.FLAG_GRANT_READ_URI_PERMISSION);
        start(1);
        assertEquals(MainActivity.class.getName(), started());
        assertTrue(splash.isFinishing());
        // The splash only records its start intent, so MainActivity is built separately to check
        // its initial pages.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(main.homePageFragment.isVisible());
        assertTrue(main.settingFragment.isHidden());
    }

    @Test
    public void withoutStorageTheSplashAsksAndOpensAllFilesAccess() {
        start(0);
        assertEquals(16, shadowOf(splash).getLastRequestedPermission().requestCode);
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        // The positive button on the storage dialog opens the system's all-files-access page,
        // which started() reports by its action.
        click(DialogInterface.BUTTON_POSITIVE);
        assertEquals(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION, started());
    }

    @Test
    public void storageStillMissingPollsThenShowsTheNoticeWhoseOkCloses() {
        // Five ticks without storage leave the permission_request dialog up. The sixth tick
        // replaces it with the notice, and that notice's positive button finishes the splash.
        start(5);
        assertEquals(app.getString(R.string.permission_request), dialogTitle());
        tick(1);
        assertEquals(app.getString(R.string.notice_title), dialogTitle());
        click(DialogInterface.BUTTON_POSITIVE);
        assertTrue(splash.isFinishing());
    }

    @Test
    public void withoutQQFolderItAsksFirstAndDenyIsRemembered() {
        grantStorage();
        start(1);
        assertFalse(splash.isFinishing());
        // Negative on the folder question still moves on to MainActivity. The second start, with
        // the same preferences, gets there after one tick without asking, which shows the refusal
        // was kept.
        click(DialogInterface.BUTTON_NEGATIVE);
        assertEquals(MainActivity.class.getName(), started());
        start(1);
        assertEquals(MainActivity.class.getName(), started());
    }

    @Test
    public void allowOnTheQQFolderOpensThePickerThereAndItsGrantLeadsOn() {
        grantStorage();
        // The controller is kept so the splash can be paused and resumed around the picker's
        // result.
        ActivityController<SplashActivity> controller = Robolectric.buildActivity(SplashActivity.class).setup();
        splash = controller.get();
        tick(1);
        click(DialogInterface.BUTTON_POSITIVE);
        Intent pick = shadowOf(splash).getNextStartedActivity();
        assertEquals(Intent.ACTION_OPEN_DOCUMENT_TREE, pick.getAction());
        Uri tree = DocumentsContract.buildTreeDocumentUri(GrantQQActivity.AUTHORITY, GrantQQActivity.QQ_FOLDER);
        // The picker is expected to open at the folder's own document inside that tree.
        assertEquals(DocumentsContract.buildDocumentUriUsingTree(tree, GrantQQActivity.QQ_FOLDER),
                pick.getParcelableExtra(DocumentsContract.EXTRA_INITIAL_URI));

        controller.pause();
        // The result carries the chosen tree as its data, delivered between pause and resume as a
        // returning activity would see it.
        shadowOf(splash).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(tree));
        controller.resume();
        // One more tick lets the splash check again and move on to MainActivity.
        tick(1);
        assertEquals(MainActivity.class.getName(), started());
    }

    @Test
    public void drawerSwitchesPagesLeadsToTheAccountAndBackUnwinds() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The toolbar's user area opens the drawer, and settle() runs the slide so isDrawerOpen
        // reports where it ends.
        main.findViewById(R.id.toolbar_user_layout).performClick();
        settle(main);
        assertTrue(main.drawerLayout.isDrawerOpen(GravityCompat.START));
        // Back with the drawer open closes the drawer instead of leaving.
        main.onBackPressed();
        settle(main);
        assertFalse(main.drawerLayout.isDrawerOpen(GravityCompat.START));

        main.navigationView.getMenu().performIdentifierAction(R.id.drawer_settings, 0);
        assertTrue(main.homePageFragment.isHidden());
        assertTrue(main.settingFragment.isVisible());
        // Back from the settings page returns to the home page rather than finishing.
        main.onBackPressed();
        assertTrue(main.homePageFragment.isVisible());

        main.navigationView.getMenu().performIdentifierAction(R.id.drawer_account, 0);
        // With no saved user, the account item leads to LoginActivity.
        assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        LoginResponse.UserInfo user = new LoginResponse.UserInfo();
        user.nickname = "player";
        PrefsUtils.saveUserInfo(user);
        // Once PrefsUtils holds a user, the same item opens UserSettingActivity and passes that
        // user under login_bean.
        main.navigationView.getMenu().performIdentifierAction(R.id.drawer_account, 0);
        Intent profile = shadowOf(main).getNextStartedActivity();
        assertEquals(UserSettingActivity.class.getName(), profile.getComponent().getClassName());
        assertEquals("player", ((LoginResponse.UserInfo) profile.getSerializableExtra("login_bean")).nickname);

        ((MaterialSearchView) main.findViewById(R.id.search_view)).showSearch();
        // The first back only closes the open search and leaves the activity running; the second
        // back finishes it.
        main.onBackPressed();
        assertFalse(main.homePageFragment.isSearchOpen() || main.isFinishing());
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }
}
