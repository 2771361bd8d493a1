package com.ixlerio.app.xserver;

/**
 * The game player's xServer: the player names it and leaves it unset; nothing of it is called.
 */
public final class XServer {
}
