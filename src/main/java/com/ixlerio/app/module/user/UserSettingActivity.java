/*
 * Shows the signed-in user's profile settings screen. It fills the avatar, nickname, masked
 * username and uid from an intent extra and saved preferences, sends row taps to editor screens or
 * info dialogs, and signs out through the API. initData sets up the display and, when auto login
 * is on and the saved login is at least a day old, logs in again in the background. onResume
 * reloads the stored user object, so edits made on editor screens appear on return, and that
 * object becomes the loginBean passed to the next editor. Network calls are composed with
 * bindToLifecycle(), run on the io scheduler and deliver results on the main thread.
 */
package com.ixlerio.app.module.user;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.ContextThemeWrapper;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;

import listener.AutoLoginCallback;
import listener.UidDialogOkListener;
import listener.CopyUidListener;
import listener.UsernameDialogOkListener;
import listener.CopyUsernameListener;

import butterknife.BindView;
import butterknife.OnClick;

import com.ixlerio.app.R;
import com.ixlerio.app.module.entry.ShowLoadingAction;
import com.ixlerio.app.widget.CircleImageView;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import network.ApiClient;
import bean.LoginResponse;
import util.ActivityThemeUtils;
import util.ToastUtils;
import util.PrefsUtils;
import util.AppInfo;
import util.TimeUtils;

