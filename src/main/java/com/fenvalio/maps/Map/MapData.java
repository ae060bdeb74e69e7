/*
 * Builds the SDK's storage layout at construction: app, map-cache and cache folders, an
 * offline-map and download folder on external storage, and a sound folder filled from assets. The
 * resulting paths are pushed into the OfflineMapMan singleton. setMapPath runs before the style
 * export because that export reads mAppPath and mMapCachePath. Map style assets are chosen by
 * screen density and re-extracted when the stored version marker no longer matches.
 */
package com.fenvalio.maps.Map;

import android.content.Context;
import android.util.Log;

import com.fenvalio.maps.DeviceInfo;
import com.fenvalio.maps.Utils.UtilsAssetsFile;
import com.fenvalio.maps.Utils.UtilsFile;
import com.fenvalio.maps.Utils.UtilsFolder;
import com.fenvalio.maps.offline.OfflineMapMan;

public class MapData
{
	public String mAppPath;
	public String mCachePath;
	public String mMapCachePath;
	public String mStaticMapPath;
	
	private static final String MAPSTYLE_VER = "Ver2.3";
	private static final String MAPLAYER_XML_FILE = "maplayer.xml"; 
	
	public MapData(Context context)
	{
		float ro = DeviceInfo.getResDensity(context);
		setMapPath(context, UtilsFolder.getSDCardPath(context), UtilsFolder.getCachePath(context));
		// A null external path yields empty offline-map and download paths for OfflineMapMan.
		setSDCardPath(UtilsFolder.getExernalSDCardPath());
        OfflineMapMan.sharesInstance().searchDownLoadedList();
        ExatraStyleToSd(context, ro);
        
		String path = mAppPath + "Sound/";
		UtilsFile.createFolder(path);
		UtilsAssetsFile.exportAssetFolder(context, "Sound", path, false);
	}
	
	private void setMapPath(Context context, String appPath, String cachePath)
	{		
		mAppPath = appPath + "/tianditu/TdtMap/";
		UtilsFile.createFolder(mAppPath);
		Log.i("TDT-SDK", "VecMapView InitMapEngine mAppPath = " + mAppPath);
        
		mMapCachePath = mAppPath + "Map/";
		UtilsFile.createFolder(mMapCachePath);
		Log.i("TDT-SDK", "VecMapView InitMapEngine mMapCachePath = " + mMapCachePath);
        
		mCachePath = cachePath;
		UtilsFile.createFolder(mCachePath);
		Log.i("TDT-SDK", "VecMapView InitMapEngine mCachePath = " + mCachePath);

		OfflineMapMan.sharesInstance().setCachePath(mCachePath, context);
	}
	
	public void setSDCardPath(String sdCardPath)
	{
		String dinfpath = "";
		if (sdCardPath != null)
		{
			//mStaticMapPath 为离线地图文件路径
			mStaticMapPath = sdCardPath + "/tianditu/staticMap/";
			UtilsFile.createFolder(mStaticMapPath);
			Log.i("TDT-SDK", "VecMapView InitMapEngine mStaticMapPath = " + mStaticMapPath);
	        
			//dinfpath是下载中包保存路径
			dinfpath = sdCardPath + "/tianditu/download/";
			UtilsFile.createFolder(dinfpath);
			Log.i("TDT-SDK", "VecMapView InitMapEngine dinfPath = " + dinfpath);
		}
		else
		{
			mStaticMapPath = "";
		}
		OfflineMapMan.sharesInstance().setMapPath(mStaticMapPath);	
		OfflineMapMan.sharesInstance().setDinfPath(dinfpath);	
	}
		
	/**
	 * Rejects null or empty input; otherwise stores the path with a trailing separator added when
	 * missing, e.g. "/data/map" becomes "/data/map/".
	 */
	public boolean setMapCachePath(String path)
	{
		if (path == null || path.length() == 0)
			return false;
		
		UtilsFile.createFolder(path);
		mMapCachePath = new String(path);
		
		if (!path.endsWith("/") && !path.endsWith("\\"))
			mMapCachePath = mMapCachePath + "/";
		
		return true;
	}
	
	public String getMapCachePath(){
		return mMapCachePath;
	}
	
	/**
	 * Density picks the style folder: 3.0 and above "Stylehh", 2.0 to below 3.0 "Styleh" (2.75
	 * lands here), 1.5 to below 2.0 "Stylem", lower "Stylel".
	 */
	private void ExatraStyleToSd(Context context, float ro)
	{
		String style;
		String dwardstyle;
   	    if(ro >= 3.0)
   	    {
    		 style = "Stylehh";
    		 dwardstyle =     "Stylehh";
    	}
    	else  if(ro >= 2.0)
    	{
    		 style = "Styleh";	
    		 dwardstyle =     "Styleh"; 
    	}else if(ro >= 1.5){
    		 style = "Stylem";	 
    		 dwardstyle =  "Stylem";
    	}else{
    		 style = "Stylel";
    		 dwardstyle =   "Stylel";
    	}

		String mapstylepath = mAppPath + "MapStyle/";
		String verfile = mapstylepath + "style.ver";
		String verCur = UtilsFile.readFile(verfile);
		// Marker combines the style version and folder, e.g. "Ver2.3-Styleh", so a density change
		// also forces re-extraction.
		String ver = MAPSTYLE_VER + "-" + style;
		Log.i("TDT-SDK", "VecMapView StyleVer = " + ver);		
		boolean replace = false;		
		// On mismatch the style folder is wiped and the new marker written, and the exports below
		// run with replace set to true.
		if(verCur == null || !verCur.equals(ver))
		{
			Log.i("TDT-SDK", "VecMapView Last StyleVer = " + verCur);
			replace = true;			
			UtilsFile.deleteFiles(mapstylepath);
			UtilsFile.writeToFile(verfile, ver); 
		}		
		UtilsAssetsFile.exportAssetFolder(context, dwardstyle, mapstylepath, replace);
		// The layer file goes into the map-cache folder, not the style folder, yet follows the
		// same replace decision.
		UtilsAssetsFile.exportAssetFile(context, MAPLAYER_XML_FILE, mMapCachePath + MAPLAYER_XML_FILE, replace);
	}
}
