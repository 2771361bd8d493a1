/*
 * Collects a username and password, validates them and sends a login request carrying a salted
 * SHA1 digest of the password rather than the typed text. initViews wires the two fields so the
 * clear-username and show-password icons appear only while their field holds text. One onClick
 * handler serves the login button and both icons. The login call runs on an I/O thread and reports
 * back on the main thread to two LoginSubscriber instances. This class never re-enables the login
 * button after sending.
 */
package com.ixlerio.app.module.user;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import butterknife.BindView;
import butterknife.OnClick;

import com.ixlerio.app.R;
import com.ixlerio.app.module.entry.ShowLoadingAction;

import network.ApiClient;

import bean.LoginResponse;

import util.AppInfo;
import util.HashUtils;
import util.PrefsUtils;

import app.settings.NavigationClickListener;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

import base.BaseActivity;

public class LoginActivity extends BaseActivity {

    @BindView(R.id.toolbar)
    Toolbar mToolbar;
    @BindView(R.id.et_username)
    EditText et_username;
    @BindView(R.id.et_password)
    EditText et_password;
    @BindView(R.id.tv_error)
    TextView tv_error;
    @BindView(R.id.btn_login)
    Button btn_login;
    @BindView(R.id.delete_username)
    ImageView mDeleteUserName;
    @BindView(R.id.password_visible)
    ImageView password_visible;

    /**
     * Tracks whether the password is shown as plain text. It starts hidden and each tap on the
     * visibility icon flips it.
     */
    public boolean passwordVisible = false;

    /**
     * Base flag for LoginSubscriber: the success handler gets INITIAL_FLAG and the error handler
     * INITIAL_FLAG + 1, so 0 and 1.
     */
    public static final int INITIAL_FLAG = 0;

    public String username;
    public String password;
    public String deviceUuid;

    public LoginResponse userInfo;

    @Override
    public final int getLayoutId() {
        return R.layout.activity_login;
    }

    @Override
    public final void initToolBar() {
        // Toolbar
        mToolbar.setNavigationIcon(R.drawable.ic_close);
        mToolbar.setTitle(getString(R.string.signin));
        mToolbar.setNavigationOnClickListener(new NavigationClickListener(this, 9));
    }

    @Override
    public final void initViews(Bundle savedInstanceState) {
        // Both icons start hidden because both fields start empty; the text watchers below show
        // them once a character is typed.
        mDeleteUserName.setVisibility(View.GONE);
        password_visible.setVisibility(View.GONE);

        et_username.setOnFocusChangeListener(new FocusChangeListener(this, 0));
        et_password.setOnFocusChangeListener(new FocusChangeListener(this, 1));

        et_username.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Any non-empty content shows the clear icon; deleting the last character (length
                // 0) hides it again.
                if (s.length() > 0) {
                    mDeleteUserName.setVisibility(View.VISIBLE);
                } else {
                    mDeleteUserName.setVisibility(View.GONE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        et_password.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s.length() > 0) {
                    password_visible.setVisibility(View.VISIBLE);
                } else {
                    password_visible.setVisibility(View.GONE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

    }


    @OnClick({R.id.btn_login, R.id.delete_username, R.id.password_visible})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_login:
                // Connectivity is checked before validation, so with no network this message shows
                // even for empty fields. A later attempt with network clears it.
                if (!AppInfo.isNetworkConnected(this)) {
                    tv_error.setText(R.string.net_gone);
                    return;
                } else {
                    tv_error.setText(null);
                }
                username = et_username.getText().toString();
                password = et_password.getText().toString();
                // The username is checked first, so when both fields are empty only the username
                // field gets focus and an error. Focusability is forced on before requestFocus so
                // the focus request can take effect.
                if (TextUtils.isEmpty(username)) {
                    et_username.setFocusable(true);
                    et_username.setFocusableInTouchMode(true);
                    et_username.requestFocus();
                    et_username.setError(getString(R.string.username_cannot_be_empty));
                }
                else if (TextUtils.isEmpty(password)) {
                    et_password.setFocusable(true);
                    et_password.setFocusableInTouchMode(true);
                    et_password.requestFocus();
                    et_password.setError(getString(R.string.password_cannot_be_empty));
                } else {
                    tv_error.setText("");
                    btn_login.setText(R.string.signing_in);
                    // Disabling the button stops repeated taps from sending duplicate login
                    // requests while one is pending.
                    btn_login.setClickable(false);
                    // SHA1 of the password salted with the lower-cased app name
                    String salt
                            = getString(R.string.app_name).toLowerCase();
                    String passwordDigest = HashUtils
                            .digest("SHA1", password + salt);
                    // A missing device UUID is sent as an empty string, not null.
                    deviceUuid = PrefsUtils.getString(
                            "DEVICE_UUID", "");
                    // The request is made on the I/O scheduler and its result delivered on the
                    // main thread, so both LoginSubscriber handlers can touch views. The loading
                    // action runs when the subscription starts.
                    ApiClient.getService().login(username, passwordDigest, deviceUuid, 1)
                            .compose(bindToLifecycle())
                            .doOnSubscribe(new ShowLoadingAction(this, 10))
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(new LoginSubscriber(this, INITIAL_FLAG),
                                    new LoginSubscriber(this, INITIAL_FLAG + 1));
                }
                break;
            case R.id.delete_username:
                // Clearing the text also makes the watcher hide the icon; it is hidden here
                // directly as well, and focus then returns to the username field.
                et_username.setText("");
                mDeleteUserName.setVisibility(View.GONE);
                et_username.setFocusable(true);
                et_username.setFocusableInTouchMode(true);
                et_username.requestFocus();
                break;
            case R.id.password_visible:
                // The cursor position is saved because swapping the transformation method resets
                // the selection. It is restored after the flip.
                int index = et_password.getSelectionStart();
                // When the password is shown, switch back to masked text; when it is masked,
                // HideReturnsTransformationMethod shows the characters.
                if (passwordVisible) {
                    et_password.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    password_visible.setImageResource(R.drawable.ic_watching);
                } else {
                    et_password.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    password_visible.setImageResource(R.drawable.ic_invisible);
                }

                passwordVisible = !passwordVisible;
                et_password.setSelection(index);
                break;
            default:
                break;
        }
    }
}
