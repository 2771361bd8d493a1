/*
 * Thin wrappers: every method hands its work to FileUtils2, except the Uri read, which opens its
 * stream through the content resolver.
 */
package com.ixlerio.app.core;

// UTF-8 text files and file copies for the input-control profiles; failures are logged, not thrown.

import android.content.Context;
import android.net.Uri;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import util.FileUtils2;

public final class FileUtils {
    private FileUtils() {
    }

    // Whole file as text; "" when it cannot be read.
    public static String readString(File file) {
        // Uses the file's path exactly as given, whether relative or absolute.
        return FileUtils2.readText(file.getPath());
    }

    public static String readString(String path) {
        return FileUtils2.readText(path);
    }

    // Text behind a content or file Uri, e.g. from the system file picker; "" when unreadable.
    public static String readString(Context context, Uri uri) {
        // try-with-resources closes the stream, also when reading fails.
        try (InputStream in = context.getContentResolver().openInputStream(uri)) {
            // A resolver that gives no stream yields "", the same as a failed read; the bytes are
            // decoded as UTF-8.
            return in != null ? new String(FileUtils2.readBytes(in), StandardCharsets.UTF_8) : "";
        } catch (IOException e) {
            e.printStackTrace();
            return "";
        }
    }

    // Writes text, creating missing folders.
    public static boolean writeString(File file, String text) {
        return FileUtils2.writeTextToFile(file, text);
    }

    // Copies over any existing target, creating its folder.
    public static boolean copy(File from, File to) {
        return FileUtils2.copyFile(from, to);
    }
}
