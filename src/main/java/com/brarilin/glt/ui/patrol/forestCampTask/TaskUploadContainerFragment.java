/*
 * Shows the problems reported for one patrol task and lets the user report a new one, open their
 * attachments and confirm finishing the task. The task comes in through the fragment arguments.
 * The list is filled in two ways: from the server through the contract presenter (getMyReportEvent
 * leads to getMyReportEventSuccess), or locally as EventBus attachment events feed
 * EventReportPresenter, whose begin callback grows offlineEventList and the adapter. An inner
 * EventBusImpl is registered in onCreate and unregistered in onDestroy, so events reach this
 * screen only between those two calls. Video attachments that are not on disk are downloaded on a
 * worker thread and handed to the WeakHandler built in initView, which opens the player.
 */
package com.brarilin.glt.ui.patrol.forestCampTask;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.VideoView;

import butterknife.BindView;
import butterknife.OnClick;

import com.brarilin.glt.CustomUtils;
import com.brarilin.glt.R;
import com.brarilin.glt.adapter.PatrolNeedVerifyProblemAdapter;
import com.brarilin.glt.base.BaseApplication;
import com.brarilin.glt.base.BaseFragment;
import com.brarilin.glt.base.BaseRecyclerItemDecoration;
import com.brarilin.glt.db.DBHelper;
import com.brarilin.glt.db.entity.PatrolTask;
import com.brarilin.glt.eventbus.AddEventTypeAttachmentEvent;
import com.brarilin.glt.network.HttpService;
import com.brarilin.glt.network.bean.patrol.EventTypeBean;
import com.brarilin.glt.network.bean.patrol.PatrolEventEntity;
import com.brarilin.glt.network.bean.patrol.UploadFileBean;
import com.brarilin.glt.others.WebRefreshEvent;
import com.brarilin.glt.service.UploadTaskService;
import com.brarilin.glt.ui.media.BrowseImageActivity;
import com.brarilin.glt.ui.patrol.OnPatrollingAction;
import com.brarilin.glt.ui.patrol.PatrollingFragment;
import com.brarilin.glt.ui.patrol.UploadPatrolEvent;
import com.brarilin.glt.ui.patrol.forestCampTask.contract.ForestCampTaskReportEventContract;
import com.brarilin.glt.ui.patrol.forestCampTask.presenter.EventReportPresenter;
import com.brarilin.glt.ui.patrol.forestCampTask.presenter.ForestCampTaskReportEventPresenter;
import com.brarilin.glt.ui.patrol.reportevent.SelectEventTypeActivity;
import com.brarilin.glt.util.AttachmentHelper;
import com.brarilin.glt.util.ClickableUtils;
import com.brarilin.glt.util.DisplayUtil;
import com.brarilin.glt.util.LogUtils;
import com.brarilin.glt.util.NetUtils;
import com.brarilin.glt.util.StringUtil;
import com.brarilin.glt.util.WeakHandler;
import com.brarilin.glt.util.audio.PlayAudioRecordDialog;
import com.brarilin.glt.util.toast.ToastUtils;
import com.brarilin.glt.widget.LoadingDialog;
import com.brarilin.glt.widget.StopPatrolConfirmDialog;
import com.fenvalio.android.maps.GeoPoint;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import okhttp3.ResponseBody;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * @Desc 巡护任务上报事件
 */

