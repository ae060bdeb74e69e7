/*
 * Plays looping ringtones and vibration for calls through one process-wide instance that owns a
 * single MediaPlayer. Incoming calls use handleStartRingAndVibrate and handleStopRingAndVibrate,
 * and outgoing waiting tones use startCallWaitingRing and stopCallWaitingRing. Each start reads
 * the device ringer mode into ringMode, and the matching stop acts on that stored value, so a stop
 * must follow the start it undoes. All play methods share mMediaPlayer, and stopRing releases it
 * whichever tone it holds. Vibration repeats through the system vibrator until virateCancle is
 * called.
 */
package com.brarilin.glt.trtccalling.ui;

import android.app.Activity;
import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Vibrator;
import android.util.Log;

import com.brarilin.glt.R;
import com.brarilin.glt.common.sharePreference.OtherSp;

/**
 * 声音和震动管理类
 */

public class RingVibrateHelper {
    /**
     * Created lazily by getInstance on first call and then kept for the life of the process.
     */
    private static RingVibrateHelper instance;
    private        Activity          mActivity;
    
    private MediaPlayer    mMediaPlayer;
    private AudioManager   audioManager;
    /**
     * Written by both start methods and read by both stop methods, so a later start overwrites the
     * mode an earlier pair's stop will use. Because it defaults to silent, a stop before any start
     * touches neither the player nor the vibrator.
     */
    private              int ringMode = AudioManager.RINGER_MODE_SILENT; // 静音 0    震动 1     正常 2
    private              Uri alert;
    public               boolean isCallWaitingRing;          //一直响着的电话，包括拨打电话和通话呼叫等待
    public               boolean isIncomingCallRingAndVibrate;  //一般不响着的电话铃声，包括来电等铃声
    
    private RingVibrateHelper() {
    }
    
    public static RingVibrateHelper getInstance() {
        if (instance == null) {
            instance = new RingVibrateHelper();
        }
        return instance;
    }
    
    /**
     * 获取铃声模式
     */
    private int getRingMode(Context context) {
        // Also caches the AudioManager in the field as a side effect.
        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        return audioManager.getRingerMode();
    }
    
    //----------------Voip来电处理
    
    public void handleStartRingAndVibrate(Activity activity) {
        mActivity = activity;
        // The ringer mode decides the outcome: vibrate mode only vibrates, normal mode rings and
        // vibrates, and silent mode does neither.
        ringMode = getRingMode(activity);
        if (ringMode == AudioManager.RINGER_MODE_VIBRATE) {
            vibrate(mActivity);
        } else if (ringMode == AudioManager.RINGER_MODE_NORMAL) {
            playIncomingRing(mActivity);
            vibrate(mActivity);
        }
        
        // Set even in silent mode, when nothing was started.
        isIncomingCallRingAndVibrate = true;
    }
    
    public void handleStopRingAndVibrate() {
        // Uses the mode and activity stored by handleStartRingAndVibrate rather than the current
        // ringer mode, so it undoes exactly what was started, provided no other start ran in
        // between.
        if (ringMode == AudioManager.RINGER_MODE_VIBRATE) {
            virateCancle(mActivity);
        } else if (ringMode == AudioManager.RINGER_MODE_NORMAL) {
            stopRing();
            virateCancle(mActivity);
        }
        
        isIncomingCallRingAndVibrate = false;
    }
    
    //---------------拨打电话，呼叫等待
    public void startCallWaitingRing(Activity activity) {
        ringMode = getRingMode(activity);
        // Outside normal mode no tone plays and the flag stays unchanged.
        if (ringMode == AudioManager.RINGER_MODE_NORMAL) {
            playCallWaitingRing(activity);
            isCallWaitingRing = true;
        }
    }
    
    public void stopCallWaitingRing() {
        // stopRing releases the shared player, so this also ends any other tone that player holds.
        if (ringMode == AudioManager.RINGER_MODE_NORMAL) {
            stopRing();
            isCallWaitingRing = false;
        }
        
    }
    
