/*
 * Shows and edits the UI preferences: list type, display mode, icon type with its corner radius,
 * and two on/off switches. initData loads the label arrays, then init reads each stored preference
 * through PrefsUtils and fills in the rows. Tapping a row opens a single-choice or number dialog
 * whose choice goes to a listener given this activity, while the two switches save their new state
 * at once. The index fields hold the current selections, and the dialogs open with them checked.
 */
package com.ixlerio.app.module.setting;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.MenuItem;
import android.view.View;
import android.widget.NumberPicker;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;

import base.BaseActivity;

import butterknife.BindView;
import butterknife.OnClick;

import com.ixlerio.app.R;

import util.ActivityThemeUtils;
import util.DisplayUtils;
import util.PrefsUtils;

import handlers.CancelClickListener;
import handlers.DismissClickListener;
import handlers.NegativeClickListener;

public class UISettingActivity extends BaseActivity {
    @BindView(R.id.toolbar)
    Toolbar mToolbar;
    @BindView(R.id.sw_control_btn)
    Switch sw_control_btn;

    @BindView(R.id.sw_fps_meter)
    Switch sw_fps_meter;

    @BindView(R.id.layout_list_type)
    RelativeLayout layout_list_type;
    @BindView(R.id.layout_display_mode)
    RelativeLayout layout_display_mode;
    @BindView(R.id.layout_icon_type)
    RelativeLayout layout_icon_type;
    @BindView(R.id.layout_icon_type_corner)
    RelativeLayout layout_icon_type_corner;

    @BindView(R.id.layout_control_btn)
    RelativeLayout layout_control_btn;
    @BindView(R.id.layout_fps_meter)
    RelativeLayout layout_fps_meter;

    @BindView(R.id.tv_list_type)
    TextView tv_list_type;
    @BindView(R.id.tv_display_mode)
    TextView tv_display_mode;
    @BindView(R.id.tv_icon_type)
    TextView tv_icon_type;
    @BindView(R.id.tv_icon_type_corner)
    TextView tv_icon_type_corner;


    public UISettingActivity activity;
    public String[] listTypes;
    public String[] displayModes;
    public String[] iconTypes;
    /**
     * The index defaults below are offsets from NONE (0), giving list type 2, display mode 1 and
     * icon type 1, the same fallbacks init uses.
     */
    public static final int NONE = 0;
    public int listTypeIndex = NONE + 2;
    public int displayModeIndex = NONE + 1;
    public int iconTypeIndex = NONE + 1;
    /**
     * Corner radius, 10 by default; the picker below limits a new choice to 1 through 50.
     */
    public int iconCorner = 10;

    public static void start(Activity activity) {
        activity.startActivity(new Intent(activity, UISettingActivity.class));
    }

    @Override
    public final void setupToolbar() {
        mToolbar.setTitle(R.string.ui_settings);
        setSupportActionBar(mToolbar);
        ActionBar supportActionBar = getSupportActionBar();
        if (supportActionBar != null) {
            supportActionBar.setDisplayHomeAsUpEnabled(true);
        }
        ActivityThemeUtils.applyTheme(this);
        ActivityThemeUtils.applyToolbarTheme(this, mToolbar);
    }

    @Override
    public final void initData(Bundle savedInstanceState) {
        activity = this;
        // The arrays must be loaded before init, which indexes them with the stored selections.
        listTypes = getResources().getStringArray(R.array.list_type_array);
        displayModes = DisplayUtils.getStringArray(activity, R.array.display_mode_array);
        iconTypes = DisplayUtils.getStringArray(activity, R.array.icon_type_array);
        init();
    }


