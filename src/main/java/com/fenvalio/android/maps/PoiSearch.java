/*
 * Runs place searches on a background thread and parses the JSON replies into result lists for a
 * listener. Each search overload fills a SearchParam with a query type plus one of: a map bound,
 * an admin code, a centre and radius, or a station uuid. startSearchThread then sends it through
 * SearchRequest on a new thread and flags any earlier thread as cancelled. A worker that was not
 * cancelled stores its parsed SearchResultTag in mReslutTag and posts a message. mHandle then
 * passes the stored lists, mRetKeyWord and mError to the listener. Paging comes from mStartNum and
 * the static mMaxResultCnt, read when the worker runs.
 */
package com.fenvalio.android.maps;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.fenvalio.engine.PoiSearch.SearchParam;
import com.fenvalio.engine.PoiSearch.SearchRequest;
import com.fenvalio.engine.PoiSearch.SearchResultTag;

import java.io.IOException;
import java.util.ArrayList;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 搜索类，对关键字，公交，周边进行搜索
 */
public class PoiSearch {

    /**
     * The what code posted by a finished worker to mHandle; handleMessage ignores any other value.
     */
    private static final int MESSAGE_GET_POI_RESULT = 1;

    /**
     * Receives every result in handleMessage; it is called with nulls as well, so it must accept a
     * search that found nothing.
     */
    private OnGetPoiResultListener mPoiSearchListener = null;
    /**
     * The most recently started worker, or null after cancelSearch; only this reference is used to
     * flag a running search as cancelled.
     */
    private SearchThread mCurrentThread = null;
    /**
     * Static, so setCount on any instance changes the page size for all instances; each worker
     * copies it into mCount when it starts running.
     */
    private static int mMaxResultCnt = 300;
    /**
     * Error code handed to the listener; the code shown only ever sets it to 0.
     */
    private int mError = 0;
    /**
     * Index of the first result requested; it also decides whether type 1 replies include the
     * prompt entries, which are parsed only when it is 0.
     */
    private int mStartNum = 0;
    /**
     * Total reported by the last reply's "count"; a missing or non-numeric count leaves the value
     * from the previous search in place.
     */
    private int mAllCount = 0;
    /**
     * Keyword echoed by the statistics block of an in-view reply; reset to null each time a search
     * starts.
     */
    private String mRetKeyWord = null;
    /**
     * Result of the last worker that was not cancelled; read by mHandle on the handler thread and
     * by getCityList.
     */
    private SearchResultTag mReslutTag = null;
    protected Context mCon = null;
    /**
     * Builds and sends the request strings; also used by some search overloads to fill bound and
     * scale before the request.
     */
    private SearchRequest mPackage = null;
    
    private MapView mMapView;
 
    /**
     * Keeps the map view both for SearchRequest and for reading the zoom level in the bounded
     * keyword search.
     */
    public PoiSearch(Context context,OnGetPoiResultListener l,MapView mapView) {
        mError = 0;
        mCon = context;
        mPoiSearchListener = l;
        mPackage = new SearchRequest(mapView);
        mMapView = mapView;
    }
    
    /**
     * Worker thread whose mbCancel flag is checked only after the request and parsing finish. A
     * cancel therefore never stops the network call; it only drops the result.
     */
    class SearchThread extends Thread {
        public boolean mbCancel = false;
        public SearchParam mParams = null;
    }
    
    /**
     * With either corner null, this falls back to query type 7 and lets SearchRequest supply bound
     * and scale. Otherwise it sends type 2 with an explicit bound.
     */
    public void search(String keywords, GeoPoint leftTop, GeoPoint rightBtm) {
        SearchParam params = new SearchParam();
        params.mStrSeachName = keywords;
        params.mAdminCode = "";
        if (leftTop == null || rightBtm == null) {
            params.mQuerytype = String.valueOf(7);
            mPackage.getBoundAndScale(params);
        }
        else {
            // The bound is built as left longitude, bottom latitude, right longitude, top
            // latitude, in degrees. For example, corners at E6 values (lat 40000000, lon
            // 116000000) and (lat 39500000, lon 116500000) give "116.0,39.5,116.5,40.0".
            params.mMapbound = String.valueOf(leftTop.getLongitudeE6() / 1e6) + ",";
            params.mMapbound += String.valueOf(rightBtm.getLatitudeE6() / 1e6) + ",";
            params.mMapbound += String.valueOf(rightBtm.getLongitudeE6() / 1e6) + ",";
            params.mMapbound += String.valueOf(leftTop.getLatitudeE6() / 1e6);
            // The scale sent is the map's current zoom level, not a value worked out from the
            // corners.
            params.mScale = String.valueOf(mMapView.getZoomLevel());
            params.mQuerytype = String.valueOf(2);
        }
        startSearchThread(params);
    }
    
