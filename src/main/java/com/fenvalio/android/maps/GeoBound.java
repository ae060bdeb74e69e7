/*
 * Holds two geographic corner points as given, with no check that they are non-null or ordered.
 */
package com.fenvalio.android.maps;

/**
 * 地理坐标边界：左上角和右下角两个点围成的矩形。
 */
public class GeoBound {
	private GeoPoint mLeftTop;
	private GeoPoint mRightBottom;

	public GeoBound(GeoPoint leftTop, GeoPoint rightBottom) {
		mLeftTop = leftTop;
		mRightBottom = rightBottom;
	}

	public GeoPoint getLeftTop() {
		return mLeftTop;
	}

	public GeoPoint getRightBottom() {
		return mRightBottom;
	}
}
