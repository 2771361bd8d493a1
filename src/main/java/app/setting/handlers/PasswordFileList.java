package app.setting.handlers;

import android.content.Context;

import org.apache.commons.io.FileUtils;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/** The password book's entries (getFilesDir()/password.bok, one per line, UTF-8) as they are now. */
public final class PasswordFileList {
    public final List<String> items = new ArrayList<>();

    /** kind 0: the password book, the one list of passwords kept. */
    public PasswordFileList(Context context, int kind) {
        File file = new File(context.getFilesDir(), "password.bok");
        try {
            if (file.isFile()) {
                for (String line : FileUtils.readLines(file, StandardCharsets.UTF_8)) {
                    if (!line.isEmpty()) {
                        items.add(line);
                    }
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
