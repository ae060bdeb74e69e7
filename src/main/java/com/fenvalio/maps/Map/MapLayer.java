/*
 * Keeps the base map type and whether place-name labels are overlaid, and sends both together to
 * the engine whenever either one changes.
 */
package com.fenvalio.maps.Map;

import com.fenvalio.maps.AndroidJni;

/**
 * 地图图层：底图类型(MapView.TMapType: 1影像, 2矢量, 3地形)和是否叠加地名注记。
 */
public class MapLayer {
	private int mMapType = 2;
	private boolean mNameShow = true;

	public int getMapType() {
		return mMapType;
	}

	/**
	 * 未知的类型不会被采用。
	 */
	public void setMapType(int type, boolean refresh) {
		// For example, 0 or 4 leaves both the stored type and the engine untouched.
		if (type < 1 || type > 3) {
			return;
		}
		mMapType = type;
		AndroidJni.SetMapType(mMapType, mNameShow);
	}

	public boolean getNameTypeShow() {
		return mNameShow;
	}

	public void setNameType(boolean show) {
		mNameShow = show;
		AndroidJni.SetMapType(mMapType, mNameShow);
	}
}
