/*
 * Holds the fields shared by a patch and a patch group and gives subclasses two helpers, sameInfo
 * and infoHash, that cover the same five fields, so each subclass can build matching equals and
 * hashCode on top of them. Only sort can change after construction.
 */
package com.ixlerio.app.entity.patch;

import java.io.Serializable;
import java.util.Objects;

/**
 * What a patch and a patch group both carry: the switch, the sort position, the engine it is for
 * (0 any, 1 RPG Maker MV, 2 MZ) and its description.
 */
public abstract class PatchInfo implements Serializable {
    /**
     * Fixed so subclasses put into a Bundle are read back under the same serial version.
     */
    private static final long serialVersionUID = 1L;

    private boolean enable;
    private int sort;
    private int engine;
    private String engineVersion;
    private String author;
    private String title;
    private String description;

    protected PatchInfo(boolean enable, int sort, int engine, String engineVersion, String author, String title, String description) {
        this.enable = enable;
        this.sort = sort;
        this.engine = engine;
        this.engineVersion = engineVersion;
        this.author = author;
        this.title = title;
        this.description = description;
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

    /** Everything but the switch and the sort position matches: how screens find duplicates. */
    protected boolean sameInfo(PatchInfo other) {
        // Strings compare with Objects.equals, so two nulls match and a null never matches a
        // value.
        return engine == other.engine
                && Objects.equals(engineVersion, other.engineVersion)
                && Objects.equals(author, other.author)
                && Objects.equals(title, other.title)
                && Objects.equals(description, other.description);
    }

    protected int infoHash() {
        // Uses exactly the fields sameInfo compares, so objects that sameInfo calls equal always
        // hash alike.
        return Objects.hash(engine, engineVersion, author, title, description);
    }
}
