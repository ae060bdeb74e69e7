/*
 * Keeps a list of MapInfo entries for the map files found in one folder. setMapPath must come
 * first, because searchMapFiles rescans that folder. It tries each .map or .data file as a tile
 * header, then as a vector header, and skips duplicates of city name and type. The lookup methods
 * read the list, and deleteMapInfo removes both the file and the entry. The path is joined to each
 * listed name by plain concatenation.
 */
package com.fenvalio.maps.offline.DownLoaded;

import com.fenvalio.maps.Utils.UtilsFolder;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class OfflineMap {
	private ArrayList<MapInfo> mMapList = null;
	private String mMapPath;

	public OfflineMap() {
		if (mMapList == null) {
			mMapList = new ArrayList<MapInfo>();
		}
	}

	public void setMapPath(String value) {
		mMapPath = value;
	}

	public String getMapPath() {
		return mMapPath;
	}

	/**
	 * The same list object is cleared and refilled on each rescan, so a held reference sees later
	 * results.
	 */
	public ArrayList<MapInfo> getMapList() {
		return mMapList;
	}

	/**
	 * Returns the number of maps registered, or 0 when no path is set. If listing throws, the
	 * count covers whatever was added before the failure.
	 */
	public int searchMapFiles() {
		if (mMapPath == null) {
			return 0;
		}
		mMapList.clear();
		try {
			List<String> files = UtilsFolder.getListFile(mMapPath, String.CASE_INSENSITIVE_ORDER);
			if (files != null) {
				for (String fileName : files){
					// The suffix test is case-sensitive even though the listing is sorted
					// case-insensitively.
					if(fileName.endsWith(".map")||fileName.endsWith(".data")){
						addMapInfo(fileName);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return mMapList.size();
	}

	/**
	 * Substring match on the city name. Returns null for a null or empty name, and an empty list
	 * when nothing matches.
	 */
	public ArrayList<MapInfo> searchMap(String name) {
		if (mMapList == null || name == null || name.length() == 0) {
			return null;
		}

		ArrayList<MapInfo> resultList = new ArrayList<MapInfo>();

		for (MapInfo info : mMapList) {
			if (info.mCityName.contains(name)) {
				resultList.add(info);
			}
		}
		return resultList;
	}

	/**
	 * Unlike getMapInfo, this rejects an empty name and returns null.
	 */
	public MapInfo searchMap(String name, int tp) {
		if (mMapList == null || name == null || name.length() == 0) {
			return null;
		}
		for (MapInfo info : mMapList) {
			if (info.mCityName.equals(name) && (info.mMapType == tp)) {
				return info;
			}
		}
		return null;
	}

	/**
	 * The tile format is tried first, and the vector format only when tile parsing fails. Files
	 * come in sorted order, so among duplicates of city and type only the first file is kept.
	 */
	private boolean addMapInfo(String fileName) {
		MapInfo mapInfo = null;
		TileMapInfo mapInfo2D = new TileMapInfo();
		if (mapInfo2D.parseFile(mMapPath + fileName)) {
			mapInfo = new MapInfo(mapInfo2D, fileName);
		} else {
			VecMapInfo mapInfo3D = new VecMapInfo();
			if (mapInfo3D.parseFile(mMapPath + fileName)) {
				mapInfo = new MapInfo(mapInfo3D, fileName);
			}
		}

		if (mapInfo == null || getMapInfo(mapInfo.mCityName, mapInfo.mMapType) != null) {
			return false;
		}
		mMapList.add(mapInfo);
		return true;
	}

	public MapInfo getMapInfo(String name, int mapType) {
		if (mMapList == null || name == null) {
			return null;
		}
		for (MapInfo mapInfo : mMapList) {
			if (mapInfo.mCityName.equals(name) && mapInfo.mMapType == mapType) {
				return mapInfo;
			}
		}
		return null;
	}

	public boolean deleteMapInfo(MapInfo mapInfo) {

		String fileName = mMapPath + mapInfo.mFileName;
		File mapFile = new File(fileName);
		// The list entry is removed only after the file is deleted. A failed delete leaves both in
		// place.
		if (mapFile.delete()) {

			if (mMapList != null) {

				mMapList.remove(mapInfo);
			}
			return true;
		}
		return false;
	}

}
