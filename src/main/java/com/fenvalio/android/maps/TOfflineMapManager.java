/*
 * Wraps one OfflineMapMan engine to expose the city catalogue, the maps already stored on the
 * device and control over downloads. The constructor creates the engine and stores the listeners,
 * then sets the storage directory, which triggers a scan of the downloading and downloaded lists.
 * Catalogue requests answer through a shared callback that rebuilds MapAdminSet, City and
 * TOfflineMapInfo objects from the engine's province data, keeps them in mAllMaps and passes them
 * on. Download operations look up a (city name, map type) pair in the downloading list, the
 * downloaded list and the catalogue, in an order that depends on the operation. Engine download
 * events are forwarded after their error codes are translated by TErrorCode.
 */
package com.fenvalio.android.maps;

import android.content.Context;

import com.fenvalio.maps.offline.AllCitys.CityItem;
import com.fenvalio.maps.offline.AllCitys.MapItem;
import com.fenvalio.maps.offline.AllCitys.OfflineCitys;
import com.fenvalio.maps.offline.AllCitys.ProvinceItem;
import com.fenvalio.maps.offline.DownLoaded.MapInfo;
import com.fenvalio.maps.offline.Downloading.MapDownloadItem;
import com.fenvalio.maps.offline.OfflineMapMan;

import java.util.ArrayList;
import java.util.Iterator;

public class TOfflineMapManager {
    /**
     * The numeric values do not follow declaration order: pause is 2 and waiting is 4, so compare
     * statuses by constant name, not by ordering.
     */
    public static final int OFFLINEMAP_DOWNLOADING = 1;
    public static final int OFFLINEMAP_DOWNLOAD_FINISHED = 3;
    public static final int OFFLINEMAP_DOWNLOAD_PAUSE = 2;
    public static final int OFFLINEMAP_DOWNLOAD_UNDEFINE = 0;
    public static final int OFFLINEMAP_DOWNLOAD_WAITING = 4;
    /**
     * Replaced as a whole on every catalogue callback, and set to null when the engine delivers no
     * province list.
     */
    private ArrayList<MapAdminSet> mAllMaps = null;
    private Context mContext;
    private OnDownLoadResult mDownLoadListener = null;
    /**
     * Created once in the constructor and given to both getMapList and refreshMapList, so both
     * requests update mAllMaps the same way.
     */
    private OfflineCitys.OnGetMapsResult mGetCitysListener = null;
    /**
     * Default directory, used until setMapPath is called with another one.
     */
    private String mPath = "/sdcard/tianditu/staticmap/";
    private OfflineMapMan mOfflineMapMan = null;
    /**
     * May be null; catalogue results are then still stored in mAllMaps but not delivered.
     */
    private OnGetMapsResult mReslutListener = null;

    /**
     * A single catalogue city with its offline map entries; the no-argument constructor leaves
     * name and center null and level 0, with an empty map list.
     */
    public static class City {
        private ArrayList<TOfflineMapInfo> mMaps = null;
        private String mName = null;
        private GeoPoint mCenter = null;
        private int mLevel = 0;

        City() {
            this.mMaps = new ArrayList<>();
        }

        /**
         * Entries are added for type 2 first, then type 1, and a type the CityItem lacks is
         * skipped, so the list holds zero to two entries; a city with only type 1 yields one
         * entry.
         */
        City(CityItem map) {
            this.mName = map.mCityName;
            this.mCenter = map.mMapCenter;
            this.mLevel = map.mMapLevel;
            this.mMaps = new ArrayList<>();
            MapItem mi = map.getItem(2);
            if (mi != null) {
                this.mMaps.add(new TOfflineMapInfo(map, mi));
            }
            MapItem mi2 = map.getItem(1);
            if (mi2 != null) {
                this.mMaps.add(new TOfflineMapInfo(map, mi2));
            }
        }

        /**
         * Returns the City's own list, so changes made by a caller change this City.
         */
        public ArrayList<TOfflineMapInfo> getMaps() {
            return this.mMaps;
        }

