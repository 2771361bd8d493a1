/*
 * Compares patch groups by getSort() only, for ascending order; groups with equal sorts count as
 * equal.
 */
package com.ixlerio.app.module.home.game.local;

import com.ixlerio.app.entity.patch.PatchGroupEntity;

import java.util.Comparator;

/** Orders patch groups by their sort number, lowest first. */
public class PatchGroupSortComparator implements Comparator<PatchGroupEntity> {
    @Override
    public int compare(PatchGroupEntity a, PatchGroupEntity b) {
        return Integer.compare(a.getSort(), b.getSort());
    }
}
