/*
 * Keeps the service endpoint URLs and the API key in static state for the whole process.
 * initLoadServices fills mURLs with built-in defaults and copies the bundled JSON file from assets
 * into filesPath when it is missing. It then overrides the defaults with the values from that file
 * and may start a background download of a newer copy. The getters read from the map and return
 * null before initialisation, except the tile, search and driving getters, which return fixed
 * strings. The map is built only once; later init calls just refresh the context and the key.
 */
package com.fenvalio.android.core;

import android.content.Context;
import android.util.Log;

import com.fenvalio.android.Device.NetworkManager;
import com.fenvalio.maps.Utils.UtilsAssetsFile;
import com.fenvalio.maps.Utils.UtilsFile;
import com.fenvalio.maps.Utils.UtilsURLToFile;

import java.io.File;
import java.util.HashMap;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class LoadServicesURL {
	public static final String JSON_FILE_NAME = "mobileServicesURL.json";
	private static final String TAG = "LoadServicesURL";
	/**
	 * Null until initLoadServices runs; its key set decides which entries jsonParser reads from
	 * the file.
	 */
	private static HashMap<String, String> mURLs;
	
	private static String API_KEY = "";
	public static String getKeyPara()
	{
		// With key abc the result is "tk=abc"; with no key nothing is added and an empty string
		// comes back.
		if (API_KEY.length() == 0)
			return "";
		return String.format("tk=%s", API_KEY);
	}
	
	public static String getKey()
	{
		return API_KEY;
	}

	public static void setKey(String tk)
	{
		API_KEY = tk;
	}
	
	public static boolean initLoadServices(Context context, String filesPath, String tk) {
		NetworkManager.setContext(context);
		// The key is replaced on every call, even when the map already exists and the method
		// returns early.
		API_KEY = tk;
		if (mURLs != null) return true;
		
		mURLs = new HashMap<String, String>();
		mURLs.put(JSON_KEY_URL, 		"http://www.fenvalio.com/mobile_url/v223");
		mURLs.put(JSON_KEY_VECTOR, 		"http://mobsv3.fenvalio.com");
		mURLs.put(JSON_KEY_NOTICE, 		"http://mobile.fenvalio.com/mobileversionandmessage/sendm.action");
		mURLs.put(JSON_KEY_LAYER, 		"http://download.fenvalio.com/download/mobile/layers201.xml");
		mURLs.put(JSON_KEY_OFFLINEMAP, 	"http://download.fenvalio.com/download/mobile/download_v23.xml");
		mURLs.put(JSON_KEY_TILE, 		"http://t6.tianditu.cn/DataServer?");
		mURLs.put(JSON_KEY_TILE_ORIGIN, "http://t6.tianditu.cn/DataServer?");
		mURLs.put(JSON_KEY_CATEGORY, 	"http://download.fenvalio.com/download/mobile/category.xml");
		mURLs.put(JSON_KEY_UPDATE, 		"http://mobile.fenvalio.com/mobileversionandmessage/mobilev.action?");
		mURLs.put(JSON_KEY_FEEDBACK, 	"http://mobile.fenvalio.com/mobileservice/bases.action");
		mURLs.put(JSON_KEY_SEARCH, 		"http://www.fenvalio.com/query.shtml");
		mURLs.put(JSON_KEY_DRIVING, 	"http://mobile.fenvalio.com/phoneService/route.do?");
		mURLs.put(JSON_KEY_UPLOAD, 		"http://mobile.fenvalio.com/mobileservice/bases.action");
		mURLs.put(JSON_KEY_WEATHERCITY, "http://www.tianditu.cn/mobile_url/weathercode");
		
		// Plain concatenation, so filesPath has to end with a path separator.
		String filePath = filesPath + JSON_FILE_NAME;
		if (!new File(filePath).exists())
		{
			Log.i(TAG,"LoadServicesURL exportAssetFile" + filePath);
			// The asset is copied only when the file is absent, so an existing or downloaded file
			// takes precedence over it.
			UtilsFile.createFolder(filesPath);
			UtilsAssetsFile.exportAssetFile(context, JSON_FILE_NAME, filePath, true);
		}
		
		String content = UtilsFile.readFile(filePath);
		if (content == null || content.trim().length() == 0)
		{
			Log.i(TAG,"LoadServicesURL readFile failed" + filePath);
			// filesPath is cleared through deleteFiles, but mURLs stays set, so a later call in
			// the same process returns true at once with whatever the map holds.
			UtilsFile.deleteFiles(filesPath);
			return false;
		}
		if (!jsonParser(content))
		{
			Log.i(TAG,"LoadServicesURL jsonParser failed" + filePath);
			UtilsFile.deleteFiles(filesPath);
			return false;
		}

		// Runs only after a successful parse; the values in use come from the current file, and a
		// downloaded copy is parsed only when the map is built again.
		updateServicesURL(filePath);
		
		return true;
	}
	
	private static final String JSON_KEY_URL = "jsonURL";
	private static final String JSON_KEY_VECTOR = "vecMapService";
	private static final String JSON_KEY_TILE = "tileService";
	private static final String JSON_KEY_TILE_ORIGIN = "tileServiceOrigin";
	private static final String JSON_KEY_NOTICE = "noticeService";
	private static final String JSON_KEY_LAYER = "layerService";
	private static final String JSON_KEY_OFFLINEMAP = "offlinemapService";
	private static final String JSON_KEY_CATEGORY = "categoryService";
	private static final String JSON_KEY_UPDATE = "updateService";
	private static final String JSON_KEY_FEEDBACK = "feedbackService";
	private static final String JSON_KEY_UPLOAD = "uploadService";
	private static final String JSON_KEY_WEATHERCITY = "weathercityService";
	private static final String JSON_KEY_SEARCH = "searchService";
	private static final String JSON_KEY_DRIVING = "drivingService";
	
	private static boolean jsonParser(String data) {
		if (mURLs == null)
			return false;
		
		try {
			JSONObject jsonData = new JSONObject(data);
			Set<String> keys = mURLs.keySet();
			for (String key : keys) {
				// isNull is true both for missing keys and for JSON null, so only present entries
				// override defaults; replacing the value of an existing key is not a structural
				// change, so iterating keySet stays valid.
				if (!jsonData.isNull(key)) {
					mURLs.put(key, jsonData.getString(key));
					Log.i("tianditu", "set Service URL tag = " + key + " URL = " + mURLs.get(key));
				}
				
				// the origin tile URL always takes the tile service entry of the file
				if (key.equals(JSON_KEY_TILE_ORIGIN)) {
					// getString throws when the file lacks the tile entry, which makes the whole
					// parse fail even though earlier keys may already have been overwritten.
					mURLs.put(key, jsonData.getString(JSON_KEY_TILE));
				}
			}
		} catch (JSONException e1) {
			e1.printStackTrace();
			return false;
		}
		
		return true;
	}
	
	private static String getValue(String key) {
		// Returns null before initLoadServices.
		if (mURLs == null) return null;
		return mURLs.get(key);
	}
	
	public static String getVectorService() {
		return getValue(JSON_KEY_VECTOR);
	}
	
	public static void setTileService(String url)
	{
		// mURLs is only created by initLoadServices, which must have run before this call;
		// getTileService does not read this entry.
		mURLs.put(JSON_KEY_TILE, url);
	}
	
	public static String getTileService() {
		// Fixed value, independent of the map and of the JSON file.
		return "http://t6.tianditu.gov.cn/DataServer?";
	}
	
	public static String getTileServiceOrigin() {
		return getValue(JSON_KEY_TILE_ORIGIN);
	}
	
	public static String getNoticeService() {
		return getValue(JSON_KEY_NOTICE);
	}
	
	public static String getLayerService() {
		return getValue(JSON_KEY_LAYER);
	}
	
	public static String getOfflineMapService() {
		return getValue(JSON_KEY_OFFLINEMAP);
	}
	
	public static String getCategoryService() {
		return getValue(JSON_KEY_CATEGORY);
	}
	
	public static String getUpdateService() {
		return getValue(JSON_KEY_UPDATE);
	}
	
	public static String getFeedbackService() {
		return getValue(JSON_KEY_FEEDBACK);
	}
	
	public static String getUploadService() {
		return getValue(JSON_KEY_UPLOAD);
	}
	
	public static String getWeathercityService() {
		return getValue(JSON_KEY_WEATHERCITY);
	}
	 
	public static String getJsonURL() {
		return getValue(JSON_KEY_URL);
	}
	
	public static String getSearchService() {
		return "http://api.tianditu.gov.cn/search";
	}
	
	public static String getDrivingService() {
		return "http://api.tianditu.gov.cn/drive?";
	}

	private static void updateServicesURL(String filePath) {
		// isNeedsUpdateFile decides from the file at filePath; StartDownLoadThread then fetches
		// the JSON from getJsonURL and writes it over that path.
		if (UtilsURLToFile.isNeedsUpdateFile(filePath, 1)) {
			new UtilsURLToFile().StartDownLoadThread(getJsonURL(), filePath, null);
		}
	}
}
