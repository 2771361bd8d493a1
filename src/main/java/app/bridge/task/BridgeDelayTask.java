/*
 * Moves from the bridge screen to the game player. It builds an intent for
 * GamePlayerWebViewActivity carrying the bridge's game entity and name, starts it from the given
 * context, and then finishes the bridge. The extra keys are plain strings, and the player must
 * read them under the same names.
 */
package app.bridge.task;

import android.content.Context;
import android.content.Intent;

import com.ixlerio.app.module.game.local.GamePlayerBridgeActivity;
import com.ixlerio.app.module.game.local.GamePlayerWebViewActivity;

/**
 * Posted by the bridge screen once it is shown: starts the game player from context for the
 * bridge's game, with its name as the short introduction the player shows while loading, and
 * closes the bridge.
 */
public final class BridgeDelayTask implements Runnable {
    public final Context context;
    public final GamePlayerBridgeActivity bridge;

    public BridgeDelayTask(Context context, GamePlayerBridgeActivity bridge) {
        this.context = context;
        this.bridge = bridge;
    }

    @Override
    public final void run() {
        Intent intent = new Intent(context, GamePlayerWebViewActivity.class);
        // putExtra accepts the entity only because its type is Serializable or Parcelable.
        intent.putExtra("extra_local_game_bean", bridge.gameEntity);
        intent.putExtra("shortIntro", bridge.gameName);
        context.startActivity(intent);
        // The bridge finishes after the start, so it leaves the back stack and Back from the game
        // does not return to it.
        bridge.finish();
    }
}
