package app.game.local;

import java.io.File;
import java.io.FilenameFilter;
import java.util.regex.Pattern;

/** The first part of a split RAR archive whose number is zero-padded: "game.part01.rar", "game.part001.rar". */
public final class SplitArchiveFilter implements FilenameFilter {
    private static final Pattern FIRST_PART = Pattern.compile(".+\\.part0*1\\.rar", Pattern.CASE_INSENSITIVE);

    @Override
    public boolean accept(File dir, String name) {
        return FIRST_PART.matcher(name).matches();
    }
}
