/*
 * A playback bar (seek bar, elapsed-time text and play/pause button, inflated from
 * media_controller) shown as a panel window placed against an anchor view through the Activity's
 * WindowManager. setMediaPlayer and setAnchorView must be called before it is shown; touches and
 * the handler rely on both. Three handler messages drive it: FADE_IN shows the bar, FADE_OUT
 * removes it, and SHOW_PROGRESS refreshes the seek bar and time and re-posts itself on the next
 * whole second while playing and not dragging. show() arms a FADE_OUT after the timeout, so the
 * bar disappears 4000 ms after the last show unless touched again. Dragging the seek bar suspends
 * progress updates, and releasing it seeks the player to the chosen millisecond.
 */
package com.lanmerix.ud36282c6585d4742b23b08ba87ad43eb;

import android.app.Activity;
import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;

import java.lang.ref.WeakReference;
import java.util.concurrent.TimeUnit;

public class LanmerixMediaController extends FrameLayout implements SeekBar.OnSeekBarChangeListener{
    private static final String TAG = "LanmerixMediaController";
    private LanmerixMediaPlayer mPlayer;
    private Context mContext;
    private ViewGroup mAnchor;
    private SeekBar mSeekBar;
    private View mRoot;
    private WindowManager mWindowManager;
    /**
     * Milliseconds before an automatic FADE_OUT.
     */
    private static final int sDefaultTimeout = 4000;
    private static final int FADE_OUT = 1;
    private static final int SHOW_PROGRESS = 2;
    static final int FADE_IN = 3;

    /**
     * True between start and stop of a seek-bar drag; setProgress then returns 0 without touching
     * the views, so the thumb is not moved under the finger.
     */
    private boolean mDragging;
    /**
     * True while this view is added to the WindowManager; show adds it only when this is false.
     */
    private boolean mShowing = false;
    private TextView mTimeTextView;

    private Handler mHandler = new MessageHandler(this);
    /**
     * Lets the rewind-and-pause branch in showControls run only on the first call that reports the
     * player as not playing.
     */
    private boolean mFirstTime = true;