    /**
     * Searches within an administrative area using type 7; the admin code is stored before
     * getBoundAndScale runs, so that call sees it.
     */
    public void search(String adminCode, String keywords) {
        SearchParam params = new SearchParam();
        params.mQuerytype = String.valueOf(7);        
        params.mStrSeachName = keywords;
        params.mAdminCode = adminCode;
        mPackage.getBoundAndScale(params);
        startSearchThread(params);        
    }

    /**
     * Searches around a point. The centre is sent as "lon,lat" in degrees and the radius as the
     * given integer, unchanged.
     */
    public void search(String keywords, GeoPoint center, int radius) {
        SearchParam params = new SearchParam();
        params.mStrSeachName = keywords;
        params.mAdminCode = "";
        mPackage.getBoundAndScale(params);
        // Assigned after getBoundAndScale, so any query type that call writes into params is
        // replaced by 3.
        params.mQuerytype = String.valueOf(3);
        params.mDistance = String.valueOf(radius);
        params.mPointLonlat = String.valueOf(center.getLongitudeE6() / 1e6) + ",";
        params.mPointLonlat += String.valueOf(center.getLatitudeE6() / 1e6);
        startSearchThread(params);
    }
    
    /**
     * Looks up a single bus station; a non-empty mUuid is what makes unPackage choose the station
     * parser for the reply.
     */
    public void search(String uuid) {
        SearchParam params = new SearchParam();
        params.mUuid = uuid;
        startSearchThread(params);
    }
    
    /**
     * Returns the city tree of the last delivered result, or null if no result has been stored
     * yet.
     */
    public ArrayList<ProvinceInfo> getCityList() {
        if (mReslutTag == null) {
            return null;
        }
        else {
            return mReslutTag.mAllCityList;
        }
    }

    // 取消当前搜索线程
    public void cancelSearch() {
        // Only flags the worker; it keeps running until its request returns and then discards what
        // it got.
        if (null != mCurrentThread) {
            mCurrentThread.mbCancel = true;
        }
        mCurrentThread = null;
    }
    
    /** 
     * 启动线程抓取信息
     */
    private boolean startSearchThread(final SearchParam params) {
        // Cleared first so a keyword from an earlier in-view search is not reported with this one.
        mRetKeyWord = null;
        // Flagging under the same lock the worker takes before publishing means an older worker
        // either has already published or will see the flag and drop its result.
        synchronized (this) {
            if (null != mCurrentThread) {
                mCurrentThread.mbCancel = true;
            }
        }
        mCurrentThread = new SearchThread() {
            @Override 
            public void run() {
                mParams = new SearchParam();
                mParams = params;
                mbCancel = false;
                SearchResultTag resultTag = null;
                try {
                    // Paging values are read here on the worker thread, so a setStartNum or
                    // setCount made after the search call but before the thread runs still takes
                    // effect.
                    mParams.mStartNum = mStartNum;
                    mParams.mCount = mMaxResultCnt;
                    // Blocks this worker thread on the request; the second argument is passed as 1
                    // in every call shown.
                    String reqStr = mPackage.searchRequest(mParams, 1);
                    resultTag = unPackage(params, reqStr);
                }
                catch (ClientProtocolException e) {
                    e.printStackTrace();
                }
                catch (IOException e) {
                    e.printStackTrace();
                }
                catch (JSONException e) {
                    e.printStackTrace();
                }
                
                synchronized (PoiSearch.this) {
                    // A cancelled worker leaves mReslutTag untouched and posts nothing, so the
                    // listener hears only about the newest search.
                    if (mbCancel == true) {
                        resultTag = null;
                        mError = 0;
                    }
                    else {
                        mReslutTag = resultTag;
                        // The handler hands control back to the thread that owns mHandle, where
                        // the listener is called.
                        Message msg = mHandle.obtainMessage();
                        msg.what = MESSAGE_GET_POI_RESULT;
                        mHandle.sendMessage(msg);
                    }
                }
            }
        };
        mCurrentThread.start();
        return true;
    }

