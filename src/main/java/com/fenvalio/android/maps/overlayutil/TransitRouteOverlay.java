/*
 * Draws one public-transit route result over the map. For each segment of the chosen line it draws
 * the segment path as a native OpenGL polyline, puts a transfer icon at the start of each segment
 * after the first, and places start and end markers. setData must supply a result before draw does
 * anything. The ItemizedOverlay base holds no items, since size returns 0, yet it still gets the
 * station marker and a draw call after the route.
 */
package com.fenvalio.android.maps.overlayutil;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.fenvalio.android.maps.GeoPoint;
import com.fenvalio.android.maps.ItemizedOverlay;
import com.fenvalio.android.maps.MapView;
import com.fenvalio.android.maps.MapViewRender;
import com.fenvalio.android.maps.OverlayItem;
import com.fenvalio.android.maps.Projection;
import com.fenvalio.android.maps.TTransitLine;
import com.fenvalio.android.maps.TTransitResult;
import com.fenvalio.android.maps.TTransitSegmentInfo;
import com.fenvalio.android.maps.TTransitSegmentLine;
import com.fenvalio.android.maps.renderoption.DrawableOption;
import com.fenvalio.maps.AndroidJni;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import javax.microedition.khronos.opengles.GL10;

public class TransitRouteOverlay extends ItemizedOverlay<OverlayItem> {

	private TTransitResult mResult;
	private Drawable mDrawableStart = null;
	private Drawable mDrawableEnd = null;
	private Drawable mDrawableBus = null;
	private Drawable mDrawableSub = null;
	private Drawable mDrawableWalk = null;

	/**
	 * Static, so the station marker kept is the one from the most recently constructed overlay.
	 */
	private static Drawable mDrawableStation;
	private int mLineWidth = 3;
	private int mColor = 0xAAFF0000;


