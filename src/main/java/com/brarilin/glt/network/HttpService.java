/*
 * Builds one Retrofit ApiService on top of an OkHttpClient and wraps its endpoints in methods that
 * return Calls for callers to run. Every request passes an interceptor that adds app and device
 * headers. For each response with a body, the interceptor either checks a buffered copy of an HTTP
 * 200 JSON body or reports the failed status. A JSON Code other than "200" is reported with the
 * request's query parameters or headers, with Token shown only as "yes". A Code in
 * ERROR_TOKEN_LIST clears state through CustomUtils.clear and opens LoginActivity.
 */
package com.brarilin.glt.network;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import com.brarilin.glt.CustomUtils;
import com.brarilin.glt.base.BaseApplication;
import com.brarilin.glt.base.BaseResData;
import com.brarilin.glt.common.ChannelHelper;
import com.brarilin.glt.network.api.ApiService;
import com.brarilin.glt.network.bean.alarm.AlarmBean;
import com.brarilin.glt.network.bean.dispatch.DataCollectionBean;
import com.brarilin.glt.network.bean.dispatch.DispatchMessageBean;
import com.brarilin.glt.network.bean.dispatch.DispatchProcessDetailBean;
import com.brarilin.glt.network.bean.dispatch.ReplyMemberBean;
import com.brarilin.glt.network.bean.login.LoginResData;
import com.brarilin.glt.network.bean.patrol.AttachmentEntity;
import com.brarilin.glt.network.bean.patrol.AutoinfoBean;
import com.brarilin.glt.network.bean.patrol.ChannelIconEntity;
import com.brarilin.glt.network.bean.patrol.CommonBoolResultBean;
import com.brarilin.glt.network.bean.patrol.EventTypeBean;
import com.brarilin.glt.network.bean.patrol.GetMyForestZoneBean;
import com.brarilin.glt.network.bean.patrol.GetReportTimeSpanBean;
import com.brarilin.glt.network.bean.patrol.GetquerymonthBean;
import com.brarilin.glt.network.bean.patrol.GetrecordschemeBean;
import com.brarilin.glt.network.bean.patrol.PatrolDayEntity;
import com.brarilin.glt.network.bean.patrol.PatrolTaskReportPositionBean;
import com.brarilin.glt.network.bean.patrol.PatrolToDoList;
import com.brarilin.glt.network.bean.patrol.RecordDetailsIssuesListBean;
import com.brarilin.glt.network.bean.patrol.RecorddetailsBean;
import com.brarilin.glt.network.bean.patrol.RecordlistBean;
import com.brarilin.glt.network.bean.patrol.ReportEventBean;
import com.brarilin.glt.network.bean.patrol.ReportrecordinfoBean;
import com.brarilin.glt.network.bean.patrol.StartPatrolBean;
import com.brarilin.glt.network.bean.patrol.StopPatrolBean;
import com.brarilin.glt.network.bean.patrol.UploadFileBean;
import com.brarilin.glt.network.bean.patrol.UserDetailsBean;
import com.brarilin.glt.network.bean.patrol.VerifyEventBean;
import com.brarilin.glt.network.bean.patrol.VerifyEventCommentBean;
import com.brarilin.glt.network.cookie.CookieManager;
import com.brarilin.glt.ui.login.LoginActivity;
import com.brarilin.glt.util.AttachmentHelper;
import com.brarilin.glt.util.DeviceUtils;
import com.brarilin.glt.util.JsonUtils;
import com.brarilin.glt.util.LogUtils;
import com.brarilin.glt.util.MLog;
import com.brarilin.glt.util.SharedPreferenceUtil;
import com.brarilin.glt.util.toast.ToastUtils;

import java.io.EOFException;
import java.io.File;
import java.nio.charset.Charset;
import java.nio.charset.UnsupportedCharsetException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import okhttp3.Headers;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

import okio.Buffer;
import okio.BufferedSource;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * 描述：请求服务类
 *
 */

