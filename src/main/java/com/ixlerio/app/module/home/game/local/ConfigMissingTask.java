/*
 * Shows a short toast and nothing more; no field of the task or its owner changes, so the values
 * already on screen stay.
 */
package com.ixlerio.app.module.home.game.local;

import com.ixlerio.app.R;

import util.ToastUtils;

/**
 * Posted by GameConfigLoadTask to the UI thread. The game file holds no settings for the app; the defaults stay.
 */
public final class ConfigMissingTask implements Runnable {
    public final GameConfigLoadTask task;

    public ConfigMissingTask(GameConfigLoadTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        ToastUtils.show(R.string.add_game_config_missing);
    }
}