	/**
	 * Created with the no-argument Handler constructor during field initialization. It is
	 * therefore bound to the Looper of the thread that builds this PoiSearch, and that thread must
	 * have one.
	 */
	private Handler mHandle = new Handler() {
        @Override 
        public void handleMessage(Message msg) {
        	switch (msg.what) {
            case MESSAGE_GET_POI_RESULT:
            	// The lists come from mReslutTag as it is when the message is handled, not as it
            	// was when the message was posted.
            	if(mReslutTag != null){
            		mPoiSearchListener.OnGetPoiResult(mReslutTag.mResult, mReslutTag.mAllCityList, mRetKeyWord, mError);
            	}else {
            		mPoiSearchListener.OnGetPoiResult(null, null, mRetKeyWord, mError);
            	}
                break;
            default:
                break;
            }
        }
    };
    
    /**
     * 公交站搜索结点
     */
    private static final int RESULT_TYPE_BUS = 102;
    
    /**
     * 解析数据
     */
    private SearchResultTag unPackage(SearchParam searchParam, String jsonStr) {
        SearchResultTag resultTag = new SearchResultTag();
        if (searchParam.mUuid != null && searchParam.mUuid.equals("") != true) {
            resultTag = unPackageStationByUUid(jsonStr);
            return resultTag;
        }
        else {
            resultTag = unPackageJson(jsonStr);
            return resultTag;
        }
    }
    
    /**
     * 解析搜索结果
     */
    private SearchResultTag unPackageJson(String jsonStr) {
        // An empty body or the literal text "null" counts as no result, and the listener then
        // receives null lists.
        if (jsonStr == null || jsonStr.equals("null") || jsonStr.equals("")) {
            return null;
        }
        else {
            JSONObject json = null;

            try {
                json = new JSONObject(jsonStr);
            }
            catch (JSONException e) {
                e.printStackTrace();
                return null;
            }

            int resultType = -51;
            try {
                // JSON text that could not be parsed has already returned null above.
                mAllCount = Integer.parseInt(json.getString("count"));
            }
            catch (java.lang.NumberFormatException e) {
                e.printStackTrace();
            }
            catch (JSONException e) {
                e.printStackTrace();
            }
            // A zero count returns null before resultType is read, so no lists are built.
            if (mAllCount == 0) {
                return null;
            }

            try {
                resultType = Integer.parseInt(json.getString("resultType"));
            }
            catch (JSONException e) {
                resultType = -51;
                e.printStackTrace();
            }
            SearchResultTag resultTag = new SearchResultTag();
            // Type 1 yields POIs, optionally led by admin prompts. Type 2 yields only the city
            // tree, and type 3 yields a single area entry. Any other type returns an empty,
            // non-null tag.
            switch (resultType) {
            case 1: {
                // Prompts are added only for the first page, so later pages hold only POIs.
                if (mStartNum == 0)
                    unPackagePrompt(json, resultTag.mResult);
                unPackagePoi(json, resultTag.mResult);
            }
                break;
            case SEARCHINVIEW: {
                ArrayList<ProvinceInfo> cityList = unPackageStas(json);

                if (cityList != null) {
                    // Entries are copied until the first one with code "156000000". That entry is
                    // then replaced by its own children, and entries after it are not copied. For
                    // example, [List, A, 156000000{P1, P2}, B] becomes [List, A, P1, P2].
                    int index156 = -1;
                    for (int i = 0; i < cityList.size(); i++) {
                        if (cityList.get(i).mStrCode.equals("156000000") == true) {
                            index156 = i;
                            break;
                        }
                        else
                            resultTag.mAllCityList.add(cityList.get(i));
                    }
                    
                    // 全国统计时展开其下的省份
                    if (index156 != -1) {
                        for (int i = 0; i < cityList.get(index156).mCityList.size(); i++) {
                            ProvinceInfo provinceInfo = new ProvinceInfo();
                            // The children were created as ProvinceInfo by unPackageCity, which is
                            // why this cast holds. Each child's sub-list is copied into a new
                            // ProvinceInfo.
                            ProvinceInfo city156 = (ProvinceInfo) cityList.get(index156).mCityList.get(i);
                            provinceInfo.mStrCode = city156.mStrCode;
                            provinceInfo.mStrName = city156.mStrName;
                            provinceInfo.mStrNum = city156.mStrNum;
                            provinceInfo.mCityList.addAll(city156.mCityList);
                            resultTag.mAllCityList.add(provinceInfo);
                        }
                    }
                }
                
            }
                break;
            case 3: {
                unPackageArea(json, resultTag.mResult);
            }
                break;
            default:
                break;
            }
            return resultTag;
        }
    }
    
