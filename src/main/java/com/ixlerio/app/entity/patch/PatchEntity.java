package com.ixlerio.app.entity.patch;

import java.io.Serializable;
import java.util.Objects;

/**
 * One text patch for a game: in the file inFile, pattern is replaced by replacement. engine is 0
 * for any engine, 1 for RPG Maker MV and 2 for MZ. Passed between screens in a Bundle.
 */
public class PatchEntity implements Serializable {
    private static final long serialVersionUID = 1L;

    private boolean enable;
    private int sort;
    private int engine;
    private String engineVersion;
    private String author;
    private String title;
    private String description;
    private String inFile;
    private String pattern;
    private String replacement;

    public PatchEntity(boolean enable, int sort, int engine, String engineVersion, String author, String title, String description, String inFile, String pattern, String replacement) {
        this.enable = enable;
        this.sort = sort;
        this.engine = engine;
        this.engineVersion = engineVersion;
        this.author = author;
        this.title = title;
        this.description = description;
        this.inFile = inFile;
        this.pattern = pattern;
        this.replacement = replacement;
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

    public String getInFile() {
        return inFile;
    }

    public String getPattern() {
        return pattern;
    }

    public String getReplacement() {
        return replacement;
    }

    /**
     * Two patches are the same patch when everything but the switch and the sort position
     * matches; the patch screen uses this to refuse duplicates.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof PatchEntity)) {
            return false;
        }
        PatchEntity other = (PatchEntity) o;
        return engine == other.engine
                && Objects.equals(engineVersion, other.engineVersion)
                && Objects.equals(author, other.author)
                && Objects.equals(title, other.title)
                && Objects.equals(description, other.description)
                && Objects.equals(inFile, other.inFile)
                && Objects.equals(pattern, other.pattern)
                && Objects.equals(replacement, other.replacement);
    }

    @Override
    public int hashCode() {
        return Objects.hash(engine, engineVersion, author, title, description, inFile, pattern, replacement);
    }
}