        public String getName() {
            return this.mName;
        }

        public GeoPoint getCenter() {
            return this.mCenter;
        }

        public int getLevel() {
            return this.mLevel;
        }
    }

    /**
     * Groups the cities of one province; mType starts at 1 and no shown code changes it, so every
     * set built here reports MAP_SET_TYPE_PROVINCE.
     */
    public static class MapAdminSet {
        public static final int MAP_SET_TYPE_HOTCITYS = 0;
        public static final int MAP_SET_TYPE_PROVINCE = 1;
        private int mType = 1;
        private ArrayList<City> mCitys = null;
        private String mName = null;

        MapAdminSet() {
            this.mCitys = new ArrayList<>();
        }

        /**
         * Builds one City per CityItem, keeping the province's city order.
         */
        MapAdminSet(ProvinceItem map) {
            this.mName = map.mProvinceName;
            this.mCitys = new ArrayList<>();
            Iterator<CityItem> it = map.mCityList.iterator();
            while (it.hasNext()) {
                City c = new City(it.next());
                this.mCitys.add(c);
            }
        }

        public ArrayList<City> getCitys() {
            return this.mCitys;
        }

        public String getName() {
            return this.mName;
        }

        public int getType() {
            return this.mType;
        }
    }

    /**
     * The name and type come from the engine unchanged; the last argument is the error already
     * translated by TErrorCode.
     */
    public interface OnDownLoadResult {
        void onDownLoadData(String str, int i, int i2);

        void onDownLoadDelete(String str, int i, int i2);

        void onDownLoadOver(String str, int i, int i2);

        void onDownLoadStart(String str, int i, int i2);

        void onDownLoadStop(String str, int i, int i2);
    }

    /**
     * The list can be null when the engine returned no provinces; the int is the translated error
     * code.
     */
    public interface OnGetMapsResult {
        void onGetResult(ArrayList<MapAdminSet> arrayList, int i);
    }

    public TOfflineMapManager(Context context, OnGetMapsResult listener) {
        OfflineMapMan.OfflineNoticeListener noticeListener = new OfflineMapMan.OfflineNoticeListener() {
            @Override
            public void onOfflineNotice(int type) {
                // Notices are not forwarded to the result listener.
            }
        };
        this.mGetCitysListener = new OfflineCitys.OnGetMapsResult() {
            @Override
            public void onGetResult(ArrayList<ProvinceItem> maps, int error) {
                // The error is translated and passed on even when maps is non-null, so receivers
                // must check both values.
                int error2 = TErrorCode.getErrorCode(error);
                if (maps != null) {
                    ArrayList<MapAdminSet> temps = new ArrayList<>();
                    Iterator<ProvinceItem> it = maps.iterator();
                    while (it.hasNext()) {
                        ProvinceItem p = it.next();
                        MapAdminSet mas = new MapAdminSet(p);
                        temps.add(mas);
                    }
                    // The new tree is assigned only after it is fully built, so mAllMaps never
                    // holds a half-filled list.
                    TOfflineMapManager.this.mAllMaps = temps;
                } else {
                    TOfflineMapManager.this.mAllMaps = null;
                }
                if (TOfflineMapManager.this.mReslutListener != null) {
                    TOfflineMapManager.this.mReslutListener.onGetResult(TOfflineMapManager.this.mAllMaps, error2);
                }
            }
        };
        // The engine and its notice listener are set up before setMapPath runs, because setMapPath
        // uses both mOfflineMapMan and mContext.
        this.mOfflineMapMan = new OfflineMapMan();
        this.mOfflineMapMan.setNoticeListener(noticeListener);
        this.mContext = context;
        this.mReslutListener = listener;
        setMapPath(this.mPath);
    }

