/*
 * Draws an oval fitted to a geographic bound through the map view's renderer, styled by a
 * PlaneOption. Nothing appears until a bound is set, and a null bound passed to setGeoBound is
 * ignored so the last accepted one stays.
 */
package com.fenvalio.android.maps.overlay;

import com.fenvalio.android.maps.GeoBound;
import com.fenvalio.android.maps.MapView;
import com.fenvalio.android.maps.MapViewRender;
import com.fenvalio.android.maps.Overlay;
import com.fenvalio.android.maps.renderoption.PlaneOption;

import javax.microedition.khronos.opengles.GL10;

/**
 * 椭圆覆盖物，支持显示、更新
 */
public final class OvalOverlay extends Overlay {
	/**
	 * 椭圆覆盖物属性实例
	 */
	private PlaneOption mOption;
	/**
	 * 坐标边界
	 */
	private GeoBound mBound;
	
	/**
	 * Starts with a fixed stroke color and zero stroke width, the same values the ring and polygon
	 * overlays set.
	 */
	public OvalOverlay() {
		mOption = new PlaneOption();
		mOption.setStrokeColor(16776960);
		mOption.setStrokeWidth(0);
	}
	
	/**
	 * 设置椭圆覆盖物对象的属性
	 * @param option PlaneOption对象
	 */
	public void setOption(PlaneOption option) {
		mOption = option;
	}
	
	/**
	 * 获取椭圆覆盖物对象的属性
	 * @return PlaneOption对象
	 */
	public PlaneOption getOption() {
		return mOption;
	}
	
	/**
	 * 设置椭圆显示区域的坐标边界
	 * @param bound 坐标边界
	 */
	public void setGeoBound(GeoBound bound) {
		if (bound != null) {
			mBound = bound;
		}
	}
	
	/**
	 * 获取椭圆显示区域的坐标边界
	 * @return 坐标边界
	 */
	public GeoBound getGeoBound() {
		return mBound;
	}
	
	@Override
	public void draw(GL10 gl, MapView mapView, boolean shadow) {
		if (shadow) {
			return;
		}
		if (mOption == null || mBound == null) {
			return;
		}
		MapViewRender render = mapView.getMapViewRender();
		render.drawOval(gl, mOption, mBound);
	}
}
