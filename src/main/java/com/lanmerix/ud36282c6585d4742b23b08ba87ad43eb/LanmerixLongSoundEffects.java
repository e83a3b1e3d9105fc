/*
 * Measures a sound's length by preparing a throwaway MediaPlayer from one of four sources, and
 * keeps any player longer than five seconds in a map keyed by the exact path string it was given.
 * getSoundFileDuration fills that map through insertMediaPlayerWithFilePath, and the play, loop
 * and stop methods look players up by the same string, so a path must be measured or inserted
 * first or those calls do nothing. Pausing records which cached players were playing in a second
 * map, and resuming restarts those players and empties it. Unloading stops and releases every
 * cached player and clears both maps.
 */
package com.lanmerix.ud36282c6585d4742b23b08ba87ad43eb;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.os.Message;
import android.util.Log;

import com.android.vending.expansion.zipfile.ZipResourceFile;
import com.lanmerix.helper.LanmerixExpansionFileManager;

import java.util.HashMap;
import java.util.Set;

/**
 * 사운드 이펙트 중 지속 시간이 긴 사운드들을 처리합니다.
 * */
public class LanmerixLongSoundEffects {

    //사운드 이펙트 최대 지속 시간(구분 기준)
    private final long LIMIT_SOUND_DURATION = 5;
    private static final String TAG = "LanmerixLongSoundEffects";
    /**
     * Path string to prepared player for sounds longer than the limit; players stay prepared here
     * until unloadAllLongSoundEffects releases them.
     */
    private HashMap<String, MediaPlayer> mPathMediaPlayerMap;
    /**
     * Players that pauseAllLongSoundEffects actually paused, so resume restarts only those and not
     * every cached sound.
     */
    private HashMap<String, MediaPlayer> mCurrentPathMediaPlayerMap;
    /**
     * Needed for opening assets and for the expansion-file manager's descriptor lookup.
     */
    private Context mContext;

    /**
     * LanmerixLongSoundEffects 생성자입니다.
     * */
    public LanmerixLongSoundEffects(Message message , Context context) {
        mContext = context;
        mPathMediaPlayerMap = new HashMap<>();
        mCurrentPathMediaPlayerMap = new HashMap<>();
    }

