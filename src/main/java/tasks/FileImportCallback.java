package tasks;

import android.webkit.ValueCallback;

import com.ixlerio.app.R;
import com.ixlerio.app.module.game.local.GamePlayerWebViewActivity;

import org.json.JSONException;
import org.json.JSONTokener;

/**
 * The page's answer for a picked save file that is not in the player's own format: the save data
 * (a JSON string) is stored as a save, and the file's result is noted for FileImportTimerTask.
 */
public final class FileImportCallback implements ValueCallback<String> {
    public final GamePlayerWebViewActivity activity;
    public final String[] messageStrings;
    public final int index;
    public final String path;
    public final boolean[] importResult;

    public FileImportCallback(GamePlayerWebViewActivity activity, String[] messageStrings, int index, String path, boolean[] importResult) {
        this.activity = activity;
        this.messageStrings = messageStrings;
        this.index = index;
        this.path = path;
        this.importResult = importResult;
    }

    @Override
    public void onReceiveValue(String value) {
        Object data = null;
        try {
            data = value == null ? null : new JSONTokener(value).nextValue();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        boolean[] saveResult = data instanceof String
                ? activity.storeSave((String) data, activity.getString(R.string.imported_save_from_file, path, "", ""), activity.latestSaveIndex, true)
                : new boolean[2];
        if (saveResult[0]) {
            importResult[0] = true;
            activity.latestSaveIndex = activity.saveEntries.size() - 1;
        }
        messageStrings[index] = activity.getString(saveResult[0] ? R.string.succeeded : saveResult[1] ? R.string.skipped_same : R.string.failed);
    }
}
