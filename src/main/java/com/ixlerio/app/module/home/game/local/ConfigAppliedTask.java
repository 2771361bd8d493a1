/*
 * Runs on the UI thread after loading and asks the owning screen to redraw its views from the
 * loaded settings.
 */
package com.ixlerio.app.module.home.game.local;

/**
 * Posted by GameConfigLoadTask to the UI thread. The game file's settings are in; the screen shows them.
 */
public final class ConfigAppliedTask implements Runnable {
    public final GameConfigLoadTask task;

    public ConfigAppliedTask(GameConfigLoadTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        task.owner.refreshViews();
    }
}
