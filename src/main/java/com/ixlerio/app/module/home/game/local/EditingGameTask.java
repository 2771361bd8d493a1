/*
 * Refreshes only the owning screen's cover, leaving every other view and choice of the edited game
 * as it was.
 */
package com.ixlerio.app.module.home.game.local;

/**
 * Posted by GameConfigLoadTask to the UI thread. An edited game keeps its choices; only its cover may be resolved anew.
 */
public final class EditingGameTask implements Runnable {
    public final GameConfigLoadTask task;

    public EditingGameTask(GameConfigLoadTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        task.owner.showCover();
    }
}
