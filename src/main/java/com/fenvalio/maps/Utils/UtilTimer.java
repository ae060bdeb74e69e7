package com.fenvalio.maps.Utils;

import android.os.Handler;

//Timer 定时器类
public class UtilTimer {

	/**
	 * Callbacks run on the thread of the Looper that created the timer.
	 */
	public interface OnTimerListener {
		//定时触发
		/**
		 * onTimer()函数为timer触发函数，由上次触发，经过delaytime时间后被调用
		 *
		 * @param iTimerId : 定时器ID
		 *
		 */
		void onTimer(int iTimerId);

		//定时结束
		/**
		 * onTimerEnd()函数为timer停止函数,调用stopTimer停止计时器后此函数被调用
		 *
		 * @param iTimerId : 定时器ID
		 *
		 */
		void onTimerEnd(int iTimerId);
	}

	private Handler					mTimerHandler;	// 定时器的handler，用于启动定时循环和停止定时器
	private OnTimerListener	mListener; 		// 事件监听器接口，用于触发超时的监听
	private int							mTimerID; 		// 当前定时器的ID
	private boolean					mRunning; 		// 当前计时器是否正在运行的标志
	private long						mDelayMillis; 	// Timer触发延时

	/**
	 * UtilTimer Construct
	 * @param listener, Timer触发接口
	 */
	public UtilTimer(OnTimerListener listener) {
		mListener = listener;
		mTimerID = -1;
		mRunning = false;
		mDelayMillis = 0;
		// Bound to the constructing thread's Looper, so construct the timer on a thread that has
		// one, usually the main thread.
		mTimerHandler = new Handler();
	}

	/**
	 * 开始Timer计时
	 * @param iTimerID, TimerID, 标识Timer
	 * @param millis,   Timer的定时延时, 例如millis = 100，定时为0.1s调用onTimer函数
	 */
	public void startTimer(int iTimerID, int millis) {
		// Calling start again while running drops the pending runnable and restarts with the new
		// delay.
		mTimerID = iTimerID;
		mRunning = true;
		mDelayMillis  = millis;
		mTimerHandler.removeCallbacks(mRunnable);
		mTimerHandler.postDelayed(mRunnable, millis);
	}

	/**
	 * 停止Timer计时
	 */
	public void stopTimer() {
		mRunning = false;
		mTimerHandler.removeCallbacks(mRunnable);

		if (mListener != null) {
			// onTimerEnd is called even if the timer was never started, with id -1.
			mListener.onTimerEnd(mTimerID);
		}
	}

	/**
	 * Timer主函数体
	 */
	private Runnable mRunnable = new Runnable() {
		public void run() {
			// Guards against a run that was already dispatched when stopTimer was called.
			if (mRunning == false) {
				return;
			}
			if (mListener != null) {
				mListener.onTimer(mTimerID);
			}
			// Rescheduled after the callback, so the period is the delay plus the callback's own
			// run time.
			mTimerHandler.postDelayed(this, mDelayMillis);
		}
	};

}
