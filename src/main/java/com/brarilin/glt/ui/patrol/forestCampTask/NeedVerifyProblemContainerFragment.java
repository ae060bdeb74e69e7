/*
 * Shows the list of patrol problems awaiting verification and handles taps on them and on their
 * attachments. Items open an event-detail web page, and picture attachments open an image browser.
 * Audio attachments play in a dialog. Video attachments play from a local file if one exists;
 * otherwise the presenter downloads them, and downloadSuccess hands the path to the WeakHandler,
 * which plays it after a short delay. Each presenter result callback dismisses the shared loading
 * dialog, then shows a toast or posts an EventBus event, and a RefreshVerifyPatrolEvent replaces
 * the list. initView must run first, since it creates the adapter, loading dialog, presenter and
 * handler.
 */
package com.brarilin.glt.ui.patrol.forestCampTask;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.VideoView;

import butterknife.BindView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.brarilin.glt.CustomUtils;
import com.brarilin.glt.R;
import com.brarilin.glt.adapter.PatrolNeedVerifyProblemAdapter;
import com.brarilin.glt.base.BaseFragment;
import com.brarilin.glt.base.BaseRecyclerItemDecoration;
import com.brarilin.glt.common.ChannelHelper;
import com.brarilin.glt.eventbus.RefreshVerifyPatrolEvent;
import com.brarilin.glt.network.bean.patrol.PatrolEventEntity;
import com.brarilin.glt.network.bean.patrol.UploadFileBean;
import com.brarilin.glt.network.bean.patrol.VerifyEventCommentBean;
import com.brarilin.glt.others.EventReplyEvent;
import com.brarilin.glt.others.GetCommentEvent;
import com.brarilin.glt.ui.media.BrowseImageActivity;
import com.brarilin.glt.ui.patrol.forestCampTask.contract.ForestCampTaskVerifyEventContract;
import com.brarilin.glt.ui.patrol.forestCampTask.presenter.ForestCampTaskVerifyEventPresenter;
import com.brarilin.glt.ui.web.CustomWebActivity;
import com.brarilin.glt.util.AttachmentHelper;
import com.brarilin.glt.util.DisplayUtil;
import com.brarilin.glt.util.LogUtils;
import com.brarilin.glt.util.WeakHandler;
import com.brarilin.glt.util.audio.PlayAudioRecordDialog;
import com.brarilin.glt.util.toast.ToastUtils;
import com.brarilin.glt.widget.LoadingDialog;

