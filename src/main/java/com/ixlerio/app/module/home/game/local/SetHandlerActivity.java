/*
 * Shows one switch and mirrors it into the shared AppState. initData reads a boolean from the
 * launching intent to set where the switch starts, and every tap copies the switch's current state
 * into AppState.handleSvActorsFlag and sets AppState.uiEvent to 17. The toolbar's up arrow acts as
 * back.
 */
package com.ixlerio.app.module.home.game.local;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.Switch;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;

import butterknife.BindView;
import butterknife.OnClick;

import com.ixlerio.app.R;

import base.BaseActivity;
import state.AppState;

/**
 * Game handler activity
 */
public class SetHandlerActivity extends BaseActivity {
    
    @BindView(R.id.toolbar)
    Toolbar mToolbar;
    
    @BindView(R.id.layout_handle_svactors)
    RelativeLayout layout_handle_svactors;
    
    @BindView(R.id.sw_handle_svactors)
    Switch sw_handle_svactors;
    
    /**
     * Starting switch position only: it comes from the intent extra, stays false when there are no
     * extras, and later taps do not change it.
     */
    public boolean handleSvActors = false;
    
    @Override
    public final int getLayoutId() {
        return R.layout.activity_set_handler;
    }
    
    @Override
    public final void initToolbar() {
        final ActionBar actionBar;
        
        mToolbar.setTitle(R.string.game_handler);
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
            handleSvActors = extras.getBoolean("EXTRA_LOCAL_GAME_HANDLE_SVACTORS");
        }
        
        // Setting the switch in code does not fire the click handler, so opening the screen leaves
        // AppState as it was until the user taps.
        sw_handle_svactors.setChecked(this.handleSvActors);
    }
    
    @OnClick({R.id.sw_handle_svactors})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.sw_handle_svactors: {
                AppState.handleSvActorsFlag = this.sw_handle_svactors.isChecked();
                break;
            }
        }
        // Runs after every tap whatever the view, leaving code 17 in AppState.uiEvent; nothing in
        // this activity reads it back.
        AppState.uiEvent = 17;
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