	/**
	 * Loads a PNG from the app's assets under res/drawable-hdpi/ and wraps it with the context's
	 * resources. It returns null when the file cannot be opened, in which case the IOException is
	 * printed, or when it cannot be decoded as a bitmap.
	 */
	private Drawable decodeAssetFile(Context context, String filename) {
		InputStream inputStream = null;
		Bitmap bitmap = null;
		try {
			inputStream = context.getAssets().open("res/drawable-hdpi/" + filename);
			if (inputStream == null) {
				return null;
			}

			bitmap = BitmapFactory.decodeStream(inputStream);
			inputStream.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		if (bitmap == null) {
			return null;
		}

		Drawable drawable = new BitmapDrawable(context.getResources(), bitmap);
		return drawable;
	}

	/**
	 * The marker is bound at its bottom center before it goes to the base class. The five route
	 * icons come from assets, and any that fail to load stay null.
	 */
	public TransitRouteOverlay(Context context, Drawable marker) {
		super(mDrawableStation = boundCenterBottom(marker));
		mDrawableStart = decodeAssetFile(context, "icon_overlay_start.png");

		if (mDrawableEnd == null) {
			mDrawableEnd = decodeAssetFile(context, "icon_overlay_end.png");
		}

		if (mDrawableBus == null) {
			mDrawableBus = decodeAssetFile(context, "icon_busroute_change_bus.png");
		}
		if (mDrawableSub == null) {
			mDrawableSub = decodeAssetFile(context, "icon_busroute_change_sub.png");
		}
		if (mDrawableWalk == null) {
			mDrawableWalk = decodeAssetFile(context, "icon_busroute_change_walk.png");
		}
	}

	public void setData(TTransitResult transitResult) {
		if (transitResult != null) {
			mResult = transitResult;
		}

	}

	/**
	 * Replaces the start icon loaded from assets, and a null icon keeps the current one.
	 */
	public void getStartMarker(Drawable icon) {
		if (null != icon) {
			mDrawableStart = icon;
		}
	}

	public void getTerminalMarker(Drawable icon) {
		if (null != icon) {
			mDrawableEnd = icon;
		}
	}

	/**
	 * The color is used as ARGB, since drawLine splits it into alpha, red, green and blue for the
	 * native call.
	 */
	public int setLineColor(int mColor) {
		this.mColor = mColor;
		return mColor;
	}

	public int setLineWidth(int mLineWidth) {
		this.mLineWidth = mLineWidth;
		return mLineWidth;
	}

	@Override
	protected OverlayItem createItem(int i) {
		return null;
	}

	@Override
	public int size() {
		return 0;
	}

	public void draw(GL10 gl, MapView mapView, boolean shadow) {
		if (shadow)
			return;
		if (mResult == null)
			return;
		MapViewRender render = mapView.getMapViewRender();
		DrawableOption donOption = new DrawableOption();
		ArrayList<TTransitLine> line = mResult.getTransitLines();
		// The result's type value serves as the index into its lines, so it must be below the line
		// count.
		int index = mResult.getType();
		if (line != null && line.size() > 0) {
			ArrayList<TTransitSegmentInfo> info = line.get(index)
					.getSegmentInfo();
			// Only the first segment line of each segment is drawn, and its shape points are
			// projected to screen pixels on every draw.
			for (int i = 0; i < info.size(); i++) {
				ArrayList<GeoPoint> point = info.get(i).getSegmentLine()
						.get(0).getShapePoints();
				drawLine(LatlonsToCoordinate(mapView.getProjection(), point),
						mLineWidth, mColor);
				GeoPoint geopoint = info.get(i).getStart().getPoint();
				Point start = mapView.getProjection().toPixels(geopoint, null);
				// The first segment gets no transfer icon. Later ones get the bus icon for type 2,
				// the sub icon for type 3, and the walk icon for types 1 and 4, placed at the
				// segment start's pixel position. Other types get no icon.
				if (i != 0) {
					if (info.get(i).getType() == 2) {
						render.drawDrawable(gl, donOption, mDrawableBus, start);
					} else if (info.get(i).getType() == 3) {
						render.drawDrawable(gl, donOption, mDrawableSub, start);
					} else if (info.get(i).getType() == 1
							|| info.get(i).getType() == 4) {
						render.drawDrawable(gl, donOption, mDrawableWalk, start);
					}
				}
				// The start and end markers always come from line 0, whichever line was drawn,
				// and are drawn again for each segment.
				int stepInfoSize = line.get(0).getSegmentInfo().size();
				GeoPoint geoStartPoint = null;
				geoStartPoint = line.get(0).getSegmentInfo().get(0)
						.getStart().getPoint();
				render.drawDrawable(gl, donOption, mDrawableStart,
						geoStartPoint);
				GeoPoint geoEndtPoint = null;
				geoEndtPoint = line.get(0).getSegmentInfo()
						.get(stepInfoSize - 1).getEnd().getPoint();
				render.drawDrawable(gl, donOption, mDrawableEnd,
						geoEndtPoint);

			}
			// Runs once after all segments, and only when the result has at least one line.
			super.draw(gl, mapView, shadow);
		}
	}

	private ArrayList<Point> LatlonsToCoordinate(Projection p,
			ArrayList<GeoPoint> latlons) {
		ArrayList<Point> pointList = new ArrayList<Point>();
		for (int i = 0; i < latlons.size(); i++) {
			GeoPoint point = latlons.get(i);
			Point geoPoint = p.toPixels(point, null);
			pointList.add(geoPoint);
		}
		return pointList;
	}

	private void drawLine(ArrayList<Point> pointlist, int width, int color) {
		// Nothing is drawn for a null or empty list or for a zero width.
		if (pointlist == null || pointlist.size() <= 0 || width == 0)
			return;

		int a = Color.alpha(color);
		int r = Color.red(color);
		int g = Color.green(color);
		int b = Color.blue(color);

		// Points are flattened into x,y pairs for the native call, so (10,20) and (30,40) become
		// [10, 20, 30, 40].
		int[] pointArray = new int[2 * pointlist.size()];
		int index = 0;
		for (Point point : pointlist) {
			pointArray[index * 2] = point.x;
			pointArray[index * 2 + 1] = point.y;
			index++;
		}

		AndroidJni.OpenglPolyline(pointArray, width, r, g, b, a);
	}

	/**
	 * 以下边中心为锚点，计算图标左上角的坐标位置，并加上偏移量。
	 * 
	 * @param p
	 *            锚点坐标
	 * @param mWidth
	 *            图标宽
	 * @param mHeight
	 *            图标高
	 * @param mDeflatLeft
	 *            横向偏移
	 * @param mDeflatTop
	 *            纵向偏移
	 * @return top left的Point坐标
	 */
	private Point getTopLeft(Point p, int mWidth, int mHeight, int mDeflatLeft,
			int mDeflatTop) {
		Point topLeft = new Point(p.x, p.y);
		topLeft.x = (int) (p.x - mWidth * 0.5f);
		topLeft.y = (int) (p.y - mHeight * 1.0f);
		topLeft.x += mDeflatLeft;
		topLeft.y += mDeflatTop;
		return topLeft;
	}

}
