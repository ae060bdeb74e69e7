/*
 * Plans bus and subway routes between two GeoPoints and hands the parsed plan to a listener.
 * startRoute packs the endpoints and preference type into a SearchParam, and startBusThread sends
 * it with SearchRequest.searchRequest(param, 3) on a new worker thread. On that thread,
 * unPackageJson turns the JSON reply into a TTransitResult of results, lines, segments and segment
 * lines. The worker holds the instance lock while it parses, because mResultCode, mResult and
 * mLines are fields shared by all workers. It then posts the result and code to mHandle, which
 * calls the listener on the handler's thread; earlier workers are never stopped, so each call
 * delivers its own callback.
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
 * 公交，地铁路线规划类
 * 
 * 
 */
public class TBusRoute {
	/** 公交结果线程回调消息 */
	private static final int MESSAGE_GET_BUS_RESULT = 1;

	/** 最快捷 */
	public static final int BUS_TYPE_FASTEST = 1;
	/** 换乘少 */
	public static final int BUS_TYPE_LESSCHANGE = 2;
	/** 步行少 */
	public static final int BUS_TYPE_LESSWALK = 4;
	/** 不坐地铁 */
	public static final int BUS_TYPE_NOTSUBWAY = 8;

	/** 步行段 */
	public static final int BUS_SEGMENT_TYPE_WALK = 1;
	/** 公交段 */
	public static final int BUS_SEGMENT_TYPE_BUS = 2;
	/** 地铁段 */
	public static final int BUS_SEGMENT_TYPE_SUBWAY = 3;
	/** 地铁步行段 */
	public static final int BUS_SEGMENT_TYPE_SUBWAY_WALK = 4;

	/** 公交结果基准值 */
	private static final int BUS_RESULT_BASE = -20;

	/** 线路搜索结果回调接口 */
	private OnTransitResultListener mSearchResultListener = null;
	/**
	 * Reused for every results entry: cleared before each entry's lines are parsed and copied into
	 * the TTransitResult afterwards, so between calls it holds only the last entry's lines.
	 */
	private ArrayList<TTransitLine> mLines = null;

	/** 线路搜索请求包 */
	private SearchRequest mRequest = null;
	/**
	 * Written by the worker thread; the Handler receives it through the message.
	 */
	private TTransitResult mResult = null;
	/** 线路搜索线程 */
	private Thread mBusThread = null;
	/** 错误码 */
	private int mResultCode = 0;

