/*
 * Tests which viewer intent each start-up route produces. With no expansion file, the download
 * activity hands over to the launcher. The launcher then opens a local folder, a zip, or an
 * unzipped .mgb, depending on the resource_type string answered through TestBooks. Every route
 * must also finish the activity that started the viewer. TestBooks.reset clears answered strings
 * and the manager singleton between tests.
 */
package com.lanmerix.ud36282c6585d4742b23b08ba87ad43eb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class LauncherTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Before
    public void setUp() {
        TestBooks.reset();
    }

    /**
     * Checks that the activity started the viewer and finished itself, then returns the viewer's
     * intent for further checks.
     */
    private Intent viewerStartedBy(Class<? extends Activity> cls, Intent intent) {
        Activity activity = Robolectric.buildActivity(cls, intent).setup().get();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(LanmerixViewerX.class.getName(), next.getComponent().getClassName());
        assertTrue(activity.isFinishing());
        return next;
    }

    @Test
    public void withoutExpansionFileTheStartHandsOverToTheLauncher() {
        Activity activity = Robolectric.buildActivity(LanmerixExpansionFileDownloadActivity.class).setup().get();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(LanmerixLauncher.class.getName(), next.getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void localOpensPathNameOrTheRootAnotherAppPassed() {
        // With no extra, the local route uses its fixed default root. A passed mgl__book_root_path
        // replaces it.
        Intent own = viewerStartedBy(LanmerixLauncher.class, new Intent());
        assertEquals(Constants.RESOURCE_TYPE_LOCAL, own.getStringExtra("mgl__resource_type"));
        assertEquals("/sdcard/ExampleBooks/book/", own.getStringExtra("mgl__book_root_path"));

        Intent passed = viewerStartedBy(LanmerixLauncher.class, new Intent().putExtra("mgl__book_root_path", "/other/book/"));
        assertEquals("/other/book/", passed.getStringExtra("mgl__book_root_path"));
    }

    @Test
    public void zipOpensTheExampleBookZip() {
        // The type is answered through TestBooks.Launcher, because the launcher reads it as a
        // string resource.
        TestBooks.STRINGS.put(R.string.resource_type, "ZIP");
        Intent next = viewerStartedBy(TestBooks.Launcher.class, new Intent());
        assertEquals(Constants.RESOURCE_TYPE_ZIP, next.getStringExtra("mgl__resource_type"));
        // The zip sits under external storage, and the root inside it is "/book/".
        assertEquals(Environment.getExternalStorageDirectory().getAbsolutePath() + "/ExampleBooks/book.zip", next.getStringExtra("mgl__book_zip_path"));
        assertEquals("/book/", next.getStringExtra("mgl__book_root_path"));
    }

    @Test
    public void mgbIsUnzippedBesideItselfAndOpenedAsLocal() throws Exception {
        TestBooks.STRINGS.put(R.string.resource_type, "MGB");
        // The archive holds the book folder and two top-level files, and the top-level files are
        // expected on disk too, not only the book folder.
        File mgb = TestBooks.zip(tmp.newFile("story.mgb"), "book/page.txt", "page one", "thumbnail.png", "png", "metadata.json", "{}");
        Intent next = viewerStartedBy(TestBooks.Launcher.class, new Intent().putExtra("mgl__book_mgb_path", mgb.getPath()));

        // "story.mgb" is extracted into a sibling folder named "story", which the viewer then
        // opens as a local book.
        File folder = new File(tmp.getRoot(), "story");
        assertEquals(Constants.RESOURCE_TYPE_LOCAL, next.getStringExtra("mgl__resource_type"));
        assertEquals(folder.getPath() + "/book/", next.getStringExtra("mgl__book_root_path"));
        assertEquals("page one", new String(Files.readAllBytes(new File(folder, "book/page.txt").toPath())));
        assertTrue(new File(folder, "metadata.json").exists());

        // opened without an .mgb, e.g. from the home screen: nothing to open
        Activity bare = Robolectric.buildActivity(TestBooks.Launcher.class, new Intent()).setup().get();
        // No viewer starts, yet the launcher still finishes.
        assertNull(shadowOf(bare).getNextStartedActivity());
        assertTrue(bare.isFinishing());
    }
}
