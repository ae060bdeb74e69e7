/*
 * Runs a screen for recording one data collection: the user attaches photos or videos, writes a
 * description, and an address is filled in by reverse geocoding the current location. Location
 * comes from GPSDataService when the refresh button is tapped; coordinates are decoded offline by
 * TGeoDecode when both are positive at startup, otherwise online through GeoDecoder, with the
 * user's stored area as the last fallback. Captured media arrives as EventBus MediaEvents, is
 * handed to DataCollectionPresenter for upload, and each successful upload is added to the
 * PhotoAdapter strip. Submitting builds parameters from the form and coordinates, adds the token
 * and passes them with the presenter's attachment list to the presenter, while
 * dataCollectionSuccess closes the screen with RESULT_OK and requestFail shows the error.
 */
package com.brarilin.glt.ui.control.collection;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Build;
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
import android.widget.RelativeLayout;
import android.widget.VideoView;

import butterknife.BindView;
import butterknife.OnClick;

import com.amap.api.location.AMapLocation;
import com.brarilin.glt.CustomUtils;
import com.brarilin.glt.R;
import com.brarilin.glt.adapter.MyItemClickListener;
import com.brarilin.glt.adapter.PhotoAdapter;
import com.brarilin.glt.base.BaseActivity;
import com.brarilin.glt.base.BaseRecyclerItemDecoration;
import com.brarilin.glt.db.UserDetailsCookie;
import com.brarilin.glt.network.bean.patrol.AttachmentEntity;
import com.brarilin.glt.network.bean.patrol.EventTypeBean;
import com.brarilin.glt.network.bean.patrol.UploadFileBean;
import com.brarilin.glt.network.bean.reportevent.BaseMediaBean;
import com.brarilin.glt.network.bean.reportevent.ImageBean;
import com.brarilin.glt.network.bean.reportevent.VideoBean;
import com.brarilin.glt.others.MediaEvent;
import com.brarilin.glt.service.GPSDataService;
import com.brarilin.glt.ui.media.BrowseImageActivity;
import com.brarilin.glt.ui.patrol.reportevent.contract.ReportEventContract;
import com.brarilin.glt.ui.patrol.reportevent.presenter.DataCollectionPresenter;
import com.brarilin.glt.util.AttachmentHelper;
import com.brarilin.glt.util.ClickableUtils;
import com.brarilin.glt.util.DisplayUtil;
import com.brarilin.glt.util.GeoDecoder;
import com.brarilin.glt.util.LogUtils;
import com.brarilin.glt.util.toast.ToastUtils;
import com.brarilin.glt.widget.CameraSelectionDialog;
import com.fenvalio.android.maps.GeoPoint;
import com.fenvalio.android.maps.TGeoAddress;
import com.fenvalio.android.maps.TGeoDecode;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Acts as the presenter's view and as listener for both the offline geocoder and the GPS service,
 * so results from all three land in this one activity.
 */
