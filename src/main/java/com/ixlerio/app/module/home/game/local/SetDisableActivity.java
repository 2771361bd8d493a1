/*
 * Edits six boolean disable flags held in static AppState fields, one switch each. initData copies
 * the flags into the switches. Each switch tap writes that switch's state back to its flag and
 * sets AppState.uiEvent to 16. The screen closes at once when launched with local game type 3 or
 * 4.
 */
package com.ixlerio.app.module.home.game.local;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.Switch;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;

import base.BaseActivity;

import butterknife.BindView;
import butterknife.OnClick;

import com.ixlerio.app.R;

import state.AppState;

public class SetDisableActivity extends BaseActivity {

	@BindView(R.id.toolbar) Toolbar mToolbar;
   	@BindView(R.id.layout_disable_playtest) RelativeLayout layout_disable_playtest;
   	@BindView(R.id.layout_disable_cheat) RelativeLayout layout_disable_cheatmenu;
   	@BindView(R.id.layout_disable_terminal) RelativeLayout layout_disable_terminal;
   	@BindView(R.id.layout_disable_external_assets) RelativeLayout layout_disable_external_assets;
   	@BindView(R.id.layout_disable_patch) RelativeLayout layout_disable_patch;
   	@BindView(R.id.layout_disable_save) RelativeLayout layout_disable_save;

   	@BindView(R.id.sw_disable_playtest) Switch sw_disable_playtest;
	@BindView(R.id.sw_disable_cheat) Switch sw_disable_cheatmenu;
	@BindView(R.id.sw_disable_terminal) Switch sw_disable_terminal;
   	@BindView(R.id.sw_disable_external_assets) Switch sw_disable_external_assets;
   	@BindView(R.id.sw_disable_patch) Switch sw_disable_patch;
   	@BindView(R.id.sw_disable_save) Switch sw_disable_save;

   	/**
   	 * Stays 0 when the extra is missing, since Bundle.getInt returns 0 for an absent key.
   	 */
   	public int localGameType = 0;

    @Override
    public final int getLayoutResId() {
        return R.layout.activity_set_disable;
    }

    @Override
	public final void initToolbar() {
		mToolbar.setTitle(R.string.game_disable);
		setSupportActionBar(mToolbar);
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			actionBar.setDisplayHomeAsUpEnabled(true);
		}
	}

	@Override @SuppressLint("SetTextI18n")
	public final void initData(Bundle savedInstanceState) {
		Bundle bundle = getIntent().getExtras();

	  	if (bundle != null) {
	    	localGameType = bundle.getInt("extra_local_game_type");
   		}

   		// finish() does not end this method, so the switches below are still filled before the
   		// activity closes.
   		if (localGameType == 3 || localGameType == 4) {
   			finish();
   		}

   		sw_disable_playtest.setChecked(AppState.disablePlaytest);
   		sw_disable_cheatmenu.setChecked(AppState.disableCheatMenu);
   		sw_disable_terminal.setChecked(AppState.disableTerminal);
   		sw_disable_external_assets.setChecked(AppState.disableExternalAssets);
   		sw_disable_patch.setChecked(AppState.disablePatch);
   		sw_disable_save.setChecked(AppState.disableSave);
   	}

   	@Override
	public final boolean onOptionsItemSelected(MenuItem item) {
	    int id = item.getItemId();
	    // The toolbar's up arrow behaves like the back button.
	    if (id == android.R.id.home) {
	        this.onBackPressed();
	        return true;
	    }
	    return super.onOptionsItemSelected(item);
	}

	@OnClick({
		R.id.sw_disable_playtest,
		R.id.sw_disable_cheat,
		R.id.sw_disable_save,
		R.id.sw_disable_terminal,
		R.id.sw_disable_external_assets,
		R.id.sw_disable_patch
	})
	public void onClick(View v) {
		// A Switch toggles itself before its click listener runs, so isChecked already holds the
		// new state that is copied into AppState.
		switch (v.getId()) {
			case R.id.sw_disable_playtest:
				AppState.disablePlaytest = sw_disable_playtest.isChecked();
				break;
			case R.id.sw_disable_cheat:
				AppState.disableCheatMenu = sw_disable_cheatmenu.isChecked();
				break;
			case R.id.sw_disable_save:
				AppState.disableSave = sw_disable_save.isChecked();
				break;
			case R.id.sw_disable_terminal:
				AppState.disableTerminal = sw_disable_terminal.isChecked();
				break;
			case R.id.sw_disable_external_assets:
				AppState.disableExternalAssets = sw_disable_external_assets.isChecked();
				break;
			case R.id.sw_disable_patch:
				AppState.disablePatch = sw_disable_patch.isChecked();
				break;
		}
		// Set after any of the six switches changes, whichever one it was.
		AppState.uiEvent = 16;
	}
}
