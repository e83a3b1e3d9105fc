/*
 * Checks LanmerixUtil against a small .mgb zip built in a temporary folder: the archive's
 * thumbnail.png entry must come out as a real file in a folder beside it named after the archive
 * without its extension, and metadata.json must parse to a JSONObject. A path with no file behind
 * it must give null metadata rather than throw.
 */
package com.lanmerix.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

@RunWith(RobolectricTestRunner.class)
public class LanmerixUtilTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void mgbThumbnailAndMetadataAreExtractedBesideIt() throws Exception {
        File mgb = tmp.newFile("story.mgb");
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(mgb))) {
            out.putNextEntry(new ZipEntry("thumbnail.png"));
            out.write("png".getBytes());
            out.putNextEntry(new ZipEntry("metadata.json"));
            // The line break inside the object must survive extraction, since the asserts below
            // read both title and pages from it.
            out.write("{\"title\":\n\"Story\", \"pages\": 12}".getBytes());
        }
        LanmerixUtil util = LanmerixUtil.getInstance(mgb.getPath());

        String thumbnail = util.getThumbnailPath();
        assertEquals(tmp.getRoot() + "/story/thumbnail.png", thumbnail);
        assertEquals("png", new String(Files.readAllBytes(new File(thumbnail).toPath())));

        JSONObject metadata = util.getMetaData();
        assertEquals("Story", metadata.getString("title"));
        assertEquals(12, metadata.getInt("pages"));
    }

    @Test
    public void missingMgbHasNoMetadata() {
        assertNull(LanmerixUtil.getInstance(tmp.getRoot() + "/missing.mgb").getMetaData());
    }
}
