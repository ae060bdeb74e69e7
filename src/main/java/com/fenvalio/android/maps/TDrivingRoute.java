/*
 * Plans a driving route between two points, with up to four optional via points, on a background
 * thread, and hands the outcome back through a listener. startRoute checks the input and stores
 * the route style. It then builds the request URL from that style and starts a thread that fetches
 * the response and parses it into a TDrivingRouteResult. The result and a status code reach the
 * listener through a Handler made in the constructor, so the callback runs on that Handler's
 * thread, not on the worker.
 */
package com.fenvalio.android.maps;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.fenvalio.android.core.LoadServicesURL;
import com.fenvalio.maps.Utils.NetworkUtil;

import java.util.ArrayList;

import org.json.JSONObject;

public class TDrivingRoute {
    public static final int DRIVING_TYPE_FASTEST = 0;   //最快
    public static final int DRIVING_TYPE_SHORTEST = 1;  //最短
    public static final int DRIVING_TYPE_NOHIGHWAY = 2; //不走高速

    /**
     * Receives every result, including failed ones; while it is null, results are dropped.
     */
    private TDrivingRoute.OnDrivingResultListener mOnResult = null;
    /**
     * startRoute writes this before formatURL reads it as the request style, so those two steps
     * must stay in that order.
     */
    private int mRouteType = 0;
    private Handler mMsgHandler = null;

    public TDrivingRoute(TDrivingRoute.OnDrivingResultListener listener) {
        mOnResult = listener;
        // A Handler built without a Looper argument binds to the constructing thread's Looper, so
        // create this object on the thread that should receive callbacks.
        mMsgHandler = new Handler() {
            public void handleMessage(Message message) {
                if(TDrivingRoute.this.mOnResult != null) {
                    TDrivingRoute.this.mOnResult.onDrivingResult((TDrivingRouteResult)message.obj, message.arg2);
                }

            }
        };
    }

    public boolean startRoute(GeoPoint from, GeoPoint to, ArrayList<GeoPoint> midArr, final int type) {
        // Only the three style constants are accepted; any other value, or a null endpoint,
        // returns false and starts no request.
        if(from != null && to != null && (type == 0 || type == 1 || type == 2)) {
            this.mRouteType = type;
            final String reqUrl = this.formatURL(from, to, midArr);
            Thread thread = new Thread() {
                public void run() {
                    TDrivingRouteResult result = new TDrivingRouteResult();
                    result.setType(type);
                    // Gives -1 on network failure or a parse exception, otherwise the parser's own
                    // code, which is 0 on success.
                    int ret = TDrivingRoute.this.requestUrl(reqUrl, result);
                    Message message = TDrivingRoute.this.mMsgHandler.obtainMessage();
                    message.arg2 = ret;
                    message.obj = result;
                    TDrivingRoute.this.mMsgHandler.sendMessage(message);
                }
            };
            thread.start();
            return true;
        } else {
            return false;
        }
    }

    private int requestUrl(String strUrl, TDrivingRouteResult result) {
        StringBuffer errorBuffer = new StringBuffer();
        StringBuffer headerBuffer = new StringBuffer();
        StringBuffer responseBuffer = new StringBuffer();
        NetworkUtil.HttpConfig config = new NetworkUtil.HttpConfig();
        config.isFullUrl = true;
        config.strUrl = strUrl;
        Log.i("drive", strUrl);
        if(!NetworkUtil.SendToServer_Get_Thread(config, responseBuffer, headerBuffer, errorBuffer)) {
            return -1;
        } else {
            try {
                int ret = result.parser(responseBuffer.toString());
                return ret;
            } catch (Exception e) {
                return -1;
            }
        }
    }

    private String formatURL(GeoPoint from, GeoPoint to, ArrayList<GeoPoint> midArr) {
        String url = LoadServicesURL.getDrivingService();
        url = url + LoadServicesURL.getKeyPara() + "&";
        String mid = "";
        if(midArr != null) {
            // Via points past the fourth are ignored; each one gets ",2;" appended, so points A
            // and B give "A,2;B,2;" before trimming.
            for(int i = 0; i < midArr.size() && i < 4; ++i) {
                GeoPoint point = (GeoPoint)midArr.get(i);
                mid = mid + point.toDoubleString() + ",2;";
            }
        }

        // Drops the trailing separator, turning "A,2;B,2;" into "A,2;B,2".
        if(mid.length() > 0) {
            mid = mid.substring(0, mid.length() - 1);
        }

        try {
            JSONObject json = new JSONObject();
            json.put("orig", from.toDoubleString());
            json.put("dest", to.toDoubleString());
            if(mid.length() > 0) {
                json.put("mid", mid);
            }

            json.put("style", this.mRouteType);
            url = url + "postStr=" + json.toString();
            url = url + "&type=search";
        } catch (Exception e) {
            ;
        }

        return url;
    }

    public interface OnDrivingResultListener {
        void onDrivingResult(TDrivingRouteResult result, int error);
    }
}