    /**
     * 解析提示中的行政区信息
     */
    private void unPackagePrompt(JSONObject json, ArrayList<PoiInfo> resultGroup) {
        JSONArray promotArray = null;
        try {
            promotArray = json.getJSONArray("prompt");
        }
        catch (JSONException e) {
            return;
        }
        for (int i = 0; i < promotArray.length(); i++) {
            JSONObject promotObj = null;
            String promotType = null;
            try {
                promotObj = promotArray.getJSONObject(i);
            }
            catch (JSONException e) {
                e.printStackTrace();
            }
            try {
                promotType = promotObj.getString("type");
            }
            catch (JSONException e1) {
                e1.printStackTrace();
            }

            // The first prompt whose type is not "1" ends the whole method, so later prompts are
            // skipped even if they are type "1".
            if (promotType.equals("1") == false)
                return;

            JSONArray regArray = null;
            try {
                regArray = promotObj.getJSONArray("admins");
            }
            catch (JSONException e) {
                e.printStackTrace();
            }
            JSONObject regObject = null;
            for (int j = 0; j < regArray.length(); j++) {
                PoiInfo poiInfo = new PoiInfo();
                try {
                    regObject = regArray.getJSONObject(j);
                }
                catch (JSONException e) {
                    e.printStackTrace();
                }

                try {
                    poiInfo.mStrName = regObject.getString("name");
                }
                catch (JSONException e) {
                    e.printStackTrace();
                }
                try {
                    poiInfo.mStrCode = regObject.getString("adminCode");
                }
                catch (JSONException e) {
                    e.printStackTrace();
                }
                resultGroup.add(poiInfo);
            }
        }
    }

    /**
     * 解析区域信息
     */
    private void unPackageArea(JSONObject json, ArrayList<PoiInfo> resultGroup) {
        JSONObject areaObj = null;
        try {
            areaObj = json.getJSONObject("area");
        }
        catch (JSONException e) {
            e.printStackTrace();
            return;
        }

        PoiInfo poiInfo = new PoiInfo();
        try {
            poiInfo.mLevel = Integer.parseInt(areaObj.getString("level"));
        }
        catch (JSONException e) {
            e.printStackTrace();
        }

        try {
            String LonLat = areaObj.getString("lonlat");
            // Area coordinates are "lon,lat" separated by a comma; a value without a comma leaves
            // mPoint unset.
            int i = LonLat.indexOf(",");
            if (i != -1) {
                double lon = Double.parseDouble(LonLat.substring(0, i));
                double lat = Double.parseDouble(LonLat.substring(i + 1));
                // GeoPoint takes latitude first, in millionths of a degree truncated by the int
                // cast. For example, "116.5,40.25" gives GeoPoint(40250000, 116500000).
                poiInfo.mPoint = new GeoPoint((int) (lat * 1e6), (int) (lon * 1e6));
                poiInfo.mDx = lon;
                poiInfo.mDy = lat;
            }
        }
        catch (Exception e) {
            poiInfo.mDx = 0;
            poiInfo.mDy = 0;
            e.printStackTrace();
        }
        try {
            poiInfo.mStrName = areaObj.getString("name");
        }
        catch (JSONException e) {
            poiInfo.mStrName = "";
            e.printStackTrace();
        }
        poiInfo.mStrAdd = "";
        poiInfo.mStrTel = "";
        resultGroup.add(poiInfo);
    }

