/*
 * Shows the details of one dispatch event. The activity reads the "id" extra and passes it to
 * DispatchDetailPresenter. The presenter calls back through IDispatchDetailView with either the
 * loaded bean or an error message. On success the screen fills the sender, description and time
 * fields and builds a horizontal media strip from the bean's files. When a coordinate is present,
 * it also loads a map page into the web view and hands the coordinate to it once the page
 * finishes. Tapping a media item opens the image browser for pictures or a dialog player for
 * clips.
 */
package com.brarilin.glt.ui.control.detail;

import android.app.Dialog;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.VideoView;

import butterknife.BindView;
import butterknife.OnClick;

import com.brarilin.glt.R;
import com.brarilin.glt.adapter.MyItemClickListener;
import com.brarilin.glt.adapter.PhotoAdapter;
import com.brarilin.glt.base.BaseActivity;
import com.brarilin.glt.base.BaseRecyclerItemDecoration;
import com.brarilin.glt.common.ChannelHelper;
import com.brarilin.glt.network.bean.dispatch.DispatchProcessDetailBean;
import com.brarilin.glt.network.bean.dispatch.DispatchingProcessMediaFiles;
import com.brarilin.glt.network.bean.reportevent.BaseMediaBean;
import com.brarilin.glt.network.bean.reportevent.ImageBean;
import com.brarilin.glt.network.bean.reportevent.VideoBean;
import com.brarilin.glt.ui.media.BrowseImageActivity;
import com.brarilin.glt.util.AttachmentHelper;
import com.brarilin.glt.util.DisplayUtil;
import com.brarilin.glt.util.LogUtils;
import com.brarilin.glt.util.toast.ToastUtils;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

/**
 * 事件流转-事件详情
 */

public class DispatchDetailActivity extends BaseActivity implements IDispatchDetailView {

    @BindView(R.id.im_btn_back)
    ImageButton mBack;
    @BindView(R.id.tv_title)
    TextView    mTitle;
    @BindView(R.id.media_message)
    RecyclerView mediaMessage;
    @BindView(R.id.message_description)
    TextView     messageDescription;
    @BindView(R.id.message_time)
    TextView     messageTime;
    @BindView(R.id.message_receiver_sender)
    TextView     messageReceiverSender;
    @BindView(R.id.web_view)
    WebView webView;

    /**
     * Backs the horizontal media strip; getDetailSuccess appends VideoBean and ImageBean items to
     * its data list.
     */
    private PhotoAdapter photoAdapter;
    /**
     * Created in initView, where the detail request is also started.
     */
    private DispatchDetailPresenter presenter;

    @Override
    protected void initView() {
        photoAdapter = new PhotoAdapter();
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        mediaMessage.setLayoutManager(layoutManager);
        mediaMessage.setAdapter(photoAdapter);
        mediaMessage.setHasFixedSize(true);
        mediaMessage.addItemDecoration(new BaseRecyclerItemDecoration(0, 0, 5, 0));
        // Taps are routed by item type; a null item, or any type other than 3 or 2, does nothing.
        photoAdapter.setListener(new MyItemClickListener<BaseMediaBean>() {
            @Override
            public void onClick(View view, BaseMediaBean baseMediaBean) {
                if (baseMediaBean != null) {
                    // 3: video, 2: image
                    switch (baseMediaBean.getType()) {
                        case 3:
                            playVideo(baseMediaBean.getFilePath());
                            break;
                        case 2:
                            jumpToPreviewImg(baseMediaBean.getFilePath());
                            break;
                    }
                }
            }

            //长按
            @Override
            public void onLongClick(View view, BaseMediaBean position) {
                ToastUtils.show("图片视频长按");
            }
        });

        // The "id" extra is sent as the ID parameter. The request starts at once, and its result
        // arrives later through getDetailSuccess or requestFail.
        String logId = getIntent().getStringExtra("id");
        presenter = new DispatchDetailPresenter(this);
        presenter.getDetail(logId);
    }

