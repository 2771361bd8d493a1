/*
 * Keeps one game package open for the whole process and serves its files by entry name.
 * initAopFile closes whatever was open, takes the cover PNG off the front of the file if there is
 * one, then opens the same file as a zip. getAopFile, getCover and isLowerCase read that shared
 * state. Every public method is synchronized on the one instance, so swapping packages never meets
 * a read halfway.
 */
package com.ixlerio.app;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import util.FileUtils2;

/**
 * The open game package. A package (.aop) is a zip archive of the game folder, its entries named
 * by their paths inside that folder ("index.html", "js/main.js"); a .aop.png is a PNG image, the
 * game's cover, with that zip archive appended after it. Also writes the crash log.
 */
public final class IxleRio {
    /**
     * The eight bytes every PNG file starts with; a file whose first eight bytes differ has no
     * cover.
     */
    private static final byte[] PNG_SIGNATURE = {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'};
    private static final IxleRio INSTANCE = new IxleRio();

    /**
     * aopFile is null whenever no package is open, and every reader checks that first.
     */
    private ZipFile aopFile;
    private byte[] cover;

    private IxleRio() {
    }

    public static IxleRio getInstance() {
        return INSTANCE;
    }

    // Writes the crash log text to path, making its folder.
    public void WriteCrashLog(String path, String text) {
        FileUtils2.writeText(path, text);
    }

    /** Opens the package at path in place of the one open before; a file that is no package leaves none open. */
    public synchronized void initAopFile(Context context, String path) {
        // Closing first means a failed open leaves no package open, rather than the previous one.
        close();
        try {
            cover = readCover(path);
            // The zip reader finds the archive from its end, so a cover in front does not disturb it.
            aopFile = new ZipFile(path);
        } catch (IOException e) {
            e.printStackTrace();
            // Any I/O failure, in the cover or in the zip, drops both, so the cover and the
            // archive never come from different files.
            close();
        }
    }

    /** The bytes of the package entry name, or null when there is none. */
    public synchronized byte[] getAopFile(String name) {
        if (aopFile == null) {
            return null;
        }
        // The lookup is exact, case included: "JS/Main.js" does not find "js/main.js".
        ZipEntry entry = aopFile.getEntry(name);
        // A folder entry has no bytes of its own, so it counts as missing.
        if (entry == null || entry.isDirectory()) {
            return null;
        }
        // The stream is closed on every path, and a read failure returns null just as a missing
        // entry does.
        try (InputStream in = aopFile.getInputStream(entry)) {
            return FileUtils2.readBytes(in);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /** The cover PNG in front of a .aop.png package; null for a plain .aop. */
    public synchronized byte[] getCover() {
        return cover;
    }

    /** Whether no entry name has an upper-case letter: such a package is read with lower-case names. */
    public synchronized boolean isLowerCase() {
        // With no package open, the answer is false.
        if (aopFile == null) {
            return false;
        }
        Enumeration<? extends ZipEntry> entries = aopFile.entries();
        while (entries.hasMoreElements()) {
            String name = entries.nextElement().getName();
            // Stops at the first name that changes when lowered: "img/Title.png" becomes
            // "img/title.png", so the result is false.
            if (!name.equals(name.toLowerCase())) {
                return false;
            }
        }
        return true;
    }

    private void close() {
        if (aopFile != null) {
            try {
                aopFile.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // Both fields are cleared even when closing failed, so the next open starts from nothing.
        aopFile = null;
        cover = null;
    }

    /** Reads the PNG chunks up to and with IEND; null when the file does not start as a PNG. */
    private static byte[] readCover(String path) throws IOException {
        try (DataInputStream in = new DataInputStream(new FileInputStream(path))) {
            byte[] signature = new byte[PNG_SIGNATURE.length];
            in.readFully(signature);
            // A plain .aop starts with zip bytes, so it ends here with no cover.
            if (!Arrays.equals(signature, PNG_SIGNATURE)) {
                return null;
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            // The copy keeps the signature, so the result is a complete PNG on its own.
            out.write(signature);
            byte[] type = new byte[4];
            do {
                // Each chunk is a 4-byte big-endian length, a 4-byte type, the data and a 4-byte
                // CRC. For an IHDR chunk with 13 data bytes, readInt gives 13, and 17 bytes follow
                // the type.
                int length = in.readInt();
                in.readFully(type);
                // chunk data and its CRC
                byte[] rest = new byte[length + 4];
                in.readFully(rest);
                // Writes the length back big-endian one byte at a time, since write keeps only the
                // low eight bits: 13 becomes 0, 0, 0, 13.
                out.write(length >>> 24);
                out.write(length >>> 16);
                out.write(length >>> 8);
                out.write(length);
                out.write(type);
                out.write(rest);
            } while (!new String(type, "US-ASCII").equals("IEND"));
            return out.toByteArray();
        } catch (EOFException e) {
            return null;
        }
    }
}
