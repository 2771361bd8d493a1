/*
 * Maps a tapped item of the operations dialog to an operation. It then either writes every stored
 * game to the backup file as Gson JSON or opens the restore dialog.
 */
package listeners;

import android.content.DialogInterface;

import com.google.gson.Gson;
import com.ixlerio.app.R;
import com.ixlerio.app.module.home.game.local.HomeLocalGameFragment;

import java.io.File;

import util.FileUtils2;
import util.ToastUtils;

/**
 * The list operations (local_game_list_operation): 0 backs the stored games up to a file, 1 asks
 * to restore them from it. An empty list offers only the restore, as the dialog's first item.
 */
public final class OperationItemListener implements DialogInterface.OnClickListener {
    public final HomeLocalGameFragment fragment;

    public OperationItemListener(HomeLocalGameFragment fragment) {
        this.fragment = fragment;
    }

    /** Where the list is backed up: local_games.json in the export folder. */
    public static File backupFile() {
        return new File(FileUtils2.getExportDirectory(), "local_games.json");
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // With games stored, which is used as is. With none, the single item at 0 becomes 1, the
        // restore; any other value also ends up restoring.
        int operation = fragment.totalCount > 0 ? which : which + 1;
        if (operation == 0) {
            File file = backupFile();
            // getAll takes the whole store, not just the filtered page on screen.
            String json = new Gson().toJson(fragment.gameBox.getAll());
            // A non-null return from writeText counts as success; the toast names the path either
            // way.
            if (FileUtils2.writeText(file.getPath(), json) != null) {
                ToastUtils.showMessage(fragment.getString(R.string.local_game_list_backed_up, file.getPath()));
            } else {
                ToastUtils.showMessage(fragment.getString(R.string.local_game_list_backup_failed, file.getPath()));
            }
        } else {
            HomeLocalGameFragment.showRestoreDialog(fragment);
        }
    }
}
