/*
 * Gives a scanned game an identity from gameId alone; equals and hashCode agree on it, so hash
 * sets and list lookups find a scan by its id.
 */
package com.ixlerio.app.entity.game;

import java.util.Objects;

/**
 * A game found by the storage scan on the home page, not yet in the local game list. Two are the
 * same game when their gameIds match, so the add screen can name the one it added.
 */
public class ScannedGame {
    public String gameId;

    @Override
    public boolean equals(Object o) {
        // Two scans whose gameIds are both null also count as equal.
        return o instanceof ScannedGame && Objects.equals(gameId, ((ScannedGame) o).gameId);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(gameId);
    }
}