public class HttpService {
    private static final String LOG_TAG = "HttpService";
    private ApiService apiService;
    /**
     * Code values for a token that is absent, expired or wrong. A response Code equal to one of
     * them sends the user to the login screen. The static block below fills the list once, and
     * afterwards it is only read.
     */
    private static final List<String> ERROR_TOKEN_LIST = new ArrayList<>();
    /**
     * Bound to the main looper so the interceptor, which runs on an OkHttp network thread, can
     * still show a toast on the UI thread.
     */
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    static {
        ERROR_TOKEN_LIST.add("Request_NoToken");
        ERROR_TOKEN_LIST.add("Request_TokenTimeOut");
        ERROR_TOKEN_LIST.add("Request_ErrorToken");
    }

    /**
     * Returns the instance Wrapper holds now. The first call initializes the Wrapper class, and
     * that builds the instance.
     */
    public static HttpService getInstance() {
        return Wrapper.httpService;
    }

    /**
     * Puts a newly built instance in Wrapper, so later getInstance calls get a new base URL,
     * client and cookie jar. Code that kept a reference from before keeps using the old client.
     */
    public static void resetHttpService() {
        Wrapper.initService();
    }

    /**
     * Holder class: its static field is created only when Wrapper is first used, which gives lazy
     * creation without explicit locking.
     */
    private static class Wrapper {
        static HttpService httpService = new HttpService();

        static void initService() {
            httpService = new HttpService();
        }
    }

