/*
 * The current nickname is prefilled from the intent extra, and the server's answer to
 * changeNickname is passed straight to PrefsUtils.saveUserInfo before the screen closes.
 */
package com.ixlerio.app.module.user;

import android.os.Bundle;
import android.widget.EditText;

import butterknife.BindView;
import butterknife.OnClick;

import com.ixlerio.app.R;

import bean.LoginResponse;

import network.ApiClient;

import util.PrefsUtils;

/**
 * Changes the signed-in user's nickname on the server and saves the user it answers; opened from
 * the profile with the user as login_bean.
 */
public class UserEditorNicknameActivity extends UserEditorActivity {
    @BindView(R.id.et_nickname)
    EditText et_nickname;

    @Override
    public int getLayoutId() {
        return R.layout.activity_user_editor_nickname;
    }

    @Override
    int titleId() {
        return R.string.edit_nickname;
    }

    @Override
    public void initViews(Bundle savedInstanceState) {
        LoginResponse.UserInfo bean = (LoginResponse.UserInfo) getIntent().getSerializableExtra("login_bean");
        // Without the extra the field starts empty and must be filled in before submitting.
        if (bean != null) {
            et_nickname.setText(bean.nickname);
        }
    }

    @OnClick(R.id.btn_submit)
    void submit() {
        String nickname = required(et_nickname, R.string.nickname_cannot_be_empty);
        if (nickname != null) {
            // Sends the stored session's uid and sid with the new nickname; nothing is sent when
            // the field is empty.
            send(ApiClient.getService().changeNickname(uid(), sid(), nickname), PrefsUtils::saveUserInfo);
        }
    }
}