    public void playIncomingRing(final Activity activity) {
        try {
            // A stored custom ringtone URL is used once: it is cleared only after start succeeds,
            // so the next incoming call falls back to the default ringtone. If preparing fails,
            // the URL stays stored.
            if (!OtherSp.getInstance().getKeyMusicurl().equals("")) {
                // If a player already exists, this call starts nothing new and the current tone
                // keeps playing.
                if (mMediaPlayer == null) {
                    mMediaPlayer = new MediaPlayer();//创建一个MediaPlayer对象用于播放声音
                    mMediaPlayer.setDataSource(OtherSp.getInstance().getKeyMusicurl());//设置解码的资源uri
                    mMediaPlayer.setAudioStreamType(AudioManager.STREAM_RING);//设置要在哪个声道播放
                    mMediaPlayer.setLooping(true);//设置循环播放
                    mMediaPlayer.prepare();//准备播放
                    mMediaPlayer.start();//开始播放
                    
                    OtherSp.getInstance().setKeyMusicurl("");
                }
            } else {
                // Same guard as the custom branch: an existing player blocks the default ringtone.
                if (mMediaPlayer == null) {
                    //系统自带的铃声资源uri
                    alert = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE);
                    mMediaPlayer = new MediaPlayer();//创建一个MediaPlayer对象用于播放声音
                    mMediaPlayer.setDataSource(activity, alert);//设置解码的资源uri
                    mMediaPlayer.setAudioStreamType(AudioManager.STREAM_RING);//设置要在哪个声道播放
                    mMediaPlayer.setLooping(true);//设置循环播放
                    mMediaPlayer.prepare();//准备播放
                    mMediaPlayer.start();//开始播放
                }
            }
            
            
        } catch (Exception e) {
            Log.e("Exception", e.toString());
            // Only a player made by this call can fail here; stopRing releases it.
            stopRing();
        }
    }
    
    /*播放呼叫铃声，使用自定义响铃*/
    public void playCallWaitingRing(final Activity activity) {
        try {
            // Unlike the other players, this one is always created anew; a player that already
            // exists is released first.
            stopRing();
            mMediaPlayer = new MediaPlayer();
            // Raw resources are stored inside the package file, so the descriptor's start offset
            // and length pick out the sound within it.
            AssetFileDescriptor assetFileDescriptor = activity.getResources().openRawResourceFd(R.raw.call_waiting_ring);
            mMediaPlayer.setDataSource(assetFileDescriptor.getFileDescriptor(), assetFileDescriptor.getStartOffset(), assetFileDescriptor.getLength());//设置解码的资源uri
            mMediaPlayer.setAudioStreamType(AudioManager.STREAM_RING);//设置要在哪个声道播放
            mMediaPlayer.setLooping(true);//设置循环播放
            mMediaPlayer.prepare();    //准备播放
            mMediaPlayer.start();     //开始播放
        } catch (Exception e) {
            Log.e("Exception", e.toString());
        }
    }
    
    public void playNoSignalRing(final Activity activity) {
        try {
            // Does nothing while another tone holds the player; call stopRing first to switch to
            // the no-signal tone.
            if (mMediaPlayer == null) {
                mMediaPlayer = new MediaPlayer();
                AssetFileDescriptor assetFileDescriptor = activity.getResources().openRawResourceFd(R.raw.no_signal);
                mMediaPlayer.setDataSource(assetFileDescriptor.getFileDescriptor(), assetFileDescriptor.getStartOffset(), assetFileDescriptor.getLength());//设置解码的资源uri
                mMediaPlayer.setAudioStreamType(AudioManager.STREAM_RING);//设置要在哪个声道播放
                mMediaPlayer.setLooping(true);//设置循环播放
                mMediaPlayer.prepare();    //准备播放
                mMediaPlayer.start();     //开始播放
            }
            
        } catch (Exception e) {
            Log.e("Exception", e.toString());
        }
    }
    
    public void stopRing() {
        try {
            // A playing player is stopped; any existing player is then released and cleared.
            if (mMediaPlayer != null) {
                // The finally block releases and clears the player even if isPlaying or stop
                // throws, so the next play method can create a fresh one.
                try {
                    if (mMediaPlayer.isPlaying()) {
                        mMediaPlayer.stop();//停止掉这个铃声资源
                    }
                } finally {
                    mMediaPlayer.release();//回收掉
                    mMediaPlayer = null;
                }
            }
        } catch (Exception e) {
            Log.e("Exception", e.toString());
        }
    }
    
    /**
     * 来电震动
     */
    public void vibrate(final Activity activity) {
        Vibrator vibrator = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
        // Android reads these as alternating off and on durations in milliseconds, so this waits 1
        // s and then vibrates 1 s. Repeat index 0 loops that 2 s cycle until cancel.
        long pattern[] = {1000, 1000, 1000, 1000}; // OFF/ON/OFF/ON...
        vibrator.vibrate(pattern, 0);            //从下标0开始循环震动
    }
    
    /**
     * 来电结束，关闭震动
     */
    public void virateCancle(final Activity activity) {
        // Stops the looping pattern started by vibrate; without this call it would repeat
        // indefinitely.
        Vibrator vibrator = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
        vibrator.cancel();
    }
}
