/*
 * Lets a user compose and hand off a field event report with an event type, a description, an
 * address and voice, photo or video attachments. The address comes from coordinates in the
 * launching intent, reverse-geocoded first by TGeoDecode and then by the online GeoDecoder if that
 * yields nothing; a manual refresh gets a GPS fix through GPSDataService and goes to the online
 * decode. Each captured voice clip, or photo or video arriving as a MediaEvent on EventBus, is
 * uploaded by ReportEventPresenter, and only its uploadFileSuccess callback adds the item to an
 * adapter. Submitting sends nothing over the network here: it builds the parameter map through the
 * presenter, posts an AddEventTypeAttachmentEvent on EventBus and finishes the activity.
 */
package com.brarilin.glt.ui.patrol.reportevent;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.VideoView;

import butterknife.BindView;
import butterknife.OnClick;

import com.brarilin.glt.CustomUtils;
import com.brarilin.glt.R;
import com.brarilin.glt.adapter.MyItemClickListener;
import com.brarilin.glt.adapter.PhotoAdapter;
import com.brarilin.glt.adapter.VoiceAdapter;
import com.brarilin.glt.base.BaseActivity;
import com.brarilin.glt.base.BaseRecyclerItemDecoration;
import com.brarilin.glt.db.UserDetailsCookie;
import com.brarilin.glt.entity.EventTypeEntity;
import com.brarilin.glt.eventbus.AddEventTypeAttachmentEvent;
import com.brarilin.glt.network.bean.patrol.EventTypeBean;
import com.brarilin.glt.network.bean.patrol.UploadFileBean;
import com.brarilin.glt.network.bean.reportevent.BaseMediaBean;
import com.brarilin.glt.network.bean.reportevent.ImageBean;
import com.brarilin.glt.network.bean.reportevent.VideoBean;
import com.brarilin.glt.network.bean.reportevent.VoiceBean;
import com.brarilin.glt.others.MediaEvent;
import com.brarilin.glt.service.GPSDataService;
import com.brarilin.glt.ui.media.BrowseImageActivity;
import com.brarilin.glt.ui.patrol.reportevent.contract.ReportEventContract;
import com.brarilin.glt.ui.patrol.reportevent.presenter.ReportEventPresenter;
import com.brarilin.glt.util.AttachmentHelper;
import com.brarilin.glt.util.ClickableUtils;
import com.brarilin.glt.util.DisplayUtil;
import com.brarilin.glt.util.GeoDecoder;
import com.brarilin.glt.util.LogUtils;
import com.brarilin.glt.util.StatusBarColorUtils;
import com.brarilin.glt.util.StatusBarUtils;
import com.brarilin.glt.util.audio.AudioRecordDialog;
import com.brarilin.glt.util.audio.PlayAudioRecordDialog;
import com.brarilin.glt.util.glide.ExploreImageLoader;
import com.brarilin.glt.util.toast.ToastUtils;
import com.brarilin.glt.widget.CameraSelectionDialog;
import com.fenvalio.android.maps.GeoPoint;
import com.fenvalio.android.maps.TGeoAddress;
import com.fenvalio.android.maps.TGeoDecode;

