/*
 * Turns overlay geometry into engine draw calls. Points are projected to screen pixels as flat int
 * arrays; polygons are filled and optionally outlined, and lines are solid or cut into dashes.
 * Circles and ovals become 72-point polygons, and icons are drawn as textures placed by an anchor.
 * Each color is split into red, green, blue and alpha before the native call.
 */
package com.fenvalio.android.maps;

import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.Drawable;

import com.fenvalio.android.Overlay.RenderManager;

import com.fenvalio.android.maps.renderoption.DrawableOption;
import com.fenvalio.android.maps.renderoption.LineOption;
import com.fenvalio.android.maps.renderoption.PlaneOption;
import com.fenvalio.maps.AndroidJni;

import java.util.ArrayList;

import javax.microedition.khronos.opengles.GL10;

/**
 * 覆盖物的绘制：把地理坐标经MapView的投影换成屏幕像素，再用地图引擎的图元画出。
 */
public class MapViewRender {
	/** 椭圆和圆用多少段折线逼近 */
	private static final int ROUND_SEGMENTS = 72;
	private MapView mMapView;

	public MapViewRender(MapView mapView) {
		mMapView = mapView;
	}

	private int[] toPixels(ArrayList<GeoPoint> points) {
		Projection projection = mMapView.getProjection();
		// Layout is x0, y0, x1, y1, ..., and one Point is reused for every projection.
		int[] xy = new int[points.size() * 2];
		Point p = new Point();
		for (int i = 0; i < points.size(); i++) {
			projection.toPixels(points.get(i), p);
			xy[2 * i] = p.x;
			xy[2 * i + 1] = p.y;
		}
		return xy;
	}

	private void drawPlane(PlaneOption option, int[] xy) {
		int fill = option.getFillColor();
		AndroidJni.OpenglFillPolygon(xy, Color.red(fill), Color.green(fill), Color.blue(fill), Color.alpha(fill));
		// A stroke width of 0 or less draws only the fill.
		if (option.getStrokeWidth() > 0) {
			// The outline repeats the first vertex at the end to close the ring; for example, a
			// triangle's 6 values become 8.
			int[] ring = new int[xy.length + 2];
			System.arraycopy(xy, 0, ring, 0, xy.length);
			ring[xy.length] = xy[0];
			ring[xy.length + 1] = xy[1];
			drawLine(ring, option.getStrokeWidth(), option.getStrokeColor(), option.isDottedLine());
		}
	}

	private void drawLine(int[] xy, int width, int color, boolean dotted) {
		int r = Color.red(color), g = Color.green(color), b = Color.blue(color), a = Color.alpha(color);
		if (!dotted) {
			AndroidJni.OpenglPolyline(xy, width, r, g, b, a);
			return;
		}
		// 虚线：每段线按线宽的3倍切成小段，隔一段画一段
		float dash = Math.max(3 * width, 6);
		// Each pass takes one segment from a vertex to the next, and the loop ends when no next
		// vertex is left.
		for (int i = 0; i + 3 < xy.length; i += 2) {
			float x0 = xy[i], y0 = xy[i + 1], x1 = xy[i + 2], y1 = xy[i + 3];
			float len = (float) Math.hypot(x1 - x0, y1 - y0);
			// Dash length is three times the width but at least 6 pixels, so width 1 gives 6 and
			// width 4 gives 12. Stepping by two dash lengths leaves an equal gap after each dash,
			// and the last dash is clipped at the segment's end. A zero-length segment draws
			// nothing.
			for (float s = 0; s < len; s += 2 * dash) {
				float e = Math.min(s + dash, len);
				int[] seg = {(int) (x0 + (x1 - x0) * s / len), (int) (y0 + (y1 - y0) * s / len),
						(int) (x0 + (x1 - x0) * e / len), (int) (y0 + (y1 - y0) * e / len)};
				AndroidJni.OpenglPolyline(seg, width, r, g, b, a);
			}
		}
	}

