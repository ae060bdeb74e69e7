/*
 * Flattens the description of a tile package or a vector package into one record of a downloaded
 * offline map.
 */
package com.fenvalio.maps.offline.DownLoaded;

import android.graphics.PointF;

/**
 * 一个已下载的离线地图文件：城市、类型、文件名和大小、最大级别、中心点和版本。
 * 瓦片包的类型取自文件名(1影像, 2矢量)，矢量数据包为0。
 */
public class MapInfo {
	public String mCityName;
	public int mMapType;
	public String mFileName;
	public long mFileSize;
	public int mMapLevel;
	public PointF mMapCenter;
	public String mMapVersion;

	public MapInfo(TileMapInfo info, String fileName) {
		mCityName = info.getCityName();
		mMapType = info.mMapType;
		mFileName = fileName;
		mFileSize = info.mFileSize;
		mMapLevel = info.mMaxScale;
		// The centre is the same PointF object as the source's, so a change to one shows in the
		// other.
		mMapCenter = info.mMapCenter;
		mMapVersion = info.mMapVersion;
	}

	public MapInfo(VecMapInfo info, String fileName) {
		mCityName = info.mCityName;
		// Vector packages get type 0 and never set mMapLevel, so it keeps its default of 0.
		mMapType = 0;
		mFileName = fileName;
		mFileSize = info.mFileSize;
		mMapCenter = info.mMapCenter;
		mMapVersion = info.mMapVersion;
	}
}
