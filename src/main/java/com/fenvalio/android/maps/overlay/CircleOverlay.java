/*
 * Holds a ring's center, radius and style option, and on each non-shadow draw pass hands them to
 * the map view's renderer. The setters drop null centers and negative radii, so draw only has to
 * check that a center and an option are present.
 */
package com.fenvalio.android.maps.overlay;

import com.fenvalio.android.maps.GeoPoint;
import com.fenvalio.android.maps.MapView;
import com.fenvalio.android.maps.MapViewRender;
import com.fenvalio.android.maps.Overlay;
import com.fenvalio.android.maps.renderoption.CircleOption;

import javax.microedition.khronos.opengles.GL10;

/**
 * 环类型覆盖物，支持显示、更新
 */
public class CircleOverlay extends Overlay {
	/**
	 * 环类型覆盖物属性实例
	 */
	private CircleOption mOption;
	/**
	 * 地理坐标
	 */
	private GeoPoint mCenter;
	/**
	 * 环半径
	 */
	private int mRadius;
	
	/**
	 * The defaults are a fixed stroke color, zero stroke width and zero radius. No center is set,
	 * so nothing is drawn until setCenter is called.
	 */
	public CircleOverlay() {
		mOption = new CircleOption();
		mOption.setStrokeColor(16776960);
		mOption.setStrokeWidth(0);
		mRadius = 0;
	}
	
	/**
	 * 设置环对象的属性
	 * @param option CircleOption对象
	 */
	public void setOption(CircleOption option) {
		mOption = option;
	}
	
	/**
	 * 获取环对象的属性
	 * @return CircleOption对象
	 */
	public CircleOption getOption() {
		return mOption;
	}
	
	/**
	 * 设置环的地理坐标
	 * @param point 地理坐标
	 */
	public void setCenter(GeoPoint point) {
		if (point != null) {
			mCenter = point;
		}
	}
	
	/**
	 * 获取环的地理坐标
	 * @return 环的地理坐标
	 */
	public GeoPoint getCenter() {
		return mCenter;
	}
	
	/**
	 * 设置环半径，负值被忽略
	 * @param radius 环半径
	 */
	public void setRadius(int radius) {
		// Zero is accepted, while a negative value keeps the previous radius.
		if (radius >= 0) {
			mRadius = radius;
		}
	}
	
	/**
	 * 获取环半径
	 * @return radius 环半径
	 */
	public int getRadius() {
		return mRadius;
	}
	
	@Override
    public void draw(GL10 gl, MapView mapView, boolean shadow) {
		if (shadow) {
			return;
		}
		if (mCenter == null || mOption == null) {
			return;
		}
		MapViewRender render = mapView.getMapViewRender();
		render.drawRound(gl, mOption, mCenter, mRadius);
    }
}
