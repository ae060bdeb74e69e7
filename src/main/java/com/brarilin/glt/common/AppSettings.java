/*
 * Fetches a channel-to-base-URL table from the server and applies the entry for the current
 * channel as the app's HTTP base URL. init() builds an instance, which installs a shared
 * main-looper handler, and then starts the request. requestBaseUrlSetting posts loading and result
 * messages to the caller's handler around an async call. parseBaseUrlResponse fills urlMap and,
 * when this channel's URL has changed, saves it to preferences and resets HttpService. The shared
 * handler only shows toasts for messages that carry non-empty text.
 */
package com.brarilin.glt.common;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.widget.Toast;

import com.brarilin.glt.base.BaseApplication;
import com.brarilin.glt.network.HttpService;
import com.brarilin.glt.util.LogUtils;
import com.brarilin.glt.util.NetUtils;
import com.brarilin.glt.util.SharedPreferenceUtil;

import java.util.concurrent.ConcurrentHashMap;

import okhttp3.ResponseBody;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class AppSettings {

    private static final String url = "http://platform.example/CommSvc/GetValue.aspx?type=commonstr&key=forestapp_weburl&format=json";

    /**
     * Holds the most recent key-to-URL table, and every value ends in "/". It is public and
     * static, so any caller sees the last parse. It is emptied and refilled only when a response
     * carries a non-empty Data field.
     */
    public static final ConcurrentHashMap<String, String> urlMap = new ConcurrentHashMap<>();

    /**
     * Static and created lazily by the first constructor call. It is shared by all instances and
     * bound to the main looper, so its toasts run on the UI thread.
     */
    private static Handler mHandler;

    public static final int MSG_LOADING = 0;
    public static final int MSG_DISMISS_LOADING = 1;

    public static final int STATE_FAIL = 0;
    public static final int STATE_OK = 1;

    private static void initHandler() {
        if (mHandler == null) {
            mHandler = new Handler(Looper.getMainLooper()) {
                @Override
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);
                    // Any what other than 200 is handled, but a toast appears only when obj is a
                    // non-empty String. So MSG_LOADING and MSG_DISMISS_LOADING, which carry no
                    // obj, show nothing, while the failure message with what 500 does.
                    if (msg.what != 200) {
                        if (msg.obj instanceof String && ((String) msg.obj).length() > 0) {
                            try {
                                // Toast failures are swallowed so a display problem cannot crash
                                // the handler.
                                Toast.makeText(BaseApplication.getApplication(), (String) msg.obj, Toast.LENGTH_SHORT).show();
                            } catch (Throwable throwable) {
                            }
                        }
                    }
                }
            };
        }
    }

    public AppSettings() {
        initHandler();
    }

    public static void init() {
        if (NetUtils.canNetworking(BaseApplication.getApplication())) {
            // The receiver expression is evaluated before the arguments, so the constructor has
            // already set mHandler by the time it is read here and passed as the handler.
            new AppSettings().requestBaseUrlSetting(MSG_DISMISS_LOADING, mHandler, false);
        }
    }

    /**
     * Returns true only when State equals STATE_OK and Data is non-empty. A null body, bad JSON or
     * a missing Data field gives false, because the NullPointerException or JSONException is
     * caught below.
     */
    private boolean parseBaseUrlResponse(ResponseBody responseBody) {
        long startParseTime = System.currentTimeMillis();
        boolean state = false;
        try {
            String str = responseBody.string();
            LogUtils.i("获取在线渠道配置:" + str);
            if (!TextUtils.isEmpty(str)) {
                JSONObject jsonObj = new JSONObject(str);
                int state0 = jsonObj.optInt("State", 0);
                if (state0 == STATE_OK) {
                    String dataStr = jsonObj.optString("Data", "");
                    if (!TextUtils.isEmpty(dataStr)) {
                        // For example, Data "k1,base1;k2,base2/" yields k1→"base1/" and
                        // k2→"base2/".
                        String[] datas = dataStr.split(";");
                        urlMap.clear();
                        for (String data : datas) {
                            if (data.contains(",")) {
                                String[] result = data.split(",");
                                // Entries with no comma, or with more than one comma, are skipped
                                // silently.
                                if (result.length == 2) {
                                    if (!result[1].endsWith("/")) {
                                        result[1] = result[1] + "/";
                                    }
                                    urlMap.put(result[0], result[1]);
                                }
                            }
                        }
                        String key = ChannelHelper.getPortNumber();
                        String baseUrl = urlMap.get(key);
                        // Preferences are written and HttpService is reset only when this channel
                        // has a URL that differs from the current one. Otherwise the stored base
                        // URL stays untouched.
                        if (!TextUtils.isEmpty(baseUrl)) {
                            if (!baseUrl.equals(ChannelHelper.getUrl())) {
                                SharedPreferenceUtil.putData("ForestManager", "BaseUrlKey", key);
                                SharedPreferenceUtil.putData("ForestManager", "BaseUrl", baseUrl);
                                HttpService.resetHttpService();
                            }
                        }
                        // This is still true when the channel key has no entry in the table:
                        // success means the table was parsed, not that a URL was applied.
                        state = true;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            LogUtils.e("获取在线渠道配置 " + (System.currentTimeMillis() - startParseTime));
        }
        return state;
    }

    /**
     * Sends MSG_LOADING with arg1 = from. On response it sends MSG_DISMISS_LOADING with arg2 set
     * to STATE_OK or STATE_FAIL. A null handler just skips all messages.
     */
    public void requestBaseUrlSetting(final int from, final Handler handler, final boolean isSlient) {
        if (handler != null) {
            Message msg = handler.obtainMessage();
            msg.what = MSG_LOADING;
            msg.arg1 = from;
            msg.sendToTarget();
        }
        HttpService.getInstance().getOnlineWay().enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                boolean state = parseBaseUrlResponse(response.body());
                if (handler != null) {
                    Message msg = handler.obtainMessage();
                    msg.what = MSG_DISMISS_LOADING;
                    msg.arg1 = from;
                    if (state) {
                        msg.arg2 = STATE_OK;
                    } else {
                        msg.arg2 = STATE_FAIL;
                    }
                    msg.sendToTarget();
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                t.printStackTrace();
                // A network failure produces no dismiss message at all. Non-silent callers get
                // what 500 with error text, which the shared handler shows as a toast.
                if (!isSlient && handler != null) {
                    Message msg = handler.obtainMessage();
                    msg.what = 500;
                    msg.obj = "获取通道配置失败";
                    msg.arg1 = from;
                    msg.sendToTarget();
                }
            }
        });
    }
}
