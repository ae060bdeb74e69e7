/*
 * Records a single portrait video clip from camera 0 and passes its path and length on through
 * EventBus. The surface callbacks own the camera: surfaceCreated opens it, surfaceChanged starts
 * the preview, and surfaceDestroyed releases the camera, the recorder and the player. A tap on the
 * shot button prepares and starts the recorder and starts a countdown; a second tap, or the
 * countdown reaching zero, stops recording, posts the clip event and finishes the activity. If the
 * activity ends without a finished clip, onDestroy posts an event with a null path.
 */
package com.brarilin.glt.ui.media;

import android.content.pm.ActivityInfo;
import android.hardware.Camera;
import android.media.CamcorderProfile;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brarilin.glt.R;
import com.brarilin.glt.others.MediaEvent;
import com.brarilin.glt.util.AttachmentHelper;
import com.brarilin.glt.util.LogUtils;
import com.brarilin.glt.util.StatusBarColorUtils;
import com.brarilin.glt.util.StatusBarUtils;

import java.io.IOException;

import org.greenrobot.eventbus.EventBus;

public class CaptureVideoActivity extends AppCompatActivity implements SurfaceHolder.Callback, Camera.AutoFocusCallback {

    String TAG = "CaptureVideoActivity";

    private Camera mCamera;
    private MediaRecorder mMediaRecorder;
    private MediaPlayer mMediaPlayer;

    private SurfaceView mSurfaceView;
    private boolean mIsRecord = false;
    private String mMediaPath;

    private RelativeLayout rl_shot;
    private ImageView iv_status;
    private TextView tv_seconds;
    private TextView tv_status;

    private long startTime;
    private long endTime;
    private int second;
    /**
     * Set only after a clip event has been posted; onDestroy uses it to decide whether to post the
     * empty event.
     */
    private boolean captureDone = false;

    private final Handler mHandler = new Handler();
    /**
     * Each tick decrements first and then shows the value; at zero it stops recording and clears
     * the handler, otherwise it reschedules itself one second later.
     */
    private Runnable mUpdateStatusTimer = new Runnable() {
        @Override
        public void run() {
            second--;
            tv_seconds.setText(String.format("剩余%s''", String.valueOf(second)));
            LogUtils.v("gogogo second = " + second);
            if (second == 0) {// 时间到结束录制
                stopRecord();
                mHandler.removeCallbacksAndMessages(null);
            } else {
                mHandler.postDelayed(this, 1000);
            }
        }
    };

    private void runSeconds() {
        // Starting at 11 makes the first, immediate tick show 10, so recording stops about ten
        // seconds after it starts: 10 at 0 s, 9 at 1 s, and so on to 0 at 10 s.
        second = 11;
        // Clears any earlier countdown so that two timers never run at once.
        mHandler.removeCallbacksAndMessages(null);
        mHandler.post(mUpdateStatusTimer);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        StatusBarColorUtils.darkenStatusBar(this, R.color.white);
        StatusBarUtils.setStatusBarDarkFontMode(CaptureVideoActivity.this);
        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_capture_video);

