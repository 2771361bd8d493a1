/*
 * Reads the backup that OperationItemListener writes and adds each game whose gameId is not yet
 * stored. It then recounts the games and reloads the list from page 1.
 */
package listeners;

import android.content.DialogInterface;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.ixlerio.app.R;
import com.ixlerio.app.entity.game.LocalGameEntity;
import com.ixlerio.app.module.home.game.local.HomeLocalGameFragment;

import java.util.HashSet;
import java.util.Set;

import util.FileUtils2;
import util.ToastUtils;

/**
 * The restore dialog's button: the games of the list's backup that are not stored (by gameId)
 * are stored again, and the list shows its first page anew.
 */
public final class RestoreClickListener implements DialogInterface.OnClickListener {
    public final HomeLocalGameFragment fragment;

    public RestoreClickListener(HomeLocalGameFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        String path = OperationItemListener.backupFile().getPath();
        LocalGameEntity[] backup;
        try {
            // Malformed text throws JsonParseException, and blank input makes Gson return null;
            // both lead to the no-backup toast below.
            backup = new Gson().fromJson(FileUtils2.readText(path), LocalGameEntity[].class);
        } catch (JsonParseException e) {
            backup = null;
        }
        if (backup == null) {
            ToastUtils.showMessage(fragment.getString(R.string.local_game_list_no_backup, path));
            return;
        }
        Set<String> stored = new HashSet<>();
        for (LocalGameEntity game : fragment.gameBox.getAll()) {
            stored.add(game.getGameId());
        }
        int restored = 0;
        for (LocalGameEntity game : backup) {
            // add returns false for a gameId already seen, which also skips repeats inside the
            // backup. For example, with a and b stored and a backup of a, c, c, only one game is
            // restored.
            if (stored.add(game.getGameId())) {
                // Id 0 makes ObjectBox treat the entity as new and assign it a fresh id instead of
                // overwriting whatever holds the old one.
                game.setId(0);
                fragment.gameBox.put(game);
                restored++;
            }
        }
        ToastUtils.showMessage(fragment.getString(R.string.local_games_restored, restored));
        // totalCount is refreshed first so the reloaded page and the operations dialog see the new
        // count.
        fragment.totalCount = fragment.countGames();
        fragment.page = 1;
        fragment.reloadPage();
    }
}
