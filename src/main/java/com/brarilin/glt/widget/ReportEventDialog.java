/*
 * Bottom-sheet dialog for reporting a patrol event: event categories become tabs, the selected
 * tab's children become single-check tips, and the user adds a remark plus voice, image and video
 * attachments. Recorded voice and captured media arriving as an EventBus MediaEvent are handed to
 * the listener's uploadFile along with the dialog's reportEventUUID; the host is then expected to
 * call addFilePath to show each attachment and append its name to pipe-separated path strings.
 * Both submit buttons build request parameters with createParams, which refuses to return them
 * until a tip is checked and at least one image or video exists. showPanel must be called to fill
 * the tabs; its show() call runs onCreate on first display, so the views and lists exist before
 * they are filled.
 */
package com.brarilin.glt.widget;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.VideoView;

import com.brarilin.glt.CustomUtils;
import com.brarilin.glt.R;
import com.brarilin.glt.entity.EventTypeEntity;
import com.brarilin.glt.network.bean.patrol.AttachmentEntity;
import com.brarilin.glt.network.bean.patrol.EventTypeBean;
import com.brarilin.glt.others.MediaEvent;
import com.brarilin.glt.ui.media.BrowseImageActivity;
import com.brarilin.glt.util.AttachmentHelper;
import com.brarilin.glt.util.DisplayUtil;
import com.brarilin.glt.util.LogUtils;
import com.brarilin.glt.util.StringUtil;
import com.brarilin.glt.util.audio.AudioRecordDialog;
import com.brarilin.glt.util.audio.PlayAudioRecordDialog;
import com.brarilin.glt.util.glide.ExploreImageLoader;
import com.brarilin.glt.util.toast.ToastUtils;
import com.brarilin.glt.widget.tipsview.TipsGroupView;
import com.brarilin.glt.widget.tipsview.TipsItem;
import com.liaoinstan.springview.utils.DensityUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 巡查上报事件弹框
 */
public class ReportEventDialog extends AlertDialog implements View.OnClickListener {

    private TabLayout tabLayout;
    private EditText et_remark;
    private LinearLayout ll_attachment;
    private TipsGroupView tips_view;
    /**
     * Generated once in init and reused for every upload and as the report's "UID", so all
     * attachments and the final report share one identifier for the dialog's lifetime.
     */
    private String reportEventUUID;
    private List<EventTypeBean.EventTypeData> eventTypeList;
    /**
     * Tips for the currently selected tab; setTips only appends, so every caller clears it first,
     * and createParams scans it for the checked item.
     */
    private List<TipsItem> tipsList;
    /**
     * Each path string holds attachment names joined by "|" in the order addFilePath received
     * them, e.g. "a|b" after two additions.
     */
    private String ImagePath = "";
    private String VoicePath = "";
    private String VideoPath = "";
    private String ThumbnailPath = "";
    /**
     * Only ever incremented, so recording labels keep counting up and are not renumbered.
     */
    private int voiceCount;
    /**
     * Images plus videos only (voice is excluded); it caps the camera button at 9 and must be
     * above zero for createParams to succeed.
     */
    private int imgAndVideoCount;
    /**
     * Created lazily in setTips; the parent name follows the selected tab and the child name is
     * filled in by createParams when a report is built.
     */
    private EventTypeEntity mEventTypeEntity;
    private OnReportEventListener onReportEventListener;

