/*
 * Adds the file, pattern and replacement of one patch to the shared PatchInfo fields, and defines
 * equality over both sets so duplicate patches can be found; the switch and the sort position take
 * no part in it.
 */
package com.ixlerio.app.entity.patch;

import java.util.Objects;

/**
 * One text patch for a game: in the file inFile, pattern is replaced by replacement. Passed between
 * screens in a Bundle.
 */
public class PatchEntity extends PatchInfo {
    private static final long serialVersionUID = 1L;

    private String inFile;
    private String pattern;
    private String replacement;

    /**
     * Passes the shared fields up to PatchInfo; the three patch fields have no setters, so they
     * stay as built.
     */
    public PatchEntity(boolean enable, int sort, int engine, String engineVersion, String author, String title, String description, String inFile, String pattern, String replacement) {
        super(enable, sort, engine, engineVersion, author, title, description);
        this.inFile = inFile;
        this.pattern = pattern;
        this.replacement = replacement;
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

    /** The patch screen refuses a patch equal to one it holds. */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof PatchEntity)) {
            return false;
        }
        PatchEntity other = (PatchEntity) o;
        return sameInfo(other)
                && Objects.equals(inFile, other.inFile)
                && Objects.equals(pattern, other.pattern)
                && Objects.equals(replacement, other.replacement);
    }

    @Override
    public int hashCode() {
        // Hashes exactly the fields that equals compares, leaving out enable and sort, so a patch
        // that is switched off or moved still hashes like its match.
        return Objects.hash(infoHash(), inFile, pattern, replacement);
    }
}
