/*
 * Stand-in for Google's APK expansion zip library (not served by any registry): reads a zip's
 * central directory and hands out descriptors over the bytes of its stored (uncompressed) entries.
 */
package com.android.vending.expansion.zipfile;

import android.content.res.AssetFileDescriptor;
import android.os.ParcelFileDescriptor;

import org.apache.commons.compress.archivers.zip.ZipArchiveEntry;
import org.apache.commons.compress.archivers.zip.ZipFile;

import java.io.File;
import java.io.IOException;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

public class ZipResourceFile {
    private final File mZipFile;
    private final Map<String, ZipArchiveEntry> mEntries = new LinkedHashMap<>();

    /**
     * Takes a single zip, unlike the library's class, whose addPatchFile layers later zips over
     * these entries by name.
     */
    public ZipResourceFile(String zipFileName) throws IOException {
        mZipFile = new File(zipFileName);
        try (ZipFile zip = ZipFile.builder().setFile(mZipFile).get()) {
            for (ZipArchiveEntry entry : Collections.list(zip.getEntries())) {
                mEntries.put(entry.getName(), entry);
            }
        }
    }

    /**
     * Returns Commons Compress entries, where the library's class returns its own ZipEntryRO
     * objects.
     */
    public ZipArchiveEntry[] getAllEntries() {
        return mEntries.values().toArray(new ZipArchiveEntry[0]);
    }

    /**
     * @return a descriptor over the entry's bytes inside the zip file, or null when the entry is
     * missing or compressed (a compressed entry has no plain bytes to point at)
     */
    public AssetFileDescriptor getAssetFileDescriptor(String assetPath) {
        ZipArchiveEntry entry = mEntries.get(assetPath);
        if (entry == null || entry.getMethod() != ZipArchiveEntry.STORED) {
            return null;
        }
        try {
            ParcelFileDescriptor pfd = ParcelFileDescriptor.open(mZipFile, ParcelFileDescriptor.MODE_READ_ONLY);
            return new AssetFileDescriptor(pfd, entry.getDataOffset(), entry.getSize());
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }
}
