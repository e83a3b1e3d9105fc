/*
 * Tests LanmerixViewerX under Robolectric, checking its engine calls through printed lines. It
 * covers opening local and zip books, the system menu, video from a path or from the assets with
 * its control bar, and long sound effects through pause, resume and destroy. Every MediaPlayer
 * created is recorded in players. The tests call the viewer's static engine callbacks directly and
 * idle the main looper to run the work those callbacks post.
 */
package com.lanmerix.ud36282c6585d4742b23b08ba87ad43eb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.lanmerix.helper.LanmerixExpansionFileManager;
import com.lanmerix.helper.LanmerixViewerHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.InvalidStateBehavior;
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo;
import org.robolectric.shadows.ShadowMediaPlayer.State;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ViewerTest {
    private final List<MediaPlayer> players = new ArrayList<>();

    @Before
    public void setUp() {
        TestBooks.reset();
        // The listener is set before any viewer is built, so players lists every player in
        // creation order. The sound test relies on that order.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> {
            players.add(player);
            // a call that the player's state doesn't allow fails, as on a device
            shadow.setInvalidStateBehavior(InvalidStateBehavior.ASSERT);
        });
    }

    private static ActivityController<LanmerixViewerX> viewer(String type, String root, String zip) {
        // All three extras are always put. A null zip extra makes the viewer use the root alone.
        Intent intent = new Intent().putExtra("mgl__resource_type", type).putExtra("mgl__book_root_path", root).putExtra("mgl__book_zip_path", zip);
        return Robolectric.buildActivity(LanmerixViewerX.class, intent);
    }

    @Test
    public void opensALocalOrZipBookAndTellsTheEngineItsSize() {
        DisplayMetrics screen = new DisplayMetrics();
        // The capture wraps setup because onStart sends the book size. screen is filled through
        // setTo because a lambda cannot reassign a local.
        String printed = TestBooks.printed(() -> {
            LanmerixViewerX viewer = viewer(Constants.RESOURCE_TYPE_LOCAL, "/books/story/", null).setup().get();
            screen.setTo(viewer.getResources().getDisplayMetrics());
        });
        assertEquals("/books/story/", LanmerixViewerX.getBookRootPath());
        assertEquals(Constants.RESOURCE_TYPE_LOCAL, LanmerixExpansionFileManager.getInstance().getResourceType());
        // The captured text is the assertion message, so a failure shows what the engine received.
        assertTrue(printed, printed.contains("engine: book size " + screen.widthPixels + "x" + screen.heightPixels));

        viewer(Constants.RESOURCE_TYPE_ZIP, "/book/", "/sd/ExampleBooks/book.zip").setup();
        // The zip path and root are joined with no added separator, because the root already
        // begins with "/".
        assertEquals("/sd/ExampleBooks/book.zip/book/", LanmerixViewerX.getBookRootPath());
        assertEquals(Constants.RESOURCE_TYPE_ZIP, LanmerixExpansionFileManager.getInstance().getResourceType());
    }

    @Test
    public void systemMenuResumesGoesToTheFirstPageOrExitsAndTheEngineHearsEach() {
        LanmerixViewerX viewer = viewer(Constants.RESOURCE_TYPE_LOCAL, "/books/story/", null).setup().get();
        View panel = viewer.findViewById(R.id.system_bg_view);

        viewer.findViewById(R.id.system_menu).performClick();
        assertEquals(View.VISIBLE, panel.getVisibility());
        viewer.findViewById(R.id.system_resume_book).performClick();
        assertEquals(View.GONE, panel.getVisibility());

        // Each engine call prints exactly one line, and the whole capture is compared.
        assertEquals("engine: go to first page\n", TestBooks.printed(() -> viewer.findViewById(R.id.system_home_book).performClick()));
        assertEquals("engine: blow detected\n", TestBooks.printed(LanmerixViewerHelper::detectedBlow));
        assertEquals("engine: exit book\n", TestBooks.printed(() -> viewer.findViewById(R.id.system_exit_book).performClick()));
        assertTrue(viewer.isFinishing());
    }

    /** Creates the video's surface, as the system does once the view is shown. */
    private static LanmerixMediaPlayer createSurface(ViewGroup video) {
        // Child 0 of the video group is the SurfaceView. Its first holder callback is the
        // LanmerixMediaPlayer, which is called directly as the system would call it.
        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf((SurfaceView) video.getChildAt(0)).getFakeSurfaceHolder();
        LanmerixMediaPlayer mediaPlayer = (LanmerixMediaPlayer) holder.getCallbacks().iterator().next();
        mediaPlayer.surfaceCreated(holder);
        // Idling runs whatever surfaceCreated posted, such as preparing the player.
        shadowOf(Looper.getMainLooper()).idle();
        return mediaPlayer;
    }

    @Test
    public void videoOfABookOnDiskPlaysFromItsPath() {
        // Registering media info for the path lets the shadow player prepare it, with a 1000 ms
        // duration.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("/books/story/video.mp4"), new MediaInfo(1000, 0));
        LanmerixViewerX viewer = viewer(Constants.RESOURCE_TYPE_LOCAL, "/books/story/", null).setup().get();
        LanmerixViewerX.playVideo("/books/story/video.mp4", 100, 100, 200, 200, false, false);
        shadowOf(Looper.getMainLooper()).idle();

        // Child 0 of content is the viewer's FrameLayout. Inside it, child 0 is the system menu
        // and child 1 is the video.
        ViewGroup layout = (ViewGroup) ((ViewGroup) viewer.findViewById(android.R.id.content)).getChildAt(0);
        LanmerixMediaPlayer mediaPlayer = createSurface((ViewGroup) layout.getChildAt(1));
        MediaPlayer player = mediaPlayer.getMediaPlayer();
        assertEquals(DataSource.toDataSource("/books/story/video.mp4"), shadowOf(player).getDataSource());
        // With autoplay false, the player is left prepared and not started.
        assertEquals(State.PREPARED, shadowOf(player).getState());

        // the surface goes when the app is left, and its player with it
        mediaPlayer.surfaceDestroyed(null);
        // Releasing the player puts the shadow in END.
        assertEquals(State.END, shadowOf(player).getState());
    }

    @Test
    public void assetVideoPlaysCentredWithItsBarAndFollowsTheActivity() throws Exception {
        // Every source reports 4,000,000 ms, so the seek to 3,725,000 below lies within the video.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new MediaInfo(4_000_000, 0));
        // Descriptor sources are named by their offset, so the assertion can tell which asset span
        // was opened.
        DataSource.setFileDescriptorTransform((fd, offset) -> "descriptor at " + offset);
        ActivityController<LanmerixViewerX> controller = viewer(Constants.RESOURCE_TYPE_LOCAL, "book/", null).setup();
        LanmerixViewerX viewer = controller.get();
        FrameLayout layout = (FrameLayout) ((ViewGroup) viewer.findViewById(android.R.id.content)).getChildAt(0);

        LanmerixViewerX.playVideo("book/video.mp4", 400, 300, 320, 240, true, true);
        shadowOf(Looper.getMainLooper()).idle();
        ViewGroup video = (ViewGroup) layout.getChildAt(1);
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) video.getLayoutParams();
        // With x 400, y 300, width 320 and height 240, the margins are 400 - 320 / 2 = 240 and 300
        // - 240 / 2 = 180, so x and y mark the video's centre.
        assertEquals(240, params.leftMargin);
        assertEquals(180, params.topMargin);
        assertEquals(320, params.width);

        SurfaceView surface = (SurfaceView) video.getChildAt(0);
        LanmerixMediaPlayer mediaPlayer = createSurface(video);
        MediaPlayer player = mediaPlayer.getMediaPlayer();
        // The expected source uses the asset's own start offset, which proves the player opened
        // the asset descriptor rather than a path.
        long assetOffset = viewer.getAssets().openFd("book/video.mp4").getStartOffset();
        assertEquals(DataSource.toDataSource("descriptor at " + assetOffset), shadowOf(player).getDataSource());
        assertEquals(State.STARTED, shadowOf(player).getState());

        ShadowWindowManagerImpl windows = Shadow.extract(viewer.getWindowManager());
        // The control bar is the last view added to the window manager.
        LanmerixMediaController bar = (LanmerixMediaController) windows.getViews().get(windows.getViews().size() - 1);
        bar.onWindowFocusChanged(true);
        assertEquals(WindowManager.LayoutParams.TYPE_APPLICATION_PANEL, ((WindowManager.LayoutParams) bar.getLayoutParams()).type);
        TextView time = bar.findViewById(R.id.timeTextView);
        assertEquals("0:00", time.getText().toString());
        SeekBar seekBar = bar.findViewById(R.id.seekBar);
        // 3,725,000 ms is 1 h 2 min 5 s, shown as "1:02:05". The text updates on stop tracking,
        // before the posted seek runs.
        seekBar.setProgress(3_725_000);
        bar.onStopTrackingTouch(seekBar);
        assertEquals("1:02:05", time.getText().toString());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(3_725_000, player.getCurrentPosition());
        // Four idle seconds let the bar hide itself, and playback moves on by 4000 ms to
        // 3,729,000.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertFalse(bar.isShowing());

        // A touch on the surface toggles playback, so the playing video pauses here.
        surface.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        assertFalse(player.isPlaying());
        controller.pause();
        // onPause saves 3,729,000 even though the player was already paused by the touch.
        assertEquals(3_729_000, mediaPlayer.getPausedPosition());
        controller.resume();
        // onResume seeks back and resumes, so the video plays again even though the touch had
        // paused it.
        assertTrue(player.isPlaying());
        bar.getChildAt(0).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        // While the player plays, the play button shows the pause icon.
        assertEquals(R.drawable.pauseicon, shadowOf(bar.findViewById(R.id.playBtn).getBackground()).getCreatedFromResId());

        LanmerixViewerX.stopVideo();
        shadowOf(Looper.getMainLooper()).idle();
        // Only the system menu is left in the layout, and the player has been released.
        assertEquals(1, layout.getChildCount());
        assertEquals(State.END, shadowOf(player).getState());
    }

    @Test
    public void longSoundEffectsAreKeptPlayedStoppedAndFollowTheActivity() {
        // The long effect lasts 7350 ms and the short one 3000 ms. The missing file gets no media
        // info.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("/books/story/long.mp3"), new MediaInfo(7350, 0));
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("/books/story/short.mp3"), new MediaInfo(3000, 0));
        ActivityController<LanmerixViewerX> controller = viewer(Constants.RESOURCE_TYPE_LOCAL, "/books/story/", null).setup();

        // Durations come back in seconds: 7350 ms gives 7.35, and a file with no info gives 0.
        assertEquals(7.35f, LanmerixViewerX.preloadEffect("/books/story/long.mp3"), 0.001f);
        assertEquals(3.0f, LanmerixViewerX.preloadEffect("/books/story/short.mp3"), 0.001f);
        assertEquals(0f, LanmerixViewerX.preloadEffect("/books/story/missing.mp3"), 0f);
        // The first two players belong to the first two preloads, in that order.
        MediaPlayer longPlayer = players.get(0);
        MediaPlayer shortPlayer = players.get(1);

        LanmerixViewerX.playEffect("/books/story/short.mp3", false);
        // After play, the 3 s effect's player is already in END, while the 7.35 s effect keeps its
        // player and plays it.
        assertEquals(State.END, shadowOf(shortPlayer).getState());
        LanmerixViewerX.playEffect("/books/story/long.mp3", false);
        assertTrue(longPlayer.isPlaying());
        assertFalse(longPlayer.isLooping());

        controller.pause();
        assertFalse(longPlayer.isPlaying());
        controller.resume();
        assertTrue(longPlayer.isPlaying());

        // Stopping rewinds to 0. A later pause and resume does not restart a stopped effect.
        LanmerixViewerX.stopEffect("/books/story/long.mp3");
        assertFalse(longPlayer.isPlaying());
        assertEquals(0, longPlayer.getCurrentPosition());
        controller.pause();
        controller.resume();
        assertFalse(longPlayer.isPlaying());

        // A looping play reuses the same player and sets looping on it.
        LanmerixViewerX.playEffect("/books/story/long.mp3", true);
        assertTrue(longPlayer.isLooping());
        // destroy unloads every effect, which releases the player.
        controller.pause().stop().destroy();
        assertEquals(State.END, shadowOf(longPlayer).getState());

        // paused, then unloaded: resuming starts nothing
        LanmerixLongSoundEffects effects = new LanmerixLongSoundEffects(null, controller.get());
        effects.getSoundFileDuration("/books/story/long.mp3");
        effects.playLongSoundEffect("/books/story/long.mp3");
        effects.pauseAllLongSoundEffects();
        effects.unloadAllLongSoundEffects();
        effects.resumeAllLongSoundEffects();
    }
}
