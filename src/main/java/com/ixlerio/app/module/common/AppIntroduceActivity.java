/*
 * Shows the app's name and installed version under a themed toolbar whose up arrow closes the
 * screen.
 */
package com.ixlerio.app.module.common;

import android.os.Bundle;
import android.view.MenuItem;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import base.BaseActivity;

import butterknife.BindView;

import com.ixlerio.app.R;

import util.ActivityThemeUtils;
import util.AppInfo;

/** About the app: its name and version. */
public class AppIntroduceActivity extends BaseActivity {
    @BindView(R.id.toolbar)
    Toolbar mToolbar;
    @BindView(R.id.tv_app_name)
    TextView tv_app_name;
    @BindView(R.id.tv_version)
    TextView tv_version;

    @Override
    public final int getLayoutId() {
        return R.layout.activity_app_introduce;
    }

    @Override
    public final void initViews(Bundle savedInstanceState) {
        tv_app_name.setText(R.string.app_name);
        // The version name from AppInfo is put into the version_n format string, so the wording
        // around it comes from resources.
        tv_version.setText(getString(R.string.version_n, AppInfo.getVersionName(this)));
    }

    @Override
    public final void initToolbar() {
        mToolbar.setTitle(R.string.about_app);
        // setSupportActionBar must come first: before it, getSupportActionBar returns null and the
        // next line would throw.
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        ActivityThemeUtils.applyTheme(this);
        ActivityThemeUtils.applyToolbarTheme(this, mToolbar);
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // The up arrow reports android.R.id.home; finishing returns to the screen beneath, and
            // true marks the tap as handled.
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