    public ReportEventDialog(Context context) {
        super(context, R.style.ActionSheetDialogStyle);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.widget_report_event_dialog);
        // Zero decor padding, full width and wrap-content height let the dialog span the screen
        // width as a sheet.
        Window window = getWindow();
        if (window != null) {
            View decorView = window.getDecorView();
            decorView.setPadding(0, 0, 0, 0);
            WindowManager.LayoutParams attr = window.getAttributes();
            attr.width = ViewGroup.LayoutParams.MATCH_PARENT;
            attr.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            window.setAttributes(attr);
        }
        // Outside touches are ignored, but the back key still cancels.
        setCanceledOnTouchOutside(false);
        setCancelable(true);
        init();
        // Registration here is paired with the dismiss listener's unregister; onStart re-registers
        // so a dismissed and reshown dialog still receives MediaEvents.
        EventBus.getDefault().register(this);
        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (EventBus.getDefault().isRegistered(ReportEventDialog.this)) {
                    EventBus.getDefault().unregister(ReportEventDialog.this);
                }
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    /**
     * Called once from onCreate; it sets up a fresh reportEventUUID, the empty lists and the click
     * and tab listeners.
     */
    private void init() {
        reportEventUUID = CustomUtils.getUUID();
        eventTypeList = new ArrayList<>();
        tipsList = new ArrayList<>();
        TextView btn_patrol_book = findViewById(R.id.btn_patrol_book);
        TextView btn_report_event = findViewById(R.id.btn_report_event);
        ImageView btn_record = findViewById(R.id.btn_record);
        ImageView btn_camera = findViewById(R.id.btn_camera);
        btn_patrol_book.setOnClickListener(this);
        btn_report_event.setOnClickListener(this);
        btn_record.setOnClickListener(this);
        btn_camera.setOnClickListener(this);
        ll_attachment = findViewById(R.id.ll_attachment);
        et_remark = findViewById(R.id.et_remark);
        tips_view = findViewById(R.id.tips_view);
        // Single-check mode keeps at most one child type selected, matching createParams, which
        // takes the first checked item.
        tips_view.setIsSingleCheck(true);
        tabLayout = findViewById(R.id.tab_Layout);
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Cleared before setTips because setTips appends to tipsList rather than replacing
                // it.
                tipsList.clear();
                setTips(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
    }

    /**
     * Entry point for the host: shows the dialog, then rebuilds the tabs from tempList with the
     * first tab selected and its tips displayed.
     */
    public void showPanel(List<EventTypeBean.EventTypeData> tempList) {
        show();
        // eventTypeList is only created in init, which show() has already triggered through
        // onCreate.
        if (eventTypeList == null) return;
        eventTypeList.clear();
        eventTypeList.addAll(tempList);
        tabLayout.removeAllTabs();
        for (int i = 0; i < eventTypeList.size(); i++) {
            EventTypeBean.EventTypeData eventTypeData = eventTypeList.get(i);
            TabLayout.Tab newTab = tabLayout.newTab().setText(eventTypeData.Name);
            tabLayout.addTab(newTab, i == 0);
        }
        // Tips for tab 0 are rebuilt explicitly after the tabs are added, again clearing first so
        // entries are not duplicated.
        tipsList.clear();
        setTips(0);
        Window window = getWindow();
        if (window != null) {
            // AlertDialog can carry FLAG_ALT_FOCUSABLE_IM, which keeps the soft keyboard from
            // appearing; clearing it lets the remark field take input.
            window.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        }
    }

    /**
     * The parent name is recorded even when the category has no children, in which case the tips
     * view is left empty and no tip can be checked.
     */
    private void setTips(int parentPosition) {
        if (eventTypeList.isEmpty()) return;
        tips_view.removeAllViews();
        EventTypeBean.EventTypeData eventTypeData = eventTypeList.get(parentPosition);
        if (mEventTypeEntity == null) {
            mEventTypeEntity = new EventTypeEntity();
        }
        mEventTypeEntity.eventTypeParentName = eventTypeData.Name;
        if (eventTypeData.Child == null) {
            return;
        }
        for (EventTypeBean.EventTypeData child : eventTypeData.Child) {
            TipsItem tipsItem = new TipsItem();
            tipsItem.tipId = child.ID;
            tipsItem.tipName = child.Name;
            tipsList.add(tipsItem);
        }
        tips_view.initViews(tipsList, null);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_patrol_book:
                // Type 1 (patrol book) passes a null entity to the listener, while type 2 passes
                // mEventTypeEntity with its parent and child names; a null params result means
                // createParams already showed a toast.
                HashMap<String, String> patrolBookParams = createParams(1);
                if (patrolBookParams != null && onReportEventListener != null) {
                    onReportEventListener.reportEvent(patrolBookParams, reportEventUUID, null);
                }
                break;
            case R.id.btn_report_event:
                HashMap<String, String> reportEventParams = createParams(2);
                if (reportEventParams != null && onReportEventListener != null) {
                    onReportEventListener.reportEvent(reportEventParams, reportEventUUID, mEventTypeEntity);
                }
                break;
            case R.id.btn_record: //录音
                recordVoice();
                break;
            case R.id.btn_camera://拍照
                // With 9 images and videos already added, the camera is not opened; voice
                // recordings do not count toward this limit.
                if (imgAndVideoCount >= 9) {
                    ToastUtils.show("图片和视频附件数量已达上限");
                    return;
                }
                camera();
                break;
        }
    }