    /**
     * Points the cache, map and dinf locations at one directory, then rescans the engine lists; it
     * returns true whatever the engine calls do.
     */
    public boolean setMapPath(String path) {
        this.mPath = path;
        this.mOfflineMapMan.setCachePath(this.mPath, this.mContext);
        this.mOfflineMapMan.setMapPath(this.mPath);
        this.mOfflineMapMan.setDinfPath(this.mPath);
        scan();
        return true;
    }

    /**
     * Each call registers a new engine listener. That listener reads mDownLoadListener when each
     * event arrives, so passing null stops forwarding without removing the engine listener. No
     * download events are forwarded until this method has been called once.
     */
    public void setOnDownLoadListener(OnDownLoadResult listener) {
        this.mDownLoadListener = listener;
        OfflineMapMan.OfflineDownLoadListener downloadListener = new OfflineMapMan.OfflineDownLoadListener() {
            @Override
            public void onDownLoadStart(String name, int type, int error) {
                int error2 = TErrorCode.getErrorCode(error);
                if (TOfflineMapManager.this.mDownLoadListener != null) {
                    TOfflineMapManager.this.mDownLoadListener.onDownLoadStart(name, type, error2);
                }
            }

            @Override
            public void onDownLoadStop(String name, int type, int error) {
                int error2 = TErrorCode.getErrorCode(error);
                if (TOfflineMapManager.this.mDownLoadListener != null) {
                    TOfflineMapManager.this.mDownLoadListener.onDownLoadStop(name, type, error2);
                }
            }

            @Override
            public void onDownLoadData(String name, int type, int error) {
                int error2 = TErrorCode.getErrorCode(error);
                if (TOfflineMapManager.this.mDownLoadListener != null) {
                    TOfflineMapManager.this.mDownLoadListener.onDownLoadData(name, type, error2);
                }
            }

            @Override
            public void onDownLoadOver(String name, int type, int error) {
                int error2 = TErrorCode.getErrorCode(error);
                if (TOfflineMapManager.this.mDownLoadListener != null) {
                    TOfflineMapManager.this.mDownLoadListener.onDownLoadOver(name, type, error2);
                }
            }

            @Override
            public void onDownLoadDelete(String name, int type, int error) {
                int error2 = TErrorCode.getErrorCode(error);
                if (TOfflineMapManager.this.mDownLoadListener != null) {
                    TOfflineMapManager.this.mDownLoadListener.onDownLoadDelete(name, type, error2);
                }
            }
        };
        this.mOfflineMapMan.setDownLoadListener(downloadListener);
    }

    /**
     * Sums the counts reported by both engine searches; for example, 2 maps in progress and 3
     * finished give 5.
     */
    public int scan() {
        int num = 0 + this.mOfflineMapMan.searchDownLoadingList();
        return num + this.mOfflineMapMan.searchDownLoadedList();
    }

    public String getMapPath() {
        return this.mPath;
    }

    /**
     * Returns nothing; the catalogue reaches the caller only through mGetCitysListener and then
     * mReslutListener.
     */
    public void getMapList() {
        this.mOfflineMapMan.searchCityList(this.mGetCitysListener);
    }

    /**
     * Uses updateCityList instead of searchCityList but the same callback, so the result handling
     * is the same as for getMapList.
     */
    public void refreshMapList() {
        this.mOfflineMapMan.updateCityList(this.mGetCitysListener);
    }

    public ArrayList<TOfflineMapInfo> searchLocalMaps() {
        return searchLocalMaps(null);
    }

    /**
     * The filter is a substring match on the city name; a null or empty name keeps every
     * downloaded map. Returns null when no path is set or the engine has no list, and an empty
     * list when nothing matches.
     */
    public ArrayList<TOfflineMapInfo> searchLocalMaps(String name) {
        if (this.mPath == null || this.mPath.length() == 0) {
            return null;
        }
        ArrayList<MapInfo> paths = this.mOfflineMapMan.getDownLoadedList();
        if (paths == null) {
            return null;
        }
        ArrayList<TOfflineMapInfo> maps = new ArrayList<>();
        Iterator<MapInfo> it = paths.iterator();
        while (it.hasNext()) {
            MapInfo mi = it.next();
            if (name == null || name.length() == 0 || mi.mCityName.contains(name)) {
                TOfflineMapInfo info = mapInfo2TOfflineMapInfo(mi);
                maps.add(info);
            }
        }
        return maps;
    }

