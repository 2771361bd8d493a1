/*
 * Runs BridgeDelayTask at once, on the calling thread, with the bridge as both the context that
 * starts the player and the screen to close.
 */
package app.bridge.task;

import com.ixlerio.app.module.game.local.GamePlayerBridgeActivity;

/**
 * The bridge's other way to start the game player, when the new bridge is off: the same start,
 * from the bridge itself.
 */
public final class BridgeStartTask implements Runnable {
    public final GamePlayerBridgeActivity bridge;

    public BridgeStartTask(GamePlayerBridgeActivity bridge) {
        this.bridge = bridge;
    }

    @Override
    public final void run() {
        new BridgeDelayTask(bridge, bridge).run();
    }
}
