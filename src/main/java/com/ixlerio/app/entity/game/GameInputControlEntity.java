/*
 * A Serializable value that names one gamepad profile for one game. equals and hashCode are built
 * on the same four fields, so the entry behaves consistently in lists and sets.
 */
package com.ixlerio.app.entity.game;

import java.io.Serializable;
import java.util.Objects;

/**
 * A virtual gamepad of a game: the input-control profile with id profileId, switched on and sorted
 * in the game's list. Passed between screens in a Bundle.
 */
public class GameInputControlEntity implements Serializable {
    private static final long serialVersionUID = 1L;

    public boolean enabled;
    public int sort;
    public int profileId;
    public String author;
    public String title;
    public String description;

    public GameInputControlEntity(boolean enabled, int sort, int profileId, String author, String title, String description) {
        this.enabled = enabled;
        this.sort = sort;
        this.profileId = profileId;
        this.author = author;
        this.title = title;
        this.description = description;
    }

    /**
     * Two entries are the same gamepad when everything but the switch and the sort position
     * matches; the gamepad screen uses this to refuse duplicates.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // An instance of a subclass can equal this one, because instanceof accepts it.
        if (!(o instanceof GameInputControlEntity)) {
            return false;
        }
        GameInputControlEntity other = (GameInputControlEntity) o;
        // Objects.equals treats two nulls as equal. Entries with profileId 5, author null and the
        // same title and description match, even when one is on at sort 0 and the other is off at
        // sort 3.
        return profileId == other.profileId
                && Objects.equals(author, other.author)
                && Objects.equals(title, other.title)
                && Objects.equals(description, other.description);
    }

    @Override
    public int hashCode() {
        // Hashes the same fields that equals compares, so equal entries always hash alike.
        // Changing one of those fields while the entry sits in a HashSet makes the set lose it.
        return Objects.hash(profileId, author, title, description);
    }
}
