/*
 * Shows and edits the gesture options kept in PrefsUtils: an on/off switch, four integer values, a
 * link to GestureActivity and a restore action. init reads each stored value, or its default, into
 * the screen. The switch writes GESTURE_ON and shows or hides the six option rows together.
 * Tapping a value row opens a numeric dialog through showEditDialog, whose OK handler writes the
 * new number to its TextView and to the matching preference key, so screen and storage stay in
 * step without a reload.
 */
package com.ixlerio.app.module.setting;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;

import base.BaseActivity;

import butterknife.BindView;
import butterknife.OnClick;

import com.ixlerio.app.R;

import app.setting.handlers.RestoreConfirmListener;

import handlers.DismissClickListener;

import util.ActivityThemeUtils;
import util.PrefsUtils;

/**
 * 手势设置
 */

public class GestureSettingActivity extends BaseActivity {

    @BindView(R.id.toolbar)
    Toolbar mToolbar;

    /**
     * Its checked state mirrors GESTURE_ON and decides whether the option rows below are shown.
     */
    @BindView(R.id.sw_on)
    Switch sw_on;
    @BindView(R.id.tv_score)
    TextView tv_score;
    @BindView(R.id.tv_duration)
    TextView tv_duration;
    @BindView(R.id.tv_delay)
    TextView tv_delay;
    @BindView(R.id.tv_interval)
    TextView tv_interval;

    /**
     * These six rows are shown or hidden as one group by setLayoutsVisible, so every option
     * disappears while gestures are off.
     */
    @BindView(R.id.layout_score) RelativeLayout layout_score;
    @BindView(R.id.layout_duration) RelativeLayout layout_duration;
    @BindView(R.id.layout_delay) RelativeLayout layout_delay;
    @BindView(R.id.layout_interval) RelativeLayout layout_interval;
    @BindView(R.id.layout_gesture) RelativeLayout layout_gesture;
    @BindView(R.id.layout_restore) RelativeLayout layout_restore;

    /**
     * Holds this same instance, set in initActivity; both dialogs use it as the base of their
     * themed context, so it must be set before any row is tapped.
     */
    public GestureSettingActivity activity;

    public static void start(android.app.Activity activity) {
        activity.startActivity(new Intent(activity, GestureSettingActivity.class));
    }

    @Override
    public final int getLayoutId() {
        return R.layout.activity_gesture_setting;
    }

    @Override
    public final void initToolbar() {
        mToolbar.setTitle(R.string.gesture_settings);
        setSupportActionBar(mToolbar);
        ActionBar actionBar = getSupportActionBar();
        if (null != actionBar) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        ActivityThemeUtils.applyTheme(this);
        ActivityThemeUtils.applyToolbarTheme(this, mToolbar);
    }

    @Override
    public final void initActivity(Bundle savedInstanceState) {
        activity = this;
        init();
    }

    //设置layout的显隐
    public final void setLayoutsVisible(boolean visible){
        // true shows all six rows; false uses GONE rather than INVISIBLE, so hidden rows also take
        // no space in the layout.
        if(visible){
            layout_score.setVisibility(View.VISIBLE);
            layout_duration.setVisibility(View.VISIBLE);
            layout_delay.setVisibility(View.VISIBLE);
            layout_interval.setVisibility(View.VISIBLE);
            layout_gesture.setVisibility(View.VISIBLE);
            layout_restore.setVisibility(View.VISIBLE);
        }else {
            layout_score.setVisibility(View.GONE);
            layout_duration.setVisibility(View.GONE);
            layout_delay.setVisibility(View.GONE);
            layout_interval.setVisibility(View.GONE);
            layout_gesture.setVisibility(View.GONE);
            layout_restore.setVisibility(View.GONE);
        }
    }

