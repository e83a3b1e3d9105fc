/*
 * Shared test helpers. STRINGS holds string overrides, which the Resources returned by Launcher
 * and DownloadActivity serve. reset clears that map and the manager singleton. zip writes stored
 * archives, and printed captures standard output during an action. STRINGS and the manager are
 * static, so tests call reset in setUp to keep one test's answers out of the next.
 */
package com.lanmerix.ud36282c6585d4742b23b08ba87ad43eb;

import android.content.res.Resources;

import com.lanmerix.helper.LanmerixExpansionFileManager;

import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/** Test books, string resources answered differently, and the engine's printed lines. */
final class TestBooks {
    /** Strings that the test activities below answer instead of the app's resources. */
    static final Map<Integer, String> STRINGS = new HashMap<>();

    static Resources answering(Resources base) {
        // A new Resources over the same assets, metrics and configuration is built on each
        // getResources call, and only getString is redirected.
        Resources resources = new Resources(base.getAssets(), base.getDisplayMetrics(), base.getConfiguration()) {
            @Override
            public String getString(int id) {
                // Ids missing from the map fall through to the app's real strings.
                return STRINGS.containsKey(id) ? STRINGS.get(id) : super.getString(id);
            }
        };
        // framework drawables are inflated through this loader, as with the activity's own resources
        ReflectionHelpers.setField(resources, "mClassLoader", base.getClassLoader());
        return resources;
    }

    static class Launcher extends LanmerixLauncher {
        @Override
        public Resources getResources() {
            return answering(super.getResources());
        }
    }

    static class DownloadActivity extends LanmerixExpansionFileDownloadActivity {
        @Override
        public Resources getResources() {
            return answering(super.getResources());
        }
    }

    static void reset() {
        STRINGS.clear();
        LanmerixExpansionFileManager manager = LanmerixExpansionFileManager.getInstance();
        manager.setHasExpansionFile(false);
        manager.setZipFilePath(null);
        manager.setResourceType(null);
    }

    /** Writes a zip of name/content pairs, its entries stored (not compressed). */
    static File zip(File file, String... namesAndContents) throws IOException {
        // Parent folders are made first, so nested paths such as the .obb location work even when
        // the folders are missing.
        file.getParentFile().mkdirs();
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(file))) {
            // Arguments come in pairs, a name at each even index and its content after it. An odd
            // count throws ArrayIndexOutOfBoundsException on the last name.
            for (int i = 0; i < namesAndContents.length; i += 2) {
                byte[] data = namesAndContents[i + 1].getBytes();
                ZipEntry entry = new ZipEntry(namesAndContents[i]);
                CRC32 crc = new CRC32();
                crc.update(data);
                // ZipOutputStream rejects a STORED entry at putNextEntry unless its size and CRC
                // are set, which is why CRC32 is computed first.
                entry.setMethod(ZipEntry.STORED);
                entry.setSize(data.length);
                entry.setCrc(crc.getValue());
                out.putNextEntry(entry);
                out.write(data);
            }
        }
        return file;
    }

    /** @return what the action printed, the engine stand-in's lines among it */
    static String printed(Runnable action) {
        // The old stream is restored in finally, so a failing action still leaves System.out
        // pointing at the console.
        PrintStream old = System.out;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        System.setOut(new PrintStream(out, true));
        try {
            action.run();
        } finally {
            System.setOut(old);
        }
        return out.toString();
    }
}