    /**
     * Keeps downloaded maps whose catalogue entry of the same type has a greater version by
     * compareTo. Maps whose city or type is absent from the catalogue are skipped, not reported.
     */
    public ArrayList<TOfflineMapInfo> getAllUpdateMaps() {
        if (this.mPath == null || this.mPath.length() == 0) {
            return null;
        }
        ArrayList<MapInfo> paths = this.mOfflineMapMan.getDownLoadedList();
        if (paths == null) {
            return null;
        }
        ArrayList<TOfflineMapInfo> maps = new ArrayList<>();
        Iterator<MapInfo> it = paths.iterator();
        while (it.hasNext()) {
            MapInfo mi = it.next();
            CityItem cityItem = this.mOfflineMapMan.searchDistrictKey(mi.mCityName);
            if (cityItem != null) {
                MapItem itemNet = cityItem.getItem(mi.mMapType);
                if (itemNet != null && mi.mMapVersion.compareTo(itemNet.mMapVersion) < 0) {
                    TOfflineMapInfo info = mapInfo2TOfflineMapInfo(mi);
                    maps.add(info);
                }
            }
        }
        return maps;
    }

    /**
     * A downloaded copy takes priority: if one is found, it alone is deleted, and any downloading
     * entry for the same key is left in place.
     */
    public void deleteMap(String cityName, int type) {
        MapInfo mapinfo = this.mOfflineMapMan.searchDownLoadedList(cityName, type);
        if (mapinfo != null) {
            this.mOfflineMapMan.deleteMap(mapinfo);
            return;
        }
        MapDownloadItem dlItem = this.mOfflineMapMan.searchDownLoadingList(cityName, type);
        if (dlItem != null) {
            // An active download is paused before its entry is deleted.
            if (dlItem.getStatus() == MapDownloadItem.DownLoadStatus.STATUS_LOADING) {
                this.mOfflineMapMan.pauseDownLoadMap(dlItem);
            }
            this.mOfflineMapMan.deleteMap(dlItem);
        }
    }

    /**
     * An existing download entry is resumed, or left alone if already loading. A downloaded map is
     * updated only when the catalogue has a newer version. Otherwise a new download starts from
     * the catalogue entry, and false means the city or type is not in the catalogue.
     */
    public boolean startDownload(String cityName, int type) {
        MapDownloadItem info = this.mOfflineMapMan.searchDownLoadingList(cityName, type);
        if (info != null) {
            if (info.getStatus() == MapDownloadItem.DownLoadStatus.STATUS_LOADING) {
                return true;
            }
            this.mOfflineMapMan.restoreDownLoadMap(info);
            return true;
        }
        MapInfo mi = this.mOfflineMapMan.searchDownLoadedList(cityName, type);
        if (mi != null) {
            MapItem itemNet = this.mOfflineMapMan.searchCityMapItemKey(cityName, type);
            // False when the catalogue has no entry or the local version compares equal or newer,
            // so a current map is never downloaded again.
            if (itemNet == null || mi.mMapVersion.compareTo(itemNet.mMapVersion) >= 0) {
                return false;
            }
            this.mOfflineMapMan.updateMap(mi);
            return true;
        }
        CityItem item = this.mOfflineMapMan.searchDistrictKey(cityName);
        if (item == null) {
            return false;
        }
        MapItem itemNet2 = item.getItem(type);
        if (itemNet2 == null) {
            return false;
        }
        this.mOfflineMapMan.downLoadMap(cityName, itemNet2);
        return true;
    }

    /**
     * Pauses everything by stopping every engine download thread.
     */
    public void pauseDownload() {
        this.mOfflineMapMan.stopAllThread();
    }

