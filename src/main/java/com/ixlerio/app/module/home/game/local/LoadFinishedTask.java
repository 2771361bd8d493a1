/*
 * Calls the owner's onConfigLoaded on whatever thread it is posted to, carrying nothing but the
 * finished load task.
 */
package com.ixlerio.app.module.home.game.local;

/**
 * Posted by GameConfigLoadTask to the UI thread. The game file is read, or found missing: languages, cover, end of the loading state.
 */
public final class LoadFinishedTask implements Runnable {
    public final GameConfigLoadTask task;

    public LoadFinishedTask(GameConfigLoadTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        task.owner.onConfigLoaded();
    }
}
