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
 * 公交线路查询类
 */
public class TBusLineSearch {
	/**
	 * 消息-获取公交线路查询结果
	 */
	private static final int MESSAGE_GET_BUS_RESULT = 1;
	/**
	 * 线路查询
	 */
	public static final int SRT_BUSLINE = 5;
	/**
	 * 公交线路搜索类型
	 */
	private static final int ST_SEARCH_BUSLINE = 8;
	/**
	 * 接口回调监听
	 */
	private OnBusLineResultListener mResultListener = null;
	/**
	 * 返回结果
	 */
	private ArrayList<TBusLineInfo> mResult = null;
	/**
	 * 线路查询工作线程
	 */
	private Thread mBusThread = null;
	/**
	 * 线路信息
	 */
	private TBusLineInfo mLineInfo = null;
	/**
	 * 搜索请求包
	 */
	private SearchRequest mPackage = null;
	/**
	 * 最大返回条数
	 */
	private static int mMaxResultCnt = 300;
	/**
	 * 开始数
	 */
	private int mStartNum = 0;
	/**
	 * 地图
	 */
	private MapView mMapView;
	/**
	 * 错误码
	 */
	private int mError = 0;
	/**
	 * 当前查询序号
	 */
	private int mSearchId = 0;

	/**
	 * 公交查询返回的Handle
	 */
	private Handler mHandle = new Handler() {
		// Runs on the thread whose Looper created this Handler, so the listener is called there
		// rather than on the worker thread.
		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {
			case MESSAGE_GET_BUS_RESULT:
				// Replies from an earlier search are dropped; mResult and mError take the values the
				// current worker posted. A null mResult with mError
				// 0 means an empty, "null" or zero-count reply, or an unexpected resultType.
				if (msg.arg2 != mSearchId)
					break;
				mResult = (ArrayList<TBusLineInfo>) msg.obj;
				mError = msg.arg1;
				mResultListener.onBusLineResult(mResult, mError);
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
	public interface OnBusLineResultListener {
		public void onBusLineResult(ArrayList<TBusLineInfo> result, int status);
	}

	/**
	 * 构造函数
	 * 
	 * @param listen 接口回调对象
	 * @param view 地图
	 */
	public TBusLineSearch(OnBusLineResultListener listen, MapView view) {
		mResultListener = listen;
		mPackage = new SearchRequest(view);
		mMapView = view;
	}

	/**
	 * 根据uuid查询线路信息
	 * 
	 * @param id 搜索条件
	 */
	public void search(int id) {
		// Only interrupts the previous worker; a blocked request may still finish and post its own
		// result, which the handler then drops.
		cancelSearch();
		SearchParam param = new SearchParam();
		// A non-empty mUuid later selects single-line parsing in unPackage instead of the keyword
		// list.
		param.mUuid = String.valueOf(id);
		param.mStartNum = mStartNum;
		param.mCount = mMaxResultCnt;
		StartBusThread(param);
	}

	/**
	 * 查询与关键字相关的公交线路
	 * 
	 * @param id 搜索关键字
	 */
	public void search(String id) {
		cancelSearch();
		SearchParam param = new SearchParam();
		param.mStrSeachName = id;
		param.mAdminCode = "";
		param.mQuerytype = Integer.toString(ST_SEARCH_BUSLINE);
		param.mStartNum = mStartNum;
		param.mCount = mMaxResultCnt;
		// Fills the request's search bounds and scale from the map before the worker thread
		// starts.
		mPackage.getBoundAndScale(param);
		StartBusThread(param);
	}

	/**
	 * 停止线路查询线程
	 */
	private void cancelSearch() {
		if (mBusThread != null) {
			mBusThread.interrupt();
			mBusThread = null;
		}
	}

	/**
	 * 开启线路查询线程
	 * 
	 * @param params 查询参数
	 * @return 0表示正常
	 */
	private int StartBusThread(final SearchParam params) {
		// Reset before each search so an earlier failure code does not leak into this result.
		mError = 0;
		final int searchId = ++mSearchId;
		mBusThread = new Thread() {
			public void run() {
				ArrayList<TBusLineInfo> result = null;
				int error = 0;
				try {
					// The request type 2 selects the bus line query in SearchRequest; the reply
					// string is parsed on this worker thread.
					String response = mPackage.searchRequest(params, 2);

					result = unPackage(params, response);
				} catch (ClientProtocolException e) {
					result = null;
					error = -12;
					e.printStackTrace();
				} catch (IOException e) {
					result = null;
					error = -51;
					e.printStackTrace();
				} catch (JSONException e) {
					result = null;
					error = -11;
					e.printStackTrace();
				}
				// Sent on every path, success or caught failure, so the handler always gets
				// exactly one message per thread.
				Message msg = mHandle.obtainMessage();
				msg.what = MESSAGE_GET_BUS_RESULT;
				msg.obj = result;
				msg.arg1 = error;
				msg.arg2 = searchId;
				mHandle.sendMessage(msg);
			}
		};
		mBusThread.start();
		return 0;
	}

	/**
	 * 解包
	 * 
	 * @param param 查询参数
	 * @param result 返回数据
	 * @return 线路列表
	 */
	private ArrayList<TBusLineInfo> unPackage(SearchParam param, String result) {
		ArrayList<TBusLineInfo> list = new ArrayList<TBusLineInfo>();
		// The uuid search expects a single-line reply; the keyword search expects a list with
		// count and resultType.
		if (param.mUuid != null && !param.mUuid.equals(""))
			unPackageSingleLine(result, list, param.mUuid);
		else
			unPackageJson(result, list);
		return list;
	}

	/**
	 * 解析服务器返回的json数据
	 * 
	 * @param result 返回数据
	 * @param list 返回对象
	 * @return 数据结果
	 */
	private ArrayList<TBusLineInfo> unPackageJson(String result,
			ArrayList<TBusLineInfo> list) {
		// An empty body or the literal text "null" yields a null list rather than an empty one.
		if (result == null || result.equals("null") || result.equals(""))
			return null;
		JSONObject jsonObject = null;
		try {
			jsonObject = new JSONObject(result);
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}

		int count = 0;
		try {
			// A missing or non-numeric count leaves 0, which is treated as no result.
			count = Integer.parseInt(jsonObject.getString("count"));
		} catch (NumberFormatException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		if (count == 0) {
			return null;
		}

		// Stays at -51 when resultType is missing, which never equals SRT_BUSLINE, so null is
		// returned.
		int resultType = -51;
		try {
			resultType = Integer.parseInt(jsonObject.getString("resultType"));
		} catch (JSONException e) {
			e.printStackTrace();
		}

		if (resultType == SRT_BUSLINE) {
			unPackageLine(jsonObject, list);
			return list;
		}

		return null;
	}

	/**
	 * 解析单条公交线路数据
	 * 
	 * @param result 返回结果
	 * @param list 返回线路列表
	 * @param uuid 线路id
	 */
	private void unPackageSingleLine(String result,
			ArrayList<TBusLineInfo> list, String uuid) {
		TBusLineInfo info = new TBusLineInfo();
		info.parseSingleLine(result, uuid);
		list.add(info);
		mLineInfo = info;
	}

	/**
	 * 解析线路数据
	 * 
	 * @param jsonObject json对象
	 * @param list 线路列表
	 */
	private void unPackageLine(JSONObject jsonObject,
			ArrayList<TBusLineInfo> list) {
		JSONArray jsonObject_Line = null;
		try {
			// Without lineData the list stays empty and is still returned as a successful result.
			jsonObject_Line = jsonObject.getJSONArray("lineData");
		} catch (JSONException e) {
			return;
		}

		JSONObject value = null;
		for (int i = 0, len = jsonObject_Line.length(); i < len; i++) {
			try {
				value = jsonObject_Line.getJSONObject(i);
			} catch (JSONException e1) {
				e1.printStackTrace();
			}

			// A missing or unparsable poiType stays -1 and the entry is skipped.
			int type = -1;
			try {
				type = Integer.parseInt(value.getString("poiType"));
			} catch (NumberFormatException e1) {
				e1.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			}

			// 只处理公交线路类型
			if (type != 103)
				continue;

			TBusLineInfo info = new TBusLineInfo();
			try {
				String name = value.getString("name");
				info.setName(name);
			} catch (JSONException e1) {
				e1.printStackTrace();
			}

			String strUid = null;
			try {
				strUid = value.getString("uuid");
				info.setId(strUid);
			} catch (JSONException e) {
				e.printStackTrace();
			}

			String str = null;
			try {
				str = value.getString("stationNum");
				int count = Integer.parseInt(str);
				info.setStationCount(count);
			} catch (NumberFormatException e) {
				// -1 marks an unknown station count; the entry is still added.
				info.setStationCount(-1);
				e.printStackTrace();
			} catch (JSONException e) {
				info.setStationCount(-1);
				e.printStackTrace();
			}

			list.add(info);
		}
	}
}
