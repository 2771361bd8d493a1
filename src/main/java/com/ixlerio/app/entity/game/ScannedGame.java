package com.ixlerio.app.entity.game;

/**
 * A game found by the storage scan on the home page, not yet in the local game list.
 */
public class ScannedGame {
    public String gameId;
}