public class DataCollectionActivity extends BaseActivity implements ReportEventContract.View,
        TGeoDecode.OnGeoResultListener, GPSDataService.GPSInfoCallback,IDataCollectionView {


    @BindView(R.id.im_btn_back)
    ImageButton imBtnBack;
    @BindView(R.id.recycler_photos)         //拍照的
    RecyclerView recyclerPhotos;
    @BindView(R.id.et_description)
    EditText ed_description;
    @BindView(R.id.im_btn_photo)
    FrameLayout imBtnPhoto;//拍照的
    @BindView(R.id.et_coordinates)
    EditText etCoordinates;
    @BindView(R.id.btn_refresh_location)
    Button btnRefreshLocation;
    @BindView(R.id.btn_collection)
    Button btnCollection;

    /**
     * -1 marks a missing fix; locationPosition and the refresh-button check need both values above
     * 0, while submitCollection tests for values below 0.
     */
    private double extraLatitude = -1;
    private double extraLongitude = -1;

    private PhotoAdapter photoAdapter;
    private TGeoDecode tGeoDecode;

    /**
     * Built with this activity as its callback, so location results come back through onResult2;
     * it is released in onDestroy.
     */
    private GPSDataService mGPSDataService = new GPSDataService(this);
    @Override
    protected int getLayoutId() {
        return R.layout.activity_data_collection;
    }

    @Override
    protected void initView() {
        // The inherited presenter field is cast to DataCollectionPresenter in submit and the
        // upload handlers, so it must stay that type.
        presenter = new DataCollectionPresenter(this, this);
        photoAdapter = new PhotoAdapter();

        LinearLayoutManager mLayoutManager = new LinearLayoutManager(this);
        mLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);

        recyclerPhotos.setLayoutManager(mLayoutManager);
        recyclerPhotos.setAdapter(photoAdapter);
        recyclerPhotos.setHasFixedSize(true);
        recyclerPhotos.addItemDecoration(new BaseRecyclerItemDecoration(0, 0, 5, 0));
        // Type codes 3 and 2 match those uploadFileSuccess uses when it creates VideoBean and
        // ImageBean items; any other type does nothing on tap.
        photoAdapter.setListener(new MyItemClickListener<BaseMediaBean>() {
            @Override
            public void onClick(View view, BaseMediaBean mediaBean) {
                if (mediaBean != null) {
                    switch (mediaBean.getType()) {
                        case 3: // video
                            playVideo(mediaBean.getFilePath());
                            break;
                        case 2: // image
                            jumpToPreviewImg(mediaBean.getFilePath());
                            break;
                        default:
                            break;

                    }
                }
            }

            @Override
            public void onLongClick(View view, BaseMediaBean mediaBean) {
                ToastUtils.show("图片视频长按");
            }
        });

        // clickable() guards against repeated taps; the progress dialog shown here is closed in
        // onResult2 when no location comes back, or by requestOnlineDecode once the lookup
        // finishes.
        btnRefreshLocation.setOnClickListener(v -> {
            if (ClickableUtils.clickable()) {
                showProgressDialog();
                mGPSDataService.getCurrentLocation();
            }
        });

        // The button shows when either coordinate is missing; it is hidden again only after a
        // successful online decode.
        if (extraLatitude <= 0 || extraLongitude <= 0)
            btnRefreshLocation.setVisibility(View.VISIBLE);

        tGeoDecode = new TGeoDecode(this);


        locationPosition();

        //设置获取焦点
        ed_description.post(() -> ed_description.requestFocus());

    }

    @Override
    public void dataCollectionSuccess() {
        setResult(RESULT_OK);
        ToastUtils.show("采集成功");
        finish();
    }

    @Override
    public void requestFail(String alert) {
        ToastUtils.show(alert);
    }

    /**
     * Uses the offline geocoder only when both coordinates are positive; its answer arrives in
     * onGeoDecodeResult, which falls back to the online lookup if the address is empty.
     */
    private void locationPosition() {
        if (extraLatitude > 0 && extraLongitude > 0) {
            showProgressDialog();
            // GeoPoint takes microdegrees.
            GeoPoint point = new GeoPoint((int) (extraLatitude * 1E6), (int) (extraLongitude * 1E6));
            // For example, latitude 39.9 becomes 39900000; the int cast drops anything past the
            // sixth decimal.
            tGeoDecode.search(point);
        } else
            btnRefreshLocation.setVisibility(View.VISIBLE);
    }

    @Override
    public void onResult2(GPSDataService gpsDataService, int result, AMapLocation aMapLocation) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (aMapLocation != null) {
                    extraLongitude = aMapLocation.getLongitude();
                    extraLatitude = aMapLocation.getLatitude();
                    requestOnlineDecode();
                } else
                    dissProgressDialog();

            }
        });
    }

    /**
     * Runs GeoDecoder on a background thread, passing longitude before latitude, then closes the
     * progress dialog on the main thread. A null result puts the user's stored area in the field
     * and leaves the refresh button showing for a retry; a real result hides the button.
     */
    private void requestOnlineDecode(){
        new AsyncTask<Void, Void, GeoDecoder.DecodeResult>() {
            @Override
            protected GeoDecoder.DecodeResult doInBackground(Void... voids) {
                return GeoDecoder.getDecoderResult(extraLongitude, extraLatitude);
            }

            @Override
            protected void onPostExecute(GeoDecoder.DecodeResult decodeResult) {
                super.onPostExecute(decodeResult);
                dissProgressDialog();
                if (decodeResult == null) {
                    etCoordinates.setText(UserDetailsCookie.getArea());
                } else {
                    etCoordinates.setText(decodeResult.formatted_address);
                    btnRefreshLocation.setVisibility(View.GONE);
                }
            }
        }.execute();
    }


    @Override
    public void onGeoDecodeResult(TGeoAddress tGeoAddress, int i) {
        String address = tGeoAddress.getAddress();
        if (TextUtils.isEmpty(address)) {
            requestOnlineDecode();
        } else {
            dissProgressDialog();
            etCoordinates.setText(address);
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registration lets captureMediaSuccessEvent receive MediaEvents; it is undone in
        // onDestroy, without which the bus would keep a reference to the finished activity.
        EventBus.getDefault().register(this);
    }


    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
        mGPSDataService.destroy();
    }
    /**
     * The path goes to BrowseImageActivity under the key imgUrl; for uploaded items it is the
     * server FileName stored by uploadFileSuccess.
     */
    private void jumpToPreviewImg(String imgUrl) {
        Bundle bundle = new Bundle();
        bundle.putString("imgUrl", imgUrl);
        Intent intent = new Intent(this, BrowseImageActivity.class);
        intent.putExtras(bundle);
        startActivity(intent);
    }
    /**
     * Plays the video in a dialog sized to the screen width and 60 percent of the screen height;
     * an empty path returns without showing anything.
     */
    private void playVideo(final String videoPath) {
        if (TextUtils.isEmpty(videoPath))
            return;
        final Dialog dialog = new Dialog(this, R.style.PlayVideoDialog);
        dialog.setCanceledOnTouchOutside(false);

        RelativeLayout container = new RelativeLayout(this);
        final VideoView videoView = new VideoView(this);
        videoView.setVideoPath(videoPath);

        // On a playback error the dialog closes and the file at videoPath is deleted before a
        // retry message is shown; returning false marks the error as not handled here.
        videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                LogUtils.v("gogogo play video fail");
                dialog.dismiss();
                //删除视频文件
                LogUtils.v("gogogo delete file = " + AttachmentHelper.deleteFile(videoPath));
                ToastUtils.show("视频播放异常，请重试");
                return false;
            }
        });

        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);

        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);

        container.addView(videoView, layoutParams);

        dialog.setContentView(container, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        Window window = dialog.getWindow();
        if (window != null) {
            WindowManager.LayoutParams layoutParams1 = window.getAttributes();
            int widthPixel = DisplayUtil.getScreenWidth(this);
            int videoHeight = DisplayUtil.getScreenHeight(this);
            layoutParams1.width = widthPixel;
            // For example, a 1920-pixel-tall screen gives a 1152-pixel dialog; the cast truncates
            // any fraction.
            layoutParams1.height = (int) ((double) videoHeight * 0.6);
            window.setAttributes(layoutParams1);
        }

        dialog.show();

        videoView.start();
    }

    /**
     * Only the camera permission is checked before a capture is offered.
     */
    private String[] mPermissions = {Manifest.permission.CAMERA};

    /**
     * 权限检查相关
     */
    protected boolean isPermissionsAllGranted(String[] permArray, int requestCode) {
        //检查权限
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            //6.0版本前默认都已经开启权限
            return true;
        }
        // Before Android 6.0 the method returns true at once. Otherwise it gathers each permission
        // not yet granted; a null array skips the loop and counts as all granted. Missing ones are
        // requested with requestCode and false is returned, so the caller must not go on during
        // this call.
        List<String> permList = new ArrayList<>();
        for (int i = 0; permArray != null && i < permArray.length; i++) {
            if (checkSelfPermission(permArray[i]) != PackageManager.PERMISSION_GRANTED) {
                //说明未开启权限
                permList.add(permArray[i]);
            }
        }
        int permSize = permList.size();
        if (permSize != 0) {
            //有未授予的权限
            requestPermissions(permList.toArray(new String[permSize]), requestCode);
            return false;
        } else {
            //all permissions have been granted
            return true;
        }
    }

    @OnClick(R.id.im_btn_photo)
    public void takePhoto() {
        // Opens the camera chooser only when permissions are granted and the adapter holds at most
        // nine items, so a tenth can still be added; with ten or more a limit toast shows instead.
        if (isPermissionsAllGranted(mPermissions, 0)) {
            //全部权限都已获取
            if (photoAdapter.getItemCount() > 9)
                ToastUtils.show("图片和视频附件数量已达上限");
            else
                new CameraSelectionDialog(this).show();
        }
    }

    @OnClick(R.id.im_btn_back)
    public void onBack() {
        exit();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Consuming the back key sends it through the same confirmation as the back button, so the
        // activity is not finished by default.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            exit();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * The dialog cannot be dismissed by touch or back, so the user must choose: the positive
     * button finishes the activity, the negative one only closes the dialog.
     */
    private void exit() {
        AlertDialog dialog = new AlertDialog.Builder(this)
                .setPositiveButton("确定退出", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                })
                .setNegativeButton("继续编辑", null)
                .setMessage("是否要退出本次采集？")
                .create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.show();
    }

    @OnClick(R.id.btn_collection)
    public void submitCollection() {
        // Confirmation is asked only when both coordinates are still below 0 and the address field
        // is blank; with the initial -1 values and an empty field the dialog appears, but typing
        // any address skips it.
        if (extraLatitude < 0 && extraLongitude < 0 && etCoordinates.getText().toString().trim().length() == 0) {
            new AlertDialog.Builder(this).setMessage("数据采集发生地址未填写，是否继续提交？")
                    .setPositiveButton("确定提交", (d, i) -> {
                        submit();
                    })
                    .setNegativeButton("继续编辑", (d, i) -> {
                        etCoordinates.requestFocus();
                    })
                    .create().show();
        } else
            submit();
    }

    /**
     * At least one adapter item is required, while the description may be empty; the address text
     * is sent as typed, without trimming.
     */
    private void submit() {
        String description = ed_description.getText().toString().trim();
        if (photoAdapter.getItemCount() <= 0) {
            ToastUtils.show("至少添加一个图片或视频");
            return;
        }

        // getStringExtra returns null when the starting intent carries no commandID.
        String commandID = getIntent().getStringExtra("commandID");
        HashMap<String, String> params = ((DataCollectionPresenter) (presenter)).createParams(2,
                description,
                extraLatitude,
                extraLongitude,
                etCoordinates.getText().toString(),
                commandID);

        // HashMap.put replaces any Token value createParams may already have set.
        params.put("Token", CustomUtils.getToken());

        // Attachments come from the presenter, not from the adapter items.
        List<AttachmentEntity> attachmentEntities = ((DataCollectionPresenter) presenter).getAttachmentList();
        ((DataCollectionPresenter) presenter).dataCollection(params, attachmentEntities);
    }

    /**
     * Runs on the main thread; each posted MediaEvent is passed to the presenter for upload with
     * its type, path and duration.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void captureMediaSuccessEvent(MediaEvent event) {
        ((DataCollectionPresenter) presenter).uploadFile(event.type, event.filePath, event.during);
    }

    @Override
    public void getEventTypeSuccess(List<EventTypeBean.EventTypeData> data) {
        dissProgressDialog();
    }

    @Override
    public void fail(String msg) {
        ToastUtils.show(msg);
    }

    @Override
    public void uploadFileSuccess(UploadFileBean.UploadFileData data, int mediaType, int during) {
        String fileName = data.FileName;
        switch (mediaType) {
            case 2: // image
                ImageBean imageBean = new ImageBean();
                imageBean.setFilePath(fileName);
                photoAdapter.getData().add(imageBean);
                photoAdapter.notifyDataSetChanged();
                break;
            case 3: // video
                VideoBean videoBean = new VideoBean();
                videoBean.setFilePath(fileName);
                videoBean.setDuration(during);
                videoBean.setThumbnailFile(data.ThumbnailFile);
                photoAdapter.getData().add(videoBean);
                photoAdapter.notifyDataSetChanged();
                break;
            default:
                break;
        }
    }
}
