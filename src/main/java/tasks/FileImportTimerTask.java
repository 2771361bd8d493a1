package tasks;

import com.ixlerio.app.R;
import com.ixlerio.app.entity.game.GameSaveEntry;
import com.ixlerio.app.module.game.local.GamePlayerWebViewActivity;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Ends an import of save files: run by FilePickerListener's timer until every file has its
 * result (at most 10 rounds; files still without one failed). Then, if anything was imported, the
 * save list gets its empty slot back and is written, and the results are shown.
 */
public final class FileImportTimerTask extends TimerTask {
    private static final int MAX_ROUNDS = 10;

    public final GamePlayerWebViewActivity activity;
    public final int[] progress;
    public final String[] messageStrings;
    public final Timer timer;
    public final String[] paths;
    public final boolean[] importResult;

    public FileImportTimerTask(GamePlayerWebViewActivity activity, int[] progress, String[] messageStrings, Timer timer, String[] paths, boolean[] importResult) {
        this.activity = activity;
        this.progress = progress;
        this.messageStrings = messageStrings;
        this.timer = timer;
        this.paths = paths;
        this.importResult = importResult;
    }

    @Override
    public void run() {
        activity.runOnUiThread(() -> {
            if (progress[0] < 0) {//已结束
                return;
            }
            progress[0]++;
            boolean pending = false;
            for (String message : messageStrings) {
                pending |= message == null;
            }
            if (pending && progress[0] < MAX_ROUNDS) {
                return;
            }
            progress[0] = -1;
            timer.cancel();
            for (int i = 0; i < messageStrings.length; i++) {
                if (messageStrings[i] == null) {
                    messageStrings[i] = activity.getString(R.string.failed);
                }
            }
            if (importResult[0]) {
                activity.saveEntries.add(new GameSaveEntry());
                activity.writeSaveList();
            }
            GamePlayerWebViewActivity.showImportResult(activity, paths, messageStrings, importResult[0]);
        });
    }
}