    private void recordVoice() {
        final AudioRecordDialog audioRecordDialog = new AudioRecordDialog(getContext());
        // Recording is limited to 60 seconds; on completion the file is uploaded as attachment
        // type 1 (voice), the same type addFilePath uses for voice items.
        audioRecordDialog.setMaxSeconds(60);
        audioRecordDialog.setOnAudioRecordCompleteListener(new AudioRecordDialog.OnAudioRecordCompleteListener() {
            @Override
            public void recordComplete(String filePath, int during) {
                HashMap<String, String> params = new HashMap<>();
                params.put("Token", CustomUtils.getToken());
                params.put("IsCheckRepeat", "1");
                // Each uploaded file gets its own new UUID as "UID", while the report's
                // reportEventUUID is passed separately to the listener.
                params.put("UID", CustomUtils.getUUID());
                AttachmentEntity entity = new AttachmentEntity(1, filePath, during);
                if (onReportEventListener != null)
                    onReportEventListener.uploadFile(params, entity, reportEventUUID);
                audioRecordDialog.dismiss();
            }
        });
        audioRecordDialog.show();
    }

    private void playVoice(String filePath) {
        final PlayAudioRecordDialog playDialog = new PlayAudioRecordDialog(getContext());
        playDialog.showDialog(filePath, new PlayAudioRecordDialog.OnPlayVoiceErrorListener() {
            @Override
            public void onError() {
                ToastUtils.show("录音播放异常，请重试");
            }
        });
    }

    private void camera() {
        CameraSelectionDialog cameraSelectionDialog = new CameraSelectionDialog(getContext());
        cameraSelectionDialog.show();
    }

    private ImageView createImageAttachmentItem() {
        ImageView imageView = new ImageView(getContext());
        int width = DensityUtil.dp2px(90);
        LinearLayout.LayoutParams attr = new LinearLayout.LayoutParams(width, ViewGroup.LayoutParams.MATCH_PARENT);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        attr.rightMargin = DensityUtil.dp2px(10);
        imageView.setLayoutParams(attr);
        return imageView;
    }

    /**
     * Increments voiceCount while building the label, so the first recording is shown as "录音1" and
     * a 12-second one shows 12''.
     */
    private View createVoiceAttachmentItem(int during) {
        View voiceView = LayoutInflater.from(getContext()).inflate(R.layout.item_add_media_attachment, null);
        TextView tv_title = voiceView.findViewById(R.id.tv_title);
        TextView tv_desc = voiceView.findViewById(R.id.tv_desc);
        tv_title.setText(String.format("录音%d", ++voiceCount));
        tv_desc.setText(String.format("%d''", during));
        int width = DensityUtil.dp2px(90);
        LinearLayout.LayoutParams attr = new LinearLayout.LayoutParams(width, ViewGroup.LayoutParams.MATCH_PARENT);
        attr.rightMargin = DensityUtil.dp2px(10);
        voiceView.setLayoutParams(attr);
        return voiceView;
    }

