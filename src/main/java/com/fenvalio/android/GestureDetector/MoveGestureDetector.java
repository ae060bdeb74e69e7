/*
 * Turns touch events into pan steps, each one the change in the mean finger position since the
 * last event. onTouchEvent must receive every event of a gesture, because the stored centre is
 * valid only between DOWN and UP or CANCEL.
 */
package com.fenvalio.android.GestureDetector;

import android.content.Context;
import android.graphics.PointF;
import android.view.MotionEvent;

/**
 * 平移手势：跟踪所有手指的中心点，每次移动时报告中心点的位移。
 * 手指数目变化时重新取中心点，位移不会跳变。
 */
public class MoveGestureDetector {
	public interface OnMoveGestureListener {
		boolean onMove(MoveGestureDetector detector);
	}

	public static class SimpleOnMoveGestureListener implements OnMoveGestureListener {
		@Override
		public boolean onMove(MoveGestureDetector detector) {
			return false;
		}
	}

	private OnMoveGestureListener mListener;
	private PointF mFocus;
	private PointF mFocusDelta = new PointF();

	public MoveGestureDetector(Context context, OnMoveGestureListener listener) {
		mListener = listener;
	}

	public boolean onTouchEvent(MotionEvent event) {
		int action = event.getActionMasked();
		switch (action) {
			case MotionEvent.ACTION_DOWN:
			case MotionEvent.ACTION_POINTER_DOWN:
			case MotionEvent.ACTION_POINTER_UP:
				// On POINTER_UP the lifting finger is still in the event, so it is skipped.
				// Fingers at (0,0) and (100,0) give a centre of (50,0). Lifting the second resets
				// the centre to (0,0), so the next MOVE measures from there instead of reporting a
				// 50px jump.
				mFocus = focus(event, action == MotionEvent.ACTION_POINTER_UP ? event.getActionIndex() : -1);
				return true;
			case MotionEvent.ACTION_MOVE:
				if (mFocus == null) {
					mFocus = focus(event, -1);
					return true;
				}
				PointF now = focus(event, -1);
				mFocusDelta.set(now.x - mFocus.x, now.y - mFocus.y);
				mFocus = now;
				return mListener.onMove(this);
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				mFocus = null;
				return true;
		}
		return false;
	}

	private static PointF focus(MotionEvent event, int skip) {
		float x = 0, y = 0;
		int n = 0;
		for (int i = 0; i < event.getPointerCount(); i++) {
			if (i == skip) {
				continue;
			}
			x += event.getX(i);
			y += event.getY(i);
			n++;
		}
		// With no fingers counted, the centre is (0,0).
		return n == 0 ? new PointF() : new PointF(x / n, y / n);
	}

	/**
	 * 上一次移动中手指中心点的位移(像素)。
	 */
	public PointF getFocusDelta() {
		// The same PointF is overwritten on every move, so a caller that keeps it must copy it.
		return mFocusDelta;
	}
}
