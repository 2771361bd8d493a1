/*
 * Lets the user flip five boolean flags kept in AppState: isNwjs, isAndroidChrome, isMobileDevice,
 * isLocalMode and isPlaytest. initData copies each flag into its switch, hides the playtest row
 * when AppState.hidePlaytest is set, and fills the caption under each switch. A tap writes that
 * switch's state straight back to its flag, rebuilds every caption and sets AppState.uiEvent to
 * 19. Nothing is saved here; the flags live only in AppState, so other code sees a change as soon
 * as the tap handler returns.
 */
package com.ixlerio.app.module.home.game.local;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;

import butterknife.BindView;
import butterknife.OnClick;

import com.ixlerio.app.R;

import base.BaseActivity;
import state.AppState;

/**
 * Game override activity
 */
public class SetOverrideActivity extends BaseActivity {
    
    @BindView(R.id.toolbar)
    Toolbar mToolbar;
    
    @BindView(R.id.layout_override_isNwjs)
    RelativeLayout layout_override_isNwjs;
    
    @BindView(R.id.sw_override_isNwjs)
    Switch sw_override_isNwjs;
    
    @BindView(R.id.layout_override_isAndroidChrome)
    RelativeLayout layout_override_isAndroidChrome;
    
    @BindView(R.id.sw_override_isAndroidChrome)
    Switch sw_override_isAndroidChrome;
    
    @BindView(R.id.layout_override_isMobileDevice)
    RelativeLayout layout_override_isMobileDevice;
    
    @BindView(R.id.sw_override_isMobileDevice)
    Switch sw_override_isMobileDevice;
    
    @BindView(R.id.layout_override_isLocalMode)
    RelativeLayout layout_override_isLocalMode;
    
    @BindView(R.id.sw_override_isLocalMode)
    Switch sw_override_isLocalMode;
    
    @BindView(R.id.layout_override_isPlaytest)
    RelativeLayout layout_override_isPlaytest;
    
    @BindView(R.id.sw_override_isPlaytest)
    Switch sw_override_isPlaytest;
    
    /**
     * Extra view hidden together with the playtest row, so that neither is left showing when
     * playtest is hidden.
     */
    @BindView(R.id.view_override_isPlaytest)
    View view_override_isPlaytest;
    
    /**
     * Caption views, one per flag, each holding a function-style line; only refreshFunctionLabels
     * writes to them.
     */
    @BindView(R.id.tv_override_isNwjs)
    TextView tv_override_isNwjs;
    
    @BindView(R.id.tv_override_isAndroidChrome)
    TextView tv_override_isAndroidChrome;
    
    @BindView(R.id.tv_override_isMobileDevice)
    TextView tv_override_isMobileDevice;
    
    @BindView(R.id.tv_override_isLocalMode)
    TextView tv_override_isLocalMode;
    
    @BindView(R.id.tv_override_isPlaytest)
    TextView tv_override_isPlaytest;
    
    @Override
    public final int getLayoutId() {
        return R.layout.activity_set_override;
    }
    
    @Override
    public final void initToolbar() {
        final ActionBar actionBar;
        
        mToolbar.setTitle(R.string.game_override);
        setSupportActionBar(mToolbar);
        
        actionBar = getSupportActionBar();
        
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }
    
    @Override
    @SuppressLint("SetTextI18n")
    public final void initData(Bundle savedInstanceState) {
        final Intent intent = getIntent();
        final Bundle extras = intent.getExtras();
        
        if (extras != null) {
            extras.getInt("extra_local_game_type");
        }
        
        // The switches mirror AppState rather than the intent, so reopening the screen shows
        // whatever the last taps left there.
        sw_override_isNwjs.setChecked(AppState.isNwjs);
        sw_override_isAndroidChrome.setChecked(AppState.isAndroidChrome);
        sw_override_isMobileDevice.setChecked(AppState.isMobileDevice);
        sw_override_isLocalMode.setChecked(AppState.isLocalMode);
        sw_override_isPlaytest.setChecked(AppState.isPlaytest);
        
        // This only hides the controls; isPlaytest keeps its value, and its switch was already set
        // from it above.
        if (AppState.hidePlaytest) {
            layout_override_isPlaytest.setVisibility(View.GONE);
            view_override_isPlaytest.setVisibility(View.GONE);
        }
        
        // Captions depend on the flags, so they are built after the switches have been set from
        // the same values.
        refreshFunctionLabels();
    }
    
