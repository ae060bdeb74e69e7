/*
 * Records log entries locally and uploads them as form posts to a log server whose base address is
 * found at runtime. initStagey must run first: it fetches a lookup table in the background, picks
 * the entry that matches the channel port, and stores it in the shared static host. Both upload
 * methods read host and append a trailing slash to it. report saves each non-empty entry to the
 * local database from the main process and then starts an asynchronous upload, while syncReport
 * uploads on the calling thread and reports the outcome to a callback. All requests share one
 * OkHttp client that is built on first use.
 */
package com.brarilin.glt.util;

import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.brarilin.glt.CustomUtils;
import com.brarilin.glt.LogReportCallback;
import com.brarilin.glt.base.BaseApplication;
import com.brarilin.glt.common.ChannelHelper;
import com.brarilin.glt.db.DBHelper;
import com.brarilin.glt.db.entity.LogData;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.Date;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 日志上传
 */
public class MLog {
	
	/**
	 * Relative path appended to host. host must end with a slash, and both upload methods add one
	 * before they build the URL.
	 */
	private final static String API = "Server/DataLogServer.ashx?action=InsertLog";

    /**
     * Null until the response handler in initStagey sets it. While it is empty, report only saves
     * locally and syncReport returns without calling its callback. Nothing here resets it once it
     * is set.
     */
    private static String host;
    /**
     * 日志上传类型
     */
    public enum LogType {
    	
    	TYPE_PATROL("patrol"),
    	EXEP("exception"),
    	TYPE_LOGIN("login"),
    	TYPE_REPORT("report"),
    	TYPE_FEEDBACK("feedback"),
    	H5("H5"),
    	CAMERA("camera"),
    	API_ERROR("api_error"),
    	HTTP_ERROR("http_error"),
        TYPE_LIFE_CYCLE("lifecycle");

        /**
         * Wire value, sent as both the LogType and the SourceID form fields.
         */
        private String str;

        LogType(String type) {
            str = type;
        }

        public String getStr() {
            return str;
        }
        
    }


    private static volatile OkHttpClient sHttpClient;

    /**
     * Double-checked locking: the volatile field makes the client built inside the lock visible to
     * other threads, so at most one client is created. Reads time out after 5 s and connects after
     * 3 s, and redirects are followed, including those across HTTPS.
     */
    private static OkHttpClient getHttpClient() {
        if (sHttpClient == null) {
            synchronized (MLog.class) {
                if (sHttpClient == null) {
                    sHttpClient = new OkHttpClient.Builder()
                            .readTimeout(5 * 1000, TimeUnit.MILLISECONDS)
                            .connectTimeout(3 * 1000, TimeUnit.MILLISECONDS)
                            .followSslRedirects(true)
                            .followRedirects(true)
                            .build();
                }
            }
        }
        return sHttpClient;
    }

