/*
 * Tests the expansion-file route. An .obb already on the device leads straight to the viewer. A
 * missing one starts the downloader service and its progress screen. The manager reads book files
 * from the .obb, a plain zip or the assets, depending on resource type. setUp clears shared state
 * through TestBooks, answers the key and version strings, and deletes any .obb, so every test
 * starts with none.
 */
package com.lanmerix.ud36282c6585d4742b23b08ba87ad43eb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.os.Environment;
import android.os.Looper;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.android.vending.expansion.downloader.DownloadProgressInfo;
import com.google.android.vending.expansion.downloader.IDownloaderClient;
import com.lanmerix.helper.LanmerixExpansionFileManager;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

@RunWith(RobolectricTestRunner.class)
public class ExpansionFileTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * The name has the form main.<version>.<package>.obb, with version 3 matching the
     * expansion_version_code string that setUp answers. The two must change together.
     */
    private final String obbPath = Environment.getExternalStorageDirectory() + "/Android/obb/" + context.getPackageName()
            + "/main.3." + context.getPackageName() + ".obb";

    @Before
    public void setUp() {
        TestBooks.reset();
        TestBooks.STRINGS.put(R.string.base64_publickey, "PUBLICKEY");
        TestBooks.STRINGS.put(R.string.expansion_version_code, "3");
        // External storage and the manager singleton survive between tests, which is why both are
        // reset here.
        new File(obbPath).delete();
    }

    private static String read(AssetFileDescriptor afd) throws IOException {
        try (InputStream in = afd.createInputStream()) {
            // readNBytes with the descriptor's length reads at most that many bytes, so only the
            // described span is compared.
            return new String(in.readNBytes((int) afd.getLength()));
        }
    }

    @Test
    public void expansionFileOnTheDeviceOpensItsBook() throws Exception {
        TestBooks.zip(new File(obbPath), "book/page.txt", "page");
        Activity activity = Robolectric.buildActivity(TestBooks.DownloadActivity.class).setup().get();

        // The file already exists, so the download activity starts the viewer during setup without
        // downloading.
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(LanmerixViewerX.class.getName(), next.getComponent().getClassName());
        assertEquals(Constants.RESOURCE_TYPE_GOOGLE_EXPANSION, next.getStringExtra("mgl__resource_type"));
        // The book root is the .obb path followed by "/book/", the same shape as a zip path plus
        // its root.
        assertEquals(obbPath + "/book/", next.getStringExtra("mgl__book_root_path"));
        LanmerixExpansionFileManager manager = LanmerixExpansionFileManager.getInstance();
        assertTrue(manager.getHasExpansionFile());
        assertEquals(obbPath, manager.getZipFilePath());
    }

    @Test
    public void missingExpansionFileIsDownloadedAndTheRefusedLicenceShown() {
        Application app = RuntimeEnvironment.getApplication();
        ExpansionFileDownloaderService service = Robolectric.setupService(ExpansionFileDownloaderService.class);
        // Binding by component name gives the activity this service's binder, so client and
        // service talk inside the test.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, ExpansionFileDownloaderService.class), service.onBind(null));

        ActivityController<TestBooks.DownloadActivity> controller = Robolectric.buildActivity(TestBooks.DownloadActivity.class).create();
        Activity activity = controller.get();
        TextView info = activity.findViewById(R.id.downloadInfo);
        TextView retry = activity.findViewById(R.id.retryBtn);
        // Retry stays disabled while the download is expected to be under way.
        assertFalse(retry.isEnabled());
        assertEquals(ExpansionFileDownloaderService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());

        // resumed: the client connects, and the licensing stand-in's refusal reaches the screen
        controller.start().resume();
        // Idling the main looper delivers the service's queued state messages to the activity.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Download failed. Please try again.", info.getText().toString());
        assertTrue(retry.isEnabled());
        // One toast is shown per failure: the first after connecting, the second after the retry
        // below.
        assertEquals(1, ShadowToast.shownToastCount());

        retry.performClick();
        assertFalse(retry.isEnabled());
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(retry.isEnabled());
        assertEquals(2, ShadowToast.shownToastCount());

        // 50 of 200 is 50 * 100 / 200 = 25 percent, shown in the text and on the progress bar.
        DownloadProgressInfo progress = new DownloadProgressInfo();
        progress.mOverallProgress = 50;
        progress.mOverallTotal = 200;
        ((IDownloaderClient) activity).onDownloadProgress(progress);
        assertEquals("Expansion files downloading... 25% ( 50 / 200 )", info.getText().toString());
        assertEquals(25, ((ProgressBar) activity.findViewById(R.id.progressBar1)).getProgress());

        ((IDownloaderClient) activity).onDownloadStateChanged(IDownloaderClient.STATE_COMPLETED);
        // STATE_COMPLETED starts the viewer with the .obb book root, as when the file was present
        // from the start.
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(LanmerixViewerX.class.getName(), next.getComponent().getClassName());
        assertEquals(obbPath + "/book/", next.getStringExtra("mgl__book_root_path"));
    }

    /** The download service answers that no download needs to start. */
    public static class NothingToDownload extends TestBooks.DownloadActivity {
        @Override
        public boolean startDownload() {
            return false;
        }
    }

    @Test
    public void withNoDownloadStartedTheScreenOffersRetry() {
        Activity activity = Robolectric.buildActivity(NothingToDownload.class).setup().get();
        assertTrue(activity.findViewById(R.id.retryBtn).isEnabled());
    }

    @Test
    public void bookFilesComeFromTheExpansionFileALocalZipOrTheAssets() throws Exception {
        LanmerixExpansionFileManager manager = LanmerixExpansionFileManager.getInstance();
        // The .obb holds two entries, so the lookup must find a.txt by name rather than take the
        // first entry.
        TestBooks.zip(new File(obbPath), "book/a.txt", "from obb", "book/b.txt", "other");
        manager.setVersionNumber(3);
        manager.setHasExpansionFile(true);
        manager.setZipFilePath(obbPath);
        assertEquals("from obb", read(manager.getAssetFileDescriptor(context, obbPath + "/book/a.txt")));

        // For the zip type, the path after the zip file's name, here "/book/a.txt", names the
        // entry inside book.zip.
        File zip = TestBooks.zip(tmp.newFile("book.zip"), "book/a.txt", "from zip");
        manager.setHasExpansionFile(false);
        manager.setZipFilePath(null);
        manager.setResourceType(Constants.RESOURCE_TYPE_ZIP);
        assertEquals("from zip", read(manager.getAssetFileDescriptor(context, zip.getPath() + "/book/a.txt")));

        // The local type with a relative path reads from the app's assets.
        manager.setResourceType(Constants.RESOURCE_TYPE_LOCAL);
        assertEquals("video bytes of the test book\n", read(manager.getAssetFileDescriptor(context, "book/video.mp4")));
    }
}