    /**
     * CustomUtils.clear runs first on every construction, including each one made through
     * resetHttpService. The base URL comes from ChannelHelper and is read once more if the first
     * read is empty. Retrofit's baseUrl rejects a value that is not a valid HTTP URL.
     */
    private HttpService() {
        CustomUtils.clear();
        String url = ChannelHelper.getUrl();
        if(TextUtils.isEmpty(url)){
            url = ChannelHelper.getUrl();
        }
        // Computed once here and sent unchanged with every request; for example, a 1080 by 2340
        // screen gives "1080x2340".
        String resolution = DeviceUtils.getScreenWidth() + "x" + DeviceUtils.getScreenHeight();
        OkHttpClient client = new OkHttpClient.Builder()
                .addInterceptor(chain -> {
                    // Read again for each request, so a UniqueId stored after the client was built
                    // is still sent.
                    String appid = SharedPreferenceUtil.LoadStringData("ForestManager", "UniqueId");
                    // addHeader appends, so a header that is already on the request with the same
                    // name keeps its value and gets a second one. randomNo comes from nanoTime and
                    // changes per request, and versionCode is always the fixed number 18.
                    Request request = chain.request().newBuilder()
                            .addHeader("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8")
                            .addHeader("Connection", "keep-alive")
                            .addHeader("Accept", "*/*")
                            .addHeader("appid", appid)
                            .addHeader("randomNo", String.valueOf(System.nanoTime()))
                            .addHeader("app", BaseApplication.getApplication().getPackageName())
                            .addHeader("versionCode", String.valueOf(18))
                            .addHeader("deviceMode", Build.MODEL)
                            .addHeader("deviceOS", Build.VERSION.RELEASE)
                            .addHeader("resolution", resolution)
                            .build();
                    // Only responses with a body are examined. Every path returns this same
                    // Response object, so the caller gets it unchanged whether or not it was
                    // inspected.
                    Response response = chain.proceed(request);
                    ResponseBody responseBody = response.body();
                    if (responseBody != null) {
                        HttpUrl httpUrl = request.url();
                        // Only status 200 is parsed as JSON. Any other status, including other 2xx
                        // codes, goes to the HTTP_ERROR report in the else branch.
                        if (response.code() == 200) {
                            BufferedSource source = responseBody.source();
                            // Buffer the entire body.
                            source.request(Long.MAX_VALUE); // Buffer the entire body.
                            // source.buffer() is the buffer Retrofit's converter reads later, so
                            // the string below is read from a clone of it. Reading the original
                            // would leave the caller an empty body.
                            Buffer buffer = source.buffer();
                            // contentLength is -1 when the length is unknown, such as a chunked
                            // response, and -1 still passes the != 0 test below. Only a declared
                            // length of zero skips parsing.
                            long contentLength = responseBody.contentLength();
                            // Buffer clone
                            Buffer clone = buffer.clone();
                            // Figure out the content encoding.
                            Charset charset = Charset.forName("UTF-8");
                            // UTF-8 is the default, and a charset named in Content-Type replaces
                            // it. If the JVM does not support that charset name, the response is
                            // returned without inspection.
                            MediaType contentType = responseBody.contentType();
                            if (contentType != null) {
                                try {
                                    charset = contentType.charset(charset);
                                } catch (UnsupportedCharsetException e) {
                                    return response;
                                }
                            }

                            // Bodies that look binary, such as downloaded files, are returned
                            // without being decoded as text.
                            if (!HttpService.isPlaintext(buffer)) {
                                return response;
                            }

                            if (contentLength != 0 && charset != null) {
                                String responseStr = clone.readString(charset);
                                JSONObject respJsonObj;
                                String code;
                                try {
                                    // A body that is not a JSON object, such as a JSON array or
                                    // HTML, throws here and is only printed by the outer catch.
                                    // optString returns an empty string when Code is missing, and
                                    // an empty Code counts as a failure below.
                                    respJsonObj = new JSONObject(responseStr);
                                    code = respJsonObj.optString("Code");
                                    if (!"200".equals(code)) {
                                        try {
                                            // Reporting has its own catch, so an error while
                                            // building the report cannot skip the token check that
                                            // follows.
                                            String error = respJsonObj.optString("ErrorMsg", "");
                                            // 对请求失败的参数进行上报处理
                                            if ("get".equalsIgnoreCase(request.method())) {
                                                Set<String> names = httpUrl.queryParameterNames();
                                                if (!names.isEmpty()) {
                                                    StringBuilder builder = new StringBuilder();
                                                    for (String name : names) {
                                                        if (!"Token".equalsIgnoreCase(name)) {
                                                            String textStr = name + "=" + httpUrl.queryParameter(name);
                                                            builder.append(textStr).append(",");
                                                        } else {
                                                            builder.append(name).append("=").append("yes").append(",");
                                                        }
                                                    }
                                                    // Drops the comma left after the last pair.
                                                    if (builder.length() > 0) {
                                                        builder.deleteCharAt(builder.length() - 1);
                                                    }
                                                    String paramStr = builder.toString();
                                                    MLog.report(MLog.LogType.API_ERROR, "GET[" + code + "," + error + "]:" + paramStr);
                                                } else {
                                                    MLog.report(MLog.LogType.API_ERROR, "GET[" + code + "," + error + "]:" + httpUrl.toString());
                                                }
                                            } else if ("post".equalsIgnoreCase(request.method())) {
                                                Headers headers = request.headers();
                                                Set<String> names = headers.names();
                                                if (!names.isEmpty()) {
                                                    StringBuilder builder = new StringBuilder();
                                                    for (String name : names) {
                                                        if (!"Token".equalsIgnoreCase(name)) {
                                                            String textStr = name + "=" + headers.get(name);
                                                            builder.append(textStr).append(",");
                                                        } else {
                                                            builder.append(name).append("=").append("yes").append(",");
                                                        }

                                                    }
                                                    if (builder.length() > 0) {
                                                        builder.deleteCharAt(builder.length() - 1);
                                                    }
                                                    String paramStr = builder.toString();
                                                    MLog.report(MLog.LogType.API_ERROR, "POST[" + code + "," + error + "]:" + paramStr);
                                                } else {
                                                    MLog.report(MLog.LogType.API_ERROR, "POST[" + code + "," + error + "]:" + httpUrl.toString());
                                                }
                                            }
                                        } catch (Throwable ignore) {
                                        }
                                    }
                                    // This check runs whether or not Code was "200", but only a
                                    // non-empty Code can match the list.
                                    if (!TextUtils.isEmpty(code)) {
                                        if (ERROR_TOKEN_LIST.contains(code)) {
                                            // Only the toast is posted to the main thread. The
                                            // clear and the activity start below run on the
                                            // current network thread, and the caller still
                                            // receives the response afterwards.
                                            mainHandler.post(() -> {
                                                ToastUtils.show("登录已过期，请重新登录");
                                            });
                                            CustomUtils.clear();
                                            // Uses the top activity when there is one, otherwise
                                            // the application context. FLAG_ACTIVITY_NEW_TASK is
                                            // what lets an activity be started from a non-activity
                                            // context.
                                            Context context = BaseApplication.getTopActivity();
                                            if (context == null) {
                                                context = BaseApplication.getApplication();
                                            }
                                            Intent intent = new Intent(context, LoginActivity.class);
                                            intent.putExtra("loginType", 1);
                                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                            context.startActivity(intent);
                                        }
                                    }
                                } catch (Throwable e) {
                                    // Parse errors and errors during the login redirect are only
                                    // printed, and the response still goes back to the caller.
                                    e.printStackTrace();
                                }
                            }
                        } else {
                            // Non-200 responses with a body are reported as HTTP_ERROR with the
                            // status and masked query parameters, for example
                            // "[404]:id=3,Token=yes", or with the full URL when there is no query
                            // string. The body itself is not read.
                            try {
                                Set<String> names = httpUrl.queryParameterNames();
                                if (!names.isEmpty()) {
                                    StringBuilder builder = new StringBuilder();
                                    for (String name : names) {
                                        if (!"Token".equalsIgnoreCase(name)) {
                                            String textStr = name + "=" + httpUrl.queryParameter(name);
                                            builder.append(textStr).append(",");
                                        } else {
                                            builder.append(name).append("=").append("yes").append(",");
                                        }
                                    }
                                    if (builder.length() > 0) {
                                        builder.deleteCharAt(builder.length() - 1);
                                    }
                                    String paramStr = builder.toString();
                                    MLog.report(MLog.LogType.HTTP_ERROR, "[" + response.code() + "]:" + paramStr);
                                } else {
                                    MLog.report(MLog.LogType.HTTP_ERROR, "[" + response.code() + "]:" + httpUrl.toString());
                                }
                            } catch (Throwable ignore) {
                            }
                        }
                    }
                    return response;
                })
                .connectTimeout(15L, TimeUnit.SECONDS)
                .readTimeout(15L, TimeUnit.SECONDS)
                .writeTimeout(15L, TimeUnit.SECONDS)
                .cookieJar(new CookieManager())
                .build();
        // Gson turns each body into the Call's declared type, reading the original buffer that the
        // interceptor left intact.
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(url)
                .client(client)
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        // Built once per instance; every endpoint method below goes through this proxy.
        apiService = retrofit.create(ApiService.class);
    }
    