    /**
     * attachmentType 1 is voice, 2 image and 3 video; any other value adds nothing. Each branch
     * adds a clickable preview to ll_attachment and appends the value StringUtil.getUrlParam
     * extracts for "filename" to the matching pipe-separated string, inserting "|" only when the
     * string is already non-empty.
     */
    public void addFilePath(int attachmentType, final String filePath, String ThumbnailFile, int during) {
        if (attachmentType == 1) {
            View view = createVoiceAttachmentItem(during);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    playVoice(filePath);
                }
            });
            ll_attachment.addView(view);
            if (TextUtils.isEmpty(VoicePath)) {
                VoicePath = StringUtil.getUrlParam(filePath, "filename");
            } else {
                VoicePath += "|";
                VoicePath += StringUtil.getUrlParam(filePath, "filename");
            }
        } else if (attachmentType == 2) {
            ImageView imageView = createImageAttachmentItem();
            ExploreImageLoader.getInstance().loadImage(getContext(), filePath, imageView);
            imageView.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    Bundle bundle = new Bundle();
                    bundle.putString("imgUrl", filePath);
                    Intent intent = new Intent(getContext(), BrowseImageActivity.class);
                    intent.putExtras(bundle);
                    getContext().startActivity(intent);
                }
            });
            ll_attachment.addView(imageView);
            if (TextUtils.isEmpty(ImagePath)) {
                ImagePath = StringUtil.getUrlParam(filePath, "filename");
            } else {
                ImagePath += "|";
                ImagePath += StringUtil.getUrlParam(filePath, "filename");
            }
            // Only images and videos raise this count, which gates both the camera limit and
            // submission.
            imgAndVideoCount++;
        } else if (attachmentType == 3) {
            View view = createVideoAttachmentItem(ThumbnailFile);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    playVideo(filePath);
                }
            });
            ll_attachment.addView(view);
            if (TextUtils.isEmpty(VideoPath)) {
                VideoPath = StringUtil.getUrlParam(filePath, "filename");
            } else {
                VideoPath += "|";
                VideoPath += StringUtil.getUrlParam(filePath, "filename");
            }
            // Thumbnail names are kept in a separate string in step with VideoPath, one entry per
            // video.
            if (TextUtils.isEmpty(ThumbnailPath)) {
                ThumbnailPath = StringUtil.getUrlParam(ThumbnailFile, "filename");
            } else {
                ThumbnailPath += "|";
                ThumbnailPath += StringUtil.getUrlParam(ThumbnailFile, "filename");
            }
            imgAndVideoCount++;
        }
    }

    private View createVideoAttachmentItem(String ThumbnailFile) {
        View videoView = LayoutInflater.from(getContext()).inflate(R.layout.item_add_video_attachment, null);
        ImageView iv_thumb = videoView.findViewById(R.id.iv_thumb);
        // An empty thumbnail falls back to the built-in video icon instead of loading an image.
        if (!TextUtils.isEmpty(ThumbnailFile)) {
            ExploreImageLoader.getInstance().loadImage(getContext(), ThumbnailFile, iv_thumb);
        } else {
            iv_thumb.setImageResource(R.drawable.icon_video);
        }
        int width = DensityUtil.dp2px(90);
        LinearLayout.LayoutParams attr = new LinearLayout.LayoutParams(width, ViewGroup.LayoutParams.MATCH_PARENT);
        attr.rightMargin = DensityUtil.dp2px(10);
        videoView.setLayoutParams(attr);
        return videoView;
    }

    /**
     * Delivered on the main thread, so the upload call starts from the UI thread; the event's type
     * and duration are passed through unchanged into the AttachmentEntity.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void captureMediaSuccessEvent(MediaEvent mediaEvent) {
        String filePath = mediaEvent.filePath;
        HashMap<String, String> params = new HashMap<>();
        params.put("Token", CustomUtils.getToken());
        params.put("IsCheckRepeat", "1");
        params.put("UID", CustomUtils.getUUID());
        AttachmentEntity entity = new AttachmentEntity(mediaEvent.type, filePath, mediaEvent.during);
        if (onReportEventListener != null)
            onReportEventListener.uploadFile(params, entity, reportEventUUID);
    }

    /**
     * Plays the video in a separate dialog sized to the full screen width and 60% of its height,
     * e.g. 1152 px tall on a 1920 px screen; an empty path opens nothing.
     */
    private void playVideo(final String path) {
        if (TextUtils.isEmpty(path)) return;
        Context context = getContext();
        final Dialog dialog = new Dialog(context, R.style.PlayVideoDialog);
        dialog.setCanceledOnTouchOutside(false);
        RelativeLayout rlDialog = new RelativeLayout(context);
        VideoView vv_dialog = new VideoView(context);
        vv_dialog.setVideoPath(path);
        vv_dialog.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
                LogUtils.v("gogogo play video fail");
                dialog.dismiss();
                boolean success = AttachmentHelper.deleteFile(path);
                LogUtils.v("gogogo delete file = " + success);
                ToastUtils.show("视频播放异常，请重试");
                return false;
            }
        });
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        lp.addRule(RelativeLayout.CENTER_IN_PARENT);
        rlDialog.addView(vv_dialog, lp);
        dialog.setContentView(rlDialog, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        Window window = dialog.getWindow();
        if (window != null) {
            WindowManager.LayoutParams attr = window.getAttributes();
            int screenWidth = DisplayUtil.getScreenWidth(context);
            int screenHeight = DisplayUtil.getScreenHeight(context);
            attr.width = screenWidth;
            attr.height = (int) (screenHeight * 0.6);
            window.setAttributes(attr);
        }
        dialog.show();
        vv_dialog.start();
    }

    public void setOnReportEventListener(OnReportEventListener onReportEventListener) {
        this.onReportEventListener = onReportEventListener;
    }

    /*
     *1.巡查本
     *2.上报事件
     */
    private HashMap<String, String> createParams(int reportingType) {
        String eventTypeIDs = "";
        boolean isChecked = false;
        for (TipsItem item : tipsList) {
            if (item.isChecked) {
                isChecked = true;
                // Only one ID is sent; with single-check tips this is the sole selected child
                // type.
                eventTypeIDs = item.tipId;
                if (mEventTypeEntity != null) {
                    mEventTypeEntity.eventTypeChildName = item.tipName;
                }
                break;
            }
        }
        if (!isChecked) {
            ToastUtils.show("请选择事件类型");
            return null;
        }
        if (imgAndVideoCount <= 0) {
            ToastUtils.show("至少添加一个图片或视频");
            return null;
        }

        HashMap<String, String> params = new HashMap<>();
        params.put("ReportingType", String.valueOf(reportingType));
        params.put("EventTypeID", eventTypeIDs);
        // The remark is trimmed, so input made only of spaces is sent as an empty description.
        params.put("Description", et_remark.getText().toString().trim());
        params.put("IsCheckRepeat", "1");
        params.put("UID", reportEventUUID);
        return params;
    }

    /**
     * 巡查上报事件功能监听
     */
    public interface OnReportEventListener {

        /**
         * Receives the built parameters with the dialog's UUID; entity is null for patrol-book
         * submissions.
         */
        void reportEvent(HashMap<String, String> params, String reportEventUUID, EventTypeEntity entity);

        void reportEventOpenVideo(int action, String filePath);

        /**
         * Called for each recorded or captured file before it appears in the dialog; the host is
         * expected to report back through addFilePath.
         */
        void uploadFile(HashMap<String, String> params, AttachmentEntity entity, String reportEventUUID);

    }
}
