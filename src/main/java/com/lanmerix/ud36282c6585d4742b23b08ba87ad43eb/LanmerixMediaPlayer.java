/*
 * Plays one video inside a RelativeLayout whose size and position come from a Message's bundle.
 * The source is an asset file descriptor when one is given, or else a path. The constructor builds
 * only the layout and the surface view. The MediaPlayer is created and prepared in surfaceCreated,
 * once the surface exists, and released by clean when the surface is destroyed. Because this
 * object is the MediaPlayerControl for a LanmerixMediaController, each control method checks
 * mMediaPlayer for null, since the player is null before the surface exists and after clean.
 */
package com.lanmerix.ud36282c6585d4742b23b08ba87ad43eb;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.MediaController;
import android.widget.RelativeLayout;

import java.io.IOException;

public class LanmerixMediaPlayer implements SurfaceHolder.Callback, MediaPlayer.OnPreparedListener, MediaPlayer.OnVideoSizeChangedListener, MediaPlayer.OnCompletionListener,MediaController.MediaPlayerControl {

	private static final String TAG ="LanmerixMediaPlayer";
	private Handler mHandler = new Handler();
	
	private LanmerixMediaPlayer mLanmerixMediaPlayer;
	
	private SurfaceView mSurfaceView;
	private MediaPlayer mMediaPlayer;
	// Model info
 	private String mVideoPath;
 	private int mVideoWidth;
 	private int mVideoHeight;
 	private int mVideoPosX;
 	private int mVideoPosY;
 	private boolean mIsAutoPlay;
 	private boolean mShowControls;
 	
 	//Bounds
 	private RelativeLayout mLayout;
 	
 	private boolean mIsPlaying;
 	
 	private boolean mPrepared = false;
 	private LanmerixMediaController mMediaController;

	private Context mContext = null;
	private AssetFileDescriptor mAfd = null;

	/**
	 * Reads autoplay, path, width, height, x, y and showControls from the bundle, where a missing
	 * key gives false, null or 0. The x and y values mark the centre of the video: with width 640,
	 * height 360, x 400 and y 300, the left margin is 80 and the top margin is 120.
	 */
	public  LanmerixMediaPlayer(Context appContext, Message msg,AssetFileDescriptor afd) {

		this.mContext = appContext;
		this.mAfd = afd;
		this.mLanmerixMediaPlayer = this;
		
		mIsPlaying = msg.getData().getBoolean("autoplay");
		mVideoPath = msg.getData().getString("path");
		mVideoWidth = msg.getData().getInt("width");
		mVideoHeight = msg.getData().getInt("height");
		mVideoPosX = msg.getData().getInt("x");
		mVideoPosY = msg.getData().getInt("y");
		mIsAutoPlay = msg.getData().getBoolean("autoplay");

		mShowControls = msg.getData().getBoolean("showControls");
		
		mSurfaceView = initSurfaceView();
		if(mLayout != null){
			mLayout.removeAllViews();
			mLayout = null;
		}
		
		mLayout = new RelativeLayout(appContext);
		
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.width = mVideoWidth;
        params.height = mVideoHeight;
        params.leftMargin = mVideoPosX - (mVideoWidth/2);
        params.topMargin = mVideoPosY - (mVideoHeight/2);
        
        mLayout.setLayoutParams(params);
        mLayout.addView(mSurfaceView);

	}

	/**
	 * Registering this object as the holder callback lets the surface's creation and destruction
	 * drive the player's lifetime.
	 */
	private SurfaceView initSurfaceView()
    {
        SurfaceView surfaceView = new SurfaceView(mContext);
        SurfaceHolder holder = surfaceView.getHolder();
        holder.addCallback(this);
        holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        surfaceView.setZOrderMediaOverlay(true);
        return surfaceView;
    }