    /**
     * Checks at most the first 64 bytes: it decodes up to 16 UTF-8 code points and returns false
     * at the first control character that is not whitespace. An empty buffer gives true. A body
     * that starts with byte 0 gives code point 0, a control that is not whitespace, so the result
     * is false, while '\n' and '\t' pass because they count as whitespace. A multi-byte sequence
     * cut off at the end of the copied bytes throws EOFException, which is caught and also gives
     * false.
     */
    private static boolean isPlaintext(Buffer buffer) throws EOFException {
        try {
            Buffer prefix = new Buffer();
            long byteCount = buffer.size() < 64 ? buffer.size() : 64;
            buffer.copyTo(prefix, 0, byteCount);
            for (int i = 0; i < 16; i++) {
                if (prefix.exhausted()) {
                    break;
                }
                int codePoint = prefix.readUtf8CodePoint();
                if (Character.isISOControl(codePoint) && !Character.isWhitespace(codePoint)) {
                    return false;
                }
            }
            return true;
        } catch (EOFException e) {
            return false;
        }
    }
    
    /**
     * Millisecond timestamp used as the guid parameter. Two calls within the same millisecond give
     * the same value.
     */
    private static String getCurrentTime() {
        return String.valueOf(System.currentTimeMillis());
    }

    /**
     * @param account  用户名
     * @param password 密码
     * @return Call
     */
    public Call<LoginResData> login(String account, String password) {
        // Sends only the account and password with no Token, though the interceptor headers are
        // still attached.
        return apiService.login(account, password);
    }

