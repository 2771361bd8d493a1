/*
 * Hides the loading layout on the UI thread after ConsoleMessageTask receives a failed web-storage
 * import.
 */
package com.ixlerio.app.module.game.local;

import android.view.View;

public final class HideLoadingRunnable implements Runnable {
    public final ConsoleMessageTask task;

    public HideLoadingRunnable(ConsoleMessageTask task) {
        this.task = task;
    }

    @Override
    public final void run() {
        task.chromeClient.activity.loadingView.setVisibility(View.GONE);//隐藏Loading布局
    }
}