import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ReportEventActivity extends BaseActivity implements ReportEventContract.View, TGeoDecode.OnGeoResultListener, GPSDataService.GPSInfoCallback {

    @BindView(R.id.imbtnBack)
    ImageButton imbtnback;
    //事件类型标题
    @BindView(R.id.tvTitle)
    TextView tvTitle;
    //跳转到事件类型列表
    @BindView(R.id.tvChangeType)
    TextView tvChangeType;
    //事件类型图标
    @BindView(R.id.ivEventType)
    ImageView ivEventType;
    //事件描述
    @BindView(R.id.etDesc)
    EditText etDesc;
    //手动刷新定位按钮
    @BindView(R.id.btn_refresh_location)
    Button btnRefreshLocation;

    @BindView(R.id.imbtnPhoto)
    FrameLayout imbtnPhoto;
    //开始录音
    @BindView(R.id.imbtnVoice)
    View imbtnVoice;

    //录音附件列表
    @BindView(R.id.recyclerVoice)
    RecyclerView recyclerVoice;
    /**
     * Holds voice attachments only, and each is added after a successful upload of type 1.
     */
    private VoiceAdapter voiceAdapter;

    //照片附件列表
    @BindView(R.id.recyclerPhoto)
    RecyclerView recyclerPhoto;
    /**
     * Holds both photos (type 2) and videos (type 3), so the attachment limit in takePhoto and the
     * minimum in submit count the two together.
     */
    private PhotoAdapter photoAdapter;

    //事件坐标
    @BindView(R.id.etCoordinates)
    EditText etCoordinates;
    //事件上报按钮
    @BindView(R.id.btnReport)
    Button btnReport;

    public static final String EXTRA_LONGITUDE = "EXTRA_LONGITUDE";
    public static final String EXTRA_LATITUDE = "EXTRA_LATITUDE";
    private static final String EXTRA_FROM = "EXTRA_FROM";
    private static final String EXTRA_HIDE_CHANGE_TYPE = "EXTRA_HIDE_CHANGE_TYPE";

    //这里的逻辑是通过intent传递了经纬度或者经纬度为-1，如果
    //为-1说明没有传递真实的事件发生位置坐标
    private double extraLatitude = -1;
    /**
     * Overwritten from the intent in locationPosition and again by a GPS fix in onResult;
     * requestOnlineDecode and submitReport read whatever value is current.
     */
    private double extraLongitude = -1;
    private boolean mHideChangeType;

    /**
     * Taken from the intent, then passed to the presenter and copied onto the event posted at
     * submit.
     */
    private int from = 0;

    private TGeoDecode tGeoDecode;

    /**
     * Starts empty and is filled from the intent's event type or from the type-selection result.
     */
    private EventTypeEntity eventTypeEntity = new EventTypeEntity();

    /**
     * Constructed with this activity as its GPSInfoCallback, so fixes arrive in onResult.
     */
    private GPSDataService mGPSDataService = new GPSDataService(this);

    /**
     * The from, coordinate and hide flags go under the constants above; the type goes under the
     * literal "EXTRA_EVENT_TYPE", the same key that initView and onActivityResult read back.
     */
    public static void start(Context context, int from, double longitude, double latitude, EventTypeBean.EventTypeData data, boolean hideChangeType) {
        Intent intent = new Intent(context, ReportEventActivity.class);
        intent.putExtra(EXTRA_LONGITUDE, longitude);
        intent.putExtra(EXTRA_LATITUDE, latitude);
        intent.putExtra(EXTRA_FROM, from);
        intent.putExtra(EXTRA_HIDE_CHANGE_TYPE, hideChangeType);
        intent.putExtra("EXTRA_EVENT_TYPE", data);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //状态栏颜色
        StatusBarColorUtils.darkenStatusBar(this, R.color.white);
        //状态栏字体颜色
        StatusBarUtils.setStatusBarDarkFontMode(this);

        // Registration is needed for captureMediaSuccessEvent to receive captured media; onDestroy
        // undoes it.
        EventBus.getDefault().register(this);
    }


    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
        // Stops the GPS service if a manual refresh was still pending when the activity closed.
        mGPSDataService.destroy();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_report_event;
    }

    @Override
    protected void initView() {
        mHideChangeType = getIntent().getBooleanExtra(EXTRA_HIDE_CHANGE_TYPE, false);
        if (mHideChangeType) {
            tvChangeType.setVisibility(View.GONE);
        }

        from = getIntent().getIntExtra(EXTRA_FROM, 0);
        // When no type was passed, the title, icon and entity stay unset until the user picks one
        // through tvChangeType.
        EventTypeBean.EventTypeData data = (EventTypeBean.EventTypeData) getIntent().getSerializableExtra("EXTRA_EVENT_TYPE");
        if (data != null) {
            eventTypeEntity.eventTypeId = data.ID;
            eventTypeEntity.eventTypeParentName = data.ParentName;
            eventTypeEntity.eventTypeChildName = data.Name;
            tvTitle.setText(data.Name);
            ExploreImageLoader.getInstance().loadImage(this, data.Icon, ivEventType);
        }

        // Later calls cast this field to ReportEventPresenter to reach createParams, uploadFile
        // and getAttachmentList.
        presenter = new ReportEventPresenter(this, from);

        voiceAdapter = new VoiceAdapter();
        LinearLayoutManager voiceLayoutManager = new LinearLayoutManager(this);
        voiceLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerVoice.setLayoutManager(voiceLayoutManager);
        recyclerVoice.setAdapter(voiceAdapter);
        recyclerVoice.setHasFixedSize(true);
        // Adds 5 px of spacing on one side of each horizontal item.
        recyclerVoice.addItemDecoration(new BaseRecyclerItemDecoration(0, 0, 5, 0));
        voiceAdapter.setListener(new MyItemClickListener<VoiceBean>() {
            @Override
            public void onClick(View view, VoiceBean item) {
                if (item != null) {
                    playVoice(item.getFilePath());
                }
            }

            @Override
            public void onLongClick(View view, VoiceBean item) {
                ToastUtils.show("音频长按");
            }
        });

        photoAdapter = new PhotoAdapter();
        LinearLayoutManager photoLayoutManager = new LinearLayoutManager(this);
        photoLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerPhoto.setLayoutManager(photoLayoutManager);
        recyclerPhoto.setAdapter(photoAdapter);
        recyclerPhoto.setHasFixedSize(true);
        recyclerPhoto.addItemDecoration(new BaseRecyclerItemDecoration(0, 0, 5, 0));
        photoAdapter.setListener(new MyItemClickListener<BaseMediaBean>() {
            @Override
            public void onClick(View view, BaseMediaBean item) {
                if (item != null) {
                    // The type codes match uploadFileSuccess: 2 opens a full-screen image preview
                    // and 3 plays the clip in a dialog; anything else, voice included, is ignored
                    // here.
                    int type = item.getType();
                    switch (type) {
                        case 2:
                            //照片
                            jumpToPreviewImg(item.getFilePath());
                            break;
                        case 3:
                            //视频
                            playVideo(item.getFilePath());
                            break;
                        default:
                            break;
                    }
                }
            }

            @Override
            public void onLongClick(View view, BaseMediaBean item) {
            }
        });

        //手动刷新
        btnRefreshLocation.setOnClickListener(v -> {
            // Both the progress dialog and the fix request are skipped while
            // ClickableUtils.clickable() returns false, so rapid taps start one request.
            if (ClickableUtils.clickable()) {
                showProgressDialog();
                mGPSDataService.getCurrentLocation();
            }
        });


        // On a first pass both fields still hold their -1 defaults, because locationPosition runs
        // only afterwards, so the refresh button is shown here; a successful online decode hides
        // it again.
        if (extraLatitude <= 0 || extraLongitude <= 0) {
            btnRefreshLocation.setVisibility(View.VISIBLE);
        }

        // Must exist before locationPosition, which calls search on it right away.
        tGeoDecode = new TGeoDecode(this);

        locationPosition();

        // Posting delays the focus request until the view is attached and laid out.
        etDesc.post(() -> etDesc.requestFocus());
    }


    @OnClick(R.id.imbtnBack)
    public void onBack() {
        exit();
    }

    /**
     * The dialog can't be dismissed by tapping outside or pressing back, so the user must pick
     * either finishing or continuing to edit.
     */
    private void exit() {
        AlertDialog alertDialog = new AlertDialog.Builder(this)
                .setPositiveButton("确定退出", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                }).setNegativeButton("继续编辑", null)
                .setMessage("是否要退出本次上报？")
                .create();
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.setCancelable(false);
        alertDialog.show();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed and routed to the same confirmation as the toolbar button, so a draft
        // is never dropped without asking.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            exit();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @OnClick(R.id.tvChangeType)
    public void onChangeType() {
        //跳转到事件类型列表
        SelectEventTypeActivity.startForResult(this, 10000);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The request code 10000 is the one passed by onChangeType; on RESULT_OK the returned
        // intent is expected to carry the chosen type under "EXTRA_EVENT_TYPE".
        if (10000 == requestCode) {
            if (RESULT_OK == resultCode) {
                EventTypeBean.EventTypeData bean = (EventTypeBean.EventTypeData) data.getSerializableExtra("EXTRA_EVENT_TYPE");
                eventTypeEntity.eventTypeId = bean.ID;
                eventTypeEntity.eventTypeParentName = bean.ParentName;
                eventTypeEntity.eventTypeChildName = bean.Name;
                tvTitle.setText(bean.Name);
                ExploreImageLoader.getInstance().loadImage(this, bean.Icon, ivEventType);
            }
        }
    }

    @OnClick(R.id.imbtnVoice)
    public void onRecordVocie() {
        recordVoice();
    }


    /**
     * Reads the intent coordinates into the fields and, when both are positive, starts an offline
     * reverse geocode whose result arrives in onGeoDecodeResult.
     */
    private void locationPosition() {
        Intent intent = getIntent();
        extraLatitude = intent.getDoubleExtra(EXTRA_LATITUDE, -1);
        extraLongitude = intent.getDoubleExtra(EXTRA_LONGITUDE, -1);
        // Zero or negative values, including the -1 default, are treated as absent, so such a
        // position falls to the manual refresh button.
        if (extraLatitude > 0 && extraLongitude > 0) {
            showProgressDialog();
            // GeoPoint takes microdegrees (degrees times 1E6).
            GeoPoint point = new GeoPoint((int) (extraLatitude * 1E6), (int) (extraLongitude * 1E6));
            // For example, latitude 30.5 becomes the integer 30500000; the progress dialog shown
            // just before stays up until a decode result is handled.
            tGeoDecode.search(point);
        } else {
            btnRefreshLocation.setVisibility(View.VISIBLE);
        }
    }

    @SuppressLint("StaticFieldLeak")
    private void requestOnlineDecode() {
        new AsyncTask<Void, Void, GeoDecoder.DecodeResult>() {

            @Override
            protected GeoDecoder.DecodeResult doInBackground(Void... voids) {
                // Note the argument order: longitude first, then latitude.
                return GeoDecoder.getDecoderResult(extraLongitude, extraLatitude);
            }

            @Override
            protected void onPostExecute(GeoDecoder.DecodeResult result) {
                super.onPostExecute(result);
                dissProgressDialog();
                if (result == null) {
                    // Without an online result the field falls back to the user's stored area and
                    // the refresh button stays visible for another try.
                    etCoordinates.setText(UserDetailsCookie.getArea());
                } else {
                    etCoordinates.setText(result.formatted_address);
                    btnRefreshLocation.setVisibility(View.GONE);
                }
            }
        }.execute();

    }

    /**
     * An empty offline address hands off to the online decode, which also dismisses the progress
     * dialog, so the dialog stays up across both lookups.
     */
    @Override
    public void onGeoDecodeResult(TGeoAddress tGeoAddress, int i) {
        String address = tGeoAddress.getAddress();
        if (TextUtils.isEmpty(address)) {
            //请求在线
            requestOnlineDecode();
        } else {
            dissProgressDialog();
            etCoordinates.setText(address);
        }
    }

    @OnClick(R.id.imbtnPhoto)
    public void takePhoto() {
        // The check passes at nine items, so a tenth can still be added; with ten or more the
        // camera dialog doesn't open.
        if (photoAdapter.getItemCount() > 9) {
            ToastUtils.show("图片和视频附件数量已达上限");
            return;
        }
        CameraSelectionDialog dialog = new CameraSelectionDialog(this);
        dialog.show();
    }

    @OnClick(R.id.btnReport)
    public void submitReport() {
        if (eventTypeEntity == null) {
            ToastUtils.show("请选择事件类型");
            return;
        }

        // The prompt appears only when both coordinates are negative and the address text is
        // blank, for example with no intent position, no GPS fix and nothing typed; a GPS fix
        // replaces the -1 values, so afterwards this path is skipped.
        if (extraLatitude < 0 && extraLongitude < 0 && etCoordinates.getText().toString().trim().length() == 0) {
            AlertDialog alert = new AlertDialog.Builder(this)
                    .setMessage("事件发生地址未填写，是否继续提交？")
                    .setPositiveButton("确定提交", (dialog, which) -> submit())
                    .setNegativeButton("继续编辑", (dialog, which) -> etCoordinates.requestFocus())
                    .create();
            alert.show();
        } else {
            submit();
        }
    }

    /**
     * Runs only after the address check; the attachment check comes here, so the confirmation
     * dialog can still lead to the toast below.
     */
    private void submit() {
        String desc = etDesc.getText().toString().trim();
        // Only the photo adapter is counted, so voice recordings alone don't meet the
        // one-attachment minimum.
        if (photoAdapter.getItemCount() <= 0) {
            ToastUtils.show("至少添加一个图片或视频");
            return;
        }

        // The description is trimmed, while the address text goes to the presenter as typed.
        HashMap<String, String> map = ((ReportEventPresenter) presenter).
                createParams(2, desc, eventTypeEntity.eventTypeId, etCoordinates.getText().toString());

        // Added after createParams, so it overwrites any Token entry the presenter put in the map.
        map.put("Token", CustomUtils.getToken());
        // The event's id is whatever createParams stored under "UID", and the attachment list
        // comes from the presenter rather than from the adapters.
        AddEventTypeAttachmentEvent event = new AddEventTypeAttachmentEvent(map, map.get("UID"),
                eventTypeEntity, ((ReportEventPresenter) presenter).getAttachmentList());
        event.setFrom(from);
        EventBus.getDefault().post(event);
        // The activity finishes right after posting, so the report's outcome is handled entirely
        // by the event's subscriber.
        finish();
    }

    private void playVoice(String filePath) {
        // An empty path shows the file-missing toast; playback errors are reported through the
        // dialog's listener.
        if (!TextUtils.isEmpty(filePath)) {
            PlayAudioRecordDialog playVoiceDialog = new PlayAudioRecordDialog(this);
            playVoiceDialog.showDialog(filePath, new PlayAudioRecordDialog.OnPlayVoiceErrorListener() {
                @Override
                public void onError() {
                    ToastUtils.show("录音播放异常，请重试");
                }
            });
        } else {
            ToastUtils.show("录音文件不存在，请重试");
        }
    }


    private void recordVoice() {
        AudioRecordDialog audioDialog = new AudioRecordDialog(this);
        // Recording stops at 60 seconds; the file path and duration passed to the completion
        // listener are uploaded as type 1.
        audioDialog.setMaxSeconds(60);
        audioDialog.setOnAudioRecordCompleteListener((filePath, during) -> {
            //拿到录音文件 上传
            ((ReportEventPresenter) presenter).uploadFile(1, filePath, during);
            audioDialog.dismiss();

        });
        audioDialog.show();
    }

    private void jumpToPreviewImg(String filePath) {
        // The preview reads the path from the "imgUrl" extra.
        Bundle bundle = new Bundle();
        bundle.putString("imgUrl", filePath);
        Intent intent = new Intent(this, BrowseImageActivity.class);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    private void playVideo(String filePath) {
        // An empty path does nothing, with no message.
        if (TextUtils.isEmpty(filePath)) return;
        final Dialog dialog = new Dialog(this, R.style.PlayVideoDialog);
        dialog.setCanceledOnTouchOutside(false);

        RelativeLayout relativeLayout = new RelativeLayout(this);
        VideoView videoView = new VideoView(this);
        videoView.setVideoPath(filePath);
        videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                LogUtils.v("gogogo play video fail");
                dialog.dismiss();
                // A failed clip closes the dialog and deletes the file at filePath before the
                // retry toast.
                LogUtils.v("gogogo delete file = " + AttachmentHelper.deleteFile(filePath));
                ToastUtils.show("视频播放异常，请重试");
                return false;
            }
        });
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        relativeLayout.addView(videoView, layoutParams);
        ViewGroup.LayoutParams dialogParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        dialog.setContentView(relativeLayout, dialogParams);
        Window window = dialog.getWindow();
        if (window != null) {
            WindowManager.LayoutParams windowAttributes = window.getAttributes();
            int screenWidth = DisplayUtil.getScreenWidth(this);
            int screenHeight = DisplayUtil.getScreenHeight(this);
            windowAttributes.width = screenWidth;
            // The dialog spans the full screen width and 60% of the height, for example 1920 px
            // tall gives 1152.
            windowAttributes.height = (int) (screenHeight * 0.6);
            window.setAttributes(windowAttributes);
        }
        dialog.show();
        // Playback starts only after the dialog is shown, with the VideoView attached to its
        // window.
        videoView.start();
    }

    @Override
    public void getEventTypeSuccess(List<EventTypeBean.EventTypeData> data) {
        // Only dismisses the progress dialog; the event-type list passed in is not used.
        dissProgressDialog();
    }

    @Override
    public void fail(String mes) {
        ToastUtils.show(mes);
    }

    @Override
    public void uploadFileSuccess(UploadFileBean.UploadFileData data, int type, int during) {
        String filePath = data.FileName;
        LogUtils.d("Http", "filePath====" + filePath);
        switch (type) {
            case 1:
                //录音
                VoiceBean voiceBean = new VoiceBean();
                voiceBean.setDuration(during);
                voiceBean.setFilePath(filePath);
                voiceBean.setThumbnailFile(data.ThumbnailFile);
                // Voice clips are appended to their own list, and the adapter is fully refreshed
                // after each addition.
                voiceAdapter.getData().add(voiceBean);
                voiceAdapter.notifyDataSetChanged();
                break;
            case 2:
                //照片
                ImageBean imageBean = new ImageBean();
                imageBean.setFilePath(filePath);
                photoAdapter.getData().add(imageBean);
                photoAdapter.notifyDataSetChanged();
                break;
            case 3:
                //视频
                VideoBean videoBean = new VideoBean();
                videoBean.setFilePath(filePath);
                videoBean.setDuration(during);
                videoBean.setThumbnailFile(data.ThumbnailFile);
                photoAdapter.getData().add(videoBean);
                photoAdapter.notifyDataSetChanged();
                break;
            default:
                break;
        }
    }

    /**
     * 照片，视频录制完成后触发上传
     *
     * @param event
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void captureMediaSuccessEvent(MediaEvent event) {
        // A null path is a cancelled video (CaptureVideoActivity.onDestroy): no attachment.
        if (event.filePath == null) return;
        ((ReportEventPresenter) presenter).uploadFile(event.type, event.filePath, event.during);
    }

    @Override
    public void onResult(GPSDataService gpsDataService, int maxAccuracy, Location location) {
        gpsDataService.destroy();
        // The UI work is wrapped in runOnUiThread, so it runs on the main thread even when the
        // callback comes from another thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (location != null) {
                    // Saving the fix in the fields feeds the online decode that follows and lets
                    // submitReport skip the missing-address prompt.
                    extraLongitude = location.getLongitude();
                    extraLatitude = location.getLatitude();
                    requestOnlineDecode();
                } else {
                    // Without a fix only the dialog is dismissed; the address text and refresh
                    // button stay as they were.
                    dissProgressDialog();
                }
            }
        });
    }
}
