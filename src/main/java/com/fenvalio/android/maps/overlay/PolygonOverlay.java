/*
 * Keeps a checked list of vertices and a PlaneOption, and on each non-shadow pass asks the map
 * view's renderer to draw the polygon. setPoints is where points are accepted, and draw checks
 * size and null entries again before rendering.
 */
package com.fenvalio.android.maps.overlay;

import com.fenvalio.android.maps.GeoPoint;
import com.fenvalio.android.maps.MapView;
import com.fenvalio.android.maps.MapViewRender;
import com.fenvalio.android.maps.Overlay;
import com.fenvalio.android.maps.renderoption.PlaneOption;

import java.util.ArrayList;

import javax.microedition.khronos.opengles.GL10;

/**
 * 多边形对象，支持显示、更新。
 */
public final class PolygonOverlay extends Overlay {
	/**
	 * 面覆盖物属性实例
	 */
	private PlaneOption mOption;
	/**
	 * 地理坐标集合
	 */
	private ArrayList<GeoPoint> mPoints;
	
	public PolygonOverlay() {
		mOption = new PlaneOption();
		mOption.setStrokeColor(16776960);
		mOption.setStrokeWidth(0);
	}
	
	/**
	 * 设置多边形对象的属性
	 * @param option PlaneOption对象
	 */
	public void setOption(PlaneOption option) {
		mOption = option;
	}
	
	/**
	 * 获取多边形对象的属性
	 * @return PlaneOption对象
	 */
	public PlaneOption getOption() {
		return mOption;
	}

	/**
	 * 设置多边形对象的点的集合。该集合中的点依次相连接形成多边形。
	 * @param points 多边形地理坐标的集合
	 */
	public void setPoints(ArrayList<GeoPoint> points) {
		if (points == null)
			return;
		// A rejected list, such as one with two or 10001 points, leaves the previous vertices in
		// place. An accepted list is stored as given, not copied.
		if(points.size() <= 2 || points.size() > 10000)
			return;
		if (points.contains(null))
			return;
		// Duplicates are found by reference (==), so distinct GeoPoint objects with equal
		// coordinates pass. At 10000 points the pairwise check makes 49,995,000 comparisons.
		for (int i = 0; i < points.size(); i++) {
			for (int j = i + 1; j < points.size(); j++) {
				if (points.get(i) == points.get(j)) {
					return;
				}
			}
		}
		mPoints = points;
	}
	
	/**
	 * 获取多边形对象的点的集合。
	 * @return 多边形的地理坐标集合
	 */
	public ArrayList<GeoPoint> getPoints() {
		return mPoints;
	}

	@Override
	public void draw(GL10 gl, MapView mapView, boolean shadow) {
		super.draw(gl, mapView, shadow);
		if (shadow) {
			return;
		}
		if (mPoints == null || mPoints.size() < 2) {
			return;
		}
		if (mPoints.contains(null)) {
			return;
		}
		MapViewRender render = mapView.getMapViewRender();
		render.drawPolygon(gl, mOption, mPoints);
	}
	
}
