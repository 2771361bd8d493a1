/*
 * Two instances, kinds 0 and 1, are the success and failure callbacks of one sign-in request. The
 * static digest and saveSession are shared with the other user screens: the password editor sends
 * digest values, and LogoutCallback removes the same login_ keys that saveSession writes.
 */
package com.ixlerio.app.module.user;

import android.content.Context;

import com.ixlerio.app.R;

import bean.LoginResponse;

import retrofit2.HttpException;

import rx.functions.Action1;

import util.HashUtils;
import util.PrefsUtils;
import util.TimeUtils;

/**
 * The answer to a sign-in on the login screen: kind 0 the server's LoginResponse (the session is
 * kept and the screen closes), kind 1 the failure (shown in tv_error, the button given back).
 */
@SuppressWarnings("rawtypes")
public class LoginSubscriber implements Action1 {
    public final LoginActivity activity;
    public final int kind;

    public LoginSubscriber(LoginActivity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    // What the server is sent for a password: its SHA-1 salted with the lower-cased app name.
    public static String digest(Context context, String password) {
        // The lower-cased app name is appended before hashing, so the password abc with the app
        // name Foo hashes the string abcfoo.
        return HashUtils.digest("SHA1", password + context.getString(R.string.app_name).toLowerCase());
    }

    // Keeps a signed-in session: what signing out, the uploads and the daily sign-in send back.
    public static void saveSession(LoginResponse response, String username, String passwordDigest) {
        PrefsUtils.putInt(response.uid, "login_uid");
        PrefsUtils.putString("login_sid", response.sid);
        PrefsUtils.putString("login_username", username);
        PrefsUtils.putString("login_password", passwordDigest);
        // Sign-in time in seconds from TimeUtils.
        PrefsUtils.putInt(TimeUtils.currentTimeSeconds(), "login_timestamp");
        PrefsUtils.putBoolean("login_auto", true);
        PrefsUtils.saveUserInfo(response.userInfo);
    }

    @Override
    public void call(Object result) {
        if (kind == 0) {
            activity.userInfo = (LoginResponse) result;
            // The digest is computed from the plain password the activity still holds.
            saveSession(activity.userInfo, activity.username, digest(activity, activity.password));
            activity.finish();
            return;
        }
        Throwable error = (Throwable) result;
        // Only an HTTP 401 counts as wrong credentials; network errors and other status codes show
        // their own message instead.
        if (error instanceof HttpException && ((HttpException) error).code() == 401) {
            activity.tv_error.setText(R.string.wrong_username_or_password);
        } else {
            activity.tv_error.setText(activity.getString(R.string.request_failed, error.getMessage()));
        }
        // The button gets its label and clickability back, so the user can try again.
        activity.btn_login.setText(R.string.signin);
        activity.btn_login.setClickable(true);
    }
}