import java.io.File;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class NeedVerifyProblemContainerFragment extends BaseFragment implements ForestCampTaskVerifyEventContract.View, PatrolNeedVerifyProblemAdapter.OnAttachmentListener {
    @BindView(R.id.rv_problem)
    RecyclerView rv_problem;
    private PatrolNeedVerifyProblemAdapter adapter;

    /**
     * One loading dialog is shown before a download and dismissed by every presenter callback,
     * success or failure.
     */
    private LoadingDialog loadingDialog;

    public static NeedVerifyProblemContainerFragment getInstance() {
        return new NeedVerifyProblemContainerFragment();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_need_verify_problem_container;
    }

    @Override
    protected void initView() {
        // Registers for RefreshVerifyPatrolEvent, which onEvent handles.
        EventBus.getDefault().register(this);
        initRecyclerView();
        loadingDialog = new LoadingDialog(getActivity());
        presenter = new ForestCampTaskVerifyEventPresenter(this);

        // Message 333 carries a downloaded file path from downloadSuccess; other messages are
        // ignored, and returning false leaves them unhandled.
        handler = new WeakHandler(message -> {
            if (message.what == 333) {
                LogUtils.v("gogogo handler message = " + ((String) message.obj));
                playVideo((String) message.obj);
            }
            return false;
        });
    }

    private void initRecyclerView() {
        rv_problem.setLayoutManager(new LinearLayoutManager(getContext()));
        // The adapter starts empty; setData, initSetData or a refresh event fills it.
        adapter = new PatrolNeedVerifyProblemAdapter(null);
        adapter.setOnItemClickListener((BaseQuickAdapter.OnItemClickListener) (baseQuickAdapter, view, i) -> {
            // Any failure while reading the item or building the URL, such as an out-of-range
            // index, is printed and the tap does nothing.
            try {
                List<PatrolEventEntity> list = baseQuickAdapter.getData();
                PatrolEventEntity NeedVerifyProblemEntity = list.get(i);
                String channelId = ChannelHelper.getUrl();
                String url = channelId + "h5/eventHandleDetail.html";
                String url2 = CustomUtils.urlAddParams(getContext(), url);
                // The event ID is appended with '&' to the URL returned by urlAddParams, and the
                // result goes to CustomWebActivity under "url".
                String url3 = url2 + "&id=" + NeedVerifyProblemEntity.getID();
                Intent intent = new Intent(getContext(), CustomWebActivity.class);
                Bundle bundle1 = new Bundle();
                bundle1.putString("url", url3);
                intent.putExtras(bundle1);
                startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
        adapter.setOnAttachmentListener(this);
        rv_problem.setAdapter(adapter);
        rv_problem.addItemDecoration(new BaseRecyclerItemDecoration(0, 0, 0, 2));
    }

    /**
     * Always replaces the list; does nothing until initRecyclerView has created the adapter.
     */
    public void setData(List<PatrolEventEntity> list) {
        if (adapter != null) {
            adapter.setNewData(list);
        }
    }

    /**
     * Fills the list only while it is empty, so an initial load never overwrites data already set
     * by setData or a refresh event.
     */
    public void initSetData(List<PatrolEventEntity> list) {
        if (adapter != null && adapter.getData().isEmpty()) {
            adapter.setNewData(list);
        }
    }

    /**
     * Empty paths and a detached fragment with no activity are ignored; playback errors show a
     * toast through the dialog's callback.
     */
    private void playVoice(String path) {
        if (TextUtils.isEmpty(path)) {
            return;
        }
        FragmentActivity activity = getActivity();
        if (activity == null) {
            return;
        }
        PlayAudioRecordDialog dialog = new PlayAudioRecordDialog(activity);
        dialog.showDialog(path, () -> ToastUtils.show("录音播放异常，请重试"));
    }

    private void playVideo(String path) {
        LogUtils.v("gogogo play path = " + path);
        if (TextUtils.isEmpty(path)) {
            return;
        }
        FragmentActivity activity = getActivity();
        if (activity == null) {
            return;
        }

        // Touching outside does not close the dialog; it closes when the video completes or fails.
        final Dialog dialog = new Dialog(activity, R.style.PlayVideoDialog);
        dialog.setCanceledOnTouchOutside(false);

        final RelativeLayout relativeLayout = new RelativeLayout(activity);
        VideoView videoView = new VideoView(activity);
        videoView.setVideoPath(path);
        videoView.setOnCompletionListener(mp -> {
            LogUtils.v("gogogo play video complete");
            dialog.dismiss();
        });
        // On error the local file is deleted, so the next tap finds no file and tryToPlayVideo
        // downloads it again. Returning false lets VideoView also call the completion listener,
        // which dismisses again.
        videoView.setOnErrorListener((mp, what, extra) -> {
            LogUtils.v("gogogo play video fail");
            dialog.dismiss();
            boolean deleteSUC = AttachmentHelper.deleteFile(path);
            LogUtils.v("gogogo delete file = " + deleteSUC);
            ToastUtils.show("视频播放异常，请重试");
            return false;
        });

        // -1 and -2 are MATCH_PARENT and WRAP_CONTENT: the video spans the width, keeps its own
        // height and is centered.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(-1, -2);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        relativeLayout.addView(videoView, params);

        ViewGroup.LayoutParams params2 = new ViewGroup.LayoutParams(-1, -1);
        dialog.setContentView(relativeLayout, params2);
        Window window = dialog.getWindow();
        if (window != null) {
            WindowManager.LayoutParams p = window.getAttributes();
            // The window gets the full screen width and 60% of the height, e.g. a 1080x1920 screen
            // gives 1080x1152.
            int w = DisplayUtil.getScreenWidth(activity);
            int h = DisplayUtil.getScreenHeight(activity);
            p.width = w;
            p.height = (int) (((double) h) * 0.6);
            window.setAttributes(p);
        }

        dialog.show();
        videoView.start();
    }

    /**
     * Created in initView; downloadSuccess relies on initView having run.
     */
    private WeakHandler handler;

    @Override
    public void downloadSuccess(int Category, String FilePath) {
        LogUtils.v("gogogo download success = " + Category + " -- " + FilePath);
        ToastUtils.show("下载完成");
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
        // The path goes through the handler with a 300 ms delay instead of playing directly; 333
        // is the only message the handler acts on.
        Message msg = new Message();
        msg.what = 333;
        msg.obj = FilePath;
        handler.sendMessageDelayed(msg, 300);
    }

    @Override
    public void uploadFileSuccess(UploadFileBean.UploadFileData Data, int type, int position) {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }

    @Override
    public void replyEventSuccess() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
        // Other subscribers learn of the reply through EventReplyEvent; this fragment only closes
        // the loading dialog.
        EventBus.getDefault().post(new EventReplyEvent());
    }

    @Override
    public void verifyEventSuccess() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
        ToastUtils.show("核实事件成功");
    }

    @Override
    public void getCommentSuccess(List<VerifyEventCommentBean.EventCommentEntity> List, int TotalNum) {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
        // The comments and total count are forwarded to subscribers in a GetCommentEvent.
        EventBus.getDefault().post(new GetCommentEvent(TotalNum, List));
    }

    @Override
    public void fail(String msg) {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
        ToastUtils.show(msg);
    }

    @Override
    public void clickMediaAttachment(int type, String filePath, String fileName) {
        LogUtils.v("gogogo 点击多媒体附件 = " + filePath + "  --  " + fileName);
        // type 1 is an audio recording, anything else is played as video
        if (type == 1) {
            playVoice(filePath);
        } else {
            tryToPlayVideo(type, filePath, fileName);
        }
    }

    private void tryToPlayVideo(int type, String filePath, String fileName) {
        // The cached copy is looked up by file name, while the download uses filePath as its
        // source. A file kept from an earlier download is therefore played without fetching it
        // again.
        File file = new File(AttachmentHelper.getFilePath(fileName));
        if (file.exists()) {
            playVideo(file.getAbsolutePath());
        } else {
            if (loadingDialog != null) {
                loadingDialog.show();
            }
            ((ForestCampTaskVerifyEventPresenter) presenter).download(type, filePath, fileName);
        }
    }

    @Override
    public void clickPicAttachment(String pathUrl) {
        LogUtils.v("gogogo 点击图片附件 = " + pathUrl);
        Bundle bundle = new Bundle();
        // The URL is passed to BrowseImageActivity under the key "imgUrl".
        bundle.putString("imgUrl", pathUrl);
        Intent intent = new Intent(getActivity(), BrowseImageActivity.class);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    @Subscribe
    public void onEvent(RefreshVerifyPatrolEvent event) {
        if (adapter != null) {
            adapter.setNewData(event.getEventList());
        }
    }
}
