/*
 * Shows one patrol event with its attachments and a paged comment list, and lets the user reply
 * with text, a photo, a recording or a verification. The dialog does no networking itself: each
 * action builds a parameter map and hands it to OnEventReplyListener. Results come back as
 * EventBus events handled on the main thread (MediaEvent, EventReplyEvent, GetCommentEvent) or
 * through addFilePath after an upload. showEventDetail opens it; the first show runs onCreate, and
 * only after that can init find its views.
 */
package com.brarilin.glt.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brarilin.glt.CustomUtils;
import com.brarilin.glt.R;
import com.brarilin.glt.adapter.VerifyEventCommentAdapter;
import com.brarilin.glt.network.bean.patrol.AttachmentEntity;
import com.brarilin.glt.network.bean.patrol.PatrolEventEntity;
import com.brarilin.glt.network.bean.patrol.VerifyEventCommentBean;
import com.brarilin.glt.others.EventReplyEvent;
import com.brarilin.glt.others.GetCommentEvent;
import com.brarilin.glt.others.MediaEvent;
import com.brarilin.glt.ui.media.BrowseImageActivity;
import com.brarilin.glt.util.AttachmentHelper;
import com.brarilin.glt.util.LogUtils;
import com.brarilin.glt.util.StringUtil;
import com.brarilin.glt.util.audio.AudioRecordDialog;
import com.brarilin.glt.util.audio.PlayAudioRecordDialog;
import com.brarilin.glt.util.glide.ExploreImageLoader;
import com.brarilin.glt.util.toast.ToastUtils;
import com.liaoinstan.springview.container.DefaultFooter;
import com.liaoinstan.springview.utils.DensityUtil;
import com.liaoinstan.springview.widget.SpringView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class EventDetailDialog extends AlertDialog implements View.OnClickListener {

    /**
     * Receives every outgoing request. While it is null, uploads, replies, comment loads,
     * verification and video playback are all skipped without notice.
     */
    private OnEventReplyListener onEventReplyListener;

    private RelativeLayout rl_btn;
    private EditText et_remark;
    /**
     * Comments loaded so far, appended page by page. Comparing its size with totalNum decides
     * whether load-more asks for another page.
     */
    private List<VerifyEventCommentBean.EventCommentEntity> commentList;
    private VerifyEventCommentAdapter commentAdapter;
    private SpringView spring_view;
    /**
     * Total comment count reported by the last GetCommentEvent; init resets it to 0 for a new
     * event.
     */
    private int totalNum;
    /**
     * ID of the event being shown, kept as text. init sets it, and the comment, reply and verify
     * requests send it.
     */
    private String eventId;
    /**
     * Page index sent as PageIndex, starting at 1. It is reset on init and after a successful
     * reply, and load-more raises it.
     */
    private int loadPage = 1;

    public EventDetailDialog(Context context) {
        super(context, R.style.ActionSheetDialogStyle);
    }

    /**
     * Server file names attached to the next reply. addFilePath sets one kind, or video together
     * with its thumbnail, and a reply-success event clears all four.
     */
    private String ImagePath = "";
    private String VoicePath = "";
    private String VideoPath = "";
    private String ThumbnailPath = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.widget_event_dialog_detail);

        Window window = getWindow();
        if (null != window) {
            // Zero decor padding together with MATCH_PARENT width lets the dialog span the full
            // screen width, while its height follows the content.
            window.getDecorView().setPadding(0, 0, 0, 0);

            // 获取Lp属性
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;// 宽度
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            window.setAttributes(lp);
        }

        // Taps outside the dialog are ignored, but the back key still closes it.
        setCanceledOnTouchOutside(false);
        setCancelable(true);

        // Registered here and again on each showEventDetail, and unregistered on dismiss, so the
        // dialog gets events only while it is open.
        EventBus.getDefault().register(this);

        // 关闭弹窗时取消EventBus注册
        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (EventBus.getDefault().isRegistered(EventDetailDialog.this)) {
                    EventBus.getDefault().unregister(EventDetailDialog.this);
                }
            }
        });
    }

    /**
     * Fills the views for one event and restarts the comment list. It runs on every
     * showEventDetail, so a reused dialog rebuilds its attachments, listeners, adapter and paging
     * state, then requests page 1.
     */
    private void init(PatrolEventEntity item) {
        eventId = String.valueOf(item.getID());

        ImageView iv_event_type = findViewById(R.id.iv_event_type);
        TextView tv_type = findViewById(R.id.tv_type);
        TextView tv_desc = findViewById(R.id.tv_desc);
        TextView tv_fold = findViewById(R.id.tv_fold);
        LinearLayout ll_attachment = findViewById(R.id.ll_attachment);

        // 设置事件类型图标
        if (item.getReportingType() == 1) {
            iv_event_type.setImageResource(R.drawable.icon_event_type2);
        } else {
            iv_event_type.setImageResource(R.drawable.icon_event_type1);
        }

        // 设置事件显示内容
        tv_type.setText(item.getEventType() + "  " + item.getEventChildType());
        tv_desc.setText(item.getDescription());

        // 设置事件描述展开/收起状态
        if (!TextUtils.isEmpty(item.getDescription()) && item.getDescription().length() > 44) {
            tv_fold.setVisibility(View.VISIBLE);
        } else {
            tv_fold.setVisibility(View.INVISIBLE);
        }
        // Folded shows two lines. The flag is stored on the item, so showing the same item again
        // restores the state it was left in.
        tv_desc.setMaxLines(item.isFold() ? 2 : Integer.MAX_VALUE);
        tv_fold.setText(item.isFold() ? "查看全文" : "  收起  ");
        tv_fold.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Flips the item's own flag and reapplies both the line limit and the label, so
                // the text and the toggle stay in step.
                item.setFold(!item.isFold());
                tv_desc.setMaxLines(item.isFold() ? 2 : Integer.MAX_VALUE);
                tv_fold.setText(item.isFold() ? "查看全文" : "  收起  ");
            }
        });

        // 设置附件内容
        ll_attachment.removeAllViews();

        // 录音
        if (!TextUtils.isEmpty(item.getVoicePath())) {
            // Paths are joined by '|', which has to be escaped because split takes a regex. Empty
            // pieces, as in 'a||b', are skipped.
            String[] voiceAry = item.getVoicePath().split("\\|");
            for (String str : voiceAry) {
                if (!TextUtils.isEmpty(str)) {
                    ImageView iv = createAttachmentItem(1);
                    iv.setImageResource(R.drawable.icon_voice);

                    final String path = str;
                    iv.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            playVoice(path);
                        }
                    });

                    ll_attachment.addView(iv);
                }
            }
        }

        // 图片
        if (!TextUtils.isEmpty(item.getImagePath())) {
            String[] imageAry = item.getImagePath().split("\\|");
            for (String str : imageAry) {
                if (!TextUtils.isEmpty(str)) {
                    ImageView iv = createAttachmentItem(2);
                    // Image attachments show the picture itself, and tapping one passes its path
                    // to BrowseImageActivity.
                    ExploreImageLoader.getInstance().loadImage(getContext(), str, iv);

                    final String path = str;
                    iv.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            showPic(path);
                        }
                    });

                    ll_attachment.addView(iv);
                }
            }
        }

        // 视频
        if (!TextUtils.isEmpty(item.getVideoPath())) {
            String[] videoAry = item.getVideoPath().split("\\|");
            // Thumbnails are matched to videos by position in their own '|'-joined list.
            String[] ThumbnailAry = null;

            if (!TextUtils.isEmpty(item.getThumbnailPath())) {
                ThumbnailAry = item.getThumbnailPath().split("\\|");
            }

            // An index loop is used here because the same index also picks the thumbnail.
            for (int i = 0; i < videoAry.length; i++) {
                String str = videoAry[i];
                if (!TextUtils.isEmpty(str)) {
                    ImageView iv = createAttachmentItem(3);
                    iv.setImageResource(R.drawable.icon_video);

                    if (ThumbnailAry != null) {
                        try {
                            // When the thumbnail list is shorter, this lookup throws and the catch
                            // keeps the plain video icon. For example, 3 videos with 2 thumbnails
                            // leave the third video without a preview.
                            String thumbnailPath = ThumbnailAry[i];
                            ExploreImageLoader.getInstance().loadImage(getContext(), thumbnailPath, iv);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    final String path = str;
                    iv.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            playVideo(path);
                        }
                    });

                    ll_attachment.addView(iv);
                }
            }
        }

        ImageView iv_camera = findViewById(R.id.iv_camera);
        ImageView iv_record = findViewById(R.id.iv_record);
        ImageView iv_comment = findViewById(R.id.iv_comment);
        ImageView iv_passed = findViewById(R.id.iv_passed);
        ImageView iv_send = findViewById(R.id.iv_send);

        // All five action buttons go to onClick below, which dispatches by view id.
        iv_camera.setOnClickListener(this);
        iv_record.setOnClickListener(this);
        iv_comment.setOnClickListener(this);
        iv_passed.setOnClickListener(this);
        iv_send.setOnClickListener(this);

        rl_btn = findViewById(R.id.rl_btn);
        et_remark = findViewById(R.id.et_remark);

        initSpringView();

        RecyclerView recycler_dialog = findViewById(R.id.rv_dialog);
        recycler_dialog.setLayoutManager(new LinearLayoutManager(getContext()));
        // Each init builds a new list and adapter, so comments from an earlier event never mix in.
        // The adapter's media callbacks reuse this dialog's own players.
        commentList = new ArrayList<>();
        loadPage = 1;
        totalNum = 0;
        commentAdapter = new VerifyEventCommentAdapter(commentList);
        commentAdapter.setOnCommentListener(new VerifyEventCommentAdapter.OnCommentListener() {
            @Override
            public void playVoice(String path) {
                EventDetailDialog.this.playVoice(path);
            }

            @Override
            public void showPic(String path) {
                EventDetailDialog.this.showPic(path);
            }

            @Override
            public void playVideo(String path) {
                EventDetailDialog.this.playVideo(path);
            }
        });
        recycler_dialog.setAdapter(commentAdapter);

        // 获取数据
        requestComment();
    }

    /**
     * SpringView加载更多
     */
    private void initSpringView() {
        spring_view = findViewById(R.id.spring_view);
        spring_view.setFooter(new DefaultFooter(getContext()));
        spring_view.setListener(new SpringView.OnFreshListener() {
            // Pull-to-refresh is left empty; only a footer is set, so only load-more has any
            // effect.
            @Override
            public void onRefresh() {

            }

            @Override
            public void onLoadmore() {
                // Requests the next page only while fewer comments are held than the server total.
                // For example, with totalNum 25 and 20 loaded, page 3 is requested; at 25, the
                // footer is simply closed. Otherwise getCommentEvent closes the footer when the
                // page arrives.
                if (commentList.size() < totalNum) {
                    loadPage++;
                    requestComment();
                } else {
                    spring_view.onFinishFreshAndLoad();
                }
            }
        });
    }

    /**
     * Builds one attachment tile. Type 2 (image) is 90x60 dp, and any other type is a 60x60 dp
     * square; every tile has a 10 dp right gap. The types follow this class's numbering: 1 voice,
     * 2 image, 3 video.
     */
    private ImageView createAttachmentItem(int type) {
        ImageView iv = new ImageView(getContext());
        int w = DensityUtil.dp2px(90);
        int h = DensityUtil.dp2px(60);
        iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
        LinearLayout.LayoutParams lp;

        // 图片为宽图，其它附件为方形
        if (type == 2) {
            lp = new LinearLayout.LayoutParams(w, h);
        } else {
            lp = new LinearLayout.LayoutParams(h, h);
        }

        lp.rightMargin = DensityUtil.dp2px(10);
        iv.setLayoutParams(lp);

        return iv;
    }

    public void showEventDetail(PatrolEventEntity item) {
        if (null == item) {
            return;
        }

        // show() comes before init because the first show runs onCreate, which sets the layout
        // init looks up. A null item opens nothing.
        show();

        // A reopened dialog does not run onCreate again, but its dismiss listener has unregistered
        // it, so registration is restored here.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        init(item);

        // 允许弹窗中的输入框弹出软键盘
        Window window = getWindow();
        if (null != window) {
            window.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        }
    }

    public void dismissEventDetail() {
        dismiss();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_camera:
                // 拍照
                camera();
                break;
            case R.id.iv_record:
                recordVoice();
                break;
            case R.id.iv_comment:
                clickComment();
                break;
            case R.id.iv_send:
                sendMessage();
                break;
            case R.id.iv_passed:
                verifyEvent();
                break;
            default:
                break;
        }
    }

    /**
     * 拍照
     */
    private void camera() {
        new CameraSelectionDialog(getContext()).show();
    }

    /**
     * 拍照结束回调
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void captureMediaSuccessEvent(MediaEvent event) {
        LogUtils.v("gogogo on success event = " + event.type + " -- " + event.filePath);

        String filePath = event.filePath;

        // Upload parameters match recordVoice, with IsCheckRepeat sent as '1'. The entity carries
        // the event's media type and only the file's name, and the listener does the upload.
        HashMap<String, String> map = new HashMap<>();
        map.put("Token", CustomUtils.getToken());
        map.put("IsCheckRepeat", "1");
        map.put("UID", CustomUtils.getUUID());

        AttachmentEntity entity = new AttachmentEntity(event.type, AttachmentHelper.getFileName(filePath));

        if (onEventReplyListener != null) {
            onEventReplyListener.uploadFile(map, entity);
        }
    }

    /**
     * 回复事件成功后回调
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void replyEventSuccessEvent(EventReplyEvent event) {
        // Resets the reply form and the attachment paths, so a later text reply does not send the
        // file again.
        et_remark.setText("");
        loadPage = 1;

        ImagePath = "";
        VoicePath = "";
        VideoPath = "";
        ThumbnailPath = "";

        // The list is emptied before page 1 is requested, so the refreshed first page does not
        // land after the old comments.
        commentList.clear();
        commentAdapter.notifyDataSetChanged();

        requestComment();
    }

    /**
     * 获取事件评论回调，更新事件评论列表
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void getCommentEvent(GetCommentEvent event) {
        // Appends instead of replacing, so pages add up. init and replyEventSuccessEvent empty the
        // list first when a fresh start is needed.
        commentList.addAll(event.commentList);
        totalNum = event.totalNum;
        commentAdapter.notifyDataSetChanged();

        // 加载更多后移除Header和Footer
        spring_view.onFinishFreshAndLoad();

        LogUtils.v("gogogo get comment success event = " + totalNum + " -- " + commentList.size());
    }

    private void showPic(String path) {
        Bundle bundle = new Bundle();
        // The path goes to the viewer under the 'imgUrl' extra.
        bundle.putString("imgUrl", path);
        Intent intent = new Intent(getContext(), BrowseImageActivity.class);
        intent.putExtras(bundle);
        getContext().startActivity(intent);
    }

    private void playVideo(String path) {
        if (TextUtils.isEmpty(path)) {
            return;
        }

        // The listener gets type 3 and the path's 'filename' query parameter as the display name.
        // Empty paths are ignored.
        String fileName = StringUtil.getUrlParam(path, "filename");
        LogUtils.v("gogogo gogogo file name = " + fileName);
        if (onEventReplyListener != null) {
            onEventReplyListener.eventDetailOpenVideo(3, path, fileName);
        }
    }

    private void recordVoice() {
        AudioRecordDialog dialog = new AudioRecordDialog(getContext());
        // Recordings are capped at 60 seconds, as passed to the recorder.
        dialog.setMaxSeconds(60);
        dialog.setOnAudioRecordCompleteListener(new AudioRecordDialog.OnAudioRecordCompleteListener() {
            @Override
            public void recordComplete(String file, int duration) {
                HashMap<String, String> map = new HashMap<>();
                map.put("Token", CustomUtils.getToken());
                map.put("IsCheckRepeat", "1");
                map.put("UID", CustomUtils.getUUID());

                // Type 1 marks a voice attachment. The recorder closes once the upload is handed
                // off, whether or not a listener is set.
                AttachmentEntity entity = new AttachmentEntity(1, AttachmentHelper.getFileName(file));

                if (onEventReplyListener != null) {
                    onEventReplyListener.uploadFile(map, entity);
                }
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    private void playVoice(String path) {
        PlayAudioRecordDialog dialog = new PlayAudioRecordDialog(getContext());
        dialog.showDialog(path, new PlayAudioRecordDialog.OnPlayVoiceErrorListener() {
            @Override
            public void onError() {
                ToastUtils.show("录音播放异常，请重试");
            }
        });
    }

    /**
     * 点击添加备注
     */
    private void clickComment() {
        // Shows or hides the remark input row each time the comment button is pressed.
        if (rl_btn.getVisibility() == View.VISIBLE) {
            rl_btn.setVisibility(View.GONE);
        } else {
            rl_btn.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 发送消息
     */
    private void sendMessage() {
        // Blank or whitespace-only input is rejected with a toast. The reply also carries any
        // attachment paths still set by addFilePath.
        String content = et_remark.getText().toString().trim();
        if (TextUtils.isEmpty(content)) {
            ToastUtils.show("请输入内容");
            return;
        }

        if (onEventReplyListener != null) {
            onEventReplyListener.replyEvent(createParams(content));
        }
    }

    /**
     * 点击核实事件
     */
    private void verifyEvent() {
        // Asks for confirmation first: only 是 sends the event ID to the listener, and 取消 just
        // logs.
        new AlertDialog.Builder(getContext())
                .setTitle("提醒")
                .setMessage("确认核实事件？")
                .setPositiveButton("是", (dialog, which) -> {
                    if (onEventReplyListener != null) {
                        onEventReplyListener.verifyEvent(eventId);
                    }
                })
                .setNegativeButton("取消", (dialog, which) -> {
                    LogUtils.v("gogogo 取消核实事件");
                }).create().show();
    }

    /**
     * 获取事件评论
     */
    private void requestComment() {
        // Pages hold 10 comments each. With no listener set, nothing is requested.
        if (onEventReplyListener != null) {
            HashMap<String, String> map = new HashMap<>();
            map.put("EventID", eventId);
            map.put("PageIndex", String.valueOf(loadPage));
            map.put("PageSize", "10");
            onEventReplyListener.getComment(map);
        }
    }

    public void setOnEventReplyListener(OnEventReplyListener onEventReplyListener) {
        this.onEventReplyListener = onEventReplyListener;
    }

    /**
     * 创建评论参数
     */
    private HashMap<String, String> createParams(String Description) {
        // Every path key is always included; kinds with no pending attachment are sent as empty
        // strings.
        HashMap<String, String> map = new HashMap<>();
        map.put("EventID", eventId);
        map.put("Description", Description);
        map.put("ImagePath", ImagePath);
        map.put("VoicePath", VoicePath);
        map.put("VideoPath", VideoPath);
        map.put("ThumbnailPath", ThumbnailPath);
        return map;
    }

    /**
     * 上传文件成功后调用
     *
     * @param filePath 对应文件在服务器上的地址
     */
    public void addFilePath(int type, String filePath, String ThumbnailPath) {
        // Keeps one attachment kind per reply: the chosen kind is taken from the 'filename'
        // parameter of the server address, and the other kinds are blanked. For example, type 3
        // sets VideoPath and ThumbnailPath from their two addresses and clears voice and image.
        // Any other type leaves the fields as they were. In every case, a reply with an empty
        // description is sent straight away.
        if (type == 1) {
            // 录音
            this.VoicePath = StringUtil.getUrlParam(filePath, "filename");
            this.ImagePath = "";
            this.VideoPath = "";
            this.ThumbnailPath = "";
        } else if (type == 2) {
            // 图片
            this.ImagePath = StringUtil.getUrlParam(filePath, "filename");
            this.VoicePath = "";
            this.VideoPath = "";
            this.ThumbnailPath = "";
        } else if (type == 3) {
            // 视频
            this.VoicePath = "";
            this.ImagePath = "";
            this.VideoPath = StringUtil.getUrlParam(filePath, "filename");
            this.ThumbnailPath = StringUtil.getUrlParam(ThumbnailPath, "filename");
        }

        if (onEventReplyListener != null) {
            onEventReplyListener.replyEvent(createParams(""));
        }
    }

    /**
     * Implemented by the host, which does the network and player work this dialog only requests.
     * The dialog handles outcomes through its EventBus subscribers and addFilePath.
     */
    public interface OnEventReplyListener {

        void verifyEvent(String eventID);

        void uploadFile(HashMap<String, String> map, AttachmentEntity attachment);

        void getComment(HashMap<String, String> map);

        void replyEvent(HashMap<String, String> map);

        void eventDetailOpenVideo(int type, String path, String name);
    }
}
