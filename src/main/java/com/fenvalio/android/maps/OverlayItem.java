/*
 * Plain holder for one item's point, title and snippet, plus a marker that stays null until set.
 */
package com.fenvalio.android.maps;

import android.graphics.drawable.Drawable;

/**
 * ItemizedOverlay中的一项：位置、标题、说明，以及可选的自有图标。
 */
public class OverlayItem {
	private GeoPoint mPoint;
	private String mTitle;
	private String mSnippet;
	private Drawable mMarker;

	public OverlayItem(GeoPoint point, String title, String snippet) {
		mPoint = point;
		mTitle = title;
		mSnippet = snippet;
	}

	public GeoPoint getPoint() {
		return mPoint;
	}

	/**
	 * 为null时使用所在ItemizedOverlay的默认图标。
	 */
	public void setMarker(Drawable marker) {
		mMarker = marker;
	}

	public Drawable getMarker() {
		return mMarker;
	}
}
