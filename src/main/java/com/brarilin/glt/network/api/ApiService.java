/*
 * Declares the app server's HTTP endpoints as a Retrofit interface, and Retrofit builds the
 * implementation at runtime. Each method pairs a verb and a path from RequestUrl with how its
 * parameters travel: query string, form body or multipart parts. Callers fill a HashMap, get back
 * an unexecuted Call and run it with execute or enqueue. A Call runs only once, so a retry needs
 * clone. Responses are mapped onto the named bean types, except where the method returns a raw
 * ResponseBody, which the caller must read and close.
 */
package com.brarilin.glt.network.api;

import com.brarilin.glt.base.BaseResData;
import com.brarilin.glt.network.bean.alarm.AlarmBean;
import com.brarilin.glt.network.bean.dispatch.DataCollectionBean;
import com.brarilin.glt.network.bean.dispatch.DispatchMessageBean;
import com.brarilin.glt.network.bean.dispatch.DispatchProcessDetailBean;
import com.brarilin.glt.network.bean.dispatch.ReplyMemberBean;
import com.brarilin.glt.network.bean.login.LoginResData;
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

import java.util.HashMap;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.PartMap;
import retrofit2.http.QueryMap;
import retrofit2.http.Streaming;
import retrofit2.http.Url;

/**
 * The RequestUrl paths used below are relative, so each request resolves against the base URL set
 * on the Retrofit instance that creates this service.
 */
public interface ApiService {

    /**
     * The form encoding puts account and password in the request body as fields with those names,
     * not in the URL. The returned LoginData can then be stored with LoginData.save together with
     * these same two arguments.
     */
    @FormUrlEncoded
    @POST(RequestUrl.login)
    Call<LoginResData> login(@Field("account") String account, @Field("password") String password);

    @GET(RequestUrl.getLoginChannelIcon)
    Call<ChannelIconEntity> getChannelIcon();

    /**
     * Each map entry is appended as another query parameter after the action already fixed in the
     * path. A null key or value makes Retrofit throw IllegalArgumentException when it builds the
     * request.
     */
    @GET(RequestUrl.getMyForestZone)
    Call<GetMyForestZoneBean> getMyForestZone(@QueryMap HashMap<String, String> params);

    @GET(RequestUrl.getUserInfo)
    Call<UserDetailsBean> getUserDetail(@QueryMap HashMap<String, String> params);

    /**
     * Each map key becomes a part name, and the caller supplies every RequestBody with its own
     * media type.
     */
    @Multipart
    @POST(RequestUrl.uploadFile)
    Call<UploadFileBean> uploadFile(@PartMap HashMap<String, RequestBody> params);

    /**
     * A full URL in the annotation overrides the base URL. The fixed type parameter stays in place
     * and the map entries are added after it.
     */
    @GET("http://updates.example/CommSvc/GetValue.aspx?type=checksoftupdated")
    Call<ResponseBody> checkSoftUpdated(@QueryMap HashMap<String, String> params);

    /**
     * Takes no parameters and returns the raw body, so the caller parses the JSON itself.
     */
    @GET("http://updates.example/CommSvc/GetValue.aspx?type=commonstr&key=forestapp_weburl&format=json")
    Call<ResponseBody> getOnlineWay();

    /**
     * The URL passed at call time replaces the whole address. Streaming leaves the body
     * unbuffered, so a large file is read from the stream as it arrives, and the caller must close
     * it.
     */
    @GET
    @Streaming
    Call<ResponseBody> downloadFile(@Url String fileUrl);

    @GET(RequestUrl.patrolToDoList)
    Call<PatrolToDoList> patrolToDoList(@QueryMap HashMap<String, String> params);

    @GET(RequestUrl.getRecordDetailsIssuesList)
    Call<RecordDetailsIssuesListBean> getRecordDetailsIssuesList(@QueryMap HashMap<String, String> params);

    @GET(RequestUrl.getEventType)
    Call<EventTypeBean> getEventType(@QueryMap HashMap<String, String> params);

    /**
     * Sends many positions in one form request; patrolTaskReportPosition further down sends them
     * to a different action.
     */
    @POST(RequestUrl.patrolTaskBatchReportPosition)
    @FormUrlEncoded
    Call<PatrolTaskReportPositionBean> patrolTaskBatchReportPosition(@FieldMap HashMap<String, String> params);

    /**
     * Start sends its parameters in the query string, while the matching stop call sends them in a
     * form body, so the two maps are encoded differently.
     */
    @GET(RequestUrl.patrolTaskStart)
    Call<StartPatrolBean> patrolTaskStart(@QueryMap HashMap<String, String> params);

