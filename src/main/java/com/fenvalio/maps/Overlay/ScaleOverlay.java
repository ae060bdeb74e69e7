/*
 * Draws a map scale bar: a distance label above an outlined horizontal bar with end ticks,
 * anchored at the point given to setPoint. Each frame it takes a round distance for the current
 * zoom level from a fixed table and halves it until the bar fits in a third of the view width. It
 * then renders the label texture and draws the line segments through native OpenGL calls.
 */
package com.fenvalio.maps.Overlay;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Typeface;

import com.fenvalio.android.maps.MapView;
import com.fenvalio.android.maps.Overlay;
import com.fenvalio.maps.AndroidJni;
import com.fenvalio.maps.DeviceInfo;
import com.fenvalio.maps.Texture.UtilTextureBase;
import com.fenvalio.maps.Texture.UtilTextureString;

import java.util.Locale;

import javax.microedition.khronos.opengles.GL10;

public class ScaleOverlay extends Overlay {

	private static final int SACLE_MAX_WIDTH = 200;
	private static final int FONT_SIZE = 14;
	private static final int FONT_STROKE = 2;

	private static final int[] FONT_COLORS = { 0xFF505050 };
	private static final int[] FONT_STROKE_COLORS = { 0xFFFFFFFF };
	private static final int LINE_HEIGHT = 5;
	private static final int[] LINE_WIDTHS = { 4, 2 };
	private static final int[] LINE_COLORS = { 0xFFFFFFFF, 0xFF505050 };

	protected UtilTextureString mDrawable;
	private Point mPoint;
	private float mDensity = 1.0f;
	/**
	 * Distances in meters per zoom level, indexed by zoom level minus one, so the zoom level must
	 * lie between 1 and 18.
	 */
	private final int[] mFixedScale = { 3200000, 1600000, 800000, 400000,
			200000, 100000, 46000, 24000, 12000, 8000, 4000, 2000, 1000, 500,
			250, 120, 60, 30 };

	public ScaleOverlay(Context context) {
		mDensity = DeviceInfo.getResDensity(context);
		Typeface tf = Typeface.create(Typeface.DEFAULT, Typeface.NORMAL);
		mDrawable = new UtilTextureString(tf,
				(int) (FONT_SIZE * mDensity),
				FONT_COLORS,
				null,
				(int) (SACLE_MAX_WIDTH * mDensity),
				1,
				UtilTextureBase.BoundType.BOUND_TYPE_LEFTBOTTOM,
				(int) (FONT_STROKE * mDensity),
				FONT_STROKE_COLORS);
	}

	public void setPoint(int x,int y) {
		if(mPoint == null) {
			mPoint = new Point();
		}
		mPoint.x = x;
		mPoint.y = y;
	}

	@Override public void onRemoved() {
		if(mDrawable != null) {
			mDrawable.Release();
			mDrawable = null;
		}
		super.onRemoved();
	}

	@Override public void draw(GL10 gl, MapView mapView, boolean shadow) {
		if(isVisible() && !shadow && mDrawable != null && mPoint != null) {
			int zl = mapView.getZoomLevel();
			// Example: zoom 10 gives index 9 and 8000/2 = 4000 m; on a 1080-pixel-wide view the
			// limit is 360, so a 500-pixel bar halves once to 250 pixels and 2000 m.
			int meters = mFixedScale[zl - 1]/2;
			float pixels = mapView.getProjection().metersToEquatorPixels(meters);
			int width = mapView.getWidth()/3;
			while (pixels > width) {
				pixels = pixels/2;
				meters = meters/2;
			}
			String str;
			// Kilometers use integer division, so 1500 m shows as "1km", while exactly 1000 m
			// stays "1000m".
			if (meters > 1000)
				str = String.format(Locale.getDefault(), "%dkm", meters/1000);
			else
				str = String.format(Locale.getDefault(), "%dm", meters);

			mDrawable.setTitle(str);
			mDrawable.DrawTexture(gl,mPoint.x + LINE_WIDTHS[0],mPoint.y - LINE_WIDTHS[0] - LINE_HEIGHT, 0);
			drawLine(gl, mapView, (int) pixels);
		}
	}

	private void drawLine(GL10 gl, MapView mapView, int length) {
		int h = (int) (LINE_HEIGHT * mDensity);

		int[] pt = { 0, 0, 0, 0 };
		int x = mPoint.x + LINE_WIDTHS[0]/2;
		int y = mPoint.y - LINE_WIDTHS[0]/2;

		// Two passes: the wide white lines first, then the narrow dark ones over them, which
		// outlines the bar; each pass draws the bar and a tick of height h at each end.
		for (int i = 0; i < LINE_WIDTHS.length; ++i) {
			int w = (int) (LINE_WIDTHS[i] * mDensity);
			int r = Color.red(LINE_COLORS[i]);
			int g = Color.green(LINE_COLORS[i]);
			int b = Color.blue(LINE_COLORS[i]);
			int a = Color.alpha(LINE_COLORS[i]);

			pt[0] = x;	pt[1] = y;	pt[2] = x + length;	pt[3] = y;
			AndroidJni.OpenglPolyline(pt, w, r, g, b, a);

			pt[0] = x;	pt[1] = y - h;	pt[2] = x;	pt[3] = y;
			AndroidJni.OpenglPolyline(pt, w, r, g, b, a);

			pt[0] = x + length;	pt[1] = y - h;	pt[2] = x + length;	pt[3] = y;
			AndroidJni.OpenglPolyline(pt, w, r, g, b, a);
		}
	}
}