    /**
     * Opens BrowseImageActivity with the image URL under the "imgUrl" key.
     */
    private void jumpToPreviewImg(String filePath) {
        Bundle bundle = new Bundle();
        bundle.putString("imgUrl", filePath);//传递图片的url
        Intent intent = new Intent(DispatchDetailActivity.this, BrowseImageActivity.class);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    /**
     * Plays a clip in a modal dialog holding a centred VideoView; a null or empty path is ignored.
     */
    private void playVideo(final String path) {
        if (TextUtils.isEmpty(path)) {
            return;
        }

        final Dialog dialog = new Dialog(DispatchDetailActivity.this, R.style.PlayVideoDialog);
        dialog.setCanceledOnTouchOutside(false);//点击外部不消失
        RelativeLayout relativeLayout = new RelativeLayout(DispatchDetailActivity.this);
        VideoView videoView = new VideoView(DispatchDetailActivity.this);
        videoView.setVideoPath(path);
        // On a playback error the dialog closes, the file at path is passed to
        // AttachmentHelper.deleteFile, the result is logged, and a retry toast is shown.
        videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                LogUtils.v("gogogo play video fail");
                dialog.dismiss();
                boolean result = AttachmentHelper.deleteFile(path);
                LogUtils.v("gogogo delete file = " + result);
                ToastUtils.show("视频播放异常，请重试");
                return false;
            }
        });
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        relativeLayout.addView(videoView, layoutParams);
        dialog.setContentView(relativeLayout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        // The dialog gets the full screen width and 60% of the screen height; for example, a
        // 1080x1920 screen gives 1080x1152. If there is no window, the size set by the dialog
        // style is kept.
        Window window = dialog.getWindow();
        if (window != null) {
            WindowManager.LayoutParams params = window.getAttributes();
            int width = DisplayUtil.getScreenWidth(DispatchDetailActivity.this);
            int height = DisplayUtil.getScreenHeight(DispatchDetailActivity.this);
            params.width = width;
            params.height = (int) (height * 0.6);
            window.setAttributes(params);
        }

        dialog.show();
        videoView.start();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_dispatch_detail;
    }

    @OnClick({R.id.im_btn_back})
    public void onBtnBack() {
        //跳转到上一级
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            //跳转到上一级
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void getDetailSuccess(DispatchProcessDetailBean bean) {
        messageReceiverSender.setText(bean.getData().getName());
        messageDescription.setText(bean.getData().getDescription());
        messageTime.setText(bean.getData().getCreatedTime());

        if(bean.getData().getMediaFiles().size() == 0){
            mediaMessage.setVisibility(View.GONE);
            mTitle.setVisibility(View.VISIBLE);
            mTitle.setText(bean.getData().getTypeName());
        }else{
            mediaMessage.setVisibility(View.VISIBLE);
            mTitle.setVisibility(View.GONE);
            // Only an extension exactly equal to "mp4" becomes a VideoBean with a thumbnail; every
            // other extension, including "MP4", becomes an ImageBean. Items are appended to the
            // adapter's existing list, and one notify call refreshes the strip.
            for(DispatchingProcessMediaFiles mediaFiles : bean.getData().getMediaFiles()){
                if(mediaFiles.getFileExtensionName().equals("mp4")){
                    VideoBean videoBean = new VideoBean();
                    videoBean.setFilePath(mediaFiles.getFileUrl());
                    videoBean.setThumbnailFile(mediaFiles.getFileThumbnailUrl());
                    photoAdapter.getData().add(videoBean);
                }else{
                    ImageBean imageBean = new ImageBean();
                    imageBean.setFilePath(mediaFiles.getFileUrl());
                    photoAdapter.getData().add(imageBean);
                }
            }
            photoAdapter.notifyDataSetChanged();
        }

        // The map is shown only when the coordinate is non-null, non-empty and not the literal
        // text "Null"; otherwise the web view is hidden.
        String coordinate = bean.getData().getCoordinate();
        if(coordinate != null && !coordinate.equals("Null") && !coordinate.equals("")){
            webView.setVisibility(View.VISIBLE);
            WebSettings webSettings=webView.getSettings();
            // JavaScript must be enabled for the setMapPoint call in onPageFinished to run.
            webSettings.setJavaScriptEnabled(true);
            webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
            String url = ChannelHelper.getUrl();
            // The coordinate is sent only after the page finishes loading, so the call runs
            // against the loaded page. The coordinate string is inserted as written into the
            // JavaScript call's argument list.
            webView.setWebViewClient(new WebViewClient() {
                @Override
                public void onPageFinished(WebView view, String s) {
                    super.onPageFinished(view, s);
                    view.loadUrl("javascript:DispatchingCommandMap.setMapPoint("+coordinate+")");
                }
            });
            // The map page path is appended to the base URL returned by ChannelHelper.
            webView.loadUrl(url + "h5/Pages/DispatchingCommand/pages/DispatchingMap.html");
        }else {
            webView.setVisibility(View.GONE);
        }
    }

    @Override
    public void requestFail(String message) {
        ToastUtils.show(message);
    }
}
