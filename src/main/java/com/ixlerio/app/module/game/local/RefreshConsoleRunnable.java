/*
 * On the UI thread, tells the console adapter that the log changed and scrolls the list to its
 * end, so new messages are visible.
 */
package com.ixlerio.app.module.game.local;

public final class RefreshConsoleRunnable implements Runnable {
    public final ConsoleMessageTask task;

    public RefreshConsoleRunnable(ConsoleMessageTask task) {
        this.task = task;
    }

    @Override
    public final void run() {
        this.task.chromeClient.activity.consoleAdapter.notifyDataSetChanged();
        GamePlayerWebViewActivity activity = this.task.chromeClient.activity;
        activity.consoleList.smoothScrollToPosition(activity.consoleMessages.size());
    }
}
