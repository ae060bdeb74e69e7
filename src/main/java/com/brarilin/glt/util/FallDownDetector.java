/*
 * Watches the default accelerometer for a near-weightless reading and, if the phone then stays
 * still, shows an alert that cannot be dismissed with Back, with a ten-second countdown that
 * places a phone call when it runs out or when the user taps the dialog's button. Creating the
 * object registers the listener at once. onSensorChanged moves between a resting state and a
 * falling state, fills a rolling buffer of acceleration magnitudes, and after five seconds asks
 * isNotMoving whether to alert. The countdown posts to a main-looper handler: message 0 updates
 * the label and message 1 triggers the call. resetAll clears the timer, the pending call message,
 * the dialog, the buffer and the state; it runs from stop, from the dialog's dismiss listener and
 * before each call.
 */
package com.brarilin.glt.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Build;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.brarilin.glt.R;

import java.util.Arrays;
import java.util.List;

/**
 * 跌倒检测
 *
 */

public class FallDownDetector implements SensorEventListener {

    // 加速度器正常状态
    private static final int STATE_SITTING = 0;
    // 跌倒危险状态,失重
    private static final int STATE_FALL = 1;

    // 运动检测的最小加速度
    private static final int WALKING_DELTA_ACC = 1;
    private static final String TAG = "FallDownDetector";
    /**
     * Exclusive lower and upper bounds, in the sensor's m/s² units, of the magnitude range treated
     * as weightlessness; the static block sets them to 0.2 and 0.7.
     */
    private static final double[] fallBetween = new double[2];

    // 发生失重到超时提醒的间隔
    private static final long NOTICE_TIME_AFTER_FALL = 5 * 1000;
    // 记录失重时间段加速度的个数
    private static final int BUFFER_SIZE = 50;

    // 提醒弹窗
    private AlertDialog fallAlertDialog;
    /**
     * The dialog's button view: tapping it calls at once, and each tick relabels it with the
     * seconds left.
     */
    private TextView downTimeTextView;

    private final SensorManager mSensorManager;

    /**
     * True only when an accelerometer was found and the listener was registered; otherwise stop()
     * does nothing.
     */
    private boolean sensorSupported = false;
    // 当前状态
    private int currentState = STATE_SITTING;
    // 记录跌倒时加速度
    private float[] fallData = new float[3];
    // 记录失重时间段的加速度
    private final double[] fallLongRecordData = new double[BUFFER_SIZE];
    private final Activity mContext;

    // 失重的开始时间
    private long fallTimeStart;
    /**
     * Set when the alert is raised and cleared by resetAll; while it is true, sensor events are
     * ignored.
     */
    private boolean waitResponse;
    // 当前倒计时
    private CountDownTimer countDownTimer;


    static {
        fallBetween[0] = 0.2;
        fallBetween[1] = 0.7;
    }