    @POST(RequestUrl.patrolTaskStop)
    @FormUrlEncoded
    Call<StopPatrolBean> patrolTaskStop(@FieldMap HashMap<String, String> params);

    @GET(RequestUrl.changeRecordInvalid)
    Call<CommonBoolResultBean> changeRecordInvalid(@QueryMap HashMap<String, String> params);

    @GET(RequestUrl.verifyEvent)
    Call<VerifyEventBean> verifyEvent(@QueryMap HashMap<String, String> params);

    @POST(RequestUrl.replyEvent)
    @FormUrlEncoded
    Call<VerifyEventBean> replyEvent(@FieldMap HashMap<String, String> params);

    @POST(RequestUrl.uploadevenmedia)
    @Multipart
    Call<CommonBoolResultBean> uploadevenmedia(@PartMap HashMap<String, RequestBody> params);

    @POST(RequestUrl.reportEvent)
    @FormUrlEncoded
    Call<ReportEventBean> reportEvent(@FieldMap HashMap<String, String> params);

    /**
     * Uses the same path as getRecordDetailsIssuesList, so the two requests differ only in the
     * parameters the caller puts in the map.
     */
    @GET(RequestUrl.getRecordDetailsIssuesList)
    Call<RecordDetailsIssuesListBean> getMyReportEvent(@QueryMap HashMap<String, String> params);

    @GET(RequestUrl.geocodeAddress)
    Call<ResponseBody> geocodeAddress(@QueryMap HashMap<String, String> params);

    @GET(RequestUrl.getEventComment)
    Call<VerifyEventCommentBean> getComment(@QueryMap HashMap<String, String> params);

    @POST(RequestUrl.reportrecordinfo)
    @FormUrlEncoded
    Call<ReportrecordinfoBean> reportrecordinfo(@FieldMap HashMap<String, String> params);

    @POST(RequestUrl.patrolTaskReportPosition)
    @FormUrlEncoded
    Call<PatrolTaskReportPositionBean> patrolTaskReportPosition(@FieldMap HashMap<String, String> params);

    /**
     * This POST carries its parameters in the query string with no form annotation, so Retrofit
     * sends an empty request body.
     */
    @POST(RequestUrl.getrecordid)
    Call<StartPatrolBean> getRecordId(@QueryMap HashMap<String, String> params);

    @GET(RequestUrl.getrecordscheme)
    Call<GetrecordschemeBean> getrecordscheme(@QueryMap HashMap<String, String> params);

    @GET(RequestUrl.getReportTimeSpan)
    Call<GetReportTimeSpanBean> getReportTimeSpan(@QueryMap HashMap<String, String> params);

    @GET(RequestUrl.getquerymonth)
    Call<GetquerymonthBean> getquerymonth(@QueryMap HashMap<String, String> params);

    @GET(RequestUrl.getrecordlist)
    Call<RecordlistBean> getrecordlist(@QueryMap HashMap<String, String> params);

    @GET(RequestUrl.getrecorddetails)
    Call<RecorddetailsBean> getrecorddetails(@QueryMap HashMap<String, String> params);

    @GET(RequestUrl.getautoinfo)
    Call<AutoinfoBean> getautoinfo(@QueryMap HashMap<String, String> params);

    @GET(RequestUrl.getPatrolDayData)
    Call<PatrolDayEntity> getPatrolDayData(@QueryMap HashMap<String, String> params);


    @FormUrlEncoded
    @POST(RequestUrl.alarm)
    Call<AlarmBean> alarm(@FieldMap HashMap<String, String> params);

    @GET(RequestUrl.getDispatchingProcessList)
    Call<DispatchMessageBean> getDispatchingProcessList(@QueryMap HashMap<String, String> params);

    @GET(RequestUrl.getDispatchingProcessDetail)
    Call<DispatchProcessDetailBean> getDispatchingProcessDetail(@QueryMap HashMap<String, String> params);

    @GET(RequestUrl.getDispatchingParticipants)
    Call<ReplyMemberBean> getDispatchingParticipants(@QueryMap HashMap<String, String> params);

    /**
     * Returns plain BaseResData, so the caller gets only the common response fields and no typed
     * payload.
     */
    @POST(RequestUrl.dispatchingReply)
    @Multipart
    Call<BaseResData> dispatchingReply(@PartMap HashMap<String, RequestBody> params);

    @POST(RequestUrl.dispatchingDataCollection)
    @Multipart
    Call<DataCollectionBean> dispatchingDataCollection(@PartMap HashMap<String, RequestBody> params);



}
