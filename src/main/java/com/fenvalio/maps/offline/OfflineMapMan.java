/*
 * Process-wide holder, reached through sharesInstance, for the paths the offline-map code needs;
 * the map folder and the scan of it are handled by an OfflineMap.
 */
package com.fenvalio.maps.offline;

import android.content.Context;

import com.fenvalio.maps.offline.DownLoaded.OfflineMap;

/**
 * 离线地图管理：地图引擎使用的共享实例记着缓存目录、离线地图目录和下载中文件(.dinf)目录，
 * 并扫描离线地图目录里已下载的地图。缓存目录(城市列表)和.dinf目录供下载一侧(TOfflineMapManager)使用。
 */
public class OfflineMapMan {
	private static OfflineMapMan sInstance;

	private OfflineMap mOfflineMap = new OfflineMap();
	private String mCachePath;
	private String mDinfPath;
	private Context mContext;

	public static synchronized OfflineMapMan sharesInstance() {
		// Created lazily; because the method is synchronized, concurrent first calls share one
		// instance.
		if (sInstance == null) {
			sInstance = new OfflineMapMan();
		}
		return sInstance;
	}

	public void setCachePath(String path, Context context) {
		mCachePath = path;
		mContext = context;
	}

	public void setMapPath(String path) {
		// The map path is not kept here; it is passed straight to OfflineMap, which does the
		// scanning.
		mOfflineMap.setMapPath(path);
	}

	public void setDinfPath(String path) {
		mDinfPath = path;
	}

	/**
	 * 重新扫描离线地图目录，返回找到的地图数。
	 */
	public int searchDownLoadedList() {
		// Each call scans again rather than reusing the previous count.
		return mOfflineMap.searchMapFiles();
	}
}
