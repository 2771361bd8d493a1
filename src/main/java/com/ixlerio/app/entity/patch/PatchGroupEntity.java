package com.ixlerio.app.entity.patch;

import java.io.Serializable;
import java.util.List;
import java.util.Objects;

/**
 * A named group of patches, switched on and sorted as one. engine is 0 for any engine, 1 for RPG
 * Maker MV and 2 for MZ. Passed between screens in a Bundle.
 */
public class PatchGroupEntity implements Serializable {
    private static final long serialVersionUID = 1L;

    private boolean enable;
    private int sort;
    private int engine;
    private String engineVersion;
    private String author;
    private String title;
    private String description;
    private List<PatchEntity> patches;

    public PatchGroupEntity(boolean enable, int sort, int engine, String engineVersion, String author, String title, String description, List<PatchEntity> patches) {
        this.enable = enable;
        this.sort = sort;
        this.engine = engine;
        this.engineVersion = engineVersion;
        this.author = author;
        this.title = title;
        this.description = description;
        this.patches = patches;
    }

    public boolean isEnable() {
        return enable;
    }

    public int getSort() {
        return sort;
    }

    public void setSort(int sort) {
        this.sort = sort;
    }

    public int getEngine() {
        return engine;
    }

    public String getEngineVersion() {
        return engineVersion;
    }

    public String getAuthor() {
        return author;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public List<PatchEntity> getPatches() {
        return patches;
    }

    public void setPatches(List<PatchEntity> patches) {
        this.patches = patches;
    }

    /**
     * Two groups are the same group when everything but the switch and the sort position matches
     * (patches compared with PatchEntity.equals); the group screen uses this to refuse duplicates.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof PatchGroupEntity)) {
            return false;
        }
        PatchGroupEntity other = (PatchGroupEntity) o;
        return engine == other.engine
                && Objects.equals(engineVersion, other.engineVersion)
                && Objects.equals(author, other.author)
                && Objects.equals(title, other.title)
                && Objects.equals(description, other.description)
                && Objects.equals(patches, other.patches);
    }

    @Override
    public int hashCode() {
        return Objects.hash(engine, engineVersion, author, title, description, patches);
    }
}
