/*
 * Holds the relative endpoint paths that ApiService places in its annotations. Each path names a
 * server handler and fixes its action query parameter, and further parameters are appended to it
 * at call time.
 */
package com.brarilin.glt.network.api;

/**
 * Fields of an interface are implicitly public static final. Because these are compile-time
 * constant strings, Java lets them appear as annotation values in ApiService; a computed value
 * would not compile there.
 */
public interface RequestUrl {

    /**
     * There is no leading slash, so Retrofit resolves the path under the base URL's own path
     * rather than at the host root.
     */
    String login = "Server/APPServer/Login.ashx?action=login";
    String getLoginChannelIcon = "Server/APPServer/Login.ashx?action=getloginimg";
    String getMyForestZone = "Server/APPServer/ForestServer.ashx?action=getresponsibilityacreage";
    String getUserInfo = "Server/APPServer/UserServer.ashx?action=getuserdetails";
    String patrolToDoList = "Server/APPServer/ForestServer.ashx?action=getpatrollingtasks";
    /**
     * Two ApiService methods share this path, getRecordDetailsIssuesList and getMyReportEvent, so
     * changing it affects both.
     */
    String getRecordDetailsIssuesList = "Server/APPServer/EventServer.ashx?action=geteventpager";
    String getEventType = "Server/APPServer/EventServer.ashx?action=geteventtypetree";
    /**
     * The batch action and the single reportrecordposition action further down are separate
     * endpoints with separate ApiService methods.
     */
    String patrolTaskBatchReportPosition = "Server/APPServer/RecordServer.ashx?action=batchreportposition";
    String patrolTaskStart = "Server/APPServer/RecordServer.ashx?action=startrecord";
    String patrolTaskStop = "Server/APPServer/RecordServer.ashx?action=endrecord";
    String changeRecordInvalid = "Server/APPServer/RecordServer.ashx?action=isvalid";
    String verifyEvent = "Server/APPServer/EventServer.ashx?action=checkevent";
    String replyEvent = "Server/APPServer/EventServer.ashx?action=reporteventdialog";
    String uploadFile = "Server/APPServer/FileSaveServer.ashx?action=savefile";
    String uploadevenmedia= "Server/APPServer/EventServer.ashx?action=uploadevenmedia";
    String reportEvent = "Server/APPServer/EventServer.ashx?action=reportevent";
    String geocodeAddress = "Server/AppServer/APPServer.ashx?action=getaddress";
    String getEventComment ="Server/APPServer/EventServer.ashx?action=geteventdialog";
    String reportrecordinfo ="Server/APPServer/RecordServer.ashx?action=reportrecordinfo";
    String patrolTaskReportPosition ="Server/APPServer/RecordServer.ashx?action=reportrecordposition";
    String getrecordid ="Server/APPServer/RecordServer.ashx?action=getrecordid";
    String getrecordscheme ="Server/APPServer/RecordServer.ashx?action=getrecordscheme";
    /**
     * The action value is sent exactly as written, and the server matches it as given.
     */
    String getReportTimeSpan ="Server/APPServer/ParamServer.ashx?action=geteporttimespan";
    String getquerymonth ="Server/APPServer/ParamServer.ashx?action=getquerymonth";
    String getrecordlist ="Server/APPServer/RecordServer.ashx?action=getrecordlist";
    String getrecorddetails ="Server/APPServer/RecordServer.ashx?action=getrecorddetails";
    String getautoinfo = "Server/APPServer/RecordServer.ashx?action=getautoinfo";
    String getPatrolDayData = "Server/APPServer/StatisticsServer.ashx?action=getpatrolininfo";


    String alarm = "Server/APPServer/CaseServer.ashx?action=reportcase"; //报警

    /**
     * The dispatching paths belong together: the two reads use query maps, while reply and data
     * collection are sent as multipart by ApiService.
     */
    String getDispatchingProcessList = "Server/APPServer/DispatchingServer.ashx?action=getdispatchingprocesslist"; //调度过程
    String getDispatchingProcessDetail = "Server/APPServer/DispatchingServer.ashx?action=getdispatchingprocessdetail";
    String getDispatchingParticipants = "Server/APPServer/DispatchingServer.ashx?action=getdispatchingparticipants";
    String dispatchingReply = "Server/APPServer/DispatchingServer.ashx?action=dispatchingreply"; //回复
    String dispatchingDataCollection = "Server/APPServer/DispatchingServer.ashx?action=dispatchingdatacollection"; //数据采集



}
