/*
 * One class serves as both the success and the error callback of the sign-in Observable. kind
 * picks the role, and because Action1 is raw, result is cast to what that role receives.
 */
package listener;

import android.util.Log;

import com.ixlerio.app.module.user.LoginSubscriber;

import bean.LoginResponse;

import rx.functions.Action1;

import util.PrefsUtils;

/**
 * The answer to the daily automatic sign-in of the profile screen: kind 1 the new session, kept
 * like one from the login screen; kind 2 a failure, logged (the stored session stays).
 */
@SuppressWarnings("rawtypes")
public class AutoLoginCallback implements Action1 {
    public final int kind;

    public AutoLoginCallback(int kind) {
        this.kind = kind;
    }

    @Override
    public void call(Object result) {
        // Any kind other than 1 takes the failure path, so result must be a Throwable there.
        if (kind == 1) {
            LoginSubscriber.saveSession((LoginResponse) result, PrefsUtils.getString("login_username", ""),
                    PrefsUtils.getString("login_password", ""));
        } else {
            Log.w("AutoLoginCallback", "automatic sign-in failed", (Throwable) result);
        }
    }
}