	public void drawPolygon(GL10 gl, PlaneOption option, ArrayList<GeoPoint> points) {
		// Fewer than two points are skipped.
		if (option == null || points == null || points.size() < 2) {
			return;
		}
		drawPlane(option, toPixels(points));
	}

	public void drawPolyline(GL10 gl, LineOption option, ArrayList<GeoPoint> points) {
		if (option == null || points == null || points.size() < 2) {
			return;
		}
		// Polylines are always drawn solid here.
		drawLine(toPixels(points), option.getStrokeWidth(), option.getStrokeColor(), false);
	}

	/**
	 * 以center为圆心、radius米为半径的圆。
	 */
	public void drawRound(GL10 gl, PlaneOption option, GeoPoint center, int radius) {
		if (option == null || center == null) {
			return;
		}
		Point c = mMapView.getProjection().toPixels(center, null);
		// Meters are converted at the equator and divided by cos(latitude), which grows the pixel
		// radius away from the equator; at 60 degrees it doubles.
		float r = mMapView.getProjection().metersToEquatorPixels(radius)
				/ (float) Math.cos(Math.toRadians(center.getLatitudeE6() / 1E6));
		drawPlane(option, ellipse(c.x, c.y, r, r));
	}

	/**
	 * 内切于bound的椭圆。
	 */
	public void drawOval(GL10 gl, PlaneOption option, GeoBound bound) {
		if (option == null || bound == null || bound.getLeftTop() == null || bound.getRightBottom() == null) {
			return;
		}
		Point lt = mMapView.getProjection().toPixels(bound.getLeftTop(), null);
		Point rb = mMapView.getProjection().toPixels(bound.getRightBottom(), null);
		// Halves of the absolute width and height are used, so swapped corners give the same
		// ellipse.
		drawPlane(option, ellipse((lt.x + rb.x) / 2f, (lt.y + rb.y) / 2f, Math.abs(rb.x - lt.x) / 2f, Math.abs(rb.y - lt.y) / 2f));
	}

	private int[] ellipse(float cx, float cy, float rx, float ry) {
		int[] xy = new int[ROUND_SEGMENTS * 2];
		for (int i = 0; i < ROUND_SEGMENTS; i++) {
			// Points are even 5-degree steps. The last one stops a step short of the first, and
			// drawPlane closes the ring.
			double t = 2 * Math.PI * i / ROUND_SEGMENTS;
			xy[2 * i] = (int) (cx + rx * Math.cos(t));
			xy[2 * i + 1] = (int) (cy + ry * Math.sin(t));
		}
		return xy;
	}

	public void drawDrawable(GL10 gl, DrawableOption option, Drawable drawable, GeoPoint point) {
		if (point == null) {
			return;
		}
		drawDrawable(gl, option, drawable, mMapView.getProjection().toPixels(point, null));
	}

	/**
	 * 图标按option的锚点比例对准point。
	 */
	public void drawDrawable(GL10 gl, DrawableOption option, Drawable drawable, Point point) {
		if (drawable == null || point == null) {
			return;
		}
		int w = drawable.getIntrinsicWidth();
		int h = drawable.getIntrinsicHeight();
		// Drawables with no positive intrinsic size are skipped.
		if (w <= 0 || h <= 0) {
			return;
		}
		// A texture of 0 means none is available for this drawable, so nothing is drawn.
		long texture = RenderManager.mDrawableManager.getTexture(drawable);
		if (texture == 0) {
			return;
		}
		// With no option the anchor is bottom center, the same as DrawableOption's defaults.
		float ax = option == null ? 0.5f : option.getAnchorX();
		float ay = option == null ? 1.0f : option.getAnchorY();
		// The top-left corner is the point minus the anchor's share of the size; a 40x60 icon at
		// (200, 300) with anchor (0.5, 1) starts at (180, 240).
		AndroidJni.DrawTexture(texture, (int) (point.x - w * ax), (int) (point.y - h * ay), point.x, point.y, 0);
	}
}