    /**
     * Pauses the entry whatever its status; names found only in the downloaded list are ignored.
     */
    public void pauseDownload(String cityName, int type) {
        MapDownloadItem info = this.mOfflineMapMan.searchDownLoadingList(cityName, type);
        if (info != null) {
            this.mOfflineMapMan.pauseDownLoadMap(info);
        }
    }

    /**
     * The downloaded list is checked before the downloading list; null for an empty name or when
     * neither list has the pair.
     */
    public TOfflineMapInfo getDownloadInfo(String cityName, int type) {
        if (cityName == null || cityName.length() == 0) {
            return null;
        }
        MapInfo info = this.mOfflineMapMan.searchDownLoadedList(cityName, type);
        if (info != null) {
            return mapInfo2TOfflineMapInfo(info);
        }
        MapDownloadItem item = this.mOfflineMapMan.searchDownLoadingList(cityName, type);
        if (item == null) {
            return null;
        }
        return mapDownloadItem2TOfflineMapInfo(item);
    }

    /**
     * Keeps only STATUS_LOADING entries; getPausedMaps takes every other status, so each entry of
     * the engine list appears in exactly one of the two results.
     */
    public ArrayList<TOfflineMapInfo> getDownLoadingMaps() {
        ArrayList<MapDownloadItem> infos = this.mOfflineMapMan.getDownLoadingList();
        if (infos == null) {
            return null;
        }
        ArrayList<TOfflineMapInfo> ret = new ArrayList<>();
        Iterator<MapDownloadItem> it = infos.iterator();
        while (it.hasNext()) {
            MapDownloadItem item = it.next();
            if (item.getStatus() == MapDownloadItem.DownLoadStatus.STATUS_LOADING) {
                TOfflineMapInfo mi = mapDownloadItem2TOfflineMapInfo(item);
                ret.add(mi);
            }
        }
        return ret;
    }

    /**
     * Any entry not currently loading counts as paused here.
     */
    public ArrayList<TOfflineMapInfo> getPausedMaps() {
        ArrayList<MapDownloadItem> infos = this.mOfflineMapMan.getDownLoadingList();
        if (infos == null) {
            return null;
        }
        ArrayList<TOfflineMapInfo> ret = new ArrayList<>();
        Iterator<MapDownloadItem> it = infos.iterator();
        while (it.hasNext()) {
            MapDownloadItem item = it.next();
            if (item.getStatus() != MapDownloadItem.DownLoadStatus.STATUS_LOADING) {
                TOfflineMapInfo mi = mapDownloadItem2TOfflineMapInfo(item);
                ret.add(mi);
            }
        }
        return ret;
    }

    /**
     * The catalogue lookup is by city name and then map type; if either is missing, the info is
     * built with null catalogue parts so entries absent from the catalogue still appear.
     */
    private TOfflineMapInfo mapDownloadItem2TOfflineMapInfo(MapDownloadItem mi) {
        CityItem cityItem = this.mOfflineMapMan.searchDistrictKey(mi.mCityName);
        MapItem itemNet = cityItem != null ? cityItem.getItem(mi.mMapType) : null;
        if (cityItem == null || itemNet == null) {
            return new TOfflineMapInfo(mi, null, null);
        }
        return new TOfflineMapInfo(mi, cityItem, itemNet);
    }

    /**
     * Works like the converter above, and also passes the current mPath, so infos built after
     * setMapPath use the new directory.
     */
    private TOfflineMapInfo mapInfo2TOfflineMapInfo(MapInfo mi) {
        CityItem cityItem = this.mOfflineMapMan.searchDistrictKey(mi.mCityName);
        MapItem itemNet = cityItem != null ? cityItem.getItem(mi.mMapType) : null;
        if (cityItem == null || itemNet == null) {
            return new TOfflineMapInfo(mi, null, null, this.mPath);
        }
        return new TOfflineMapInfo(mi, cityItem, itemNet, this.mPath);
    }
}