    /**
     * Fills userId, Token and guid from CustomUtils and the clock each time it is called.
     */
    public Call<PatrolToDoList> patrolToDoList() {
        HashMap<String, String> params = new HashMap<>();
        params.put("userId", CustomUtils.getUserID());
        params.put("Token", CustomUtils.getToken());
        params.put("guid", getCurrentTime());
        return apiService.patrolToDoList(params);
    }
    
    /**
     * Writes guid into the caller's own map. The map passed in is changed, and any guid already in
     * it is overwritten.
     */
    public Call<PatrolToDoList> patrolToDoList(HashMap<String,String> params) {
        params.put("guid", getCurrentTime());
        return apiService.patrolToDoList(params);
    }

    public Call<GetquerymonthBean> getquerymonth() {
        HashMap<String, String> params = new HashMap<>();
        params.put("Token", CustomUtils.getToken());
        return apiService.getquerymonth(params);
    }

    public Call<RecordlistBean> getrecordlist(String time) {
        HashMap<String, String> params = new HashMap<>();
        params.put("Token", CustomUtils.getToken());
        params.put("Time", time);
        LogUtils.v("gogogo record = " + JsonUtils.toJson(params));
        return apiService.getrecordlist(params);
    }

    public Call<RecorddetailsBean> getrecorddetails(int recordID) {
        HashMap<String, String> params = new HashMap<>();
        params.put("Token", CustomUtils.getToken());
        params.put("RecordID", recordID + "");
        return apiService.getrecorddetails(params);
    }

    public Call<RecordDetailsIssuesListBean> getRecordDetailsIssuesList(int recordID){
        HashMap<String, String> params = new HashMap<>();
        params.put("Token", CustomUtils.getToken());
        params.put("RecordID", recordID + "");
        // Requests only the first page, with 500 entries per page. Later pages are not fetched by
        // this method.
        params.put("PageIndex", "1");
        params.put("PageSize", "500");
        return apiService.getRecordDetailsIssuesList(params);
    }
    
    /**
     * The wrappers from here on forward the caller's map as given, apart from those that add Token
     * or guid. The caller must supply Token and every other field.
     */
    public Call<StartPatrolBean> patrolTaskStart(HashMap<String, String> params) {
        return apiService.patrolTaskStart(params);
    }
    
    public Call<PatrolTaskReportPositionBean> patrolTaskReportPosition(HashMap<String, String> params) {
        return apiService.patrolTaskReportPosition(params);
    }
    
    public Call<PatrolTaskReportPositionBean> patrolTaskBatchReportPosition(HashMap<String, String> params) {
        return apiService.patrolTaskBatchReportPosition(params);
    }
    
    public Call<StopPatrolBean> patrolTaskStop(HashMap<String, String> params) {
        return apiService.patrolTaskStop(params);
    }

    public Call<EventTypeBean> getEventType(HashMap<String, String> params) {
        return apiService.getEventType(params);
    }
    
    /**
     * Wraps the single attachment in a list so it goes through the shared multipart builder. If
     * the file is missing, the request carries only the text parts.
     */
    public Call<UploadFileBean> uploadFile(HashMap<String, String> params, AttachmentEntity attachmentEntity) {
        List<AttachmentEntity> list = new ArrayList<>();
        list.add(attachmentEntity);
        HashMap<String, RequestBody> map = getMultipartParams(params, list);
        return apiService.uploadFile(map);
    }

    public Call<CommonBoolResultBean> uploadEventMediaFils(HashMap<String, String> params, List<AttachmentEntity> entityList) {
        HashMap<String, RequestBody> map = getMultipartParams(params, entityList);
        return apiService.uploadevenmedia(map);
    }

    public Call<PatrolDayEntity> getPatrolDayData(HashMap<String, String> params) {
        // Adds the current Token to the caller's map and replaces any Token already in it.
        params.put("Token", CustomUtils.getToken());
        return apiService.getPatrolDayData(params);
    }

