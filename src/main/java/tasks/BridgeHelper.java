package tasks;

/**
 * The game player's bridgeHelper: the player names it and leaves it unset (null); nothing of it
 * is called.
 */
public final class BridgeHelper {
}