    public FallDownDetector(Activity context) {
        mContext = context;
        mSensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        List<Sensor> sensors = mSensorManager.getSensorList(Sensor.TYPE_ACCELEROMETER);
        // With no accelerometer, no listener is registered and the object stays inert.
        if (null != sensors && sensors.size() > 0) {
            sensorSupported = true;
            Sensor sensor = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
            mSensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_UI);
        }
    }

    /**
     * 无论是否在弹频都停止检测
     */
    public void stop() {
        if (!sensorSupported) return;
        mSensorManager.unregisterListener(this);
        // Dismissing fires the dismiss listener, which also runs resetAll; the explicit call below
        // covers the case where no dialog is showing, and running it twice does no harm.
        if (fallAlertDialog != null && fallAlertDialog.isShowing()) {
            fallAlertDialog.dismiss();
        }
        resetAll();
    }

    private void resetAll() {
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
        // Dropping a pending message 1 keeps a queued "time up" from dialling after a reset; label
        // messages (0) may still arrive but are skipped because the dialog is then null.
        mHandler.removeMessages(1);
        fallAlertDialog = null;
        waitResponse = false;
        Arrays.fill(fallLongRecordData, 0D);
        fallTimeStart = 0;
        currentState = STATE_SITTING;
    }

    /**
     * Bound to the main looper, so label changes and the call run on the UI thread.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1) {
                // 倒计时时间到 直接拨号
                reportEventNow();
            } else {
                if (fallAlertDialog != null) {
                    final Resources resources = mContext.getResources();
                    // msg.obj is the seconds left plus one, as posted by onTick.
                    String string = resources.getString(R.string.fall_down_upload, String.valueOf(msg.obj));
                    downTimeTextView.setText(string);
                }
            }
        }
    };

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        if (waitResponse) return; // 弹窗中无需处理事件
        if (fallAlertDialog != null) return; // 同上
        if (event.sensor.getType() != Sensor.TYPE_ACCELEROMETER) {
            return;
        }
        float xA = event.values[0];
        float yA = event.values[1];
        float zA = event.values[2];

        // Magnitude of the acceleration vector: a phone lying flat reads about (0, 0, 9.8), giving
        // acc ≈ 9.8, while free fall gives a value near 0.
        double acc = Math.sqrt(Math.pow(xA, 2D) + Math.pow(yA, 2D) + Math.pow(zA, 2D));
        if (acc < 9D) {
            Log.i("FallDownDetector", "onSensorChanged acc = " + acc);
        }

        if (acc > fallBetween[0] && acc < fallBetween[1]) { // 失重情况 或者跌倒
            // Only the first weightless reading starts a fall; further weightless readings keep
            // the original fallTimeStart and fallData.
            if (currentState != STATE_FALL) { // 向失重初始状态变化
                currentState = STATE_FALL;
                fallTimeStart = System.currentTimeMillis();
                fallData[0] = xA;
                fallData[1] = yA;
                fallData[2] = zA;
                Log.i(TAG, "falling ... fallData is " + Arrays.toString(fallData) + ", acc = " + acc);
                Toast.makeText(mContext, "有猛烈撞击事件", Toast.LENGTH_LONG).show();
            }
        } else if (currentState == STATE_FALL) { // 重新活动
            // While falling, each reading outside the weightless range is timed from the start of
            // the fall. Readings in the first second are dropped, so the impact itself is not
            // buffered.
            long deltaT = System.currentTimeMillis() - fallTimeStart;
            if (deltaT < 1000) return;
            // Shifts the buffer left by one and appends the new value, so it holds the latest 50
            // magnitudes with the newest at the end.
            System.arraycopy(fallLongRecordData, 1, fallLongRecordData, 0, BUFFER_SIZE - 1);
            fallLongRecordData[BUFFER_SIZE - 1] = acc; // 记录失重到超时期间的加速度
            // Weightless readings during a fall skip this branch, so the decision waits for the
            // next reading outside the range that arrives at least five seconds after the fall
            // began.
            if (deltaT >= NOTICE_TIME_AFTER_FALL) {
                if (isNotMoving()) {
                    waitResponse = true;
                    responseToUser(); //提醒用户
                } else { // 重新恢复为 非静止状态
                    Toast.makeText(mContext, "重新活动，取消撞击识别结果", Toast.LENGTH_LONG).show();
                    Log.w(TAG, "非静止状态");
                    // Magnitudes already buffered stay in place until resetAll; the next
                    // weightless reading starts a new fall.
                    currentState = STATE_SITTING;
                }
            }
        }
    }

    /**
     * ACTION_CALL dials directly and needs the CALL_PHONE permission, otherwise startActivity
     * throws SecurityException. Resetting first also removes the dialog and timer.
     */
    private void reportEventNow() {
        if (fallAlertDialog != null && fallAlertDialog.isShowing()) { // 取消正在显示的dialog
            fallAlertDialog.dismiss();
        }
        resetAll();
        String number = "10086";
        Uri uri = Uri.parse("tel:" + number);
        Intent intent = new Intent(Intent.ACTION_CALL, uri);
        mContext.startActivity(intent);
    }

    private void responseToUser() {
        // resetAll nulls the dialog, so each alert builds a fresh one and re-binds
        // downTimeTextView.
        if (fallAlertDialog == null) {
            @SuppressLint("InflateParams") View dialogView
                    = LayoutInflater.from(mContext).inflate(R.layout.dialog_fall_down, null);
            downTimeTextView = dialogView.findViewById(R.id.btn_yes);
            downTimeTextView.setOnClickListener((id) -> reportEventNow());

            // Not cancellable, and the key listener consumes Back, so the dialog closes only
            // through the button, the countdown ending, or stop().
            fallAlertDialog = new AlertDialog.Builder(mContext)
                    .setView(dialogView)
                    .setCancelable(false)
                    .setOnKeyListener((DialogInterface dialog, int keyCode, KeyEvent event)
                            -> keyCode == KeyEvent.KEYCODE_BACK) // 不响应返回按钮
                    .setOnDismissListener((dialog) -> resetAll())
                    .create();
        }
        fallAlertDialog.show();
        // Ten seconds, ticking once per second; the timer is kept so resetAll can cancel it.
        countDownTimer = new CountDownTimer(10 * 1000, 1 * 1000) {

            public void onTick(long millisUntilFinished) {
                // Whole seconds left, e.g. 9990 ms gives s = 9 and the label shows 10. Vibration
                // happens when s is even, so on every other tick.
                long s = millisUntilFinished / 1000;
                if (s % 2 == 0) { // 震动
                    vibrate();
                }
                mHandler.obtainMessage(0, s + 1).sendToTarget();
            }

            @Override
            public void onFinish() {
                mHandler.obtainMessage(1).sendToTarget();
            }
        }.start();
    }

    /**
     * A one-second vibration on API 26 and above, and a half-second one on older versions.
     */
    private void vibrate() {
        Vibrator vibrator = (Vibrator) mContext.getApplicationContext().getSystemService(Context.VIBRATOR_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            vibrator.vibrate(VibrationEffect.createOneShot(1000, VibrationEffect.DEFAULT_AMPLITUDE));
        } else {
            vibrator.vibrate(500);
        }
    }

    /**
     * Walks the buffer from oldest to newest. It returns true at the first zero slot, returns
     * false as soon as two neighbours differ by more than 1, and otherwise returns true. Example:
     * 9.8 then 9.9 differ by 0.1, so it continues; 9.8 then 11.2 differ by 1.4, so it returns
     * false. Because values fill from the end, a partly filled buffer has a zero at index 0 and
     * returns true at once.
     */
    private boolean isNotMoving() {
        for (int i = 0; i < BUFFER_SIZE - 1; i++) {
            if (fallLongRecordData[i] == 0D) return true;
            double diff = Math.abs(fallLongRecordData[i + 1] - fallLongRecordData[i]);
            if (diff > WALKING_DELTA_ACC) return false; // 判断传感器是否还在变化
        }
        return true;
    }
}