    /**
     * Appends one PoiInfo per element of "pois", keeping server order. A missing "pois" array adds
     * nothing.
     */
    private void unPackagePoi(JSONObject json, ArrayList<PoiInfo> resultGroup) {
        JSONObject poiObj = null;
        JSONArray poisArray = null;
        try {
            poisArray = json.getJSONArray("pois");
        }
        catch (JSONException e) {
            return;
        }
        int length = poisArray.length();

        for (int i = 0; i < length; i++) {
            try {
                poiObj = poisArray.getJSONObject(i);
            }
            catch (JSONException e) {
                e.printStackTrace();
            }
            PoiInfo poiInfo = new PoiInfo();
            try {
                String LonLat = poiObj.getString("lonlat");
                // POI coordinates are separated by a space, unlike the comma used for areas and
                // stations. A value without a space leaves the point unset.
                int index = LonLat.indexOf(" ");
                if (index != -1) {
                    double lon = Double.parseDouble(LonLat.substring(0, index));
                    double lat = Double.parseDouble(LonLat.substring(index + 1));
                    poiInfo.mPoint = new GeoPoint((int) (lat * 1e6), (int) (lon * 1e6));
                    poiInfo.mDx = lon;
                    poiInfo.mDy = lat;
                }
            }
            catch (JSONException e) {
                poiInfo.mDx = 0;
                poiInfo.mDy = 0;
                e.printStackTrace();
            }
            try {
                poiInfo.mStrAdd = poiObj.getString("address");
            }
            catch (JSONException e) {
                poiInfo.mStrAdd = "";
                e.printStackTrace();
            }
            try {
                poiInfo.mStrName = poiObj.getString("name");
            }
            catch (JSONException e) {
                poiInfo.mStrName = "";
                e.printStackTrace();
            }
            try {
                poiInfo.mStrTel = poiObj.getString("phone");
            }
            catch (JSONException e) {
                poiInfo.mStrTel = "";
                e.printStackTrace();
            }
            String str;
            try {
                str = poiObj.getString("distance");
            }
            catch (JSONException e) {
                e.printStackTrace();
                str = null;
            }
            // Distance is parsed only when present and non-empty; otherwise mDistance keeps
            // whatever PoiInfo starts with.
            if ((str != null) && (str.equals("") == false)) {
                poiInfo.mDistance = Integer.parseInt(str);
            }

            try {
                poiInfo.mPoiType  = Integer.parseInt(poiObj.getString("poiType"));
            }
            catch (java.lang.NumberFormatException e) {
                // A missing or non-numeric type becomes -1, which never matches the bus type, so
                // no station data is read.
                poiInfo.mPoiType = -1;
                e.printStackTrace();
            }
            catch (JSONException e) {
                poiInfo.mPoiType = -1;
                e.printStackTrace();
            }
            
            if (poiInfo.mPoiType == RESULT_TYPE_BUS) {
                unPackageStations(poiInfo, poiObj);
            }

            resultGroup.add(poiInfo);
        }
    }
    
    /**
     * 对公交站进行解析
     */
    private void unPackageStations(PoiInfo poiInfo, JSONObject poiObj) {
        try {
            poiInfo.mStationUuid = poiObj.getString("stationUuid");
        }
        catch (JSONException e1) {
            e1.printStackTrace();
        }
        JSONArray lineArrayObject = null;
        JSONObject lineObject = null;
        try {
            lineArrayObject = poiObj.getJSONArray("stationData");
        }
        catch (JSONException e) {
            e.printStackTrace();
            return;
        }
        int length = lineArrayObject.length();
        for (int i = 0; i < length; i++) {
            try {
                lineObject = lineArrayObject.getJSONObject(i);
            }
            catch (JSONException e) {
                e.printStackTrace();
            }
            TBusLineInfo tBusLineInfo = new TBusLineInfo();
            try {
                tBusLineInfo.setName(lineObject.getString("lineName"));
            }
            catch (JSONException e2) {
                e2.printStackTrace();
            }
            try {
                tBusLineInfo.setId(lineObject.getString("uuid"));
            }
            catch (JSONException e2) {
                e2.printStackTrace();
            }
            poiInfo.mBusLine.add(tBusLineInfo);
        }
    }