    public Call<StartPatrolBean> getRecordId(HashMap<String, String> params) {
        return apiService.getRecordId(params);
    }
    /**
     * 上报事件
     *
     * @param params 参数map
     * @return Call ReportEventBean
     */
    public Call<ReportEventBean> reportEvent(HashMap<String, String> params) {
        return apiService.reportEvent(params);
    }
    
    public Call<ResponseBody> downloadFile(String url) {
        return apiService.downloadFile(url);
    }
    
    public Call<VerifyEventBean> replyEvent(HashMap<String, String> params) {
        return apiService.replyEvent(params);
    }
    
    public Call<VerifyEventBean> verifyEvent(HashMap<String, String> params) {
        return apiService.verifyEvent(params);
    }
    
    public Call<VerifyEventCommentBean> getComment(HashMap<String, String> params) {
        return apiService.getComment(params);
    }
    
    public Call<RecordDetailsIssuesListBean> getMyReportEvent(HashMap<String, String> params) {
        return apiService.getMyReportEvent(params);
    }
    
    public Call<AlarmBean> alarm(HashMap<String, String> params) {
        // Adds guid to the caller's map, changing that map.
        params.put("guid", getCurrentTime());
        return apiService.alarm(params);
    }
    
    public Call<DispatchMessageBean> getDispatchingProcessList(HashMap<String, String> params) {
        return apiService.getDispatchingProcessList(params);
    }

    public Call<DispatchProcessDetailBean> getDispatchingProcessDetail(HashMap<String, String> params) {
        return apiService.getDispatchingProcessDetail(params);
    }

    public Call<ReplyMemberBean> getDispatchingParticipants(HashMap<String, String> params) {
        return apiService.getDispatchingParticipants(params);
    }

    public Call<BaseResData> dispatchingReply(HashMap<String, String> params, List<AttachmentEntity> entityList) {
        HashMap<String, RequestBody> map = getMultipartParams(params, entityList);
        return apiService.dispatchingReply(map);
    }

    public Call<DataCollectionBean> dispatchingDataCollection(HashMap<String, String> params, List<AttachmentEntity> entityList) {
        HashMap<String, RequestBody> map = getMultipartParams(params, entityList);
        return apiService.dispatchingDataCollection(map);
    }

    public Call<GetMyForestZoneBean> getMyForestZone(HashMap<String, String> params) {
        return apiService.getMyForestZone(params);
    }
    
    /**
     * Uses the same record details endpoint as getrecorddetails, but sends the caller's map
     * instead of one built from a record ID.
     */
    public Call<RecorddetailsBean> getTaskDetails(HashMap<String, String> params) {
        return apiService.getrecorddetails(params);
    }

    public Call<GetReportTimeSpanBean> getReportTimeSpan(HashMap<String, String> params) {
        return apiService.getReportTimeSpan(params);
    }

    public Call<UserDetailsBean> getUserDetailsInfo(HashMap<String, String> params) {
        return apiService.getUserDetail(params);
    }

    public Call<ChannelIconEntity> getChannelIcon() {
        return apiService.getChannelIcon();
    }

    public Call<CommonBoolResultBean> changeRecordState(HashMap<String, String> params) {
        return apiService.changeRecordInvalid(params);
    }