	/**
	 * With a null result the listener gets the negative error code, or otherwise BUS_RESULT_BASE - 3,
	 * that is -23.
	 */
	private Handler mHandle = new Handler() {
		// The Handler is built with the no-argument constructor, so it is bound to the Looper of
		// the thread that constructed TBusRoute, and the listener runs on that thread.
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case MESSAGE_GET_BUS_RESULT:
				if (msg.obj != null) {
					// On success msg.arg2 is 0, because unPackageJson returns a non-null result
					// only when mResultCode stayed 0, and no later step changes it.
					mSearchResultListener.onTransitResult((TTransitResult) msg.obj, msg.arg2);
				} else {
					mSearchResultListener
							.onTransitResult(null, msg.arg2 < 0 ? msg.arg2 : BUS_RESULT_BASE - 3);
				}
				break;
			}
		}
	};

	/**
	 * 公交，地铁线路搜索结果接口
	 * 
	 * 
	 */
	public interface OnTransitResultListener {
		public void onTransitResult(TTransitResult result, int resultCode);
	}

	/**
	 * 公交，地铁路线搜索类构造函数
	 * 
	 * @param listen 公交，地铁搜索结果接口
	 */
	public TBusRoute(OnTransitResultListener listen) {
		// mLines has to exist before any parse, because the results loop in unPackageJson clears
		// it without a null check.
		mLines = new ArrayList<TTransitLine>();
		mSearchResultListener = listen;
		mRequest = new SearchRequest();
	}

	/**
	 * 公交，地铁路线查询
	 * 
	 * @param start 起点
	 * @param end 终点
	 * @param type 查询类型，最快捷，换乘少等
	 */
	public void startRoute(GeoPoint start, GeoPoint end, int type) {
		// The call returns at once; type is passed unchanged as mLineType, and the outcome arrives
		// later through the listener.
		SearchParam param = new SearchParam();
		param.mStartPosition = start;
		param.mEndPosition = end;
		param.mLineType = type;
		startBusThread(param);
	}

	/**
	 * 当不知结果为哪种类型时（公交、地铁或错误信息）时，可调用此函数分析
	 * 
	 * @param buf json字符串
	 * @return 公交结果对象
	 */
	final TTransitResult unPackageJson(String buf) {
		// An empty or literal "null" reply sets mResultCode to 3, a positive code that the handler
		// reports as BUS_RESULT_BASE - 3 = -23.
		if (buf.equals("") || buf.equals("null")) {
			mResultCode = 3;
			return null;
		}
		TTransitResult result = new TTransitResult();
		// The raw reply is stored on the result before any field is parsed.
		result.setResult(buf);

		if (mLines != null)
			mLines.clear();

		float tmpLen = 0;
		int tmpTime = 0;
		int tmpStation = 0;

		JSONObject jsonObject = null;
		try {
			jsonObject = new JSONObject(buf);
		} catch (JSONException e1) {
			mResultCode = -11;
			e1.printStackTrace();
			return null;
		}

		// A nonzero server code is shifted below BUS_RESULT_BASE, so code 2 becomes -20 - 2 = -22,
		// and a non-numeric one gives -51. A missing resultCode key is only logged and leaves the
		// code at 0, so parsing continues.
		try {
			String resultCode = jsonObject.getString("resultCode");
			int code = Integer.parseInt(resultCode);
			if (code != 0) {
				mResultCode = BUS_RESULT_BASE - code;
			}
		} catch (NumberFormatException e) {
			mResultCode = -51;
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}

		// This works only because the worker resets mResultCode to 0 before each call; any nonzero
		// value set above ends the parse with null.
		if (mResultCode != 0) {
			return null;
		}

		try {
			boolean has = jsonObject.getBoolean("hasSubway");
			result.setHasSubway(has);
		} catch (JSONException e) {
			result.setHasSubway(false);
			e.printStackTrace();
		}

		JSONArray array_results = null;
		try {
			array_results = jsonObject.getJSONArray("results");
		} catch (JSONException e) {
			e.printStackTrace();
		}

		JSONObject value = null;
		for (int i = 0; i < array_results.length(); i++) {
			try {
				value = array_results.getJSONObject(i);
			} catch (JSONException e) {
				e.printStackTrace();
			}

			// setType runs once per results entry, so the result keeps the lineType of the last
			// entry, or -1 if that entry has none.
			try {
				int type = value.getInt("lineType");
				result.setType(type);
			} catch (JSONException e) {
				result.setType(-1);
				e.printStackTrace();
			}

			JSONArray array_lines = null;
			try {
				array_lines = value.getJSONArray("lines");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			mLines.clear();
			JSONObject value2 = null;
			TTransitLine line = null;
			for (int k = 0, len = array_lines.length(); k < len; k++) {
				// The totals restart for each line and are written to it once all of its segments
				// are read.
				tmpLen = 0;
				tmpTime = 0;
				tmpStation = 0;

				line = new TTransitLine();

				try {
					value2 = array_lines.getJSONObject(k);
				} catch (JSONException e) {
					e.printStackTrace();
				}

				try {
					String name = value2.getString("lineName");
					line.setName(name);
				} catch (JSONException e1) {
					e1.printStackTrace();
				}

				JSONArray array_segments = null;
				try {
					array_segments = value2.getJSONArray("segments");
				} catch (JSONException e) {
					e.printStackTrace();
				}

				TTransitSegmentInfo info = null;
				JSONObject value3 = null;

				for (int j = 0, count = array_segments.length(); j < count; j++) {
					info = new TTransitSegmentInfo();
					try {
						value3 = array_segments.getJSONObject(j);
					} catch (JSONException e1) {
						e1.printStackTrace();
					}

					try {
						int segmentType = value3.getInt("segmentType");
						info.setType(segmentType);
					} catch (JSONException e1) {
						e1.printStackTrace();
					}

					JSONObject stationStart = null;
					try {
						stationStart = value3.getJSONObject("stationStart");
					} catch (JSONException e1) {
						e1.printStackTrace();
					}

					try {
						TBusStationInfo startInfo = parseStation(stationStart);
						info.setStart(startInfo);
					} catch (JSONException e1) {
						e1.printStackTrace();
					}

					JSONObject stationEnd = null;
					try {
						stationEnd = value3.getJSONObject("stationEnd");
					} catch (JSONException e1) {
						e1.printStackTrace();
					}

					try {
						TBusStationInfo endInfo = parseStation(stationEnd);
						info.setEnd(endInfo);
					} catch (JSONException e1) {
						e1.printStackTrace();
					}

					JSONArray array_segmentLine = null;
					try {
						array_segmentLine = value3.getJSONArray("segmentLine");
					} catch (JSONException e1) {
						e1.printStackTrace();
					}

					JSONObject value4 = null;
					TTransitSegmentLine segLine = null;
					int length = array_segmentLine.length();
					ArrayList<TTransitSegmentLine> segmentLineList = new ArrayList<TTransitSegmentLine>();
					for (int index = 0; index < length; index++) {
						segLine = new TTransitSegmentLine();

						try {
							value4 = array_segmentLine.getJSONObject(index);
						} catch (JSONException e1) {
							e1.printStackTrace();
						}

						try {
							int segmentStationCount = value4
									.getInt("segmentStationCount");
							segLine.setStationCount(segmentStationCount);
						} catch (JSONException e) {
							segLine.setStationCount(0);
							e.printStackTrace();
						}
						try {
							int segmentTime = value4.getInt("segmentTime");
							segLine.setCostTime(segmentTime);
						} catch (JSONException e) {
							segLine.setCostTime(0);
							e.printStackTrace();
						}
						try {
							int time = value4.getInt("segmentTransferTime");
							segLine.setTransferTime(time);
						} catch (JSONException e) {
							segLine.setTransferTime(0);
							e.printStackTrace();
						}
						try {
							int distance = value4.getInt("segmentDistance");
							segLine.setLength(distance);
						} catch (JSONException e) {
							segLine.setLength(0);
							e.printStackTrace();
						}

						try {
							String direction = value4.getString("direction");
							segLine.setDirection(direction);
						} catch (JSONException e) {
							e.printStackTrace();
						}

						String strLinePoint = null;
						try {
							strLinePoint = value4.getString("linePoint");
						} catch (JSONException e) {
							e.printStackTrace();
						}
						// If linePoint is missing, strLinePoint stays null, parseLonlats returns
						// null and the segment line gets null shape points.
						ArrayList<GeoPoint> pList = parseLonlats(strLinePoint);
						segLine.setShapePoints(pList);
						try {
							String name = value4.getString("lineName");
							segLine.setName(name);
						} catch (JSONException e) {
							e.printStackTrace();
						}

						try {
							String name = value4.getString("byuuid");
							segLine.setId(name);
						} catch (JSONException e) {
							e.printStackTrace();
						}
						segmentLineList.add(segLine);
						info.setSegmentLines(segmentLineList);
					}

					// Only the first segment line of each segment counts toward the line totals.
					// For example, first lines with cost 10 and transfer 5, then cost 20 and
					// transfer 0, give a line time of 35.
					tmpTime += info.getSegmentLine().get(0).getCostTime();

					if (info.getSegmentLine().get(0).getTransferTime() != 0)
						tmpTime += info.getSegmentLine().get(0)
								.getTransferTime();
					tmpLen += info.getSegmentLine().get(0).getLength();
					tmpStation += info.getSegmentLine().get(0).getStationCount();
					line.getSegmentInfo().add(info);
				}
				line.setLength(tmpLen);
				line.setCostTime(tmpTime);
				line.setStationCount(tmpStation);
				mLines.add(line);
			}
			// The lines are copied into the result before the next entry clears mLines, so lines
			// from all entries build up in result.getTransitLines().
			result.getTransitLines().addAll(mLines);
		}

		return result;
	}

	/**
	 * Reads lonlat as two comma-separated numbers, scales them by 1e6 with truncation and passes
	 * them to GeoPoint in swapped order, so "1.5,2.25" gives GeoPoint(2250000, 1500000). Without a
	 * comma the point stays null. A missing name or uuid throws JSONException, and the caller then
	 * leaves that station unset on the segment.
	 */
	private TBusStationInfo parseStation(JSONObject stationObject)
			throws JSONException {
		String startString = stationObject.getString("lonlat");
		int istart = startString.indexOf(",");
		GeoPoint startPoint = null;
		if (istart != -1) {
			double la = Double.parseDouble(startString.substring(0, istart));
			double lo = Double.parseDouble(startString.substring(istart + 1));
			startPoint = new GeoPoint((int) (lo * 1e6), (int) (la * 1e6));
		}
		TBusStationInfo info = new TBusStationInfo();
		info.setName(stationObject.getString("name"));
		info.setId(stationObject.getString("uuid"));
		info.setPoint(startPoint);
		return info;
	}

	/**
	 * 解析“，”“；”分割的线路坐标点
	 * 
	 * @param segPath 线路坐标点字符串
	 * @return 线路坐标点集合
	 */
	private ArrayList<GeoPoint> parseLonlats(String segPath) {
		// Splits the string on ';' into pairs and each pair on ','. As in parseStation, the second
		// number becomes the first GeoPoint argument, so "1.5,2.25;3,4" yields (2250000, 1500000)
		// then (4000000, 3000000). A trailing ';' leaves an empty remainder that ends the loop; an
		// empty string gives an empty list.
		if (segPath == null)
			return null;

		ArrayList<GeoPoint> list = new ArrayList<GeoPoint>();

		String temp = null;
		double la = 0;
		double lo = 0;
		while (segPath.length() != 0) {
			int end = segPath.indexOf(';');
			if (end == -1) {
				temp = segPath.substring(0);
			} else {
				temp = segPath.substring(0, end);
			}

			int index = temp.indexOf(',');
			la = Double.parseDouble(temp.substring(index + 1));
			lo = Double.parseDouble(temp.substring(0, temp.indexOf(',')));
			list.add(new GeoPoint((int) (la * 1e6), (int) (lo * 1e6)));
			end = segPath.indexOf(';');
			if (end == -1) {
				break;
			} else {
				segPath = segPath.substring(end + 1);
			}
		}
		return list;
	}

	/**
	 * 公交线路查询线程
	 * 
	 * @param param 查询参数
	 */
	private void startBusThread(final SearchParam param) {
		mBusThread = new Thread() {
			public void run() {
				TTransitResult busResult;
				int busCode;
				// The instance lock keeps one worker at a time inside the parse, since
				// mResultCode, mResult and mLines are shared. The values are copied to locals
				// before the lock is released, so a later worker cannot change what this one
				// posts.
				synchronized (TBusRoute.this) {
					// The reset is needed per request because unPackageJson writes mResultCode
					// only on failure and then tests it for nonzero.
					mResultCode = 0;
					try {
						// Request type 3 is used here, while the line and station searches pass 2
						// and 4.
						String result = mRequest.searchRequest(param, 3);
						mResult = unPackageJson(result);
					} catch (ClientProtocolException e) {
						mResult = null;
						mResultCode = -12;
						e.printStackTrace();
					} catch (IOException e) {
						mResult = null;
						mResultCode = -51;
						e.printStackTrace();
					} catch (JSONException e) {
						mResult = null;
						mResultCode = -11;
						e.printStackTrace();
					}
					busResult = mResult;
					busCode = mResultCode;
				}

				// mBusThread is cleared after sending while it still refers to this worker.
				if (mHandle == null) {
					return;
				}
				Message msg = mHandle.obtainMessage();
				msg.what = MESSAGE_GET_BUS_RESULT;
				msg.obj = busResult;
				// The code travels in arg2, which is where the handler reads it; arg1 is left
				// unset.
				msg.arg2 = busCode;
				mHandle.sendMessage(msg);
				if (mBusThread == this)
					mBusThread = null;
			}
		};
		mBusThread.start();
	}
}