    /**
     * Rebuilds every caption from the current AppState flags by nesting three string resources:
     * the flag's own format string receives the return_true or return_false text, and that result
     * is passed into game_override_function. It reads AppState, not the switches, so it must run
     * after the tap handler has written the flag.
     */
    public final void refreshFunctionLabels() {
        if (AppState.isNwjs) {
            tv_override_isNwjs.setText(getString(R.string.game_override_function, getString(R.string.isNwjs, getString(R.string.return_true))));
        } else {
            tv_override_isNwjs.setText(getString(R.string.game_override_function, getString(R.string.isNwjs, getString(R.string.return_false))));
        }
        if (AppState.isAndroidChrome) {
            tv_override_isAndroidChrome.setText(getString(R.string.game_override_function, getString(R.string.isAndroidChrome, getString(R.string.return_false))));
        } else {
            tv_override_isAndroidChrome.setText(getString(R.string.game_override_function, getString(R.string.isAndroidChrome, getString(R.string.return_true))));
        }
        if (AppState.isMobileDevice) {
            tv_override_isMobileDevice.setText(getString(R.string.game_override_function, getString(R.string.isMobileDevice, getString(R.string.return_false))));
        } else {
            tv_override_isMobileDevice.setText(getString(R.string.game_override_function, getString(R.string.isMobileDevice, getString(R.string.return_true))));
        }
        if (AppState.isLocalMode) {
            tv_override_isLocalMode.setText(getString(R.string.game_override_function, getString(R.string.isLocalMode, getString(R.string.return_true))));
        } else {
            tv_override_isLocalMode.setText(getString(R.string.game_override_function, getString(R.string.isLocalMode, getString(R.string.return_false))));
        }
        if (AppState.isPlaytest) {
            tv_override_isPlaytest.setText(getString(R.string.game_override_function, getString(R.string.isPlaytest, getString(R.string.return_true))));
        } else {
            tv_override_isPlaytest.setText(getString(R.string.game_override_function, getString(R.string.isPlaytest, getString(R.string.return_false))));
        }
    }
    
    @OnClick({R.id.sw_override_isAndroidChrome,
            R.id.sw_override_isMobileDevice,
            R.id.sw_override_isNwjs,
            R.id.sw_override_isLocalMode,
            R.id.sw_override_isPlaytest
    })
    public void onClick(View v) {
        // Each case copies only the tapped switch into its own flag. A Switch toggles before its
        // click is delivered, so isChecked already gives the new state.
        switch (v.getId()) {
            case R.id.sw_override_isAndroidChrome: {
                AppState.isAndroidChrome = this.sw_override_isAndroidChrome.isChecked();
                break;
            }
            case R.id.sw_override_isMobileDevice: {
                AppState.isMobileDevice = this.sw_override_isMobileDevice.isChecked();
                break;
            }
            case R.id.sw_override_isNwjs: {
                AppState.isNwjs = this.sw_override_isNwjs.isChecked();
                break;
            }
            case R.id.sw_override_isLocalMode: {
                AppState.isLocalMode = this.sw_override_isLocalMode.isChecked();
                break;
            }
            case R.id.sw_override_isPlaytest: {
                AppState.isPlaytest = this.sw_override_isPlaytest.isChecked();
                break;
            }
        }
        // All five captions are rebuilt, not just the tapped one, which keeps them in step with
        // AppState.
        refreshFunctionLabels();
        // Code 19 is left in AppState.uiEvent after every tap; this class never reads it.
        AppState.uiEvent = 19;
    }
    
    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The up arrow behaves like the back button; every other item goes to the superclass.
            case android.R.id.home: {
                onBackPressed();
                return true;
            }
        }
        return super.onOptionsItemSelected(item);
    }
    
}
