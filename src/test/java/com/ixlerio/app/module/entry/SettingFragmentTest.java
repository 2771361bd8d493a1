/*
 * Robolectric tests of SettingFragment hosted in a bare FragmentActivity, checking the screen,
 * dialog, preference or toast that each row produces. show() adds the fragment with commitNow so
 * its view exists at once, and click() idles the main looper for 200 ms so posted work and dialogs
 * appear before the assertions. The update test points ApiConfig at a local ApiServer and polls
 * AppState.updateInProgress. The language test lowers Build.VERSION.SDK_INT to 32 to reach the
 * in-app path, then restores it and the default Locale.
 */
package com.ixlerio.app.module.entry;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Environment;
import android.os.Looper;
import android.provider.Settings;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentActivity;

import com.ixlerio.app.R;
import com.ixlerio.app.module.common.AppIntroduceActivity;
import com.ixlerio.app.module.setting.GestureSettingActivity;
import com.ixlerio.app.module.setting.GrantQQActivity;
import com.ixlerio.app.module.setting.InputControlSettingActivity;
import com.ixlerio.app.module.setting.SetPasswordNotebookActivity;
import com.ixlerio.app.module.setting.UISettingActivity;

import java.io.File;
import java.time.Duration;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import androidx.preference.PreferenceManager;

import config.ApiConfig;
import prefs.PrefsManager;
import server.ApiServer;
import state.AppState;
import util.LocaleUtils;
import util.PrefsUtils;
import util.StorageUtils;

@RunWith(RobolectricTestRunner.class)
public class SettingFragmentTest {
    private FragmentActivity host;
    private SettingFragment fragment;

    private void show() {
        host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        fragment = new SettingFragment();
        // commitNow runs the add synchronously, so getView() is non-null straight after.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
    }

    private static void idle() {
        // idleFor rather than idle also runs tasks posted with delays of up to 200 ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
    }

    private void click(int id) {
        fragment.getView().findViewById(id).performClick();
        idle();
    }

    private void opens(int row, Class<?> screen) {
        click(row);
        // Each call consumes one intent from the host, which is where the fragment's starts are
        // recorded, so rows are checked one at a time in order.
        assertEquals(screen.getName(), shadowOf(host).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void eachRowOpensItsScreenOrDialog() {
        show();
        opens(R.id.layout_grant_qq_app, GrantQQActivity.class);
        opens(R.id.layout_about_app, AppIntroduceActivity.class);
        opens(R.id.layout_ui, UISettingActivity.class);
        opens(R.id.layout_gesture, GestureSettingActivity.class);
        opens(R.id.layout_input_control, InputControlSettingActivity.class);
        opens(R.id.layout_password_notebook, SetPasswordNotebookActivity.class);
        click(R.id.rl_language_select);
        // With activity checks off (the default), the start of the system's per-app language page
        // is simply recorded.
        assertEquals(Settings.ACTION_APP_LOCALE_SETTINGS, shadowOf(host).getNextStartedActivity().getAction());
        // Without the system's page the in-app dialog offers the languages.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        // With checks on, that start cannot resolve, and the fragment shows its own dialog with
        // two items.
        click(R.id.rl_language_select);
        assertEquals(2, shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getItems().length);
        // Checks are switched off again so the later rows' starts are recorded rather than
        // refused.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(false);
        click(R.id.rl_node_select);
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());

        click(R.id.sw_handle_save);
        // Reading with a default of true shows that false was actually written, not just left
        // absent.
        assertEquals(false, PrefsUtils.getBoolean("HANDLE_SAVE", true));
        ((Toolbar) fragment.getView().findViewById(R.id.toolbar)).getChildAt(1).performClick();
        assertTrue(host.isFinishing());
    }

    @Test
    public void theUpdateRowChecksAndTellsTheCurrentVersion() throws Exception {
        ApiServer server = new ApiServer(0, 1, "1.0");
        try {
            PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                    .putString(ApiConfig.SERVER_KEY, "http://127.0.0.1:" + server.getPort() + "/").commit();
            ApiConfig.load();
            show();
            click(R.id.layout_update);
            // Polls up to 500 times, each with 200 ms of looper time and 20 ms of real sleep,
            // until the check clears AppState.updateInProgress; the real sleep gives the server's
            // reply time to arrive.
            for (int i = 0; i < 500 && AppState.updateInProgress; i++) {
                idle();
                Thread.sleep(20);
            }
            assertEquals("You have the latest version.", ShadowToast.getTextOfLatestToast());
        } finally {
            // The finally block stops the server even when an assertion fails.
            server.stop();
        }
    }

    @Test
    public void theRootFolderPickedIsTheOneTheGameListUses() {
        show();
        click(R.id.layout_root_path);
        // Without storage permission, the first click asks for READ_EXTERNAL_STORAGE instead of
        // opening the picker.
        assertEquals(Manifest.permission.READ_EXTERNAL_STORAGE, shadowOf(host).getLastRequestedPermission().requestedPermissions[0]);

        File games = new File(Environment.getExternalStorageDirectory(), "Games");
        games.mkdirs();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        click(R.id.layout_root_path);
        AlertDialog picker = ShadowAlertDialog.getLatestAlertDialog();
        // The picker lists subfolders with a trailing slash. The index of "Games/" is looked up
        // rather than assumed, and a missing entry would give -1.
        shadowOf(picker).clickOnItem(java.util.Arrays.asList(shadowOf(picker).getItems()).indexOf("Games/"));
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();

        // Both the root path and the default path read back as the picked folder with a trailing
        // slash.
        assertEquals(games.getAbsolutePath() + "/", StorageUtils.getRootPath(host));
        assertEquals(games.getAbsolutePath() + "/", StorageUtils.getDefaultPath(host));
    }

    @Test
    public void belowApi33ALanguagePickedInTheAppIsStoredAndApplied() {
        int sdk = Build.VERSION.SDK_INT;
        Locale before = Locale.getDefault();
        // SDK_INT is a static final field set through reflection; 32 is below API 33, where the
        // system's per-app language page first exists.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 32);
        try {
            show();
            TextView label = fragment.getView().findViewById(R.id.tv_language);
            assertEquals("System default", label.getText().toString());
            click(R.id.rl_language_select);
            // Item 1 is English, as the label assertion below shows.
            shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
            idle();

            assertEquals("English", label.getText().toString());
            assertEquals("English", PrefsManager.getInstance(host).getString(PrefsManager.SLOT_LANGUAGE, ""));
            // The choice is expected on every level: the app's locale list, the JVM default locale
            // and the application's resources configuration.
            assertEquals("en", LocaleUtils.getApplicationLocales().toLanguageTags());
            assertEquals("en", Locale.getDefault().toLanguageTag());
            assertEquals("en", host.getApplicationContext().getResources().getConfiguration().getLocales().toLanguageTags());
        } finally {
            // Restoring both values in finally keeps the lowered SDK and the changed locale from
            // reaching other tests in the same JVM.
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
            Locale.setDefault(before);
        }
    }
}
