/*
 * Uses only pointers 0 and 1. An event with fewer than two fingers, or a lifting finger, forgets
 * the baseline angle, and the next two-finger event only sets a new one.
 */
package com.fenvalio.android.GestureDetector;

import android.content.Context;
import android.view.MotionEvent;

/**
 * 旋转手势：两指连线的方向每次变化时报告转过的角度(度，顺时针为正)。
 */
public class RotateGestureDetector {
	public interface OnRotateGestureListener {
		boolean onRotate(RotateGestureDetector detector);
	}

	public static class SimpleOnRotateGestureListener implements OnRotateGestureListener {
		@Override
		public boolean onRotate(RotateGestureDetector detector) {
			return false;
		}
	}

	private OnRotateGestureListener mListener;
	private float mAngle = Float.NaN;
	private float mDelta = 0;

	public RotateGestureDetector(Context context, OnRotateGestureListener listener) {
		mListener = listener;
	}

	public boolean onTouchEvent(MotionEvent event) {
		int action = event.getActionMasked();
		if (event.getPointerCount() < 2 || action == MotionEvent.ACTION_POINTER_UP
				|| action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
			mAngle = Float.NaN;
			return false;
		}
		// atan2 works in screen coordinates, where y grows downward, so increasing angles turn
		// clockwise on screen.
		float angle = (float) Math.toDegrees(Math.atan2(event.getY(1) - event.getY(0), event.getX(1) - event.getX(0)));
		if (action != MotionEvent.ACTION_MOVE || Float.isNaN(mAngle)) {
			mAngle = angle;
			return true;
		}
		float delta = angle - mAngle;
		// Wraps the step into the range -180 to 180: going from 170 to -170 degrees, the raw step
		// -340 becomes +20.
		if (delta > 180) {
			delta -= 360;
		} else if (delta < -180) {
			delta += 360;
		}
		mAngle = angle;
		mDelta = delta;
		return mListener.onRotate(this);
	}

	public float getRotationDegreesDelta() {
		return mDelta;
	}
}