    /**
     * local(assets/files)에 있는 사운드 파일의 진짜 duration을 구해오고, 5초보다 크면 따로 처리를 해준다..
     * */
    public float getSoundFileDuration(String fileUri){
        Log.d("getSoundFileDuration", fileUri);
        //local 사운드 리소스 임시로 미디어 플레이어 만들어서 duration 가져오기
        MediaPlayer mediaPlayerForDuration = new MediaPlayer();
        // prepare() below is the synchronous call, so the duration is ready once it returns and
        // this listener has no work to do.
        mediaPlayerForDuration.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mediaPlayer) {
                return;
            }
        });

        mediaPlayerForDuration.setOnVideoSizeChangedListener(new MediaPlayer.OnVideoSizeChangedListener() {
            @Override
            public void onVideoSizeChanged(MediaPlayer mediaPlayer, int width, int height) {
                return;
            }
        });

        try {
            // A leading "/" means a filesystem path; anything else is opened as a name inside the
            // app's assets.
            if( fileUri.startsWith("/")){
                //check expansionFile is valid or not
                LanmerixExpansionFileManager manager = LanmerixExpansionFileManager.getInstance();
                // An available expansion file is checked first, so the zip branch is taken only
                // when there is none.
                if( manager.getHasExpansionFile() ) {
                    //Expansion File
                    Log.d("getSoundFileDuration", "Use Expansion File");
                    AssetFileDescriptor afd = manager.getAssetFileDescriptor(mContext, fileUri);
                    mediaPlayerForDuration.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
                }else if( manager.getResourceType().equalsIgnoreCase(Constants.RESOURCE_TYPE_ZIP) ){
                    //Zip file
                    Log.d("getSoundFileDuration", "Use Zip File");
                    // For example "/sdcard/res/data.zip/sfx/boom.ogg" gives zipPath
                    // "/sdcard/res/data.zip" and filePathInZip "sfx/boom.ogg"; a path without
                    // ".zip/" leaves no second part, and the resulting index exception goes to the
                    // catch, which returns 0.
                    String[] zipPathParts =  fileUri.split(".zip/");
                    String zipPath = zipPathParts[0] + ".zip";
                    String filePathInZip = zipPathParts[1];
                    ZipResourceFile zipFile = new ZipResourceFile(zipPath);
                    AssetFileDescriptor assetFileDescriptor = zipFile.getAssetFileDescriptor(filePathInZip);
                    mediaPlayerForDuration.setDataSource(assetFileDescriptor.getFileDescriptor(), assetFileDescriptor.getStartOffset(), assetFileDescriptor.getLength());
                }else {
                    //General file path
                    mediaPlayerForDuration.setDataSource(fileUri);
                }

            }else{
                AssetFileDescriptor afd = mContext.getAssets().openFd(fileUri);
                mediaPlayerForDuration.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
                // The player keeps its own reference to the data once setDataSource returns, so
                // the descriptor can be closed here.
                afd.close();
            }
            mediaPlayerForDuration.prepare();
            mediaPlayerForDuration.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mediaPlayer) {
                    Log.d(TAG, mediaPlayer + "onCompletion");
                }
            });
            // Returning false from onError makes MediaPlayer go on to call the completion listener
            // set above.
            mediaPlayerForDuration.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
                    Log.d(TAG, mediaPlayer + "onError : " + what + ", extra : " + extra);
                    return false;
                }
            });
        }catch (Exception e){
            // Any failure releases the temporary player and reports 0 seconds, so nothing is
            // cached for that path.
            mediaPlayerForDuration.release();
            Log.e(TAG, "error: " + e.getMessage(), e);
            return 0;
        }
        // getDuration is in milliseconds; 7250 ms becomes 7.25 s and is cached, while 4800 ms
        // becomes 4.8 s and is released.
        float duration = mediaPlayerForDuration.getDuration() * 0.001f;
        Log.d(TAG, "soundeffect duration : "+Float.toString(duration));
        // The comparison is strict, so a sound of exactly 5.0 s is not cached but released. A cached
        // player is keyed by the same fileUri string that the play methods receive.
        if(duration > LIMIT_SOUND_DURATION){	// we'll make a separate cache for these long sound effects

            insertMediaPlayerWithFilePath(mediaPlayerForDuration,fileUri);
        }else{
            mediaPlayerForDuration.release();
        }

        return duration;
    }

    /**
     * 파일경로와 MediaPlayer를 Key-Value쌍으로 저장합니다.
     * */
    public void insertMediaPlayerWithFilePath(MediaPlayer mediaPlayer, String fileUri){
        // Keys are matched as exact strings; a later insert for the same string replaces the
        // mapped player.
        if(mPathMediaPlayerMap != null)
            mPathMediaPlayerMap.put(fileUri, mediaPlayer);
    }

    /**
     * 전달받은 파일경로가 긴 사운드 이펙트에 해당하는지 Check합니다.
     * */
    public boolean isLongSoundEffect(String filePath){
        Log.d(TAG, "called isLongSoundEffect "+filePath);
        boolean longSoundEffectExists = false;

        if(mPathMediaPlayerMap != null){
            MediaPlayer longMediaPlayer = mPathMediaPlayerMap.get(filePath);
            if(longMediaPlayer != null){
                Log.d(TAG, filePath +"long sound effect true");
                longSoundEffectExists = true;
            }
        }

        return longSoundEffectExists;
    }

    /**
     * 전달받은 filePath에 해당하는 Sound이펙트를 1회 재생합니다.
     * */
    public void playLongSoundEffect(String filePath){
        // A sound already playing is paused and rewound so this call restarts it from the
        // beginning instead of being ignored.
        if(!mPathMediaPlayerMap.isEmpty()){
            MediaPlayer soundPlayer = mPathMediaPlayerMap.get(filePath);
            if(soundPlayer != null && soundPlayer.isPlaying()){
                soundPlayer.pause();
                soundPlayer.seekTo(0);
            }
            if(soundPlayer != null){
                soundPlayer.setLooping(false);
                Log.d(TAG, "called playLongSoundEffect"+filePath);
                soundPlayer.start();
            }
        }
    }

    /**
     * 전달받은 filePath에 해당하는 Sound이펙트를 반복재생합니다.
     * */
    public void playLongSoundEffectLoop(String filePath){

        if(!mPathMediaPlayerMap.isEmpty()){
            MediaPlayer soundPlayer = mPathMediaPlayerMap.get(filePath);
            // Unlike the one-shot play, there is no rewind, so a paused player continues from
            // where it stopped.
            if(soundPlayer != null){
                soundPlayer.setLooping(true);
                soundPlayer.start();
            }
        }
    }

    /**
     * 전체 Sound이펙트를 해제합니다.
     * */
    public void unloadAllLongSoundEffects(){
        Log.d(TAG, "called unloadAllLongSoundEffects");

        // After this loop and the clears below, every play call is a no-op until paths are
        // measured again.
        Set<String> keySet = mPathMediaPlayerMap.keySet();
        for (String key : keySet) {
            MediaPlayer prevMediaPlayer = mPathMediaPlayerMap.get(key);
            prevMediaPlayer.stop();
            prevMediaPlayer.release();
        }

        mPathMediaPlayerMap.clear();
        mCurrentPathMediaPlayerMap.clear();
    }

    /**
     * 진행 중인 Sound이펙트를 일시정지합니다.
     * */
    public void pauseAllLongSoundEffects(){
        Set<String> keySet = mPathMediaPlayerMap.keySet();
        for (String key : keySet) {
            MediaPlayer player = mPathMediaPlayerMap.get(key);
            // Only players that are actually playing are recorded, so sounds that were already
            // idle stay idle after resume.
            if(player.isPlaying()){
                mCurrentPathMediaPlayerMap.put(key, player);
                player.pause();
            }
        }

    }

    /**
     * 일시정지된 Sound이펙트를 재생합니다.
     * */
    public void resumeAllLongSoundEffects(){
        Set<String> keySet = mCurrentPathMediaPlayerMap.keySet();
        for (String key : keySet) {
            MediaPlayer player = mCurrentPathMediaPlayerMap.get(key);
            player.start();
        }
        // Cleared so a second resume without a new pause starts nothing.
        mCurrentPathMediaPlayerMap.clear();
    }

    /**
     * 해당 파일의 Sound이펙ㅌ를 정지합니다.
     * */
    public void stopLongSoundEffect(String filePath){
        Log.d(TAG, "stopLongSoundEffect "+filePath);
        if(!mPathMediaPlayerMap.isEmpty()){
            MediaPlayer soundPlayer = mPathMediaPlayerMap.get(filePath);
            if(soundPlayer != null && soundPlayer.isPlaying()){
                // pause plus seekTo(0) is used instead of stop(), because a stopped MediaPlayer
                // would have to be prepared again before it could start.
                soundPlayer.pause();
                soundPlayer.seekTo(0);
            }
        }
    }

}