    /**
     * Builds the map that is sent as multipart parts: each string parameter becomes a text part.
     * Each attachment whose path is non-empty and whose file exists becomes a file part, and any
     * other attachment is skipped without error. An empty list, or one where every attachment is
     * skipped, gives text parts only.
     */
    private HashMap<String, RequestBody> getMultipartParams(HashMap<String, String> params, List<AttachmentEntity> list) {
        HashMap<String, RequestBody> requestBodyMap = new HashMap<>();

        for (Map.Entry<String, String> stringStringEntry : params.entrySet()) {
            // Each value is sent as a text part of type multipart/form-data, and its map key
            // becomes the part name.
            RequestBody requestBody = RequestBody.create(MediaType.parse("multipart/form-data"), stringStringEntry.getValue());
            requestBodyMap.put(stringStringEntry.getKey(), requestBody);
        }

        AttachmentEntity attachmentEntity;
        for (int i = 0; i < list.size(); i++) {
            attachmentEntity = list.get(i);
            if (!TextUtils.isEmpty(attachmentEntity.filePath)) {
                File file = new File(attachmentEntity.filePath);
                if (!file.exists()){
                    continue;
                }
                MimeTypeMap mimeTypeMap = MimeTypeMap.getSingleton();
                // The extension is taken from the path by MimeTypeMap's URL rules, and the type
                // comes from Android's extension table. Only the attachmentType 1 branch uses that
                // type.
                String fileName = AttachmentHelper.getFileName(attachmentEntity.filePath);
                String suffix = MimeTypeMap.getFileExtensionFromUrl(attachmentEntity.filePath);
                String mimeType = mimeTypeMap.getMimeTypeFromExtension(suffix);
                RequestBody body;
                // 1: use the type derived from the extension, 2: image, otherwise video
                if(attachmentEntity.attachmentType == 1){
                    // The type comes from the file extension here. If the extension is unknown,
                    // mimeType is null and the part is sent without a content type.
                    body = RequestBody.create(mimeType != null ? MediaType.parse(mimeType) : null, file);
                }else if(attachmentEntity.attachmentType == 2){
                    body = RequestBody.create(MediaType.parse("image/*"), file);
                }else {
                    body = RequestBody.create(MediaType.parse("video/*"), file);
                }
                // The key carries the file name: inside a quoted name of a Content-Disposition
                // header it reads name="file"; filename="<fileName>". Attachments for which
                // AttachmentHelper returns the same name share one key, so the later one replaces
                // the earlier in the map.
                requestBodyMap.put("file\"; filename=\"" + fileName, body);
            }
        }
        return requestBodyMap;
    }

    public Call<GetrecordschemeBean> getrecordscheme() {
        HashMap<String, String> params = new HashMap<>();
        params.put("Token", CustomUtils.getToken());
        return apiService.getrecordscheme(params);
    }
    
    /**
     * Builds the report from the arguments plus Token and a guid. recordID is sent as a decimal
     * string, for example 42 becomes "42".
     */
    public Call<ReportrecordinfoBean> reportrecordinfo(String weather, String position, String recordsituation, String dealresult, String remark, int recordID) {
        HashMap<String, String> params = new HashMap<>();
        params.put("Token", CustomUtils.getToken());
        params.put("weather", weather);
        params.put("position", position);
        params.put("recordsituation", recordsituation);
        params.put("dealresult", dealresult);
        params.put("remark", remark);
        params.put("RecordID", recordID + "");
        params.put("guid", getCurrentTime());
        return apiService.reportrecordinfo(params);
    }
    
    public Call<AutoinfoBean> getautoinfo(int recordID) {
        HashMap<String, String> params = new HashMap<>();
        params.put("Token", CustomUtils.getToken());
        params.put("RecordID", recordID + "");
        return apiService.getautoinfo(params);
    }

    /**
     * Returns the raw body for the caller to parse. The interceptor still checks it when it is a
     * JSON object.
     */
    public Call<ResponseBody> getOnlineWay() {
        return apiService.getOnlineWay();
    }

    /**
     * Sends key, format=json and version with no Token, and returns the raw body for the caller to
     * parse.
     */
    public Call<ResponseBody> checkSoftUpdate(String key, String version) {
        HashMap<String, String> params = new HashMap<>();
        params.put("key", key);
        params.put("format", "json");
        params.put("version", version);
        return apiService.checkSoftUpdated(params);
    }

    /**
     * Sends the coordinates exactly as the strings given, together with the current Token.
     */
    public Call<ResponseBody> geocodeAddress(String longitude, String latitude) {
        HashMap<String, String> params = new HashMap<>();
        params.put("longitude", longitude);
        params.put("latitude", latitude);
        params.put("Token", CustomUtils.getToken());
        return apiService.geocodeAddress(params);
    }
}
