/*
 * Builds the FilePickerDialog once in the constructor, rooted at /sdcard and opened at the game's
 * save folder; show displays it, and picks go to FilePickerListener.
 */
package picker;

import com.developer.filepicker.model.DialogProperties;
import com.developer.filepicker.view.FilePickerDialog;
import com.ixlerio.app.R;
import com.ixlerio.app.module.game.local.FilePickerListener;
import com.ixlerio.app.module.game.local.GamePlayerWebViewActivity;

import java.io.File;

/**
 * The game player's picker of save files to import: opens in the game's save folder and hands
 * the picked file to FilePickerListener.
 */
public class FileSelector {
    private final FilePickerDialog dialog;

    public FileSelector(GamePlayerWebViewActivity activity) {
        DialogProperties properties = new DialogProperties();
        properties.root = new File("/sdcard");
        properties.error_dir = properties.root;
        // The save path is rewritten from its /storage/emulated/0/ form to the /sdcard/ form so
        // that the start folder sits under root; any other path is used unchanged.
        properties.offset = new File(activity.savePath.replace("/storage/emulated/0/", "/sdcard/"));
        dialog = new FilePickerDialog(activity.hostContext, properties, android.R.style.Theme_DeviceDefault_DayNight);
        dialog.setTitle(R.string.player_import_save_file);
        dialog.setDialogSelectionListener(new FilePickerListener(activity));
    }

    public void show() {
        dialog.show();
    }
}