    /**
     * Builds the in-view city list. It returns one "城市列表" group from "priorityCitys" first, then
     * one entry per province from "allAdmins". As a side effect it sets mRetKeyWord from
     * "keyword".
     */
    private ArrayList<ProvinceInfo> unPackageStas(JSONObject json) {
        JSONObject staticsObj = null;
        try {
            staticsObj = json.getJSONObject("statistics");
        }
        catch (JSONException e) {
            e.printStackTrace();
        }

        JSONArray priArray = null;
        try {
            priArray = staticsObj.getJSONArray("priorityCitys");
        }
        catch (JSONException e) {
            e.printStackTrace();
        }

        ArrayList<ProvinceInfo> resultGroup = new ArrayList<ProvinceInfo>();
        // Type 1 wraps all priority cities in a single group; type 0 makes one entry per province.
        ArrayList<ProvinceInfo> priCityList = unPackageProvince(1, priArray);
        if (priCityList != null)
            resultGroup.addAll(priCityList);

        JSONArray allArray = null;
        try {
            allArray = staticsObj.getJSONArray("allAdmins");
        }
        catch (JSONException e) {
            e.printStackTrace();
        }
        ArrayList<ProvinceInfo> provinceList = unPackageProvince(0, allArray);
        if (provinceList != null)
            resultGroup.addAll(provinceList);

        try {
            // Written on the worker thread and read by mHandle when the result is delivered.
            mRetKeyWord = staticsObj.getString("keyword");
        }
        catch (JSONException e) {
            mRetKeyWord = null;
            e.printStackTrace();
        }
        return resultGroup;
    }

    /**
     * A null array yields null, which the caller skips, so a missing section simply adds no
     * entries.
     */
    private ArrayList<ProvinceInfo> unPackageProvince(int type, JSONArray json) {
        if (json == null) {
            return null;
        }

        ArrayList<ProvinceInfo> resoultGroup = new ArrayList<ProvinceInfo>();

        if (type == 1) {
            ProvinceInfo proInfo = new ProvinceInfo();
            proInfo.mStrName = "城市列表";
            // The group uses the code "-1", so it can never match "156000000" and is always copied
            // to the result. Its count is the number of priority cities, not a count taken from
            // the reply.
            proInfo.mStrCode = "-1";
            proInfo.mStrNum = String.valueOf(json.length());
            unPackageCity(json, proInfo);
            resoultGroup.add(proInfo);
            return resoultGroup;
        }

        JSONObject proObj = null;
        for (int j = 0; j < json.length(); j++) {
            try {
                proObj = json.getJSONObject(j);
            }
            catch (JSONException e) {
                e.printStackTrace();
            }
            ProvinceInfo proInfo = new ProvinceInfo();

            try {
                proInfo.mStrName = proObj.getString("name");
            }
            catch (JSONException e) {
                e.printStackTrace();
            }

            try {
                proInfo.mStrCode = proObj.getString("adminCode");
            }
            catch (JSONException e) {
                e.printStackTrace();
            }

            try {
                proInfo.mStrNum = proObj.getString("count");
            }
            catch (JSONException e) {
                e.printStackTrace();
            }

            JSONArray cityArray = null;
            try {
                cityArray = proObj.getJSONArray("childAdmins");
            }
            catch (JSONException e) {
                e.printStackTrace();
            }
            
            // A province without "childAdmins" passes null here and keeps an empty city list.
            unPackageCity(cityArray, proInfo);

            resoultGroup.add(proInfo);
        }
        return resoultGroup;
    }
    
    /**
     * Recursively appends each element of the array as a ProvinceInfo child of proInfo, following
     * nested "childAdmins" to any depth. The return value is not used by any caller shown.
     */
    private ProvinceInfo unPackageCity(JSONArray json, ProvinceInfo proInfo) {

        if (json == null) {
            return null;
        }

        JSONObject cityObj = null;
        for (int i = 0; i < json.length(); i++) {
            try {
                cityObj = json.getJSONObject(i);
            }
            catch (JSONException e) {
                e.printStackTrace();
            }
            ProvinceInfo regInfo = new ProvinceInfo();
            try {
                regInfo.mStrName = cityObj.getString("name");
            }
            catch (JSONException e) {
                e.printStackTrace();
            }
            try {
                regInfo.mStrCode = cityObj.getString("adminCode");
            }
            catch (JSONException e) {
                e.printStackTrace();
            }

            try {
                regInfo.mStrNum = cityObj.getString("count");
            }
            catch (JSONException e) {
                e.printStackTrace();
            }
            JSONArray regArray = null;
            try {
                regArray = cityObj.getJSONArray("childAdmins");
            }
            catch (JSONException e) {
                e.printStackTrace();
            }

            if (regArray != null) {
                unPackageCity(regArray, regInfo);
            }
            proInfo.mCityList.add(regInfo);
        }
        return proInfo;
    }
    