    private static final String STAGEY_URL = "http://logconfig.example/CommSvc/GetValue.aspx?type=commonstr&key=datalog_weburl&format=json";
    public static void initStagey() {
        // Once host is set, later calls return at once, so the lookup repeats only until it has
        // succeeded.
        if (!TextUtils.isEmpty(host))
            return;
        String port = ChannelHelper.getPortNumber();
        // With no channel port there is nothing to match against, so no request is made.
        if (TextUtils.isEmpty(port))
            return;
        OkHttpClient client = getHttpClient();
        Request request = new Request.Builder()
                .url(STAGEY_URL)
                .get()
                .build();
        // The request is asynchronous, so host stays empty until this callback runs, and reports
        // made before then are not uploaded. Network failures are ignored, and a later call
        // retries.
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (response.code() == HttpURLConnection.HTTP_OK) {
                    if (response.body() != null) {
                        String body = response.body().string();
                        if (!TextUtils.isEmpty(body)) {
                            try {
                                JSONObject object = new JSONObject(body);
                                // Data holds entries separated by ';', each written as 'key,host'.
                                // An entry is chosen when its key contains the port as a
                                // substring. The loop does not stop at the first match, so the
                                // last matching entry wins. For example, port 8080 with Data
                                // 'a8080,h1;b9090,h2' picks h1.
                                String data = object.optString("Data", null);
                                if (!TextUtils.isEmpty(data)) {
                                    if (data.contains(";")) {
                                        String[] arrays = data.split(";");
                                        for (String str : arrays) {
                                            if (str.contains(",")) {
                                                String[] values = str.split(",");
                                                if (values[0].contains(port) && !TextUtils.isEmpty(values[1])) {
                                                    host = values[1];
                                                }
                                            }
                                        }
                                    } else if (data.contains(",")) {
                                        // A single entry with no ';' is matched in the same way.
                                        String[] values = data.split(",");
                                        if (values[0].contains(port) && !TextUtils.isEmpty(values[1])) {
                                            host = values[1];
                                        }
                                    }
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        } 
                    }
                    if(LogUtils.isDebug){
                    	  LogUtils.i("mlog", "report api host is " + host);
                    }
                  
                }
                // Closes the response whatever the status code, so the pooled connection is
                // released.
                response.close();
            }
        });
    }

    /**
     * Shared fire-and-forget callback for report: failures are dropped, and successful responses
     * are closed unread to free the connection.
     */
    private static final Callback callBack = new Callback() {
        @Override
        public void onFailure(Call call, IOException e) {
        }

        @Override
        public void onResponse(Call call, Response response) throws IOException {
            response.close();
        }
    };

    public static void report(LogType logType, String body) {

        // Every Throwable is caught below, so logging never throws into the caller.
        try {
        	/*
        	 * 埋点必须在主进程
        	 */
            if (!TextUtils.isEmpty(body) && ProcessUtils.isMainProcess(BaseApplication.getApplication())){
            	// The local copy is written before any upload check, so entries are kept even when
            	// there is no host, network or account. Each row is the local time in brackets
            	// followed by the body.
            	LogData logData =new LogData();
            	logData.setLog("["+ new Date().toLocaleString()+"]:"+body);
            	DBHelper.getInstance().getLogDao().add(logData);
            	Log.e("report", logData.toString());
            }

            if(TextUtils.isEmpty(host)){
            	return;
            }
            if (!NetUtils.canNetworking(BaseApplication.getApplication())) {
                return;
            }

            if (TextUtils.isEmpty(body)) {
                return;
            }

            // A null account skips the upload silently; an empty string is still sent.
            String  userAcount=CustomUtils.getUserAccount();
            if (userAcount==null) {
            	return;
            }

            // Changes the shared host once, so later calls reuse the value that already ends in a
            // slash.
            if (!host.endsWith("/")) {
                host += "/";
            }

            // Platform carries the brand, model, release name and SDK level, e.g.
            // Android(brand,model,13,33).
            FormBody formBody = new FormBody.Builder()
                    .add("Account",userAcount)
                    .add("Platform", "Android(" + Build.BRAND + "," + Build.MODEL + "," + Build.VERSION.RELEASE + "," + Build.VERSION.SDK_INT + ")")
                    .add("LogType", logType.getStr())
                    .add("SourceID", logType.getStr())
                    .add("LogData", body)
                    .build();

            Request request = new Request.Builder().url(host + API).post(formBody).build();
            // The request is enqueued, so report returns before it completes.
            getHttpClient().newCall(request).enqueue(callBack);
        } catch (Throwable e) {
        }

    }

    /**
     * 同步上传日志
     */
    public static void syncReport(LogType logType, String body,final LogReportCallback callback) {

        // This return and the next two exit without calling callback, so a caller waiting on it
        // gets no signal.
        if(TextUtils.isEmpty(host)){
            return;
        }
        if (!NetUtils.canNetworking(BaseApplication.getApplication())) {
            return;
        }

        if (TextUtils.isEmpty(body)) {
            return;
        }

        String  userAcount=CustomUtils.getUserAccount();
        if (userAcount==null){
            // Only a null account reports an error here.
            callback.error("[syncReport]unlogin");
            return;
        }

        if (!host.endsWith("/")) {
            host += "/";
        }

        try {
            FormBody formBody = new FormBody.Builder()
                    .add("Account",userAcount)
                    .add("Platform","Android")
                    .add("LogType", logType.getStr())
                    .add("SourceID", logType.getStr())
                    .add("LogData", body)
                    .build();


            Request request = new Request.Builder().url(host + API).post(formBody).build();
            // Blocking execute, so this must run off the main thread. Android rejects network
            // calls there, and the resulting exception would reach callback.error.
            Response response=getHttpClient().newCall(request).execute();
            // Only status 200 counts as success. Any other code sends the response body text, or
            // 'unknown' when there is no body, to callback.error.
            if(response.code()==HttpURLConnection.HTTP_OK){
                callback.complete();
            }else{
                callback.error("[syncReport]ResponseCode:"+response.code()+",message="+(response.body()!=null?response.body().string():"unknown"));
            }
        } catch (Throwable e) {
            e.printStackTrace();
            // Any thrown error, including a timeout, reaches the callback as its message.
            callback.error("[syncReport]"+e.getMessage());
        }

    }



}