    public final void init() {
        boolean controlBtnOn = PrefsUtils.getBoolean("CONTROL_BTN_ON", true);
        sw_control_btn.setChecked(controlBtnOn);

        boolean fpsMeterOn = PrefsUtils.getBoolean("FPS_METER_ON", true);
        sw_fps_meter.setChecked(fpsMeterOn);

        // Stored LIST_TYPE and DISPLAY_MODE values are used as indexes without a range check, so
        // they must fit their arrays.
        listTypeIndex = PrefsUtils.getInt("LIST_TYPE", NONE + 2);
        tv_list_type.setText(listTypes[listTypeIndex]);
        displayModeIndex = PrefsUtils.getInt("DISPLAY_MODE", NONE + 1);
        tv_display_mode.setText(displayModes[displayModeIndex]);
        iconTypeIndex = PrefsUtils.getInt("ICON_TYPE", NONE + 1);
        // Any list type other than index 0 swaps the icon labels for the cover array. A stored
        // icon index past its end falls back to 1: a stored 3 against a two-entry array becomes 1.
        if (listTypeIndex != NONE) {
            iconTypes = DisplayUtils.getStringArray(activity, R.array.cover_type_array);
            if (iconTypeIndex >= iconTypes.length) {
                iconTypeIndex = NONE + 1;
            }
        }
        tv_icon_type.setText(iconTypes[iconTypeIndex]);
        iconCorner = PrefsUtils.getInt("ICON_CORNER", 10);
        // The corner row only applies to icon type 1 and is hidden for every other type.
        if (iconTypeIndex == 1) {
            layout_icon_type_corner.setVisibility(View.VISIBLE);
            tv_icon_type_corner.setText("" + iconCorner);
        } else {
            layout_icon_type_corner.setVisibility(View.GONE);
        }
    }

    @OnClick({R.id.layout_list_type, R.id.layout_display_mode, R.id.layout_icon_type, R.id.layout_icon_type_corner
            , R.id.sw_control_btn, R.id.sw_fps_meter})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.layout_list_type: {
                AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(this, android.R.style.Theme_DeviceDefault_Dialog));
                builder.setTitle(getString(R.string.select_list_type));
                // Each dialog opens with the current index checked, and its select listener
                // receives this activity to act on the choice.
                builder.setSingleChoiceItems(listTypes, listTypeIndex, new ListTypeSelectListener(this));
                builder.setNegativeButton(getString(R.string.cancel), new DismissClickListener());
                builder.show();
                break;
            }
            case R.id.layout_display_mode: {
                AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(this, android.R.style.Theme_DeviceDefault_DayNight));
                builder.setTitle(getString(R.string.select_display_mode));
                builder.setSingleChoiceItems(displayModes, displayModeIndex, new DisplayModeSelectListener(this));
                builder.setNegativeButton(getString(R.string.cancel), new CancelClickListener());
                builder.show();
                break;
            }
            case R.id.layout_icon_type: {
                AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(this, android.R.style.Theme_DeviceDefault_Dialog));
                builder.setTitle(getString(R.string.select_icon_type));
                builder.setSingleChoiceItems(iconTypes, iconTypeIndex, new IconTypeSelectListener(this));
                builder.setNegativeButton(getString(R.string.cancel), new CancelClickListener());
                builder.show();
                break;
            }
            case R.id.layout_icon_type_corner: {
                View rootView =getLayoutInflater().inflate(R.layout.layout_number_picker, null, false);
                NumberPicker cornerPicker = rootView.findViewById(R.id.np);
                // The range is set before the value, so setValue works within 1 to 50.
                cornerPicker.setMinValue(1);
                cornerPicker.setMaxValue(50);
                cornerPicker.setValue(iconCorner);
                AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(this, android.R.style.Theme_DeviceDefault_Dialog));
                builder.setTitle(getString(R.string.select_rounded_corners));
                builder.setView(rootView);
                builder.setPositiveButton(R.string.ok, new CornerPickListener(this, cornerPicker));
                builder.setNegativeButton(R.string.cancel, new NegativeClickListener());
                builder.show();
                break;
            }
            // A Switch toggles before its click handler runs, so isChecked already gives the new
            // state, which is saved straight to preferences.
            case R.id.sw_control_btn:
                // Is the sw_control_btn on or off?
                boolean controlBtnOn = sw_control_btn.isChecked();
                PrefsUtils.putBoolean("CONTROL_BTN_ON", controlBtnOn);
                break;
            case R.id.sw_fps_meter:
                // Is the sw_fps_meter on or off?
                boolean fpsMeterOn = sw_fps_meter.isChecked();
                PrefsUtils.putBoolean("FPS_METER_ON", fpsMeterOn);
                break;
        }
    }


    @Override
    public final int getLayoutId() {
        return R.layout.activity_ui_setting;
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        // Home goes back and then still falls through to the superclass handler, whose result is
        // returned.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

}
