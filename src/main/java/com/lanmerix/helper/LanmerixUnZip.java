/*
 * Extracts entries of a zip archive into a folder on disk, either one named entry or every entry.
 * Both public methods open the archive with try-with-resources and pass each entry to extract,
 * which rebuilds directories and copies file bytes in 8 KB chunks. An IOException from opening or
 * copying is printed and swallowed, so callers get no failure signal.
 */
package com.lanmerix.helper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * ZIP(.mgb) 파일을 폴더에 풀어준다
 */
public class LanmerixUnZip {

	/**
	 * Extracts one entry to folder/entryName, making the folders it needs.
	 */
	public static void unzipFile(String zipPath, String folder, String entryName) {
		try (ZipFile zipFile = new ZipFile(zipPath)) {
			ZipEntry entry = zipFile.getEntry(entryName);
			// When the archive has no entry of that name, getEntry returns null and nothing is
			// written.
			if (entry != null) {
				extract(zipFile, entry, folder);
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Extracts every entry, keeping its path inside the zip.
	 */
	public static void unzipAll(String zipPath, String folder) {
		try (ZipFile zipFile = new ZipFile(zipPath)) {
			Enumeration<? extends ZipEntry> entries = zipFile.entries();
			while (entries.hasMoreElements()) {
				extract(zipFile, entries.nextElement(), folder);
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	private static void extract(ZipFile zipFile, ZipEntry entry, String folder) throws IOException {
		// The entry name is resolved under folder, so "book/page.txt" under "/x/story" becomes
		// "/x/story/book/page.txt".
		File target = new File(folder, entry.getName());
		if (entry.isDirectory()) {
			target.mkdirs();
			return;
		}
		// FileOutputStream cannot create missing folders, so the parents are made first. This
		// still works when a file entry comes before its directory entry.
		target.getParentFile().mkdirs();
		try (InputStream in = zipFile.getInputStream(entry); OutputStream out = new FileOutputStream(target)) {
			byte[] buffer = new byte[8192];
			int read;
			// read returns -1 at the end, and only the count read is written, so the last partial
			// chunk is copied exactly.
			while ((read = in.read(buffer)) != -1) {
				out.write(buffer, 0, read);
			}
		}
	}
}
