package com.ixlerio.app.core;

// UTF-8 text files and file copies for the input-control profiles; failures are logged, not thrown.

import android.content.Context;
import android.net.Uri;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

import util.FileUtils2;

public final class FileUtils {
    private FileUtils() {
    }

    private static String readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int read;
        while ((read = in.read(buffer)) != -1) {
            out.write(buffer, 0, read);
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    // Whole file as text; "" when it cannot be read.
    public static String readString(File file) {
        try (InputStream in = new FileInputStream(file)) {
            return readAll(in);
        } catch (IOException e) {
            e.printStackTrace();
            return "";
        }
    }

    public static String readString(String path) {
        return readString(new File(path));
    }

    // Text behind a content or file Uri, e.g. from the system file picker; "" when unreadable.
    public static String readString(Context context, Uri uri) {
        try (InputStream in = context.getContentResolver().openInputStream(uri)) {
            return in != null ? readAll(in) : "";
        } catch (IOException e) {
            e.printStackTrace();
            return "";
        }
    }

    // Writes text, creating missing folders.
    public static boolean writeString(File file, String text) {
        File parent = file.getParentFile();
        if (parent != null) {
            parent.mkdirs();
        }
        try (OutputStream out = new FileOutputStream(file)) {
            out.write(text.getBytes(StandardCharsets.UTF_8));
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    // Copies over any existing target, creating its folder.
    public static boolean copy(File from, File to) {
        return FileUtils2.copyFile(from, to);
    }
}