    //显示编辑对话框
    public final void showEditDialog(final int viewId){
        // title and desc stay empty for any id other than the four value TextViews; the dialog
        // still opens, just without text.
        String title = "";
        String desc = "";
        switch (viewId){
            case R.id.tv_score:
                title = getString(R.string.gesture_settings_prediction_threshold);
                desc = getString(R.string.gesture_settings_prediction_threshold_hint);
                break;
            case R.id.tv_duration:
                title = getString(R.string.gesture_settings_draw_duration);
                desc = getString(R.string.gesture_settings_draw_duration_hint);
                break;
            case R.id.tv_delay:
                title = getString(R.string.gesture_settings_recognize_delay);
                desc = getString(R.string.gesture_settings_recognize_delay_hint);
                break;
            case R.id.tv_interval:
                title = getString(R.string.gesture_settings_draw_interval);
                desc = getString(R.string.gesture_settings_draw_interval_hint);
                break;
        }
        View view = getLayoutInflater().inflate(R.layout.alertdialog_edittext_number,null);
        final EditText input = view.findViewById(R.id.et);
        // viewId names a TextView in this activity, so the field is prefilled with the value
        // currently shown, e.g. "200" for the recognize delay on a first run.
        TextView tv = findViewById(viewId);
        input.setText(tv.getText());

        // With setCancelable(false), back and outside taps do not close the dialog; only OK or
        // Cancel do, and AlertDialog dismisses it after either handler returns.
        new AlertDialog.Builder(new ContextThemeWrapper(this.activity, R.style.AppTheme))
                .setTitle(title)
                .setMessage(desc)
                .setView(view)
                .setCancelable(false)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        String text = input.getText().toString();
                        //输入不是有效整数时不保存
                        try {
                            // The parse only checks the text: "abc", an empty field or
                            // "99999999999" (beyond int range) throw, and the handler returns with
                            // TextView and preference unchanged. Any value parseInt accepts, such
                            // as "-5", goes through.
                            Integer.parseInt(text);
                        } catch (NumberFormatException e) {
                            return;
                        }
                        // Each case writes the text to its TextView and the parsed int to its own
                        // key; the keys must match those read in init or a saved value would not
                        // show on the next visit.
                        switch (viewId){
                            case R.id.tv_score:
                                tv_score.setText(text);
                                PrefsUtils.putInt(Integer.parseInt(text), "GESTURE_PREDICTION_THRESHOLD");
                                break;
                            case R.id.tv_duration:
                                tv_duration.setText(text);
                                PrefsUtils.putInt(Integer.parseInt(text), "GESTURE_DRAW_DURATION");
                                break;
                            case R.id.tv_delay:
                                tv_delay.setText(text);
                                PrefsUtils.putInt(Integer.parseInt(text), "GESTURE_RECOGNIZE_DELAY");
                                break;
                            case R.id.tv_interval:
                                tv_interval.setText(text);
                                PrefsUtils.putInt(Integer.parseInt(text), "GESTURE_DRAW_INTERVAL");
                                break;
                        }
                    }
                })
                .setNegativeButton(R.string.cancel,new CancelListener())
                .show();
    }

    public final void init(){
        // Defaults when nothing is stored: gestures off, threshold 3, duration 3000, delay 200,
        // interval 200. Visibility is applied here so the rows match the switch from the start.
        boolean b_on = PrefsUtils.getBoolean("GESTURE_ON",false);
        sw_on.setChecked(b_on);
        setLayoutsVisible(b_on);
        int i_score = PrefsUtils.getInt("GESTURE_PREDICTION_THRESHOLD",3);
        // Concatenating with an empty string turns the int into its decimal text, e.g. 3 becomes
        // "3".
        tv_score.setText(""+i_score);
        int i_duration = PrefsUtils.getInt("GESTURE_DRAW_DURATION",3000);
        tv_duration.setText(""+i_duration);
        int i_delay = PrefsUtils.getInt("GESTURE_RECOGNIZE_DELAY",200);
        tv_delay.setText(""+i_delay);
        int i_interval = PrefsUtils.getInt("GESTURE_DRAW_INTERVAL",200);
        tv_interval.setText(""+i_interval);
    }

    /**
     * Butter Knife routes clicks on the switch and the six rows here; each value row passes the id
     * of its TextView, which showEditDialog uses both to pick texts and to choose the key.
     */
    @OnClick({R.id.sw_on, R.id.layout_score, R.id.layout_duration, R.id.layout_delay, R.id.layout_interval,
            R.id.layout_gesture, R.id.layout_restore})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.sw_on:
                // A Switch toggles before its click listener runs, so isChecked already returns
                // the new state, which is stored and applied to the rows.
                boolean b_on = sw_on.isChecked();
                PrefsUtils.putBoolean("GESTURE_ON",b_on);
                setLayoutsVisible(b_on);
                break;
            case R.id.layout_score:
                showEditDialog(R.id.tv_score);
                break;
            case R.id.layout_duration:
                showEditDialog(R.id.tv_duration);
                break;
            case R.id.layout_delay:
                showEditDialog(R.id.tv_delay);
                break;
            case R.id.layout_interval:
                showEditDialog(R.id.tv_interval);
                break;
            case R.id.layout_gesture:
                Intent intent = new Intent(this, GestureActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                break;
            case R.id.layout_restore:
                // The restore work is left to RestoreConfirmListener, given this activity, and
                // runs only on OK; Cancel just closes the non-cancelable dialog.
                RestoreConfirmListener restoreConfirm = new RestoreConfirmListener(this);
                DismissClickListener dismiss = new DismissClickListener();
                new AlertDialog.Builder(new ContextThemeWrapper(activity, R.style.AppTheme))
                        .setTitle(R.string.restore)
                        .setMessage(R.string.gesture_settings_restore_confirm)
                        .setCancelable(false)
                        .setPositiveButton(R.string.ok, restoreConfirm)
                        .setNegativeButton(R.string.cancel,dismiss)
                        .show();
                break;
        }
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow is handled as a back press; super still runs for every item.
        if (item.getItemId() == android.R.id.home)
            onBackPressed();
        return super.onOptionsItemSelected(item);
    }

    /**
     * Cancel handler for the edit dialog: it only dismisses, so whatever was typed is dropped.
     */
    class CancelListener implements DialogInterface.OnClickListener{
        public void onClick(DialogInterface dialog,int which){
            dialog.dismiss();
        }
    }
}
