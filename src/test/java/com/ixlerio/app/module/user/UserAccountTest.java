/*
 * Tests sign-in, the profile screen, nickname change and avatar change against a local ApiServer,
 * which is started for each test and reached through ApiClient. Helpers sign in the way the login
 * screen does, storing the session in PrefsUtils, and launch screens with the user info under the
 * login_bean extra. Assertions then read prefs or call the server directly to confirm what the app
 * did. Slow work is waited for with StandInServer.await, while click idles the looper only once,
 * and the avatar tests pass image results between activities by hand.
 */
package com.ixlerio.app.module.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;
import static server.StandInServer.await;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.ixlerio.app.R;
import com.yalantis.ucrop.UCrop;
import com.yalantis.ucrop.UCropActivity;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import bean.LoginResponse;
import network.ApiClient;
import retrofit2.HttpException;
import server.ApiServer;
import server.StandInServer;
import util.PrefsUtils;
import util.TimeUtils;

@RunWith(RobolectricTestRunner.class)
public class UserAccountTest {
    /**
     * A fresh server is started before each test, offering version 1, and stopped after it, so
     * each test gets its own.
     */
    private ApiServer server;

    @Before
    public void startServer() throws Exception {
        server = StandInServer.start(1);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /**
     * Idles the main looper once after the click so posted work has run; replies from the server
     * may still need await.
     */
    private static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The digested form of a password: login is sent this, and the first test shows that sign-in
     * stores it in place of the plain text.
     */
    private static String digest(String password) {
        return LoginSubscriber.digest(RuntimeEnvironment.getApplication(), password);
    }

    /**
     * Calls the login endpoint directly for user player and blocks for the first emitted response;
     * an error the call emits is thrown here instead.
     */
    private static LoginResponse login(String password) {
        return ApiClient.getService().login("player", digest(password), "", 1).toBlocking().first();
    }

    /** player signed in, as the login screen leaves it. */
    private static LoginResponse signIn() {
        LoginResponse response = login("player");
        LoginSubscriber.saveSession(response, "player", digest("player"));
        return response;
    }

    /**
     * Opens the profile screen with this user's info under the login_bean extra and runs it to
     * resumed.
     */
    private static ActivityController<UserSettingActivity> profile(LoginResponse response) {
        return Robolectric.buildActivity(UserSettingActivity.class,
                new Intent().putExtra("login_bean", response.userInfo)).setup();
    }

    @Test
    public void signInRefusesEmptyFieldsAndABadPasswordAndKeepsTheSession() throws Exception {
        LoginActivity activity = Robolectric.setupActivity(LoginActivity.class);
        EditText username = activity.findViewById(R.id.et_username);
        EditText password = activity.findViewById(R.id.et_password);
        TextView error = activity.findViewById(R.id.tv_error);
        Button button = activity.findViewById(R.id.btn_login);

        // With a username but no password, the field shows an error and the button stays
        // clickable.
        username.setText("player");
        click(activity, R.id.btn_login);
        assertEquals("Enter the password", password.getError().toString());
        assertTrue(button.isClickable());

        password.setText("wrong");
        click(activity, R.id.btn_login);
        // A wrong password takes a server round trip, so the test waits until the button is
        // clickable again; no session id is stored afterwards.
        await(button::isClickable);
        assertEquals("Wrong username or password", error.getText().toString());
        assertEquals("Sign in", button.getText().toString());
        assertEquals("", PrefsUtils.getString("login_sid", ""));

        password.setText("player");
        click(activity, R.id.btn_login);
        // A good password finishes the screen; the stored session has uid 1, the username, the
        // digest, a timestamp under 60 seconds old, and the nickname player.
        await(activity::isFinishing);
        assertEquals(1, PrefsUtils.getInt("login_uid", 0));
        assertEquals("player", PrefsUtils.getString("login_username", ""));
        assertEquals(digest("player"), PrefsUtils.getString("login_password", ""));
        assertTrue(TimeUtils.currentTimeSeconds() - PrefsUtils.getInt("login_timestamp", 0) < 60);
        assertEquals("player", ((LoginResponse.UserInfo) PrefsUtils.getUserInfo()).nickname);
    }

    @Test
    public void theProfileShowsTheUserAndSignOutEndsTheSessionOnTheServerAndForgetsIt() throws Exception {
        LoginResponse session = signIn();
        UserSettingActivity activity = profile(session).get();
        // The username is shown masked, keeping only its first and last letters.
        assertEquals("p******r", ((TextView) activity.findViewById(R.id.tv_username)).getText().toString());
        assertEquals("1", ((TextView) activity.findViewById(R.id.tv_uid)).getText().toString());
        click(activity, R.id.rl_uid);
        assertEquals("1", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        // After sign-out clears the stored sid and user info, the old uid and sid are sent again:
        // the 401 shows that the server closed the session, not just that the app forgot it.
        click(activity, R.id.btn_logout);
        await(activity::isFinishing);
        assertEquals("", PrefsUtils.getString("login_sid", ""));
        assertNull(PrefsUtils.getUserInfo());
        try {
            ApiClient.getService().logout(session.uid, session.sid).toBlocking().first();
            fail("the session is still open");
        } catch (HttpException expected) {
            assertEquals(401, expected.code());
        }
    }

    @Test
    public void theProfileSignsInAgainOnlyOnceTheLastSignInIsADayOld() throws Exception {
        // 86000 seconds is under a day (86400), so opening the profile must not sign in again: the
        // 500 ms sleep and idle give any request time to land, and the sid stays stale.
        signIn();
        PrefsUtils.putString("login_sid", "stale");
        PrefsUtils.putInt(TimeUtils.currentTimeSeconds() - 86000, "login_timestamp");
        Robolectric.buildActivity(UserSettingActivity.class).setup();
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("stale", PrefsUtils.getString("login_sid", ""));

        // At exactly 86400 seconds the profile signs in again, replacing the stale sid and
        // renewing the timestamp.
        PrefsUtils.putInt(TimeUtils.currentTimeSeconds() - 86400, "login_timestamp");
        Robolectric.buildActivity(UserSettingActivity.class).setup();
        await(() -> !"stale".equals(PrefsUtils.getString("login_sid", "")));
        assertTrue(TimeUtils.currentTimeSeconds() - PrefsUtils.getInt("login_timestamp", 0) < 60);
    }

    @Test
    public void theNicknameIsChangedOnTheServerAndShownOnTheProfile() throws Exception {
        ActivityController<UserSettingActivity> controller = profile(signIn());
        // Robolectric records a started activity instead of launching it, so the editor is built
        // from the recorded intent.
        click(controller.get(), R.id.rl_nickname);
        Intent opened = shadowOf(controller.get()).getNextStartedActivity();
        UserEditorNicknameActivity editor = Robolectric.buildActivity(UserEditorNicknameActivity.class, opened).setup().get();
        EditText nickname = editor.findViewById(R.id.et_nickname);
        assertEquals("player", nickname.getText().toString());

        // An empty nickname only sets a field error; Ace is then submitted, and a fresh login
        // confirms that the server stored it.
        nickname.setText("");
        click(editor, R.id.btn_submit);
        assertNotNull(nickname.getError());

        nickname.setText("Ace");
        click(editor, R.id.btn_submit);
        await(editor::isFinishing);
        assertEquals("Ace", login("player").userInfo.nickname);
        // The test relies on a pause and resume of the profile to show the new nickname.
        controller.pause().resume();
        assertEquals("Ace", ((TextView) controller.get().findViewById(R.id.tv_nickname)).getText().toString());
    }

    /** The gallery: the path of the one picked image, in its _data column. */
    public static class Gallery extends ContentProvider {
        /**
         * Static because Robolectric creates the provider itself, so each test sets this before
         * registering it; null makes the _data value null, as for a picked image with no file
         * path.
         */
        static File image;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.Images.Media.DATA});
            cursor.addRow(new Object[]{image == null ? null : image.getPath()});
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return "image/png";
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // Writes do nothing: insert gives no uri, and delete and update change no rows.
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Test
    public void aPickedAvatarIsCroppedSquareAndUploaded() throws Exception {
        signIn();
        // A 600 by 400 PNG in the cache dir, so the provider has a real path to report.
        Gallery.image = new File(RuntimeEnvironment.getApplication().getCacheDir(), "picked.png");
        ImageIO.write(new BufferedImage(600, 400, BufferedImage.TYPE_INT_RGB), "png", Gallery.image);
        // Registered under the authority gallery, which the content uri below names; the resolver
        // shadow also serves the same bytes for that uri as a stream.
        Robolectric.setupContentProvider(Gallery.class, "gallery");
        Uri picked = Uri.parse("content://gallery/1");
        byte[] png = Files.readAllBytes(Gallery.image.toPath());
        shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).registerInputStreamSupplier(picked,
                () -> new ByteArrayInputStream(png));
        UserEditorAvatarActivity activity = Robolectric.setupActivity(UserEditorAvatarActivity.class);
        ShadowActivity shadow = shadowOf(activity);

        // Tapping the avatar asks for a pick, and the test answers with the picked uri as an OK
        // result.
        click(activity, R.id.ll_avatar);
        ShadowActivity.IntentForResult pick = shadow.getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        shadow.receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(picked));

