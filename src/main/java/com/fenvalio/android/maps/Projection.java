/*
 * Obtained from MapView; MapController and MapViewRender use it to convert between pixels and
 * GeoPoints.
 */
package com.fenvalio.android.maps;

import android.graphics.Point;

/**
 * 屏幕像素坐标与地理坐标之间的转换。
 */
public interface Projection {
	GeoPoint fromPixels(int x, int y);

	/**
	 * @param out 存放结果的点，为null时新建一个
	 */
	Point toPixels(GeoPoint in, Point out);

	float metersToEquatorPixels(float meters);
}
