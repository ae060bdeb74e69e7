/*
 * Drives a MediaRecorder from one toggle button and a once-per-second ticker on the main thread. A
 * non-null recorder marks a recording in progress: the button tests it to start or stop, and
 * onStop tests it to decide whether to discard. startTime, set once recording has begun, feeds
 * both the on-screen counter and the length reported on completion.
 */
package com.brarilin.glt.util.audio;

import android.app.Dialog;
import android.content.Context;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brarilin.glt.util.AttachmentHelper;
import com.brarilin.glt.util.toast.ToastUtils;

import java.io.File;

/**
 * Records one voice note from the microphone into the attachment folder (AMR). 开始录音 starts,
 * 停止录音 or reaching the maximum length ends it and hands the file and its whole seconds to the
 * listener; the caller dismisses the dialog. Dismissing while recording throws the clip away.
 */
public class AudioRecordDialog extends Dialog {

    public interface OnAudioRecordCompleteListener {
        void recordComplete(String filePath, int during);
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final TextView tvTime;
    private final Button btnRecord;
    private OnAudioRecordCompleteListener listener;
    /**
     * Read on every tick, so a new value applies from the next second.
     */
    private int maxSeconds = 60;
    private MediaRecorder recorder;
    private String filePath;
    private long startTime;

    /**
     * The first run comes right after start and shows 0''/60'' with the default limit; at the
     * limit it stops the recording instead of rescheduling.
     */
    private final Runnable ticker = new Runnable() {
        @Override
        public void run() {
            int seconds = elapsedSeconds();
            tvTime.setText(String.format("%d''/%d''", seconds, maxSeconds));
            if (seconds >= maxSeconds) {
                stopRecord();
            } else {
                handler.postDelayed(this, 1000);
            }
        }
    };

    public AudioRecordDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setGravity(Gravity.CENTER);
        int padding = (int) (24 * context.getResources().getDisplayMetrics().density);
        root.setPadding(padding, padding, padding, padding);
        tvTime = new TextView(context);
        tvTime.setGravity(Gravity.CENTER);
        btnRecord = new Button(context);
        btnRecord.setText("开始录音");
        btnRecord.setOnClickListener(v -> {
            if (recorder == null) {
                startRecord();
            } else {
                stopRecord();
            }
        });
        root.addView(tvTime);
        root.addView(btnRecord);
        setContentView(root);
    }

    public void setMaxSeconds(int maxSeconds) {
        this.maxSeconds = maxSeconds;
    }

    public void setOnAudioRecordCompleteListener(OnAudioRecordCompleteListener listener) {
        this.listener = listener;
    }

    private void startRecord() {
        // Named by the current time in milliseconds, so each recording gets its own file.
        filePath = AttachmentHelper.getFilePath(System.currentTimeMillis() + ".amr");
        recorder = new MediaRecorder();
        try {
            recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
            recorder.setOutputFile(filePath);
            recorder.prepare();
            recorder.start();
        } catch (Exception e) {
            // A recorder that failed to set up or start is released, so the next tap builds a
            // fresh one.
            releaseRecorder();
            ToastUtils.show("录音失败，请重试");
            return;
        }
        // Timing starts only after start() has succeeded, so setup time is not counted.
        startTime = SystemClock.elapsedRealtime();
        btnRecord.setText("停止录音");
        handler.post(ticker);
    }

    private void stopRecord() {
        // Removing the ticker first keeps it from calling stopRecord a second time.
        handler.removeCallbacks(ticker);
        // Whole seconds, truncated: 59.9 s reports 59, and a stop from the ticker at the limit
        // reports the limit.
        int during = elapsedSeconds();
        try {
            recorder.stop();
        } catch (RuntimeException e) {
            // stopped before any audio arrived: there is no clip
            releaseRecorder();
            // The empty file is removed so that no clip without audio is left in the folder.
            new File(filePath).delete();
            btnRecord.setText("开始录音");
            ToastUtils.show("录音失败，请重试");
            return;
        }
        releaseRecorder();
        btnRecord.setText("开始录音");
        // Called after stop and release, so the file is finalized when it is handed over.
        if (listener != null) listener.recordComplete(filePath, during);
    }

    private int elapsedSeconds() {
        // elapsedRealtime is not affected by wall-clock changes, so the count can't jump.
        return (int) ((SystemClock.elapsedRealtime() - startTime) / 1000);
    }

    private void releaseRecorder() {
        if (recorder != null) {
            recorder.release();
            recorder = null;
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (recorder != null) {
            // The ticker is removed before release so it can't reach stopRecord on a null
            // recorder; the listener is not called for this clip.
            handler.removeCallbacks(ticker);
            releaseRecorder();
            new File(filePath).delete();
        }
    }
}
