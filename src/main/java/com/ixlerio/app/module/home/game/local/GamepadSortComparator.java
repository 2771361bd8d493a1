/*
 * Compares two virtual gamepads by their sort field alone, so a list sorted with it runs from the
 * lowest sort up; equal sorts compare as 0.
 */
package com.ixlerio.app.module.home.game.local;

import com.ixlerio.app.entity.game.GameInputControlEntity;

import java.util.Comparator;

/** Orders virtual gamepads by their sort number, lowest first. */
public class GamepadSortComparator implements Comparator<GameInputControlEntity> {
    @Override
    public int compare(GameInputControlEntity a, GameInputControlEntity b) {
        return Integer.compare(a.sort, b.sort);
    }
}
