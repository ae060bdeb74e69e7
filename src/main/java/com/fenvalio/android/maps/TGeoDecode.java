/*
 * Turns a coordinate into an address through a web geocoding service, off the calling thread.
 * search starts a worker that encodes the point as JSON, sends it with the stored service key and
 * parses the JSON reply into a TGeoAddress. The address and a 0 or -1 code are then posted to a
 * Handler created with this object, so the listener runs on the thread that constructed it.
 */
package com.fenvalio.android.maps;

import android.content.Context;
import android.os.Handler;

import com.fenvalio.android.core.LoadServicesURL;
import com.fenvalio.maps.Utils.NetworkUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class TGeoDecode {
    private static final String mAppKey = "YOUR_APP_KEY";
    private static final int TIME_OUT_LONG = 10000;
    private static final int TIME_OUT_CONNECTION = 10000;
    private TGeoDecode.OnGeoResultListener mListener = null;
    /**
     * Created during construction, so it binds to the constructing thread's Looper; if that thread
     * has no Looper, construction throws.
     */
    private Handler mHandler = new Handler();

    public TGeoDecode(final TGeoDecode.OnGeoResultListener listener) {
        this.mListener = listener;
        // The key is read from the manifest here too, as no MapView may have been built to set it.
        if (listener instanceof Context && LoadServicesURL.getKey().length() == 0) {
            LoadServicesURL.setKey(MapView.readApiKey((Context) listener));
        }
    }

    private String packageJson(GeoPoint point) {
        JSONObject json = new JSONObject();

        try {
            int longitudeE6 = point.getLongitudeE6();
            // Converts millionths back to degrees, so 116500000 becomes 116.5.
            json.put("lon", (double)longitudeE6 / 1000000.0D);
            int latitudeE6 = point.getLatitudeE6();
            json.put("lat", (double)latitudeE6 / 1000000.0D);
            json.put("appkey", "YOUR_APP_KEY");
            json.put("ver", 1);
            return json.toString();
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Returns null when status is not a number or is not zero; a missing field in a successful
     * reply throws JSONException, which searchGeocode turns into -1.
     */
    private TGeoAddress unPackageJson(String str) throws JSONException {
        TGeoAddress address = new TGeoAddress();
        JSONObject json = new JSONObject(str);

        int status;
        try {
            String statusText = json.getString("status");
            status = Integer.parseInt(statusText);
        } catch (NumberFormatException e) {
            e.printStackTrace();
            return null;
        }

        if(status != 0) {
            return null;
        } else {
            JSONObject result = json.getJSONObject("result");
            address.setFullName(result.getString("formatted_address"));
            JSONObject component = result.getJSONObject("addressComponent");
            address.setPoiName(component.getString("poi"));
            address.setPoiDistance(component.getInt("poi_distance"));
            address.setPoiDirection(component.getString("poi_position"));
            address.setRoadName(component.getString("road"));
            address.setRoadDistance(component.getInt("road_distance"));
            address.setCity(component.getString("city"));
            address.setAddress(component.getString("address"));
            address.setAddrDistance(component.getInt("address_distance"));
            address.setAddrDirection(component.getString("address_position"));
            return address;
        }
    }

    /**
     * Fills the caller's address in place, because search creates that object and later passes the
     * same one to the listener. Returns -1 when the request fails or the reply cannot be parsed,
     * otherwise 0.
     */
    private int searchGeocode(GeoPoint point, TGeoAddress address) {
        StringBuffer errorBuffer = new StringBuffer();
        StringBuffer responseBuffer = new StringBuffer();
        StringBuffer headerBuffer = new StringBuffer();
        String postStr = this.packageJson(point);
        NetworkUtil.HttpConfig config = new NetworkUtil.HttpConfig();
        config.isFullUrl = true;
        // The key is read from LoadServicesURL on each request, so a key set after construction is
        // still used.
        config.strUrl = String.format("http://api.tianditu.gov.cn/geocoder?postStr=%s&type=%s&tk=%s", new Object[]{postStr, "geocode", LoadServicesURL.getKey()});
        if(!NetworkUtil.SendToServer_Get_Thread(config, responseBuffer, headerBuffer, errorBuffer)) {
            return -1;
        } else {
            try {
                TGeoAddress parsed = this.unPackageJson(responseBuffer.toString());
                // A non-zero status makes parsed null; the method still returns 0, and the address
                // keeps the values of a fresh TGeoAddress.
                if(parsed != null) {
                    address.setAddrDistance(parsed.getAddrDistance());
                    address.setAddress(parsed.getAddress());
                    address.setAddrDirection(parsed.getAddrDirection());
                    address.setCity(parsed.getCity());
                    address.setFullName(parsed.getFullName());
                    address.setPoiDistance(parsed.getPoiDistance());
                    address.setPoiName(parsed.getPoiName());
                    address.setPoiDirection(parsed.getPoiDirection());
                    address.setRoadDistance(parsed.getRoadDistance());
                    address.setRoadName(parsed.getRoadName());
                }

                return 0;
            } catch (Exception e) {
                return -1;
            }
        }
    }

    public void search(final GeoPoint point) {
        // A null point starts nothing, and the listener is never called.
        if(point != null) {
            (new Thread(new Runnable() {
                public void run() {
                    final TGeoAddress code = new TGeoAddress();
                    final int ret = TGeoDecode.this.searchGeocode(point, code);
                    // Posting here, instead of calling the listener directly, moves the callback
                    // off the worker thread.
                    TGeoDecode.this.mHandler.post(new Runnable() {
                        public void run() {
                            if(TGeoDecode.this.mListener != null) {
                                TGeoDecode.this.mListener.onGeoDecodeResult(code, ret);
                            }

                        }
                    });
                }
            })).start();
        }
    }

    public interface OnGeoResultListener {
        void onGeoDecodeResult(TGeoAddress address, int error);
    }
}