    public LanmerixMediaController(Context context, boolean useFastForward) {
        super( context);
        mContext = context;
        // The context must be an Activity, since it is cast to one here to get the window manager.
        mWindowManager = ((Activity) mContext).getWindowManager();
    }

    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        Log.d("MMC", "onWindowFocusChanged");
        // updateViewLayout needs the view to be attached, which mShowing stands for; here y puts
        // the bar inside the anchor's bottom edge, e.g. top 100 + height 600 - measured 80 gives
        // 620, whereas show() places it just below the anchor.
        if( mShowing ){
            WindowManager.LayoutParams p = new WindowManager.LayoutParams();
            p.gravity = Gravity.TOP | Gravity.LEFT;
            p.width = mAnchor.getWidth();
            p.height = WindowManager.LayoutParams.WRAP_CONTENT;

            p.x = mAnchor.getLeft();
            p.y = mAnchor.getTop() + mAnchor.getHeight() - getMeasuredHeight();

            p.format = PixelFormat.TRANSLUCENT;
            p.type = WindowManager.LayoutParams.TYPE_APPLICATION_PANEL;
            p.flags |= WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH;
            p.token = null;
            p.windowAnimations = 0;
            mWindowManager.updateViewLayout( this, p);
        }
    }

    public void setMediaPlayer( LanmerixMediaPlayer player ) {
        mPlayer = player;

    }

    /*
      Set the view that acts as the anchor for the control view.
      This can for example be a VideoView, or your Activity's main view.
     */
    public void setAnchorView( ViewGroup view ) {
        mAnchor = view;

        // Each call inflates and adds another controller view, anchored to the bottom of this
        // frame.
        FrameLayout.LayoutParams    frameParams =
                new FrameLayout.LayoutParams(
                        FrameLayout.LayoutParams.MATCH_PARENT,
                        FrameLayout.LayoutParams.WRAP_CONTENT,
                        Gravity.BOTTOM
                );

        View    v = makeControllerView();
        addView( v, frameParams );
    }

    protected View makeControllerView() {
        // Inflated without a parent, so its layout params come from the addView call in
        // setAnchorView.
        mRoot = ((LayoutInflater) mContext.getSystemService( Context.LAYOUT_INFLATER_SERVICE)).inflate( R.layout.media_controller, null);

        mRoot.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                Log.d(TAG, "onTouch");

                // Both press and release post FADE_IN and reset the icon; returning false leaves
                // the touch for the seek bar and button to handle.
                if (event.getAction() == MotionEvent.ACTION_DOWN){
                    showControls(mPlayer.isPlaying());
                }
                if (event.getAction() == MotionEvent.ACTION_UP){
                    showControls(mPlayer.isPlaying());
                }
                return false;
            }
        });
        mSeekBar = (SeekBar) mRoot.findViewById( R.id.seekBar);
        mSeekBar.setOnSeekBarChangeListener(this);

        mTimeTextView = (TextView) mRoot.findViewById( R.id.timeTextView);

        return mRoot;
    }

    public void showPauseButton(){
        Log.d("MMC", "showPauseButton");
        // The button is looked up on every call, and a layout without it is simply skipped.
        ImageButton    iButton = (ImageButton) mRoot.findViewById(R.id.playBtn);
        if(iButton != null)
            iButton.setBackgroundResource(R.drawable.pauseicon);

    }

    public void showPlayButton(){
        Log.d("MMC", "showPauseButton");
        ImageButton    iButton = (ImageButton) mRoot.findViewById(R.id.playBtn);
        if(iButton != null)
            iButton.setBackgroundResource(R.drawable.playicon);
    }

    public void show() {
        show(sDefaultTimeout);
    }

    public void show(int timeout) {
        // Adding happens only once per showing and only with an anchor set; the handler calls
        // below still run on every call.
        if (!mShowing && mAnchor != null) {
            WindowManager.LayoutParams tlp = new WindowManager.LayoutParams();
            tlp.gravity = Gravity.TOP | Gravity.LEFT;
            tlp.width = mAnchor.getWidth();
            tlp.height = WindowManager.LayoutParams.WRAP_CONTENT;


            tlp.x = mAnchor.getLeft();
            // The y position is the anchor's bottom edge, so the panel starts just below the
            // anchor.
            tlp.y = mAnchor.getTop() + mAnchor.getHeight();


            tlp.format = PixelFormat.TRANSLUCENT;
            tlp.type = WindowManager.LayoutParams.TYPE_APPLICATION_PANEL;
            tlp.flags |= WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM;
            tlp.token = null;
            tlp.windowAnimations = 0;
            mWindowManager.addView( this, tlp);
            mShowing = true;
        }

        Message msg = mHandler.obtainMessage( FADE_OUT);
        // A timeout of 0 leaves no FADE_OUT pending, so the bar stays until hide or hideControls
        // is called.
        if (timeout != 0) {
            mHandler.removeMessages(FADE_OUT);
            mHandler.sendMessageDelayed(msg, timeout);
        }

        Message msg2 = mHandler.obtainMessage(SHOW_PROGRESS);
        // Starts the progress loop; each SHOW_PROGRESS re-posts itself only under the conditions
        // checked in the handler.
        mHandler.sendMessage(msg2);
    }

    public void showControls(boolean isPlaying) {
        Log.d("MMC", "showControls");
        // The show itself happens later when the handler processes FADE_IN, which calls show()
        // with the default timeout.
        Message msg = mHandler.obtainMessage(FADE_IN);
        mHandler.removeMessages(FADE_IN);
        mHandler.sendMessage(msg);

        if( isPlaying ){
            showPauseButton();
        }else{
            showPlayButton();
            if( mFirstTime ){
                mFirstTime = false;
                // If the player is already past position 0, it is rewound and paused at once;
                // otherwise the loop below polls until the position moves past 0 and then does the
                // same, and it exits without acting if playback stops first.
                if( mPlayer.isPlaying() && mPlayer.getCurrentPosition() > 0 ){
                    mPlayer.seekTo(0);
                    mPlayer.pause();
                }else{
                    // wait until playback actually advances, then rewind and pause
                    while( mPlayer.isPlaying() && mPlayer.getCurrentPosition() == 0) {
                        if( mPlayer.isPlaying() && mPlayer.getCurrentPosition() > 0 ){
                            mPlayer.seekTo(0);
                            mPlayer.pause();
                            break;
                        }
                    }
                }
            }
        }

    }

    public void hideControls() {
        Log.d("MMC", "hideControls");
        Message msg = mHandler.obtainMessage(FADE_OUT);
        // Removing the pending timed FADE_OUT first means only this immediate one is handled.
        mHandler.removeMessages(FADE_OUT);
        mHandler.sendMessage(msg);
    }

    public boolean isShowing() {
        return mShowing;
    }

    public void hide() {
        if (mAnchor == null) {
            return;
        }

        // removeView throws IllegalArgumentException when the view is not attached; catching it
        // allows repeated calls, though the message removals are then skipped while mShowing is
        // still reset.
        try {
            mWindowManager.removeView( this);
            mHandler.removeMessages( FADE_OUT);
            mHandler.removeMessages( SHOW_PROGRESS);
            mHandler.removeMessages( FADE_IN);
        } catch (IllegalArgumentException ex) {
            Log.w(TAG, "already removed");
        }
        mShowing = false;
    }

    private int setProgress() {
        int position = 0;
        // Returns 0 without updating anything when no player is set or while dragging.
        if( mPlayer == null || mDragging ) {
            Log.w(TAG, "is Dragging");
            return position;
        }
        mSeekBar = (SeekBar) mRoot.findViewById( R.id.seekBar);
        position = mPlayer.getCurrentPosition();
        int duration = mPlayer.getDuration();

        // Max and progress are both in milliseconds, so seek-bar values map directly to player
        // positions.
        mSeekBar.setMax(duration);
        if( mSeekBar != null ) {
            mSeekBar.setProgress(position);
        }

        mSeekBar.setProgress(position);
        Log.w(TAG, "position : "+position);

        // For 3725000 ms this gives hours 1, minutes 62 - 60 = 2 and seconds 3725 - 3720 = 5,
        // shown as "1:02:05"; 65000 ms takes the else branch and shows "1:05".
        if(TimeUnit.MILLISECONDS.toHours(position) > 0){
            mTimeTextView.setText(String.format("%d:%02d:%02d",
                    TimeUnit.MILLISECONDS.toHours(position),
                    TimeUnit.MILLISECONDS.toMinutes(position) - TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(position)),
                    TimeUnit.MILLISECONDS.toSeconds(position) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(position))));
        }else{
            mTimeTextView.setText(String.format("%d:%02d",
                    TimeUnit.MILLISECONDS.toMinutes(position),
                    TimeUnit.MILLISECONDS.toSeconds(position) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(position))));
        }


        return position;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        mDragging = true;
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

        // The seek bar counts in milliseconds, so its progress is passed straight to seekTo; the
        // time text is formatted the same way as in setProgress.
        mPlayer.seekTo(seekBar.getProgress());

        if(TimeUnit.MILLISECONDS.toHours(seekBar.getProgress()) > 0){
            mTimeTextView.setText(String.format("%d:%02d:%02d",
                    TimeUnit.MILLISECONDS.toHours(seekBar.getProgress()),
                    TimeUnit.MILLISECONDS.toMinutes(seekBar.getProgress()) - TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(seekBar.getProgress())),
                    TimeUnit.MILLISECONDS.toSeconds(seekBar.getProgress()) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(seekBar.getProgress()))));
        }else{
            mTimeTextView.setText(String.format("%d:%02d",
                    TimeUnit.MILLISECONDS.toMinutes(seekBar.getProgress()),
                    TimeUnit.MILLISECONDS.toSeconds(seekBar.getProgress()) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(seekBar.getProgress()))));
        }

        // Cleared last; the SHOW_PROGRESS loop does not re-post while dragging, so updates resume
        // on the next show().
        mDragging = false;
    }

    /**
     * Holds the controller only weakly, so queued messages do not keep it alive; messages for a
     * collected controller or one with no player are dropped.
     */
    private static class MessageHandler extends Handler {
        private final WeakReference<LanmerixMediaController> mView;

        MessageHandler(LanmerixMediaController view) {
            mView = new WeakReference<LanmerixMediaController>(view);
        }
        @Override
        public void handleMessage(Message msg) {
            LanmerixMediaController view = mView.get();
            if( view == null || view.mPlayer == null ) {
                return;
            }
            int pos;
            switch (msg.what) {
                case FADE_OUT:
                    view.hide();
                    view.mShowing = false;
                    break;
                case SHOW_PROGRESS:
                    pos = view.setProgress();

                    if (!view.mDragging && view.mShowing && view.mPlayer.isPlaying()) {

                        msg = obtainMessage(SHOW_PROGRESS);
                        // The delay lines updates up with whole seconds: at 3250 ms it waits 1000
                        // - 250 = 750 ms, so the next update lands at 4000 ms.
                        sendMessageDelayed(msg, 1000 - (pos % 1000));
                    }
                    break;
                case FADE_IN:
                    // show() also restarts the FADE_OUT timer, so each FADE_IN pushes the
                    // automatic hide back by the default timeout.
                    view.show();
                    view.mShowing = true;
                    break;
            }
        }
    }
}
