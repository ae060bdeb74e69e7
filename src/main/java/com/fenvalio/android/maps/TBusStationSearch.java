/*
 * Looks up one bus station by uuid and returns its position, name, id and the lines that stop
 * there. search stores the uuid, and startSearchThread starts a worker that sends it with
 * SearchRequest.searchRequest(param, 4). The worker parses the JSON with unPackageStationByUUid
 * and posts the station and an error code to mHandle, which forwards both to the listener on the
 * handler's thread. Codes are 0 on success, -12 for a null reply or protocol error, -51 for an I/O
 * failure and -11 for a JSON failure; earlier workers are never stopped, so overlapping searches
 * each report back.
 */
package com.fenvalio.android.maps;

import android.os.Handler;
import android.os.Message;

import com.fenvalio.engine.PoiSearch.SearchParam;
import com.fenvalio.engine.PoiSearch.SearchRequest;

import java.io.IOException;
import java.util.ArrayList;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 公交站点查询类
 */
public class TBusStationSearch {
	/**
	 * 消息-查询结果返回
	 */
	private static final int MESSAGE_GET_POI_RESULT = 1;
	/**
	 * 接口回调监听
	 */
	private OnStationResultListener mPoiSearchListener= null;
	/**
	 * 站点搜索线程
	 */
	private Thread mCurrentThread = null;
	/**
	 * 搜索请求包
	 */
	private SearchRequest mPackage = null;
	/**
	 * 站点信息
	 */
	private TBusStationInfo mInfo = null;
	/**
	 * poiUUid
	 */
	private String mUuid = null;
	/**
	 * 错误码
	 */
	private int mError = 0;

	/**
	 * 返回结果绑定Handler
	 */
	private Handler mHandle = new Handler(){
		// No Looper is given, so the Handler is bound to the Looper of the thread that constructed
		// this object, and the listener runs there.
		@Override
		public void handleMessage(Message msg) {
			
			switch (msg.what) {
			case MESSAGE_GET_POI_RESULT:
				// msg.obj is null on any failure, and msg.arg1 then holds -12, -51 or -11.
				mPoiSearchListener.onStationResult((TBusStationInfo) msg.obj, msg.arg1);
				break;
			default:
				break;
			}
		}
	};

	/**
	 * 接口回调
	 * 
	 *
	 */
	public interface OnStationResultListener {
		public void  onStationResult(TBusStationInfo info, int status);
	}
	
	/**
	 * 构造函数
	 * 
	 * @param listen 接口回调对象
	 */
	public TBusStationSearch(OnStationResultListener listen) {
		mPoiSearchListener = listen;
		mPackage = new SearchRequest();
	}
	
	/**
	 * 搜索入口
	 * 
	 * @param id 站点Uuid
	 */
	public void search(String id) {
		// Stored in a field that is copied when the worker is created, so each thread keeps
		// the uuid it was started with.
		mUuid = id;
		startSearchThread();
	}

	/**
	 * 开启站点查询线程
	 * 
	 * @return true：正常
	 */
	private boolean startSearchThread(){
		// Only the worker's local error reaches the handler; this field is reset here and not read
		// again.
		mError = 0;
		final String uuid = mUuid;
		mCurrentThread = new Thread(){
			public void run(){
				TBusStationInfo info = null;
				int error = 0;
				try {
					
					SearchParam param = new SearchParam();
					param.mUuid = uuid ;
					String result = mPackage.searchRequest(param, 4);
					
					// A null reply counts as a protocol failure, -12, and is not parsed.
					if(result == null){
						info = null;
						error = -12;
						
					}else {
						info = unPackageStationByUUid(result);
						// unPackageStationByUUid returns null only when the reply is not a JSON
						// object; missing keys still produce a station.
						if(info == null){
							error = -11;
						}
					}
				} catch (ClientProtocolException e) {
					info = null;
					error = -12;
					e.printStackTrace();
				} catch (IOException e) {
					info = null;
					error = -51;
					e.printStackTrace();
				} catch (JSONException e) {
					info = null;
					error = -11;
					e.printStackTrace();
				}
				
				Message msg = mHandle.obtainMessage();
				msg.what = MESSAGE_GET_POI_RESULT;
				msg.obj = info;
				msg.arg1 = error;
				mHandle.sendMessage(msg);
				
			}
			
		};
		
		mCurrentThread.start();
			
		return true;
	}
	
	/**
	 * 解析站点服务返回的json数据
	 * 
	 * @param buf 返回结果
	 * @return 站点信息对象
	 */
	private TBusStationInfo unPackageStationByUUid(String buf){
		
		JSONObject jsonObject = null;
		try {
			jsonObject = new JSONObject(buf);
		} catch (JSONException e1) {
			e1.printStackTrace();
			return null;
		}
		
		TBusStationInfo info = new TBusStationInfo();
		
		String strPoint = null;
		try {
			strPoint = jsonObject.getString("lonlat");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		// A missing lonlat leaves strPoint null and the station without a point. The number before
		// the comma becomes the second GeoPoint argument, so "1.5,2.25" gives GeoPoint(2250000,
		// 1500000).
		int index = strPoint == null ? -1 : strPoint.indexOf(",");
		if(index != -1){
			double lon = Double.parseDouble(strPoint.substring(0, index)); 
			double lat = Double.parseDouble(strPoint.substring(index+1, strPoint.length()));
			GeoPoint point = new GeoPoint((int) (lat * 1e6), (int) (lon * 1e6));
			info.setPoint(point);
		}
		
		try {
			String name = jsonObject.getString("name");
			info.setName(name);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		try {
			String id = jsonObject.getString("uuid");
			info.setId(id);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		JSONArray array = null;
		try {
			array = jsonObject.getJSONArray("linedata");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		ArrayList<TBusLineInfo> arrayList = new ArrayList<TBusLineInfo>();
		
		// A missing linedata array yields zero lines. Each entry adds a TBusLineInfo with only
		// name and id set, and a missing key just leaves that field unset.
		for(int i = 0, len = array == null ? 0 : array.length(); i < len; i++){
			TBusLineInfo lineInfo = new TBusLineInfo();
			JSONObject obj = null;
			try {
				obj = array.getJSONObject(i);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			try {
				String lineName = obj.getString("name");
				lineInfo.setName(lineName);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
			try {
				String uuid = obj.getString("uuid");
				lineInfo.setId(uuid);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
			arrayList.add(lineInfo);
		}
		// The lines are appended to the list held by the station object, after the whole array has
		// been read.
		info.getBusLines().addAll(arrayList);
		return info;
	}
}
