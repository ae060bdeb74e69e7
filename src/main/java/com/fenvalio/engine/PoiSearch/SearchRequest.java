/*
 * Builds the JSON query for a map search service and sends it as an HTTP GET, returning the raw
 * response text. searchRequest picks one of three JSON builders: packageBusJson for a route
 * between two points, packagelineJson when a line uuid is set, and packageJson for a keyword or
 * nearby query. getBoundAndScale copies the visible area and zoom level from the MapView into the
 * SearchParam, so it must run before searchRequest for packageJson to send a current mapBound and
 * level. Coordinates are sent as decimal degrees, converted from GeoPoint's integer microdegrees.
 */
package com.fenvalio.engine.PoiSearch;

import com.fenvalio.android.core.LoadServicesURL;
import com.fenvalio.android.maps.GeoPoint;
import com.fenvalio.android.maps.MapView;
import com.fenvalio.android.maps.MyLocationOverlay;
import com.fenvalio.android.maps.Overlay;
import com.fenvalio.maps.Utils.NetworkUtil;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchRequest {
    private MapView m_MapView;
    private final int TIME_OUP_CONNECTION = 20000;
    private final int TIME_OUP_LONG = 20000;

    public SearchRequest() {
    }

    public SearchRequest(MapView mapview) {
        this.m_MapView = mapview;
    }

    /**
     * Leaves searchparam untouched when no MapView was given. Pixel (0,0) is the top-left corner
     * and (width,height) the bottom-right, so for an unrotated north-up view the bound reads left
     * longitude, bottom latitude, right longitude, top latitude; corners (116.0, 40.0) and (117.0,
     * 39.0) give "116.0,39.0,117.0,40.0".
     */
    public void getBoundAndScale(SearchParam searchparam) {
        if (m_MapView == null) {
            return;
        }
        GeoPoint geopoint = m_MapView.getProjection().fromPixels(0, 0);
        GeoPoint geopoint1 = m_MapView.getProjection().fromPixels(m_MapView.getWidth(), m_MapView.getHeight());
        double d = (double) geopoint.getLongitudeE6();
        double d1 = (double) geopoint.getLatitudeE6();
        double d2 = (double) geopoint1.getLongitudeE6();
        double d3 = (double) geopoint1.getLatitudeE6();
        searchparam.mMapbound = (new StringBuilder(String.valueOf(d / 1000000D))).append(",").append(d3 / 1000000D).append(",").append(d2 / 1000000D).append(",").append(d1 / 1000000D).toString();
        // The zoom level is stored as text and later sent as the level field.
        searchparam.mScale = String.valueOf(m_MapView.getZoomLevel());
    }

    /**
     * Only the uuid goes into the request; a JSONException is printed and the object built so far
     * is still returned.
     */
    private String packagelineJson(SearchParam searchparam) {
        JSONObject jsonobject;
        jsonobject = new JSONObject();
        try {
            jsonobject.put("uuid", searchparam.mUuid);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonobject.toString();
    }

    /**
     * mQuerytype must parse as a decimal integer, because a NumberFormatException from
     * Integer.parseInt is not caught here and reaches the caller. A JSONException skips the
     * remaining puts, and the partly filled object is still returned.
     */
    private String packageJson(SearchParam searchparam) {
        JSONObject jsonobject;
        jsonobject = new JSONObject();
        try {
            jsonobject.put("keyWord", searchparam.mStrSeachName);
            jsonobject.put("mapBound", searchparam.mMapbound);
            jsonobject.put("queryType", searchparam.mQuerytype);
            jsonobject.put("level", searchparam.mScale);
            jsonobject.put("start", searchparam.mStartNum);
            jsonobject.put("count", searchparam.mCount);
            // Query type 3, the same value as SEARCHNEARBY, adds the radius and the centre point
            // of a nearby search.
            if (Integer.parseInt(searchparam.mQuerytype) == 3) {
                jsonobject.put("queryRadius", searchparam.mDistance);
                jsonobject.put("pointLonlat", searchparam.mPointLonlat);
            }
            // The admin code is sent only when it is non-empty, so an unset code does not restrict
            // the query.
            if (searchparam.mAdminCode != null && !searchparam.mAdminCode.equals("")) {
                jsonobject.put("specifyAdminCode", searchparam.mAdminCode);
            }
            // The user position defaults to 0,0 and is replaced by the location of the first
            // MyLocationOverlay in the overlay list; a null location keeps the default. E.g.
            // longitudeE6 116397428 and latitudeE6 39909230 give "116.397428,39.90923".
            GeoPoint geopoint = new GeoPoint(0, 0);
            if (m_MapView != null) {
                int i = 0;
                do {
                    if (i >= m_MapView.getOverlays().size()) {
                        break;
                    }
                    Overlay overlay = (Overlay) m_MapView.getOverlays().get(i);
                    if (overlay instanceof MyLocationOverlay) {
                        geopoint = ((MyLocationOverlay) overlay).getMyLocation();
                        if (geopoint == null) {
                            geopoint = new GeoPoint(0, 0);
                        }
                        break;
                    }
                    i++;
                } while (true);
            }
            jsonobject.put("positionLonlat", (new StringBuilder(String.valueOf(String.valueOf((double) geopoint.getLongitudeE6() / 1000000D)))).append(",").toString() + (double) geopoint.getLatitudeE6() / 1000000D);
            jsonobject.put("queryTerminal", searchparam.mQueryTerminal);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonobject.toString();
    }

    /**
     * Each point is written as "lon,lat|" with a trailing pipe; mStartPosition and mEndPosition
     * must be non-null.
     */
    private String packageBusJson(SearchParam searchparam) {
        JSONObject jsonobject;
        jsonobject = new JSONObject();
        try {
            String s;
            String s1;
            s = (new StringBuilder(String.valueOf(String.valueOf((double) searchparam.mStartPosition.getLongitudeE6() / 1000000D)))).append(",").append(String.valueOf((double) searchparam.mStartPosition.getLatitudeE6() / 1000000D)).append("|").toString();
            s1 = (new StringBuilder(String.valueOf(String.valueOf((double) searchparam.mEndPosition.getLongitudeE6() / 1000000D)))).append(",").append(String.valueOf((double) searchparam.mEndPosition.getLatitudeE6() / 1000000D)).append("|").toString();
            jsonobject.put("startposition", s);
            jsonobject.put("endposition", s1);
            jsonobject.put("linetype", searchparam.mLineType);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonobject.toString();
    }

    /**
     * Returns the response body, or null when no search service URL is set or the request fails.
     * The JSON goes into the query string as postStr, URL encoded as UTF-8.
     */
    public String searchRequest(SearchParam searchparam, int i) throws ClientProtocolException, IOException, JSONException {
        // Of the three buffers only stringbuffer1 is read afterwards, as the response body on
        // success.
        StringBuffer stringbuffer = new StringBuffer();
        StringBuffer stringbuffer1 = new StringBuffer();
        StringBuffer stringbuffer2 = new StringBuffer();
        String s;
        s = LoadServicesURL.getSearchService();
        if (s == null || s.equals("")) {
            return null;
        }
        ArrayList arraylist = new ArrayList();
        NetworkUtil.HttpConfig httpconfig = new NetworkUtil.HttpConfig();
        String s1;
        httpconfig.isFullUrl = true;
        // The route branch uses a fixed transit endpoint instead of the configured search service,
        // but it still returns null above when that service is unset.
        if (i == REQUEST_BUS_ROUTE) {
            s1 = packageBusJson(searchparam);
            httpconfig.strUrl = "http://api.tianditu.gov.cn/transit?";
            httpconfig.strUrl = httpconfig.strUrl + "type=busline";
        } else {
            httpconfig.strUrl = LoadServicesURL.getSearchService() + "?";
            // A non-empty uuid selects the busline request for any request code other than
            // REQUEST_BUS_ROUTE; otherwise a general query is sent.
            if (searchparam.mUuid != null && !searchparam.mUuid.equals("")) {
                s1 = packagelineJson(searchparam);
                httpconfig.strUrl = httpconfig.strUrl + "type=busline";
            } else {
                s1 = packageJson(searchparam);
                httpconfig.strUrl = httpconfig.strUrl + "type=query";
            }
        }
        // The JSON is URL encoded so its quotes, commas and pipes cannot break the query string;
        // the key is appended as tk without encoding.
        httpconfig.strUrl = httpconfig.strUrl + String.format("&postStr=%s&tk=%s", new Object[]{URLEncoder.encode(s1, "UTF-8"), LoadServicesURL.getKey()});
        if (NetworkUtil.SendToServer_Get_Thread(httpconfig, stringbuffer1, stringbuffer2, stringbuffer)) {
            return stringbuffer1.toString();
        } else {
            return null;
        }
    }

    /**
     * searchRequest tests only REQUEST_BUS_ROUTE; every other value follows the uuid-based choice.
     */
    public static final int REQUEST_POI = 1;
    public static final int REQUEST_SINGLE_LINE = 2;
    public static final int REQUEST_BUS_ROUTE = 3;
    public static final int REQUEST_STATION = 4;
    public static final int SEARCHNEARBY = 3;
}
