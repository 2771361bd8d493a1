/*
 * Runs one of two unrelated callbacks, chosen by the action number fixed at construction; target
 * and value mean different things in each case, and any other number does nothing.
 */
package com.ixlerio.app.module.common;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;

import androidx.core.content.ContextCompat;

import com.ixlerio.app.module.setting.GrantQQActivity;

import java.util.List;

import plugin.PluginEntry;

import rx.functions.Action1;
import util.PrefsUtils;

/**
 * An action its caller numbers. 4: the splash's timer (target the SplashActivity) checks storage
 * again; while it is missing it polls again, once it is there it goes on to the main screen, first
 * asking for QQ's folder unless that is granted or refused for good. 6: a tap in the plugin manager
 * (target the list of PluginEntry, value the tapped position) turns that plugin on or off.
 */
public final class SplashOrPluginAction implements Action1<Object> {
    public final Object target;
    public final int action;

    public SplashOrPluginAction(Object target, int action) {
        this.target = target;
        this.action = action;
    }

    @Override
    @SuppressWarnings("unchecked")
    public void call(Object value) {
        switch (action) {
            case 4:
                SplashActivity splash = (SplashActivity) target;
                // The timer can fire after the splash is gone, so it stops here instead of driving
                // a finished screen.
                if (!splash.isAlive) {
                    return;
                }
                // The same checks as the splash's storage dialogs: all-files access above Q, else
                // the write permission.
                boolean storage = Build.VERSION.SDK_INT > Build.VERSION_CODES.Q ? Environment.isExternalStorageManager()
                        : ContextCompat.checkSelfPermission(splash, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
                if (!storage) {
                    // Storage is still missing: schedules the next check, so this runs again after
                    // a delay until storage is granted.
                    splash.scheduleDelayedNavigation();
                } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O || PrefsUtils.getBoolean("DO_NOT_USE_QQ", false)
                        || splash.hasPersistedUriPermission(GrantQQActivity.QQ_FOLDER)) {
                    splash.startMainActivity();
                } else {
                    splash.showStorageRationaleDialog();
                }
                break;
            case 6:
                // value must be the tapped position as an Integer; it is unboxed and indexes the
                // list, so a position outside the list throws.
                PluginEntry plugin = ((List<PluginEntry>) target).get((Integer) value);
                plugin.status = !plugin.status;
                break;
        }
    }
}
