/*
 * Runs the whole app under Robolectric against a local ApiServer and saves a picture of the screen
 * it reaches. The server's URL goes into the default preferences before ApiConfig.load(), so the
 * app's API calls go to that server, and storage permissions are granted before launch. The
 * launcher activity is then driven by a polling loop that advances the main looper and answers
 * each dialog. When the launcher finishes, the activity it started is built, given a second of
 * looper time, and its decor view is drawn into a PNG.
 */
package com.ixlerio.app;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import androidx.preference.PreferenceManager;

import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

import config.ApiConfig;
import server.ApiServer;

/**
 * The README's start command (not part of the test suite): starts the stand-in server and the app
 * from its launcher activity, answers its dialogs as a user would (storage allowed, QQ's folder
 * "next time") until the main screen shows, prints that screen's name and draws it into
 * target/main-screen.png. Run: mvn -q -B test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {
    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // getPort() returns the port the server actually listens on, and that port is built into
        // the URL below.
        ApiServer server = new ApiServer(0, 1, "1.0");
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString(ApiConfig.SERVER_KEY, "http://127.0.0.1:" + server.getPort() + "/").commit();
        ApiConfig.load();
        // Gives the shadow environment an external storage directory, so the app's storage paths
        // resolve to something.
        ShadowEnvironment.addExternalDir("sdcard");
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);

        Activity activity = launch(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        // The 30-second cap is wall-clock time; if the launcher never finishes, the loop ends and
        // launch() below fails on a null next intent.
        long end = System.currentTimeMillis() + 30000;
        while (!activity.isFinishing() && System.currentTimeMillis() < end) {
            // The real sleep lets background work such as the server's replies progress, and
            // idleFor moves the paused main looper on by the same 100 ms so delayed posts fire.
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            // Only a dialog that is still showing is pressed, so one that has already been
            // answered is not clicked again on the next pass.
            if (dialog != null && dialog.isShowing()) {
                dialog.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
            }
        }
        // Robolectric only records the intent the launcher started, so the next screen has to be
        // built and set up here.
        activity = launch(shadowOf(activity).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        System.out.println("Reached " + activity.getClass().getName());

        View screen = activity.getWindow().getDecorView();
        // The bitmap takes the decor view's laid-out size; a zero width or height would make
        // createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        // The relative path resolves against the working directory, which is the project root
        // under Maven. try-with-resources closes the file even if compress throws.
        try (FileOutputStream out = new FileOutputStream("target/main-screen.png")) {
            // For PNG, which is lossless, the quality argument of 100 is ignored.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Wrote target/main-screen.png");
        server.stop();
    }

    /**
     * Builds whichever activity an intent names: the class is loaded by name, and asSubclass
     * throws if it is not an Activity. setup() takes it through create, start, resume and visible.
     * A null intent throws here.
     */
    private static Activity launch(Intent intent) throws Exception {
        Class<?> screen = Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen.asSubclass(Activity.class), intent).setup().get();
    }
}
