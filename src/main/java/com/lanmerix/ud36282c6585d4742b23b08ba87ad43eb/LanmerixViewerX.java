/*
 * Shows a book drawn by the native "lanmerix" library. onCreate builds the book root from the
 * launch intent, inflates the system menu and publishes the instance in the static sViewer, and
 * the engine's static callbacks reach the current activity through it. Video requests are packed
 * into a Message and replayed on the UI thread, where one LanmerixMediaPlayer view at a time joins
 * the layout. Long sound effects go straight to LanmerixLongSoundEffects. Lifecycle callbacks
 * pause, resume and release both kinds of media.
 */
package com.lanmerix.ud36282c6585d4742b23b08ba87ad43eb;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;

import com.lanmerix.helper.LanmerixExpansionFileManager;
import com.lanmerix.helper.LanmerixViewerHelper;
import com.lanmerix.util.LanmerixUtil;

/**
 * 책 뷰어. 페이지는 네이티브 엔진이 그리고, 엔진이 요청하는 비디오와 긴 사운드 이펙트를 재생한다.
 * The engine calls the static methods below from its own thread.
 */
public class LanmerixViewerX extends Activity {

	private static final String TAG = "LanmerixViewerX";

	static {
		// The library loads when the class is initialized, before any instance exists, so it is
		// bound before onStart calls into the engine.
		System.loadLibrary("lanmerix");
	}

	/**
	 * Holds the most recently created viewer. The static callbacks rely on it being set, so they
	 * only work between onCreate and onDestroy.
	 */
	private static LanmerixViewerX sViewer;

	private FrameLayout mLayout;
	private View mSystemBgView;
	private String mBookRootPath;
	private LanmerixMediaPlayer mMediaPlayer;
	private LanmerixLongSoundEffects mLongSoundEffects;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Intent intent = getIntent();
		String resourceType = intent.getStringExtra("mgl__resource_type");
		String rootPath = intent.getStringExtra(LanmerixUtil.BOOK_FILE);
		String zipPath = intent.getStringExtra(LanmerixUtil.ZIP_ROOT);

		// For a zip book the root is appended to the zip path, so "/sd/ExampleBooks/book.zip" plus
		// "/book/" gives "/sd/ExampleBooks/book.zip/book/". Otherwise the root is used as it is.
		mBookRootPath = (zipPath != null) ? zipPath + rootPath : rootPath;
		LanmerixExpansionFileManager.getInstance().setResourceType(resourceType);
		Log.d(TAG, "book root : " + mBookRootPath + " (" + resourceType + ")");

		mLayout = new FrameLayout(this);
		setContentView(mLayout);
		getLayoutInflater().inflate(R.layout.system_menu, mLayout);
		mSystemBgView = findViewById(R.id.system_bg_view);

		findViewById(R.id.system_menu).setOnClickListener(mClickListener);
		findViewById(R.id.system_resume_book).setOnClickListener(mClickListener);
		findViewById(R.id.system_home_book).setOnClickListener(mClickListener);
		findViewById(R.id.system_exit_book).setOnClickListener(mClickListener);

		// The effects object exists before sViewer is published, so preloadEffect and playEffect
		// find it as soon as the instance can be reached.
		mLongSoundEffects = new LanmerixLongSoundEffects(null, this);
		sViewer = this;
	}

	View.OnClickListener mClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			int id = v.getId();
			// The menu button only shows the panel. Every other button hides it, and resume does
			// nothing beyond that.
			if (id == R.id.system_menu) {
				mSystemBgView.setVisibility(View.VISIBLE);
				return;
			}
			mSystemBgView.setVisibility(View.GONE);
			if (id == R.id.system_home_book) {
				LanmerixViewerHelper.goFirstPage();
			} else if (id == R.id.system_exit_book) {
				LanmerixViewerHelper.exitBook();
				// exitBook runs before finish, so the engine hears of the exit while the activity
				// is still alive.
				finish();
			}
		}
	};

	@Override
	protected void onStart() {
		super.onStart();
		DisplayMetrics metrics = getResources().getDisplayMetrics();
		LanmerixViewerHelper.nativeSetBookSize(metrics.widthPixels, metrics.heightPixels);
	}

	@Override
	protected void onPause() {
		super.onPause();
		mLongSoundEffects.pauseAllLongSoundEffects();
		if (mMediaPlayer != null) {
			// The position is saved before pausing so that onResume can seek back to it.
			mMediaPlayer.setPausedPosition(mMediaPlayer.getCurrentPosition());
			mMediaPlayer.pause();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		mLongSoundEffects.resumeAllLongSoundEffects();
		if (mMediaPlayer != null) {
			mMediaPlayer.seekTo(mMediaPlayer.getPausedPosition());
			mMediaPlayer.resume();
		}
	}

	@Override
	protected void onDestroy() {
		mLongSoundEffects.unloadAllLongSoundEffects();
		removeVideo();
		// A newer viewer may already have replaced sViewer, so only this instance's own reference
		// is cleared.
		if (sViewer == this) {
			sViewer = null;
		}
		super.onDestroy();
	}

	private void showVideo(Message msg) {
		// Any earlier video is removed first, so the layout holds at most one player view.
		removeVideo();
		String path = msg.getData().getString("path");
		mMediaPlayer = new LanmerixMediaPlayer(this, msg, LanmerixExpansionFileManager.getInstance().getAssetFileDescriptor(this, path));
		mLayout.addView(mMediaPlayer.getMediaPlayerView());
	}

	private void removeVideo() {
		if (mMediaPlayer != null) {
			mMediaPlayer.clean();
			mLayout.removeView(mMediaPlayer.getMediaPlayerView());
			mMediaPlayer = null;
		}
	}

	// 엔진에서 호출 (paths are full paths under the book root)

	public static String getBookRootPath() {
		return sViewer.mBookRootPath;
	}

	public static void playVideo(String path, int x, int y, int width, int height, boolean autoplay, boolean showControls) {
		// This runs on the engine's thread. The arguments go into the Message bundle, and the view
		// work is posted to the UI thread.
		final Message msg = Message.obtain();
		Bundle data = msg.getData();
		data.putString("path", path);
		data.putInt("x", x);
		data.putInt("y", y);
		data.putInt("width", width);
		data.putInt("height", height);
		data.putBoolean("autoplay", autoplay);
		data.putBoolean("showControls", showControls);

		// sViewer is read once into a local, so the posted Runnable uses the viewer that was
		// current at call time even if sViewer changes before it runs.
		final LanmerixViewerX viewer = sViewer;
		viewer.runOnUiThread(new Runnable() {
			public void run() {
				viewer.showVideo(msg);
			}
		});
	}

	public static void stopVideo() {
		final LanmerixViewerX viewer = sViewer;
		viewer.runOnUiThread(new Runnable() {
			public void run() {
				viewer.removeVideo();
			}
		});
	}

	public static float preloadEffect(String path) {
		// Returns the duration in seconds as LanmerixLongSoundEffects reports it; for example, a
		// 7350 ms file gives 7.35.
		return sViewer.mLongSoundEffects.getSoundFileDuration(path);
	}

	public static void playEffect(String path, boolean loop) {
		if (loop) {
			sViewer.mLongSoundEffects.playLongSoundEffectLoop(path);
		} else {
			sViewer.mLongSoundEffects.playLongSoundEffect(path);
		}
	}

	public static void stopEffect(String path) {
		sViewer.mLongSoundEffects.stopLongSoundEffect(path);
	}
}