        mSurfaceView = findViewById(R.id.surfaceview);
        // deprecated setting, but required on Android versions prior to 3.0
        mSurfaceView.getHolder().setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        // Tapping the preview requests an autofocus; the result is only logged in onAutoFocus.
        mSurfaceView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != mCamera) {
                    mCamera.autoFocus(CaptureVideoActivity.this);
                }
            }
        });

        rl_shot = findViewById(R.id.rl_shot);
        iv_status = findViewById(R.id.iv_status);
        tv_seconds = findViewById(R.id.tv_seconds);
        tv_status = findViewById(R.id.tv_status);

        // Camera setup waits for the surface callbacks registered here; the activity holds no
        // camera until surfaceCreated runs.
        mSurfaceView.getHolder().addCallback(this);
        initBtnClick();
    }

    private void initBtnClick() {
        rl_shot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!mIsRecord) {
                    Log.d(TAG, "首次点击开始录像 ");
                    try {
                        // Recording starts only when prepare succeeds; an IOException while
                        // preparing releases the half-configured recorder and leaves the recording
                        // state unchanged.
                        if (prepareVideoRecorder()) {
                            mMediaRecorder.start();
                            startTime = System.currentTimeMillis();
                            runSeconds();

                            // mIsRecord decides whether the next tap starts or stops recording, so
                            // it is set only after start has succeeded.
                            mIsRecord = true;
                            iv_status.setImageResource(R.drawable.shape_circle_red);
                            tv_seconds.setVisibility(View.VISIBLE);
                            tv_status.setText("点击停止录像");
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                        releaseMediaRecorder();
                    }
                } else {
                    Log.d(TAG, "再次点击停止录像");
                    stopRecord();
                }
            }
        });
    }

    /**
     * On any exception the recorder is released and the activity closes without a clip, so
     * onDestroy posts the null-path event.
     */
    private void stopRecord() {
        try {
            mMediaRecorder.stop();
            endTime = System.currentTimeMillis();
            // The recorder must be stopped before it is released, and the camera is locked back to
            // this process before it can be released.
            releaseMediaRecorder();
            mCamera.lock();

            iv_status.setImageResource(R.drawable.shape_circle_white);
            tv_seconds.setVisibility(View.GONE);
            tv_status.setText("点击开始录像");
            mIsRecord = false;
            mHandler.removeCallbacksAndMessages(null);
            if (mCamera != null) {
                mCamera.release();
                mCamera = null;
            }
            // Clip length is in whole seconds, truncated: a recording of 10400 ms gives 10.
            EventBus.getDefault().post(new MediaEvent(3, mMediaPath, (int) ((endTime - startTime) / 1000)));
            // Marked done before finish so that onDestroy does not post a second, empty event.
            captureDone = true;
            finish();
        } catch (Exception e) {
            e.printStackTrace();
            mHandler.removeCallbacksAndMessages(null);
            mIsRecord = false;
            releaseMediaRecorder();
            finish();
        }
    }

    /**
     * Returns false without touching the camera when the surface is gone; otherwise it configures
     * and prepares the recorder, throwing IOException if prepare fails.
     */
    private boolean prepareVideoRecorder() throws IOException {
        if (mSurfaceView == null) {
            return false;
        }

        // A new recorder gets a 15-second maximum duration; the countdown stops recording before
        // this limit is reached.
        if (mMediaRecorder == null) {
            mMediaRecorder = new MediaRecorder();
            mMediaRecorder.reset();
            mMediaRecorder.setMaxDuration(15000);
        }

        if (mCamera != null) {
            // The camera has to be unlocked before MediaRecorder can take it over;
            // releaseMediaRecorder locks it again.
            mCamera.unlock();
            mMediaRecorder.setCamera(mCamera);
        }

        // Step 2: Set sources
        mMediaRecorder.setAudioSource(MediaRecorder.AudioSource.CAMCORDER);
        mMediaRecorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
        mMediaRecorder.setOrientationHint(90); // 旋转90度

        // Step 3: Set a CamcorderProfile (requires API Level 8 or higher)
        mMediaRecorder.setProfile(CamcorderProfile.get(CamcorderProfile.QUALITY_480P));
        // A new output path is generated for each recording from the current time, and mMediaPath
        // keeps it for the event posted on stop.
        mMediaRecorder.setOutputFile(getOutputMediaFile());
        mMediaRecorder.setPreviewDisplay(mSurfaceView.getHolder().getSurface());

        // Step 6: Prepare configured MediaRecorder
        mMediaRecorder.prepare();
        return true;
    }


    private String getOutputMediaFile() {
        Log.d(TAG, "获取视频存储的位置 ");
        mMediaPath = AttachmentHelper.getFilePath(System.currentTimeMillis() + ".mp4");
        return mMediaPath;
    }

    /**
     * Does nothing when no recorder exists, so any call after the first only logs.
     */
    private void releaseMediaRecorder() {
        Log.d(TAG, "录制结束后释放资源 ");
        if (mMediaRecorder != null) {
            mMediaRecorder.reset();
            mMediaRecorder.release();
            mMediaRecorder = null;
            mCamera.lock();
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder surfaceHolder) {
        mSurfaceView = findViewById(R.id.surfaceview);
        if (mCamera == null) {
            mCamera = Camera.open(0);
            if (mCamera != null) {
                try {
                    mCamera.setPreviewDisplay(surfaceHolder);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder surfaceHolder, int i, int i1, int i2) {
        // Rotates the preview by 90 degrees to match the portrait lock and the recorder's
        // orientation hint.
        mCamera.setDisplayOrientation(90);
        mCamera.startPreview();
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
        // Clearing the surface makes prepareVideoRecorder refuse to record until surfaceCreated
        // restores it.
        mSurfaceView = null;
        releaseMediaRecorder();
        if (mCamera != null) {
            mCamera.stopPreview();
            mCamera.release();
            mCamera = null;
        }
        if (mMediaPlayer != null) {
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
    }

    @Override
    public void onAutoFocus(boolean success, Camera camera) {
        Log.v(TAG, "gogogo on auto focus = " + success);
    }

    @Override
    protected void onDestroy() {
        if (!captureDone) {
            EventBus.getDefault().post(new MediaEvent(3, null));
        }
        super.onDestroy();
    }
}
