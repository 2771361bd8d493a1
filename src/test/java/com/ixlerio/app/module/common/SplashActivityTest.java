package com.ixlerio.app.module.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.AppOpsManager;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.provider.DocumentsContract;
import android.provider.Settings;

import com.ixlerio.app.R;
import com.ixlerio.app.module.setting.GrantQQActivity;

import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

import rx.plugins.RxJavaHooks;
import rx.schedulers.TestScheduler;
import util.PrefsUtils;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {
    private final TestScheduler clock = new TestScheduler();
    private final Application app = RuntimeEnvironment.getApplication();
    private SplashActivity splash;

    @Before
    public void setUp() {
        RxJavaHooks.setOnComputationScheduler(s -> clock);
        ShadowEnvironment.addExternalDir("sdcard");
        allFilesAccess(AppOpsManager.MODE_IGNORED);
    }

    private void allFilesAccess(int mode) {
        shadowOf(app.getSystemService(AppOpsManager.class)).setMode(AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE,
                app.getApplicationInfo().uid, app.getPackageName(), mode);
    }

    @After
    public void tearDown() {
        RxJavaHooks.reset();
    }

    private void grantStorage() {
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        allFilesAccess(AppOpsManager.MODE_ALLOWED);
    }

    // Starts the splash and lets its two-second timer fire the given number of times.
    private void start(int ticks) {
        splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        tick(ticks);
    }

    private void tick(int ticks) {
        for (int i = 0; i < ticks; i++) {
            clock.advanceTimeBy(2, TimeUnit.SECONDS);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private CharSequence dialogTitle() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle();
    }

    // The newest screen the splash started, null for none.
    private Intent started() {
        return shadowOf(splash).getNextStartedActivity();
    }

    private void click(int button) {
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void withStorageGrantedTheStartReachesTheMainScreen() {
        grantStorage();
        app.getContentResolver().takePersistableUriPermission(DocumentsContract.buildTreeDocumentUri(
                GrantQQActivity.AUTHORITY, GrantQQActivity.QQ_FOLDER), Intent.FLAG_GRANT_READ_URI_PERMISSION);
        start(1);
        assertEquals(MainActivity.class.getName(), started().getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void withoutStorageTheSplashAsksAndOpensAllFilesAccess() {
        start(0);
        assertEquals(16, shadowOf(splash).getLastRequestedPermission().requestCode);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertTrue(shadowOf(dialog).getMessage().toString().startsWith("Android "));
        click(DialogInterface.BUTTON_POSITIVE);
        Intent settings = started();
        assertEquals(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION, settings.getAction());
        assertEquals("package:com.ixlerio.app", settings.getDataString());
    }

    @Test
    public void storageStillMissingPollsThenShowsTheNoticeWhoseOkCloses() {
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
        assertEquals(null, started());
        click(DialogInterface.BUTTON_NEGATIVE);
        assertTrue(PrefsUtils.getBoolean("DO_NOT_USE_QQ", false));
        assertEquals(MainActivity.class.getName(), started().getComponent().getClassName());
        // Refused for good: the next start goes straight on.
        start(1);
        assertEquals(MainActivity.class.getName(), started().getComponent().getClassName());
    }
}
