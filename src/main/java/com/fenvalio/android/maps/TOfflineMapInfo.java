/*
 * Describes one offline map for callers, built from one of three internal records: a catalog city
 * and map entry, a map already on disk, or a download in progress. Each constructor copies the
 * fields its source has, and optional city and map entries fill in level, center or URL when
 * present. mState holds progress as 0 for a catalog entry, 1 for downloading, 2 for paused or
 * waiting, and 3 for downloaded or any other download status.
 */
package com.fenvalio.android.maps;

import com.fenvalio.maps.GeoPointEx;
import com.fenvalio.maps.offline.AllCitys.CityItem;
import com.fenvalio.maps.offline.AllCitys.MapItem;
import com.fenvalio.maps.offline.DownLoaded.MapInfo;
import com.fenvalio.maps.offline.Downloading.MapDownloadItem;

/**
 * @brief 离线地图信息
 */
public class TOfflineMapInfo {
    private String mCity = null;
    private int mType = 0;
    private int mVersion = 0;
    private int mSize = 0;
    private int mMapLevel;
    private GeoPoint mCenter = new GeoPoint(0, 0);
    private int mDownloadedSize = 0;
    private int mState = 0;
    private String mUrl = null;
    private String mMapName = null;
    private String mMapPath = null;

    TOfflineMapInfo(CityItem cityItem, MapItem mapItem) {
        this.mCity = cityItem.mCityName;
        this.mMapLevel = cityItem.mMapLevel;
        this.mCenter = cityItem.mMapCenter;
        this.mSize = (int)mapItem.mFileSize;
        this.mType = mapItem.mMapType;
        // Integer.valueOf throws NumberFormatException if the version text is not a whole number,
        // so construction fails.
        this.mVersion = Integer.valueOf(mapItem.mMapVersion).intValue();
        this.mUrl = mapItem.mMapUrl;
    }

    TOfflineMapInfo(MapInfo mapInfo, CityItem cityItem, MapItem mapItem, final String mapPath) {
        this.mCity = mapInfo.mCityName;
        this.mSize = (int)mapInfo.mFileSize;
        this.mType = mapInfo.mMapType;
        this.mMapLevel = mapInfo.mMapLevel;
        this.mCenter = GeoPointEx.PointF2GeoPoint(mapInfo.mMapCenter);
        this.mMapName = mapInfo.mFileName;
        this.mVersion = Integer.valueOf(mapInfo.mMapVersion).intValue();
        // Marks the map as downloaded; a city entry, when given, then overrides the level and
        // center taken from the map info.
        this.mState = 3;
        if(cityItem != null) {
            this.mMapLevel = cityItem.mMapLevel;
            this.mCenter = cityItem.mMapCenter;
        }

        if(mapItem != null) {
            this.mUrl = mapItem.mMapUrl;
            Integer.valueOf(mapItem.mMapVersion).intValue();
        }

        this.mMapPath = mapPath;
    }

    TOfflineMapInfo(MapDownloadItem downloadItem, CityItem cityItem, MapItem mapItem) {
        this.mCity = downloadItem.mCityName;
        this.mSize = (int)downloadItem.mFileSize;
        this.mType = downloadItem.mMapType;
        this.mVersion = Integer.valueOf(downloadItem.mMapVersion).intValue();
        this.mUrl = downloadItem.mMapUrl;
        this.mDownloadedSize = (int)downloadItem.mDownedSize;
        // Pause and wait both map to 2, so callers cannot tell them apart.
        this.mState = this.getStatus(downloadItem.getStatus());
        this.mMapName = downloadItem.getFileName();
        // Without a city entry the level stays 0 and the center stays at (0, 0).
        if(cityItem != null) {
            this.mMapLevel = cityItem.mMapLevel;
            this.mCenter = cityItem.mMapCenter;
        }

    }

    private int getStatus(MapDownloadItem.DownLoadStatus status) {
        switch(status) {
            case STATUS_LOADING:
                return 1;
            case STATUS_PAUSE:
                return 2;
            case STATUS_WAIT:
                return 2;
            default:
                return 3;
        }
    }

    public String getCity() {
        return this.mCity;
    }

    public int getType() {
        return this.mType;
    }

    public int getVersion() {
        return this.mVersion;
    }

    public int getSize() {
        return this.mSize;
    }

    public GeoPoint getCenter() {
        return this.mCenter;
    }

    public int getLevel() {
        return this.mMapLevel;
    }

    public int getDownloadedSize() {
        return this.mDownloadedSize;
    }

    public int getState() {
        return this.mState;
    }

    /**
     * Package-private, so the URL, file name and path are visible only to classes in this package.
     */
    String getUrl() {
        return this.mUrl;
    }

    String getMapName() {
        return this.mMapName;
    }

    String getMapPath() {
        return this.mMapPath;
    }



    /**
     * Fixed bounds that do not depend on the instance, covering zoom levels 1 through 16.
     */
    public int getMaxLevel() {
        return 16;
    }

    public int getMinLevel() {
        return 1;
    }


}
