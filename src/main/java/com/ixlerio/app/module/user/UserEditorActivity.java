/*
 * Subclasses supply a layout and titleId, and their submit handler calls required and then send;
 * uid and sid read the session saved at sign-in. The button stays disabled while the request runs
 * and is enabled again only on failure, because success closes the screen.
 */
package com.ixlerio.app.module.user;

import android.view.MenuItem;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import butterknife.BindView;

import com.ixlerio.app.R;

import base.BaseActivity;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

import util.ActivityThemeUtils;
import util.PrefsUtils;

/**
 * What the nickname and password screens share: the toolbar with its back arrow, the submit
 * button and the error line, and sending a change for the stored session.
 */
abstract class UserEditorActivity extends BaseActivity {
    @BindView(R.id.toolbar)
    Toolbar mToolbar;
    @BindView(R.id.tv_error)
    TextView tv_error;
    @BindView(R.id.btn_submit)
    Button btn_submit;

    abstract int titleId();

    @Override
    public void initToolBar() {
        mToolbar.setTitle(titleId());
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        ActivityThemeUtils.applyToolbarTheme(this, mToolbar);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * The defaults are 0 and an empty sid when no session is stored.
     */
    static int uid() {
        return PrefsUtils.getInt("login_uid", 0);
    }

    static String sid() {
        return PrefsUtils.getString("login_sid", "");
    }

    // The field's text, or null with the field marked when it is empty.
    String required(EditText field, int errorId) {
        String text = field.getText().toString();
        if (text.isEmpty()) {
            // Marks and focuses the field, so when several fields are checked in order the first
            // empty one gets the focus.
            field.setError(getString(errorId));
            field.requestFocus();
            return null;
        }
        return text;
    }

    // Sends a change; done gets the server's answer and the screen closes, or the failure shows.
    <T> void send(Observable<T> call, Action1<T> done) {
        tv_error.setText("");
        btn_submit.setClickable(false);
        // Bound to the lifecycle so the subscription is dropped when the screen goes away. The
        // work runs on the io scheduler, and both callbacks run on the main thread, where views
        // may be touched.
        call.compose(this.<T>bindToLifecycle())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(answer -> {
                    // done runs before finish, so whatever it stores is in place when the screen
                    // closes.
                    done.call(answer);
                    finish();
                }, error -> {
                    tv_error.setText(getString(R.string.request_failed, error.getMessage()));
                    btn_submit.setClickable(true);
                });
    }
}
