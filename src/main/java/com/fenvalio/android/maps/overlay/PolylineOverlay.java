/*
 * Keeps a point list and a LineOption and, in the normal pass, hands both to
 * MapViewRender.drawPolyline, which projects the points and draws a solid line.
 */
package com.fenvalio.android.maps.overlay;

import com.fenvalio.android.maps.GeoPoint;
import com.fenvalio.android.maps.MapView;
import com.fenvalio.android.maps.MapViewRender;
import com.fenvalio.android.maps.Overlay;
import com.fenvalio.android.maps.renderoption.LineOption;

import java.util.ArrayList;

import javax.microedition.khronos.opengles.GL10;

/**
 * 折线对象：按顺序连接各点。
 */
public final class PolylineOverlay extends Overlay {
	/**
	 * 线覆盖物属性实例
	 */
	private LineOption mOption;
	/**
	 * 地理坐标集合
	 */
	private ArrayList<GeoPoint> mPoints;

	public PolylineOverlay() {
		// Gives a default option so draw works before setOption is called.
		mOption = new LineOption();
	}

	/**
	 * 设置折线的属性
	 * @param option LineOption对象
	 */
	public void setOption(LineOption option) {
		// A null option is stored as well; drawPolyline then returns without drawing.
		mOption = option;
	}

	/**
	 * 设置折线的点的集合，含null的集合不被采用。
	 * @param points 地理坐标的集合
	 */
	public void setPoints(ArrayList<GeoPoint> points) {
		if (points == null || points.contains(null)) {
			return;
		}
		// The list is kept by reference, so later edits to it show on the next frame.
		mPoints = points;
	}

	@Override
	public void draw(GL10 gl, MapView mapView, boolean shadow) {
		if (shadow || mPoints == null || mPoints.size() < 2) {
			return;
		}
		MapViewRender render = mapView.getMapViewRender();
		render.drawPolyline(gl, mOption, mPoints);
	}
}
