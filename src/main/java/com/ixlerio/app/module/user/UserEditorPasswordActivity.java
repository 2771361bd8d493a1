/*
 * The checks run in order and stop at the first failure: current password present, new password
 * present, confirmation equal. Both passwords are sent as LoginSubscriber.digest values, and the
 * stored login_password is replaced only after the server accepts.
 */
package com.ixlerio.app.module.user;

import android.widget.EditText;

import butterknife.BindView;
import butterknife.OnClick;

import com.ixlerio.app.R;

import network.ApiClient;

import util.PrefsUtils;
import util.ToastUtils;

/**
 * Changes the signed-in user's password: the current one, the new one twice. The server is sent
 * their digests as a sign-in sends them; the new digest replaces the stored one, which the daily
 * sign-in uses.
 */
public class UserEditorPasswordActivity extends UserEditorActivity {
    @BindView(R.id.et_old_password)
    EditText et_old_password;
    @BindView(R.id.et_new_password)
    EditText et_new_password;
    @BindView(R.id.et_confirm_password)
    EditText et_confirm_password;

    @Override
    public int getLayoutId() {
        return R.layout.activity_user_editor_password;
    }

    @Override
    int titleId() {
        return R.string.change_password;
    }

    @OnClick(R.id.btn_submit)
    void submit() {
        String old = required(et_old_password, R.string.password_cannot_be_empty);
        // Short-circuits, so an empty current password is the only field marked.
        String fresh = old == null ? null : required(et_new_password, R.string.password_cannot_be_empty);
        if (fresh == null) {
            return;
        }
        // Exact comparison; the confirmation field gets the error but not the focus.
        if (!fresh.equals(et_confirm_password.getText().toString())) {
            et_confirm_password.setError(getString(R.string.passwords_differ));
            return;
        }
        // Computed once, so the value sent and the value stored are the same string.
        String digest = LoginSubscriber.digest(this, fresh);
        send(ApiClient.getService().changePassword(uid(), sid(), LoginSubscriber.digest(this, old), digest), answer -> {
            // Runs only on success, so a refused change leaves the old digest in place.
            PrefsUtils.putString("login_password", digest);
            ToastUtils.show(R.string.password_change_done);
        });
    }
}
