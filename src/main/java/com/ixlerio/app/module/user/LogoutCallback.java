/*
 * Kind 0 is the success callback and kind 1 the failure callback; result is read only on failure,
 * as a Throwable.
 */
package com.ixlerio.app.module.user;

import com.ixlerio.app.R;

import rx.functions.Action1;

import util.PrefsUtils;

/**
 * The answer to signing out: kind 0 the server ended the session (the stored session and user are
 * forgotten and the profile closes), kind 1 it failed (shown in tv_error, the button given back).
 */
@SuppressWarnings("rawtypes")
public class LogoutCallback implements Action1 {
    public final UserSettingActivity activity;
    public final int kind;

    public LogoutCallback(UserSettingActivity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public void call(Object result) {
        if (kind == 0) {
            // These are exactly the six keys that LoginSubscriber.saveSession writes, and the
            // stored user is then replaced with null.
            PrefsUtils.remove("login_uid", "login_sid", "login_username", "login_password",
                    "login_timestamp", "login_auto");
            PrefsUtils.saveUserInfo(null);
            activity.finish();
            return;
        }
        activity.tv_error.setText(activity.getString(R.string.request_failed, ((Throwable) result).getMessage()));
        // Gives back the label and clickability, so sign-out can be retried.
        activity.btn_logout.setText(R.string.sign_out);
        activity.btn_logout.setClickable(true);
    }
}
