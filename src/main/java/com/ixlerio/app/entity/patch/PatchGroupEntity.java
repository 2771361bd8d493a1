/*
 * Bundles a list of PatchEntity under the shared PatchInfo fields; a group's identity is its info
 * plus its patches in order.
 */
package com.ixlerio.app.entity.patch;

import java.util.List;
import java.util.Objects;

/** A named group of patches, switched on and sorted as one. Passed between screens in a Bundle. */
public class PatchGroupEntity extends PatchInfo {
    private static final long serialVersionUID = 1L;

    private List<PatchEntity> patches;

    public PatchGroupEntity(boolean enable, int sort, int engine, String engineVersion, String author, String title, String description, List<PatchEntity> patches) {
        super(enable, sort, engine, engineVersion, author, title, description);
        this.patches = patches;
    }

    public List<PatchEntity> getPatches() {
        return patches;
    }

    public void setPatches(List<PatchEntity> patches) {
        this.patches = patches;
    }

    /** The group screen refuses a group equal to one it holds (patches compared with PatchEntity.equals). */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof PatchGroupEntity)) {
            return false;
        }
        PatchGroupEntity other = (PatchGroupEntity) o;
        // List equality checks the size and then each pair in order, so the same patches in
        // another order make a different group; two null lists are equal.
        return sameInfo(other) && Objects.equals(patches, other.patches);
    }

    @Override
    public int hashCode() {
        // The hash follows the list's contents, so replacing or changing the list while the group
        // sits in a hash set leaves it under the wrong hash.
        return Objects.hash(infoHash(), patches);
    }
}
