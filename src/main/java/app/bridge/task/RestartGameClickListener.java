/*
 * Dialog button handler that applies the chosen fixes to the activity's current game entity, saves
 * it in the ObjectBox store, and restarts the game with the changed entity. The flags only turn
 * options on; a false flag leaves the stored setting as it was.
 */
package app.bridge.task;

import android.content.DialogInterface;

import com.ixlerio.app.entity.game.LocalGameEntity;
import com.ixlerio.app.module.game.local.GamePlayerWebViewActivity;

import database.DbManager;

/**
 * The error-fix dialog's Restart button: turns on the fixes found (Node-style APIs missing: the
 * game runs as under NW.js; a script error: local mode), stores the game and starts it again.
 */
public final class RestartGameClickListener implements DialogInterface.OnClickListener {
    public final GamePlayerWebViewActivity activity;
    public final boolean requireFix;
    public final boolean scriptFix;

    public RestartGameClickListener(GamePlayerWebViewActivity activity, boolean requireFix, boolean scriptFix) {
        this.activity = activity;
        this.requireFix = requireFix;
        this.scriptFix = scriptFix;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        LocalGameEntity game = activity.gameEntity;
        if (requireFix) {
            game.setNwjs(true);
        }
        if (scriptFix) {
            game.setLocalMode(true);
        }
        // put inserts or updates by id, so the stored game has the new settings before the restart
        // starts from the same object.
        DbManager.boxStore.boxFor(LocalGameEntity.class).put(game);
        GamePlayerWebViewActivity.restartGame(activity, game);
    }
}