    /**
     * Parses a station lookup into a tag holding exactly one PoiInfo. Its position and name come
     * from the reply, with one bus line per element of "linedata".
     */
    private SearchResultTag unPackageStationByUUid(String jsonStr) {
        SearchResultTag resultTag = new SearchResultTag();
        JSONObject json = null;
        try {
            json = new JSONObject(jsonStr);
        }
        catch (JSONException e) {
            e.printStackTrace();
            return null;
        }

        PoiInfo poiInfo = new PoiInfo();
        String lonLat = null;
        try {
            lonLat = json.getString("lonlat");
        }
        catch (JSONException e3) {
            e3.printStackTrace();
        }

        // If "lonlat" is missing, lonLat is null and the point is left unset.
        int i = lonLat == null ? -1 : lonLat.indexOf(",");
        if (i != -1) {
            double lon = Double.parseDouble(lonLat.substring(0, i));
            double lat = Double.parseDouble(lonLat.substring(i + 1));
            poiInfo.mPoint = new GeoPoint((int) (lat * 1e6), (int) (lon * 1e6));
            poiInfo.mDx = lon;
            poiInfo.mDy = lat;
        }
        
        try {
            poiInfo.mStrName = json.getString("name");
        }
        catch (JSONException e2) {
            e2.printStackTrace();
        }
        
        JSONArray lineDataArray = null;
        try {
            lineDataArray = json.getJSONArray("linedata");
        }
        catch (JSONException e1) {
            e1.printStackTrace();
        }

        for (int j = 0; j < lineDataArray.length(); j++) {
            TBusLineInfo tBusLineInfo = new TBusLineInfo();
            JSONObject busLineJson = null;
            try {
                busLineJson = lineDataArray.getJSONObject(j);
            }
            catch (JSONException e) {
                e.printStackTrace();
            }
            try {
                tBusLineInfo.setName(busLineJson.getString("name"));
            }
            catch (JSONException e) {
                e.printStackTrace();
            }
            try {
                tBusLineInfo.setId(busLineJson.getString("uuid"));
            }
            catch (JSONException e) {
                e.printStackTrace();
            }
            // The bus type is set inside the loop, so a station with no lines keeps the default
            // type.
            poiInfo.mPoiType = 102;
            poiInfo.mBusLine.add(tBusLineInfo);
        }
        
        resultTag.mResult.add(poiInfo);
        return resultTag;
    }

    /**
     * 设置每次查询的最大结果数
     * @param count
     */
    public void setCount(int count) {
        mMaxResultCnt = count;
    }

    /**
     * 设置查询起始序号
     * @param startnum
     */
    public void setStartNum(int startnum) {
        mStartNum = startnum;
    }
    
    /**
     * 返回结果总数
     */
    public int getAllCount() {
        return mAllCount;
    }
    
    /**
     * 获取城市信息
     */
    public static class CityInfo {
        public String mStrCode;
        public String mStrName;
        public String mStrNum;
    }
    /**
     * 省份
     */
    public static class ProvinceInfo extends CityInfo {
        private ArrayList<CityInfo> mCityList = null;
        ProvinceInfo() {
            mCityList = new ArrayList<CityInfo>();
        }
        
        /**
         * Returns the live child list, so changes made by a caller alter the stored result.
         */
        public ArrayList<CityInfo> getCitys(){
        	return mCityList;
        }
    }

    /** 关键字：视野内搜索 */
    private static final int SEARCHINVIEW = 2;
    /** 关键字：推荐搜索 */
    private static final int SUGGEST = 4;
    /** 关键字：只搜索POI */
    private static final int SEARCHONLYPOI = 7;
}