	/**
	 * Binds a new player to the holder's surface, registers this object's listeners, sets the
	 * source and prepares it synchronously so it can start at once. A failure in setDataSource or
	 * prepare is only printed, and the player is still returned.
	 */
	private MediaPlayer initMediaPlayer(SurfaceHolder holder)
	{
		Log.d(TAG, "initMediaPlayer");
		  MediaPlayer player = new MediaPlayer();
		  player.setDisplay(holder);
	        if(mLanmerixMediaPlayer!=null)
	        {
	        	player.setOnPreparedListener(this);
	        	player.setOnVideoSizeChangedListener(this);
	        	player.setOnCompletionListener(this);
	        }

	        try {
				
	        	// The descriptor's start offset and length let the player read one entry stored
	        	// inside a larger file.
	        	if(mAfd!=null){
	        		player.setDataSource(mAfd.getFileDescriptor(),mAfd.getStartOffset(),mAfd.getLength());
	        	}else{
	        		player.setDataSource(mVideoPath);
	        	}

				player.prepare();
				
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (IllegalStateException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}

	        return player;
	}
	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
		Log.d(TAG, "surfaceChanged");
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		// The player needs the surface, so it is built here rather than in the constructor, and a
		// new controller is made on each creation.
		mMediaPlayer = initMediaPlayer(holder);
		mMediaController = new LanmerixMediaController(mContext,mIsAutoPlay);
		if(mShowControls)
		{
			Log.d(TAG, "mShowControls");
			// The controller calls back into this object's control methods and is anchored to the
			// layout, so it appears with the video.
			mMediaController.setMediaPlayer(this);
			mMediaController.setAnchorView(mLayout);
			mMediaController.show();
			mSurfaceView.setOnTouchListener(new View.OnTouchListener() {
			// Touching the video toggles play/pause while the controller is hidden
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(event.getAction() == MotionEvent.ACTION_DOWN)
				{
					if(!mMediaController.isShowing())
					{
						if(mIsPlaying)
						{
							pause();
							mIsPlaying = false;
						}
						else
						{
							start();
							mIsPlaying = true;
						}
						
					}
					
				}
				// Returning false leaves the touch unconsumed, so other handling of the event
				// still runs.
				return false;
			}
		});
			
			mSurfaceView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
				
				@Override
				public void onFocusChange(View v, boolean hasFocus) {
					Log.d("mSurfaceView", "onFocusChange");
					mSurfaceView.setFocusable(true);
				}
			});
		}
		
		// mIsPlaying was already set from the same autoplay flag in the constructor, so the touch
		// handler's first tap pauses.
		if(mIsAutoPlay)
		{
			start();
		}
		
	}

	
	
	
	/**
	 * pausedPosition is only stored and returned by this pair of methods.
	 */
	public int getPausedPosition() {
		return pausedPosition;
	}

	public void setPausedPosition(int pausedPosition) {
		this.pausedPosition = pausedPosition;
	}

	private int pausedPosition;
	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// The player draws on this surface; surfaceCreated builds a new one.
		clean();
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		Log.d(TAG, "onCompletion");
	}

	@Override
	public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
		
	}

	

	public ViewGroup getMediaPlayerView() {
		return mLayout;
	}

	

	public MediaPlayer getMediaPlayer() {
		return mMediaPlayer;
	}

	

	/**
	 * Does nothing once the player is null, so it can be called more than once. After it runs, the
	 * getters report 0 or false and the control calls do nothing until surfaceCreated builds a new
	 * player.
	 */
	public void clean() {
		if (mMediaPlayer != null) {
			mMediaController.setVisibility(View.INVISIBLE);
			mMediaController.hide();
			mMediaPlayer.stop();
			mMediaPlayer.release();
			mMediaPlayer = null;
		}
		
	}

	

	public boolean isAutoPlay() {
		return mIsAutoPlay;
	}

	

	/**
	 * Returning true lets the controller keep its pause and seek buttons enabled.
	 */
	@Override
	public boolean canPause() {
		return true;
	}

	@Override
	public boolean canSeekBackward() {
		return true;
	}

	@Override
	public boolean canSeekForward() {
		return true;
	}

	/**
	 * Reports 0, so the controller shows no buffered portion.
	 */
	@Override
	public int getBufferPercentage() {
		return 0;
	}

	@Override
	public int getAudioSessionId() {
		return mMediaPlayer != null ? mMediaPlayer.getAudioSessionId() : 0;
	}

	@Override
	public int getCurrentPosition() {
		return mMediaPlayer != null ? mMediaPlayer.getCurrentPosition() : 0;
	}

	@Override
	public int getDuration() {
		return mMediaPlayer != null ? mMediaPlayer.getDuration() : 0;
	}

	@Override
	public boolean isPlaying() {
		return mMediaPlayer != null ? mMediaPlayer.isPlaying() : false;
	}

	/**
	 * Clearing mIsPlaying makes the touch handler's next tap start playback again.
	 */
	@Override
	public void pause() {
		if(mMediaPlayer != null)
		{
			mMediaPlayer.pause();
			mIsPlaying = false;
		}
	}

	/**
	 * Unlike start, this also sets mIsPlaying.
	 */
	public void resume() {
		if(mMediaPlayer != null)
		{
			mMediaPlayer.start();
			mIsPlaying = true;
		}
	}
	
	/**
	 * Keeps the player and leaves mIsPlaying as it is; a stopped MediaPlayer must be prepared
	 * again before start plays.
	 */
	public void stop() {
		if(mMediaPlayer != null)
		{
			mMediaPlayer.stop();
		}
	}

	@Override
	public void seekTo(int pos) {
		if(mMediaPlayer != null)
		{
			mMediaPlayer.seekTo(pos);
		}
		
	}

	/**
	 * Does not touch mIsPlaying, so callers that track play state set it themselves, as the touch
	 * handler does.
	 */
	@Override
	public void start() {
		Log.d(TAG, "onStart");
		if(mMediaPlayer != null)
		{
			mMediaPlayer.start();
		}
		
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		Log.d(TAG, "onPrepared");
		mPrepared =true;
	}
}