import base.BaseActivity;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class UserSettingActivity extends BaseActivity {

    @BindView(R.id.toolbar)
    Toolbar mToolbar;

    @BindView(R.id.user_avatar_view)
    CircleImageView user_avatar_view;

    @BindView(R.id.tv_nickname)
    TextView tv_nickname;

    @BindView(R.id.tv_uid)
    TextView tv_uid;

    @BindView(R.id.tv_username)
    TextView tv_username;

    @BindView(R.id.tv_password)
    TextView tv_password;

    @BindView(R.id.btn_logout)
    Button btn_logout;

    @BindView(R.id.tv_error)
    TextView tv_error;

    public LoginResponse loginResponse;
    /**
     * User info forwarded as the "login_bean" extra to each editor screen; it is first set from
     * the starting intent in initData and later replaced in onResume by the stored object.
     */
    public LoginResponse.UserInfo loginBean;
    
    @OnClick({R.id.rl_avatar, R.id.rl_nickname, R.id.rl_uid, R.id.rl_username, R.id.rl_password, R.id.btn_logout})
    public void onClick(View v) {
        // Every row tap and the logout button are refused with a toast when no network is
        // available, so even the uid and username dialogs, which only show saved values, need a
        // connection.
        if (!AppInfo.isNetworkAvailable(this)) {
            ToastUtils.show(R.string.net_gone);
            return;
        }
        switch (v.getId()) {
            case R.id.rl_avatar: {
                Intent intent = new Intent(this, UserEditorAvatarActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("login_bean", loginBean);
                startActivity(intent);
                break;
            }
            case R.id.rl_nickname: {
                Intent intent = new Intent(this, UserEditorNicknameActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("login_bean", loginBean);
                startActivity(intent);
                break;
            }
            case R.id.rl_uid:
                AlertDialog.Builder alert = new AlertDialog.Builder(
                        new ContextThemeWrapper(this, android.R.style.Theme_DeviceDefault_Dialog));
                alert.setTitle(R.string.uid);
                // Shows the saved uid, or 0 when none is saved; the copy handler receives this
                // activity as its context.
                alert.setMessage(String.valueOf(PrefsUtils.getInt("login_uid", 0)));

                alert.setPositiveButton(R.string.ok, new UidDialogOkListener());
                alert.setNegativeButton(R.string.copy, new CopyUidListener(this));

                alert.show();
                break;
            case R.id.rl_username:
                alert = new AlertDialog.Builder(
                        new ContextThemeWrapper(this, android.R.style.Theme_DeviceDefault_Dialog));
                alert.setTitle(R.string.username);
                String username = PrefsUtils.getString("login_username", "");
                // Unlike the profile row filled in initData, this dialog shows the full, unmasked
                // saved username.
                alert.setMessage(username);

                alert.setPositiveButton(R.string.ok, new UsernameDialogOkListener());
                alert.setNegativeButton(R.string.copy, new CopyUsernameListener(this));

                alert.show();
                break;
            case R.id.rl_password: {
                Intent intent = new Intent(this, UserEditorPasswordActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("login_bean", loginBean);
                startActivity(intent);
                break;
            }
            case R.id.btn_logout:
                // Clearing the old error and disabling the button before the request stops a
                // second logout tap while one is in flight; nothing here restores the button, so
                // the LogoutCallback instances (0 for success, 1 for error) handle the outcome.
                tv_error.setText("");
                btn_logout.setText(R.string.signing_out);
                btn_logout.setClickable(false);
                int uid = PrefsUtils.getInt("login_uid", 0);
                String sid = PrefsUtils.getString("login_sid", "");
                
                // subscribeOn(io) keeps the network request off the main thread, and
                // observeOn(mainThread) lets the callbacks update views.
                ApiClient.getService().logout(uid, sid)
                        .compose(bindToLifecycle())
                        .doOnSubscribe(new ShowLoadingAction(this, 14))
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new LogoutCallback(this, 0), new LogoutCallback(this, 1));

                break;
            default:
                break;
        }
    }

    @Override
    public final int getLayoutId() {
        return R.layout.activity_user_setting;
    }

    @SuppressLint("SetTextI18n")
    @Override
    public final void setupToolbar() {
        mToolbar.setTitle(getString(R.string.profile_edit));
        setSupportActionBar(mToolbar);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        ActivityThemeUtils.applyTheme(this);
        ActivityThemeUtils.applyToolbarTheme(this, mToolbar);
    }

    @Override
    public final void initData(Bundle savedInstanceState) {
        Intent intent = getIntent();
        if (intent != null) {
            // The cast throws if the extra is some other type; when the extra is missing, no views
            // are filled here, but the auto login check below still runs.
            loginBean = (LoginResponse.UserInfo) intent.getSerializableExtra("login_bean");
            if (loginBean != null) {
                tv_uid.setText(String.valueOf(PrefsUtils.getInt("login_uid", 0)));
                String username = PrefsUtils.getString("login_username", "");
                int length = username.length();
                // Mask the username, keeping only its first and last characters when long enough
                if (length != 0) {
                    // Example: "alice" (5 chars) becomes "******", while "alice99" (7 chars)
                    // becomes "a******9"; an empty username is shown as empty.
                    if (length <= 5) {
                        username = "******";
                    } else {
                        username = username.substring(0, 1) + "******" + username.substring(length - 1, length);
                    }
                }
                tv_username.setText(username);
                tv_password.setText(R.string.hidden_password);
                
                if (!TextUtils.isEmpty(loginBean.nickname)) { 
                	tv_nickname.setText(loginBean.nickname); 
                } else{
                    tv_nickname.setText(""); 
                }

                // Without an avatar URL the view keeps whatever image it already has.
                if (!TextUtils.isEmpty(loginBean.avatarUrl)) { 
                	Glide.with(this).load(loginBean.avatarUrl).centerCrop().dontAnimate().placeholder(R.mipmap.ic_launcher)
                    	.diskCacheStrategy(DiskCacheStrategy.ALL).into(user_avatar_view); 
                }
            }
        }

        // Log in again with the saved credentials once the last login is a day old
        if (PrefsUtils.getBoolean("login_auto", false)) {
            int timestamp = PrefsUtils.getInt("login_timestamp", 0);
            // Example: a saved timestamp of 1000 triggers a new login once the current time
            // reaches 87400 seconds; a missing timestamp defaults to 0, so login runs whenever
            // auto login is on.
            if (timestamp + 86400 <= TimeUtils.currentTimeSeconds()) {
                String username = PrefsUtils.getString("login_username", "");
                String password = PrefsUtils.getString("login_password", "");
                // Auto login is skipped unless both a username and a password are saved.
                if (!TextUtils.isEmpty(username) && !TextUtils.isEmpty(password)) {
                    String uuid = PrefsUtils.getString("DEVICE_UUID", "");
                    
                    // Success goes to AutoLoginCallback(1) and errors to AutoLoginCallback(2);
                    // this activity does nothing further with the result itself.
                    ApiClient.getService().login(username, password, uuid, 2)
                            .compose(bindToLifecycle())
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(new AutoLoginCallback(1), new AutoLoginCallback(2));
                }
            }
        }
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow enabled in setupToolbar acts like Back, and the event is still passed on to
        // the superclass.
        if (item.getItemId() == android.R.id.home) { 
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public final void onResume() {
        super.onResume();
        // This runs again when the user comes back from an editor screen, so changes saved there
        // show up. The cast assumes the stored object is a UserInfo. When it is null, the views
        // keep what initData set.
        LoginResponse.UserInfo userInfo = (LoginResponse.UserInfo) PrefsUtils.getObject();
        if (userInfo != null) {
            userInfo.toString();
            if (!TextUtils.isEmpty(userInfo.avatarUrl)) {
            	Glide.with(this).load(userInfo.avatarUrl).centerCrop().dontAnimate().placeholder(R.mipmap.ic_launcher)
                    .diskCacheStrategy(DiskCacheStrategy.ALL).into(user_avatar_view); 
            }
            // Unlike initData, this sets the nickname without an empty check, so a null nickname
            // is passed straight to the view.
            tv_nickname.setText(userInfo.nickname);
            // Replacing loginBean means the next editor opened gets the refreshed info rather than
            // the intent's original copy.
            loginBean = userInfo;
        }
    }
}
