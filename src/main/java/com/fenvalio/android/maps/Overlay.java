/*
 * Gives every overlay no-op defaults: nothing is drawn, every event is declined, and the overlay
 * is always visible. Subclasses override only the hooks they use.
 */
package com.fenvalio.android.maps;

import android.view.KeyEvent;
import android.view.MotionEvent;

import javax.microedition.khronos.opengles.GL10;

/**
 * 覆盖物基类。地图每帧按添加顺序调用draw（先shadow后正常），触摸和按键事件从最上层开始分发，
 * 返回true表示已处理。
 */
public abstract class Overlay {
	public void draw(GL10 gl, MapView mapView, boolean shadow) {
	}

	/**
	 * 地图调用的绘制入口，交给三参数的draw。
	 * @return 是否需要继续重绘
	 */
	public boolean draw(GL10 gl, MapView mapView, boolean shadow, long when) {
		draw(gl, mapView, shadow);
		// Always returns false, so the default never asks for another frame.
		return false;
	}

	/**
	 * 从地图移除时调用，释放纹理等资源。
	 */
	public void onRemoved() {
	}

	/**
	 * Returning true consumes the tap; the base declines it.
	 */
	public boolean onTap(GeoPoint point, MapView mapView) {
		return false;
	}

	public boolean onLongPress(GeoPoint point, MapView mapView) {
		return false;
	}

	public boolean onTouchEvent(MotionEvent event, MapView mapView) {
		return false;
	}

	public boolean onKeyDown(int keyCode, KeyEvent event, MapView mapView) {
		return false;
	}

	public boolean onKeyUp(int keyCode, KeyEvent event, MapView mapView) {
		return false;
	}

	/**
	 * 不可见的覆盖物不绘制，也不接收事件；默认可见。
	 */
	public boolean isVisible() {
		return true;
	}
}