        // The pick leads straight to a uCrop request; UCropActivity is only created, and by then
        // it has set an OK result pointing at its output file.
        ShadowActivity.IntentForResult crop = shadow.getNextStartedActivityForResult();
        assertEquals(UCrop.REQUEST_CROP, crop.requestCode);
        UCropActivity cropper = Robolectric.buildActivity(UCropActivity.class, crop.intent).create().get();
        assertEquals(Activity.RESULT_OK, shadowOf(cropper).getResultCode());
        Bitmap cropped = BitmapFactory.decodeFile(UCrop.getOutput(shadowOf(cropper).getResultIntent()).getPath());
        // The 600 by 400 source comes out as a 256 by 256 square.
        assertEquals(256, cropped.getWidth());
        assertEquals(256, cropped.getHeight());
        shadow.receiveResult(crop.intent, Activity.RESULT_OK, shadowOf(cropper).getResultIntent());
        assertNotNull(activity.selectedAvatarPath);

        // Submit uploads the crop; the avatar URL then saved in the user info is fetched from the
        // server and must be the 256-wide image.
        click(activity, R.id.btn_submit);
        await(activity::isFinishing);
        String url = ((LoginResponse.UserInfo) PrefsUtils.getUserInfo()).avatarUrl;
        try (InputStream in = new URL(url).openStream()) {
            assertEquals(256, BitmapFactory.decodeStream(in).getWidth());
        }
    }

    @Test
    public void anImageWithNoPathIsCroppedAndKeptAsTheLocalAvatarOfAUserWithoutOne() throws Exception {
        // This PNG exists only in memory and the provider reports no path for it, so the image
        // reaches the app only through the registered stream.
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(600, 400, BufferedImage.TYPE_INT_RGB), "png", png);
        Gallery.image = null;
        Robolectric.setupContentProvider(Gallery.class, "gallery");
        Uri picked = Uri.parse("content://gallery/2");
        shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).registerInputStreamSupplier(picked,
                () -> new ByteArrayInputStream(png.toByteArray()));
        // EXTRA_IS_LOCAL with an empty UserInfo stands for a user with no avatar, whose new one is
        // kept on the device.
        UserEditorAvatarActivity activity = Robolectric.buildActivity(UserEditorAvatarActivity.class, new Intent()
                .putExtra("EXTRA_IS_LOCAL", true).putExtra("login_bean", new LoginResponse.UserInfo())).setup().get();
        // A refused permission is explained on the screen's own window.
        activity.onRequestPermissionsResult(4, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_DENIED});
        assertNotNull(ShadowAlertDialog.getLatestAlertDialog().getWindow().getAttributes().token);

        ShadowActivity shadow = shadowOf(activity);
        click(activity, R.id.ll_avatar);
        shadow.receiveResult(shadow.getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent().setData(picked));
        ShadowActivity.IntentForResult crop = shadow.getNextStartedActivityForResult();
        assertEquals(UCrop.REQUEST_CROP, crop.requestCode);
        UCropActivity cropper = Robolectric.buildActivity(UCropActivity.class, crop.intent).create().get();
        shadow.receiveResult(crop.intent, Activity.RESULT_OK, shadowOf(cropper).getResultIntent());
        // There is no await here: the screen is already finishing after the click, and the stored
        // avatar field holds a path to the 256-wide crop.
        click(activity, R.id.btn_submit);
        assertTrue(activity.isFinishing());
        String kept = ((LoginResponse.UserInfo) PrefsUtils.getUserInfo()).avatar;
        assertEquals(256, BitmapFactory.decodeFile(kept).getWidth());
    }
}
