/*
 * Converts between screen pixels and microdegree GeoPoints through the map's Project, which works
 * in degrees.
 */
package com.fenvalio.android.core;

import android.graphics.Point;
import android.graphics.PointF;

import com.fenvalio.android.maps.GeoPoint;
import com.fenvalio.android.maps.Projection;
import com.fenvalio.maps.Map.Project;

/**
 * MapView的投影：以GeoPoint(微度)为单位，换算交给地图的Project。
 */
public class GeoProjection implements Projection {
	private Project mProject;

	public GeoProjection(Project project) {
		mProject = project;
	}

	@Override
	public GeoPoint fromPixels(int x, int y) {
		PointF geo = mProject.screenToGeo(x, y);
		// Degrees become microdegrees rounded to the nearest value, so 39.5 becomes 39500000.
		// Screen x pairs with longitude and y with latitude, matching geoToScreen's argument order
		// below.
		return new GeoPoint((int) Math.round(geo.y * 1E6), (int) Math.round(geo.x * 1E6));
	}

	@Override
	public Point toPixels(GeoPoint in, Point out) {
		// A null out gets a new Point; otherwise out is filled and returned.
		if (out == null) {
			out = new Point();
		}
		PointF p = mProject.geoToScreen(in.getLongitudeE6() / 1E6, in.getLatitudeE6() / 1E6);
		out.x = Math.round(p.x);
		out.y = Math.round(p.y);
		return out;
	}

	@Override
	public float metersToEquatorPixels(float meters) {
		return mProject.metersToEquatorPixels(meters);
	}
}
