/*
 * One instance is made per login field, told apart by field, and each focus change recomputes that
 * field's icon from scratch.
 */
package com.ixlerio.app.module.user;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

/**
 * The login fields' focus: field 0 (username) shows its clear icon, field 1 (password) its
 * show-password icon, only while it has the focus and holds text.
 */
public class FocusChangeListener implements View.OnFocusChangeListener {
    public final LoginActivity activity;
    public final int field;

    public FocusChangeListener(LoginActivity activity, int field) {
        this.activity = activity;
        this.field = field;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        ImageView icon = field == 0 ? activity.mDeleteUserName : activity.password_visible;
        // v must be an EditText; losing focus always hides the icon, and so does an empty field.
        boolean show = hasFocus && ((EditText) v).length() > 0;
        icon.setVisibility(show ? View.VISIBLE : View.GONE);
    }
}
