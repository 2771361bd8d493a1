/*
 * Compares patches by getSort() only, for ascending order; patches with equal sorts count as
 * equal.
 */
package com.ixlerio.app.module.home.game.local;

import com.ixlerio.app.entity.patch.PatchEntity;

import java.util.Comparator;

/** Orders patches by their sort number, lowest first. */
public class PatchSortComparator implements Comparator<PatchEntity> {
    @Override
    public int compare(PatchEntity a, PatchEntity b) {
        return Integer.compare(a.getSort(), b.getSort());
    }
}