public class TaskUploadContainerFragment extends BaseFragment implements
        ForestCampTaskReportEventContract.View, PatrolNeedVerifyProblemAdapter.OnAttachmentListener {


    @BindView(R.id.tv_report_desc)
    TextView tv_report_desc;
    @BindView(R.id.rv_problem)
    RecyclerView rv_problem;
    @BindView(R.id.ll_btn)
    LinearLayout ll_btn;

    /**
     * Holds server results after getMyReportEventSuccess, and local entries after begin; both
     * paths replace or extend the same data list.
     */
    private PatrolNeedVerifyProblemAdapter adapter;

    private LoadingDialog loadingDialog;

    private EventReportPresenter mEventReportPresenter;
    private static final String EXTRA_TASK = "EXTRA_TASK";
    /**
     * Stays null if the arguments are missing; getMyReportEvent and onEventUpdate check for that,
     * and the report callbacks fall back to the DAO's current task.
     */
    private PatrolTask mPatrolTask;           //巡护信息记录

    /**
     * A separate subscriber object, so the fragment itself is never registered with EventBus;
     * register in onCreate and unregister in onDestroy must stay paired, because EventBus rejects
     * registering the same subscriber twice.
     */
    private final EventBusImpl mEventBus = new EventBusImpl(); //管理EventBus事件订阅
    /**
     * Keyed by event id; getEventEntity creates an entry on first use, so repeated calls with one
     * id return the same entity. Its size is the count shown in begin.
     */
    private final ConcurrentHashMap<String, PatrolEventEntity> offlineEventList = new ConcurrentHashMap<>();
    private StopPatrolConfirmDialog finishDialog;
    private OnTaskUploadListener onTaskUploadListener;
    /**
     * isShowBtn is applied only when isButtonShowSet is true, so a layout's default visibility is
     * kept until setButtonShow has been called at least once.
     */
    private boolean isShowBtn;
    private boolean isButtonShowSet;

    /**
     * Puts the task in the arguments Bundle rather than a field, so the framework can restore it
     * when it recreates the fragment; PatrolTask must be Serializable for putSerializable.
     */
    public static TaskUploadContainerFragment getInstance(PatrolTask patrolTask) {
        Bundle args = new Bundle();
        args.putSerializable(EXTRA_TASK, patrolTask);
        TaskUploadContainerFragment fragment = new TaskUploadContainerFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered before the arguments are read, so events posted while the view is still being
        // built are already delivered.
        mEventBus.register();

        if (getArguments() != null) {
            mPatrolTask = (PatrolTask) getArguments().getSerializable(EXTRA_TASK);
        }

        // A missing task only shows a toast; the fragment keeps running, and the null checks
        // further down decide what still works.
        if (mPatrolTask == null) {
            ToastUtils.show("参数异常");
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_task_upload_container_v2;
    }

    @Override
    protected void initView() {
        // presenter is the base-class field; getMyReportEvent and requestEventType cast it back to
        // this concrete type.
        presenter = new ForestCampTaskReportEventPresenter(this);
        loadingDialog = new LoadingDialog(getActivity());
        // Replays a setButtonShow call made before the views were bound, when ll_btn was still
        // null.
        if (isButtonShowSet && ll_btn != null) {
            ll_btn.setVisibility(isShowBtn ? View.VISIBLE : View.GONE);
        }

        initRecyclerView();
        // Only the what code 333, sent from the download callback with the saved file's absolute
        // path as obj, is handled; returning false lets the message pass on unconsumed.
        handler = new WeakHandler(msg -> {
            switch (msg.what) {
                case 333:
                    LogUtils.v("gogogo handler message = " + (String) msg.obj);
                    playVideo((String) msg.obj);
                    break;
            }
            return false;
        });
    }

    private void initRecyclerView() {
        rv_problem.setLayoutManager(new LinearLayoutManager(getContext()));
        adapter = new PatrolNeedVerifyProblemAdapter(null);
        adapter.setOnAttachmentListener(this);
        rv_problem.setAdapter(adapter);
        rv_problem.setHasFixedSize(true);
        rv_problem.addItemDecoration(new BaseRecyclerItemDecoration(0, 0,
                0, 2));

    }

    @Override
    public void getEventTypeSuccess(List<EventTypeBean.EventTypeData> Data) {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }





    @Override
    public void uploadFileSuccess(UploadFileBean.UploadFileData Data, int attachmentType, int during) {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }

    @Override
    public void getMyReportEventSuccess(List<PatrolEventEntity> Data) {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
        // Data.size() is the full count of the page returned, which getMyReportEvent asks for as
        // page 1 of up to 500 items.
        tv_report_desc.setText(String.format("已上报%s个问题", String.valueOf(Data.size())));
        adapter.setNewData(Data);
    }

    @Override
    public void reportEventSuccess() {
        //空方法
    }

    public void setRecordId(int recordId) {
        //空方法
    }

    /**
     * Shared error path for the presenter and for download; the loading dialog is dismissed first
     * so it does not stay on screen behind the toast.
     */
    @Override
    public void fail(String msg) {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
        ToastUtils.show(msg);
    }

    private void requestEventType() {
        if (loadingDialog != null) {
            loadingDialog.show();
        }

        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("Token", CustomUtils.getToken());
        ((ForestCampTaskReportEventPresenter) presenter).getEventType(hashMap);
    }

    @OnClick(R.id.btn_problem_upload)
    public void uploadProblem() {
        if (!ClickableUtils.clickable()) {
            return;
        }
        double longitude = -1d;
        double latitude = -1d;

        FragmentActivity activity = getActivity();
        if ((activity instanceof OnPatrollingAction)) {
            OnPatrollingAction patrollingAction = (OnPatrollingAction) activity;
            PatrollingFragment patrollingFragment = patrollingAction.getPatrolFragment();
            if (patrollingFragment != null && patrollingFragment.isAdded()) {
                Location location = patrollingFragment.getLocation();
                if (location != null) {
                    latitude = location.getLatitude();
                    longitude = location.getLongitude();
                }
            }
        }

        // The 0 passed here matches the from value that onEventAddEventTypeAttachment accepts, so
        // only reports started from this button come back to addEventTypeAttachment.
        SelectEventTypeActivity.start(getActivity(), 0, longitude, latitude, null);
    }


    @OnClick(R.id.btn_finish_task)
    public void finishTask(View pView) {
        if (!ClickableUtils.clickable()) {
            return;
        }
        // The popup shows itself in its own constructor, so creating it is all this method needs
        // to do.
        new PopupWindows(getActivity(), pView);
    }

    /**
     * A full-screen confirmation anchored at the bottom of the clicked view's window. Yes asks the
     * listener to finish the task with isTimeOut false; Cancel and No only dismiss.
     */
    public class PopupWindows extends PopupWindow implements View.OnClickListener {

        public PopupWindows(Context mContext, View parent) {

            View view = View.inflate(mContext, R.layout.item_popupwindow_tips,
                    null);
            view.startAnimation(AnimationUtils.loadAnimation(mContext,
                    R.anim.fade_ins));
            LinearLayout ll_popup = view.findViewById(R.id.ll_popup);
            ll_popup.startAnimation(AnimationUtils.loadAnimation(mContext,
                    R.anim.push_bottom_in_2));

            view.findViewById(R.id.btn_cancel).setOnClickListener(this);
            view.findViewById(R.id.btn_yes).setOnClickListener(this);
            view.findViewById(R.id.btn_no).setOnClickListener(this);
            setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
            setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
            // Focusable plus outside-touchable lets a tap outside the content or the back key
            // dismiss the popup without choosing an answer.
            setFocusable(true);
            setOutsideTouchable(true);
            setContentView(view);
            showAtLocation(parent, Gravity.BOTTOM, 0, 0);
            update();
        }

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btn_cancel:
                case R.id.btn_no:
                    if (!ClickableUtils.clickable()) {
                        return;
                    }
                    dismiss();
                    break;
                case R.id.btn_yes:
                    if (!ClickableUtils.clickable()) {
                        return;
                    }
                    // With no listener set, Yes only closes the popup and the task is not
                    // finished.
                    if (onTaskUploadListener != null) onTaskUploadListener.finishTask(false);
                    dismiss();
                    break;

            }
        }
    }

    private WeakHandler handler;

    @Override
    public void clickMediaAttachment(int position, String attachmentUrl, String attachmentName) {
        openMedia(position, attachmentUrl);
    }

    /**
     * The image URL goes under the extra key "imgUrl", which is the key BrowseImageActivity must
     * read.
     */
    @Override
    public void clickPicAttachment(String url) {
        Bundle data = new Bundle();
        data.putString("imgUrl", url);
        Intent i = new Intent(getActivity(), BrowseImageActivity.class);
        i.putExtras(data);
        startActivity(i);
    }

    /**
     * @param type          1 语音 3 视频
     * @param attachmentUrl 附件url地址
     */
    private void openMedia(int type, String attachmentUrl) {
        // Only types 1 and 3 act. Type 1 streams voice from the URL. Type 3 looks for a cached
        // copy named by the URL's filename parameter and downloads it first if absent. Types 0, 2
        // and any other value do nothing.
        switch (type) {
            case 0:
                break;
            case 1:
                playVoice(attachmentUrl);
                break;
            case 2:
                break;
            case 3:
                String fileName = StringUtil.getUrlParam(attachmentUrl, "filename");
                String filepath = AttachmentHelper.getFilePath(fileName);// 获取附件的绝对路径
                File pFile = new File(filepath);
                // A cached file is played at once. Otherwise the loading dialog stays up until the
                // download finishes or fails.
                if (pFile.exists()) {
                    playVideo(pFile.getAbsolutePath());
                } else {
                    if (loadingDialog != null) {
                        loadingDialog.show();
                    }
                    download(attachmentUrl, fileName);// 不存在从网络上下载文件
                }
                break;
            default:
        }
    }

    /**
     * Empty URLs and a detached fragment (null activity) are ignored silently; playback errors
     * show a retry toast.
     */
    private void playVoice(String audioUrl) {
        if (TextUtils.isEmpty(audioUrl)) {
            return;
        }
        FragmentActivity activity = getActivity();
        if (activity == null) {
            return;
        }
        new PlayAudioRecordDialog(activity).showDialog(audioUrl, new PlayAudioRecordDialog.OnPlayVoiceErrorListener() {
            @Override
            public void onError() {
                ToastUtils.show("录音播放异常，请重试");
            }
        });
    }

    private void playVideo(final String newVideoUrl) {
        if (TextUtils.isEmpty(newVideoUrl)) {
            return;
        }
        FragmentActivity activity = getActivity();
        if (activity == null) {
            return;
        }
        // Built in code rather than from a layout: a RelativeLayout centres a full-width VideoView
        // inside a dialog that cannot be cancelled by touching outside it.
        final Dialog dialog = new Dialog(activity, R.style.PlayVideoDialog);
        dialog.setCanceledOnTouchOutside(false);

        RelativeLayout rl = new RelativeLayout(activity);

        final VideoView vv_play = new VideoView(activity);
        vv_play.setVideoPath(newVideoUrl);
        vv_play.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                dialog.dismiss();
            }
        });
        vv_play.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                dialog.dismiss();
                // Deletes the local file at this path, so the next tap finds it missing in
                // openMedia and downloads it again instead of replaying a bad copy. Returning
                // false makes MediaPlayer also call the completion listener.
                AttachmentHelper.deleteFile(newVideoUrl);
                ToastUtils.show("视频播放异常，请重试");
                return false;
            }
        });

        RelativeLayout.LayoutParams vlp =
                new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        vlp.addRule(RelativeLayout.CENTER_IN_PARENT);
        rl.addView(vv_play, vlp);

        ViewGroup.LayoutParams lp =
                new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        dialog.setContentView(rl, lp);
        Window window = dialog.getWindow();
        if (window != null) {
            WindowManager.LayoutParams wlp = window.getAttributes();
            // Width is the full screen width and height is 60% of screen height; on a 1080x1920
            // screen the window is 1080x1152.
            wlp.width = (int) (DisplayUtil.getScreenWidth(activity));
            wlp.height = (int) (DisplayUtil.getScreenHeight(activity) * 0.6);
            window.setAttributes(wlp);
        }
        dialog.show();
        vv_play.start();
    }


    public class EventBusImpl {

        public void register() {
            EventBus.getDefault().register(this);
        }

        public void unRegister() {
            EventBus.getDefault().unregister(this);
        }

        /**
         * 当前任务上传后刷新已上报的问题列表
         */
        @SuppressWarnings("unused")
        @Subscribe(threadMode = ThreadMode.MAIN)
        public void onEventUpdate(UploadPatrolEvent event) {
            PatrolTask patrolTask = event.getPatrolTask();
            // Only refreshes when the uploaded task's taskId equals this fragment's task, so
            // uploads of other tasks leave this list alone.
            if (patrolTask != null && mPatrolTask != null &&
                    patrolTask.taskId == mPatrolTask.taskId) {
                getMyReportEvent();
                EventBus.getDefault().post(new WebRefreshEvent(""));
            }
        }

        @SuppressWarnings("unused")
        @Subscribe(threadMode = ThreadMode.MAIN)
        public void onEventAddEventTypeAttachment(AddEventTypeAttachmentEvent event) {
            if (event.getFrom() == 0) {// 从巡护界面进来的状况上报
                addEventTypeAttachment(event);
            }
        }
    }

    /**
     * The latest download worker, kept so stopDownloadFile can interrupt it in onDestroy; a second
     * download replaces the reference.
     */
    private Thread downloadThread;

    /**
     * 添加事件图片附件或视频附件
     *
     * @param event 添加附件事件类型。
     */
    private void addEventTypeAttachment(AddEventTypeAttachmentEvent event) {
        // The report presenter is created lazily on the first attachment event and then reused, so
        // its callbacks keep sharing offlineEventList.
        if (mEventReportPresenter == null) {
            mEventReportPresenter = new EventReportPresenter(0, new EventReportPresenter.ReportTransaction() {
                @Override
                public PatrolTask getTask() {
                    // Looks the task up by guid when one is known, otherwise takes whatever task
                    // the DAO treats as current.
                    if (mPatrolTask != null && !TextUtils.isEmpty(mPatrolTask.guid)) {
                        return DBHelper.getInstance().getPatrolRecordDao().getCurrentTask(mPatrolTask.guid);
                    }
                    return DBHelper.getInstance().getPatrolRecordDao().getCurrentTask();
                }

                @Override
                public PatrolEventEntity getEventEntity(String eventId) {
                    PatrolEventEntity eventEntity = offlineEventList.get(eventId);
                    if (eventEntity == null) {
                        eventEntity = new PatrolEventEntity();
                        offlineEventList.put(eventId, eventEntity);
                    }
                    return eventEntity;
                }

                @Override
                public double[] getLocation() {
                    // Index 0 is latitude and index 1 is longitude. Unlike uploadProblem, the
                    // fallback here is 0.0 for both rather than -1.
                    double[] locations = new double[2];

                    FragmentActivity activity = getActivity();
                    if ((activity instanceof OnPatrollingAction)) {
                        OnPatrollingAction patrollingAction = (OnPatrollingAction) activity;
                        PatrollingFragment patrollingFragment = patrollingAction.getPatrolFragment();
                        if (patrollingFragment != null && patrollingFragment.isAdded()) {
                            Location location = patrollingFragment.getLocation();
                            if (location != null) {
                                locations[0] = location.getLatitude();
                                locations[1] = location.getLongitude();
                            }
                        }
                    }

                    return locations;
                }

                @Override
                public void begin(PatrolEventEntity eventEntity) {
                    tv_report_desc.setText(String.format("已上报%s个问题", offlineEventList.size() + ""));
                    // An empty adapter is rebuilt from every entry in offlineEventList, whose
                    // iteration order is not defined. Otherwise only the given entity is appended
                    // to the existing data, which may hold server results.
                    if (adapter.getItemCount() == 0) {
                        ArrayList<PatrolEventEntity> patrolEventEntities = new ArrayList<>();
                        for (Map.Entry<String, PatrolEventEntity> entry : offlineEventList.entrySet()) {
                            patrolEventEntities.add(entry.getValue());
                        }
                        adapter.setNewData(patrolEventEntities);
                    } else {
                        adapter.getData().add(eventEntity);
                        adapter.setNewData(adapter.getData());
                    }
                    adapter.notifyDataSetChanged();
                }

                @Override
                public void complete() {
                    // The dialog, toast and service start go through handler rather than running
                    // directly in this callback. The current task is passed to UploadTaskService
                    // under the extra key "GLT_EXTRA_CURRENT_TASK".
                    handler.post(() -> {
                        if (loadingDialog != null && loadingDialog.isShowing()) {
                            loadingDialog.dismiss();
                        }
                        ToastUtils.show("操作成功");
                        Intent uploadServiceIntent = new Intent(BaseApplication.getApplication(), UploadTaskService.class);
                        uploadServiceIntent.putExtra("GLT_EXTRA_CURRENT_TASK", mPatrolTask);
                        UploadTaskService.startUploadService(uploadServiceIntent);
                    });
                }
            });
        }
        mEventReportPresenter.report(event);
    }

    private void getMyReportEvent() {
        // With no task or no network, the count text is replaced with a network error message and
        // the list is left unchanged.
        if (mPatrolTask == null || !NetUtils.canNetworking(BaseApplication.getApplication())) {
            tv_report_desc.setText("网络连接异常，请检查网络连接");
            return;
        }
        HashMap<String, String> stringMap = new HashMap<>();
        stringMap.put("Token", CustomUtils.getToken());
        // A positive onlineTaskId means the record is known to the server and is queried by
        // RecordID; otherwise the local guid is sent.
        if (mPatrolTask.onlineTaskId > 0) {
            stringMap.put("RecordID", String.valueOf(mPatrolTask.onlineTaskId));
        } else {
            stringMap.put("guid", mPatrolTask.guid);
        }
        stringMap.put("PageIndex", "1");
        stringMap.put("PageSize", "500");
        ((ForestCampTaskReportEventPresenter) (presenter)).getMyReportEvent(stringMap);
    }

    public void setOnTaskUploadListener(OnTaskUploadListener pOnTaskUploadListener) {
        this.onTaskUploadListener = pOnTaskUploadListener;
    }

    /**
     * May be called before the view exists; the flags let initView apply the value once ll_btn is
     * bound.
     */
    public void setButtonShow(boolean isShow) {
        isShowBtn = isShow;
        isButtonShowSet = true;
        if (ll_btn != null) {
            ll_btn.setVisibility(isShow ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * 根据URL下载保存到本地
     */
    private void download(final String url, final String fileName) {
        // Checks the network before the request; fail then dismisses the loading dialog that
        // openMedia showed.
        if (!NetUtils.canNetworking(BaseApplication.getApplication())) {
            fail("网络未连接");
            return;
        }
        HttpService.getInstance().downloadFile(url).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                if (response.body() != null) {
                    // A body whose length is zero or less is treated as failed; OkHttp reports an
                    // unknown length as -1, so that case also ends here.
                    if (response.body().contentLength() <= 0) {
                        fail("附件下载失败，请检查附件地址是否正确");
                    } else {
                        ToastUtils.show("正在下载附件");
                        final File downloadFile = AttachmentHelper.createFile(fileName);
                        // The file is written on its own thread so the response stream is not read
                        // inside the callback; it goes to the file made by createFile from the
                        // URL's filename parameter.
                        downloadThread = new Thread() {
                            @Override
                            public void run() {
                                super.run();
                                AttachmentHelper.writeFile2Disk(response, downloadFile, (current, total) -> {
                                    // Progress is reported with current and total; only the final
                                    // call, where current reaches total, hands the file to the
                                    // player.
                                    if (current >= total && downloadFile != null) {
                                        FragmentActivity activity = getActivity();
                                        // Stops quietly if the fragment has been detached by the
                                        // time the write finishes.
                                        if (activity == null) {
                                            return;
                                        }
                                        // 下载完成
                                        ToastUtils.show("下载完成");
                                        if (loadingDialog != null) {
                                            loadingDialog.dismiss();
                                        }
                                        Message message = new Message();
                                        message.what = 333;
                                        message.obj = downloadFile.getAbsolutePath();
                                        // Sends the absolute path to the handler case 333 after
                                        // 300 ms; playVideo then runs wherever that handler
                                        // delivers.
                                        handler.sendMessageDelayed(message, 300);
                                    }
                                });
                            }
                        };
                        downloadThread.setName("thread-taskUpload");
                        downloadThread.start();
                    }
                } else {
                    fail("请求失败，请重试");
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                t.printStackTrace();
                fail("请求失败，请重试");
            }
        });
    }

    /**
     * Only asks the worker to stop; whether the write actually halts depends on writeFile2Disk.
     * The reference is cleared either way.
     */
    private void stopDownloadFile() {
        if (downloadThread != null) {
            if (!downloadThread.isInterrupted()) {
                downloadThread.interrupt();
            }
        }
        downloadThread = null;
    }

    @Override
    public void onDestroy() {
        // Unregisters before super.onDestroy so no EventBus event reaches this fragment during or
        // after teardown.
        mEventBus.unRegister();
        stopDownloadFile();
        super.onDestroy();
    }

    /**
     * Set by the host through setOnTaskUploadListener. This fragment calls only finishTask, and
     * always with isTimeOut false.
     */
    public interface OnTaskUploadListener {
        void finishTask(boolean isTimeOut);

        GeoPoint getCurrentGeoPoint();
    }
}
