/*
 * Shows a portrait camera preview, captures one JPEG, and, once the user confirms, waits for a
 * location fix before saving a rotated, downsampled copy with a time and coordinate stamp to disk.
 * A tap on the shot button runs startShot, and mPictureCallback stores the bytes in mData and
 * swaps the shot panel for the confirm panel. Confirming runs takeSuccess, then saveImage, then
 * the GPSDataService callback, then asyncTask, which decodes mData, rotates it, stamps it through
 * doWork and writes the file. It then posts a MediaEvent with the path and finishes. The static
 * frontCamera chooses the lens for initCamera, switchCamera and both orientation methods, and it
 * keeps its value across instances in the same process.
 */
package com.brarilin.glt.ui.media;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ImageFormat;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.hardware.Camera;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.TypedValue;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brarilin.glt.R;
import com.brarilin.glt.others.MediaEvent;
import com.brarilin.glt.service.GPSDataService;
import com.brarilin.glt.util.AttachmentHelper;
import com.brarilin.glt.util.LogUtils;
import com.brarilin.glt.util.MLog;
import com.brarilin.glt.util.SharedPreferenceUtil;
import com.brarilin.glt.util.StatusBarColorUtils;
import com.brarilin.glt.util.StatusBarUtils;
import com.brarilin.glt.widget.LoadingDialog;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class TakePhotoActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Container for the CameraPreview view; it is emptied before each new preview is added by
     * switchCamera and before release in onPause.
     */
    private FrameLayout camera_preview;
    /**
     * Null between onPause and onResume, and set again by initCamera or switchCamera; each opens a
     * new camera only after releasing the old one.
     */
    private Camera mCamera;
    /**
     * JPEG bytes of the latest capture; null until a picture arrives and again after a retake,
     * which takeSuccess uses to refuse saving.
     */
    private byte[] mData;
    private LoadingDialog loadingDialog;

    /**
     * 0 means back lens and 1 means front; the value is also passed directly as the camera index
     * to Camera.getCameraInfo.
     */
    private static int frontCamera = 0;
    private ImageView switch_btn;

    private RelativeLayout rl_shot;
    private ViewGroup rl_sure;
    private TextView tv_confirm;

    /**
     * Non-null from the first confirm until a retake or destroy, which makes saveImage ignore
     * repeated confirms.
     */
    private GPSDataService mGPSDataService;

    /**
     * File names are appended to this string directly, so it must end with a separator for photos
     * to land inside the folder.
     */
    private String FolderPath;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarColorUtils.darkenStatusBar(this, R.color.white);
        StatusBarUtils.setStatusBarDarkFontMode(this);
        if (getSupportActionBar() != null) getSupportActionBar().hide();
        // The orientation math in both rotation methods mostly sees ROTATION_0 because the screen
        // is locked to portrait here.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_take_photo);
        initView();
        // The folder is created after initView has already opened the camera, but before any photo
        // can be written.
        FolderPath = AttachmentHelper.rootPath;
        File file = new File(FolderPath);
        if (!file.exists()){
            file.mkdirs();
        }

        MLog.report(MLog.LogType.CAMERA, "DeviceInfo:" + Build.MODEL + "," + Build.VERSION.RELEASE);
    }

    private void initView() {
        switch_btn = findViewById(R.id.switch_btn);
        rl_shot = findViewById(R.id.rl_shot);
        rl_sure = findViewById(R.id.rl_sure);
        tv_confirm = findViewById(R.id.tv_confirm);
        TextView tv_reset = findViewById(R.id.tv_reset);

        camera_preview = findViewById(R.id.camera_preview);
        rl_shot.setOnClickListener(this);
        tv_reset.setOnClickListener(this);
        tv_confirm.setOnClickListener(this);
        switch_btn.setOnClickListener(this);
        // Opens the camera before the switch button's visibility is decided, so a failing
        // Camera.open aborts onCreate here.
        initCamera();
        int cameraCount = Camera.getNumberOfCameras();
        // The switch button is offered only when at least two cameras exist; switchCamera checks
        // the count again.
        if (cameraCount >= 2) {
            switch_btn.setVisibility(View.VISIBLE);
        } else {
            switch_btn.setVisibility(View.GONE);
        }
    }

    /**
     * The old camera is stopped and released first because Camera.open fails while the device is
     * still held by this or another client.
     */
    public void initCamera() {
        if (mCamera != null) {
            mCamera.stopPreview();
            mCamera.release();
            mCamera = null;
        }
        if (frontCamera == 0) {
            mCamera = Camera.open(Camera.CameraInfo.CAMERA_FACING_BACK);
        } else {
            mCamera = Camera.open(Camera.CameraInfo.CAMERA_FACING_FRONT);
        }
        mCamera.setDisplayOrientation(cameraDisplayOrientation(this));
        CameraPreview mPreview = new CameraPreview(this, mCamera);
        // The preview is added without clearing the container; callers that reopen the camera
        // (onPause before onResume) have already emptied it.
        camera_preview.addView(mPreview);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_shot:
                // Disabled so a second tap cannot call takePicture while a capture is in flight;
                // retake and onResume enable it again.
                rl_shot.setEnabled(false);
                LogUtils.d("wsh", "shotPic");
                startShot();
                break;
            case R.id.tv_reset:
                // Retake drops the captured bytes and any pending location request, so the next
                // confirm starts a new GPSDataService.
                mData = null;
                if (mGPSDataService != null) {
                    mGPSDataService.destroy();
                    mGPSDataService = null;
                }
                tv_confirm.setEnabled(true);
                // takePicture stops the preview, so it must be restarted here before another shot
                // can be framed.
                mCamera.startPreview();
                switch_btn.setVisibility(View.VISIBLE);
                rl_shot.setEnabled(true);
                rl_shot.setVisibility(View.VISIBLE);
                rl_sure.setVisibility(View.GONE);
                break;
            case R.id.tv_confirm:
                LogUtils.d("wsh", "confirmPic");
                takeSuccess();
                break;
            case R.id.switch_btn:
                switchCamera();
                break;
        }
    }

    /**
     * Swaps between the back and front lens by releasing the current camera, flipping frontCamera
     * and opening the other one.
     */
    public void switchCamera() {
        if (this.mCamera == null)
            return;
        int cameraCount = Camera.getNumberOfCameras();
        if (cameraCount >= 2) {
            // Disabled during the swap so a second tap cannot release the camera that is being
            // opened.
            switch_btn.setEnabled(false);
            if (mCamera != null) {
                mCamera.stopPreview();
                mCamera.release();
                mCamera = null;
            }

            switch (frontCamera) {
                case 0:
                    mCamera = Camera.open(Camera.CameraInfo.CAMERA_FACING_FRONT);
                    frontCamera = 1;
                    break;
                case 1:
                    mCamera = Camera.open(Camera.CameraInfo.CAMERA_FACING_BACK);
                    frontCamera = 0;
                    break;
            }
            mCamera.setDisplayOrientation(cameraDisplayOrientation(this));
            // Clears the old preview view, which still refers to the released camera, before
            // attaching one bound to the new instance.
            camera_preview.removeAllViews();
            CameraPreview mPreview = new CameraPreview(this, mCamera);
            camera_preview.addView(mPreview);

            switch_btn.setEnabled(true);
        }
    }

    /**
     * The back camera focuses first and shoots once focus reports, whether or not it succeeded. The front camera
     * shoots at once. If autoFocus throws, it falls back to shooting without focus.
     */
    private void startShot() {
        try {
            if (frontCamera == 0) {
                //如果不是前置，则先对焦，对焦之后再拍照；否则直接拍照
                mCamera.autoFocus((success, camera) -> {
                    mCamera.takePicture(null, null, mPictureCallback);
                });
            } else {
                mCamera.takePicture(null, null, mPictureCallback);
            }
        } catch (RuntimeException e) {
            mCamera.takePicture(null, null, mPictureCallback);
        }
    }

    /**
     * Registered as the JPEG callback (third argument of takePicture), so data holds compressed
     * JPEG bytes, not raw frames.
     */
    Camera.PictureCallback mPictureCallback = new Camera.PictureCallback() {
        //data是相机返回的数据
        @Override
        public void onPictureTaken(byte[] data, Camera camera) {
            LogUtils.d("wsh", "onPictureTaken");
            mData = data;
            // Switches the UI to the confirm/retake state; the preview stays stopped until
            // tv_reset restarts it.
            rl_shot.setVisibility(View.GONE);
            switch_btn.setVisibility(View.GONE);
            rl_sure.setVisibility(View.VISIBLE);
        }

    };

    /**
     * Picks a preview size for the camera and sets the picture size to the same value, unless an
     * earlier setParameters failure stored a false flag in preferences.
     */
    public static void initParams(Camera camera) {
        boolean allowed = SharedPreferenceUtil.getBoolean(SP_NAME, SP_ALLOWED, true);
        if (!allowed) {
            MLog.report(MLog.LogType.CAMERA, "Camera is not allow to set params. ");
            return;
        }

        Camera.Parameters parameters = camera.getParameters();
        boolean isNeedSet = false;

        try {
            // The supported size list is only logged here; it is scanned again below.
            List<Camera.Size> supportedPreviewSizes = parameters.getSupportedPreviewSizes();
            if (supportedPreviewSizes != null && !supportedPreviewSizes.isEmpty()) {
                StringBuilder builder = new StringBuilder();
                for (Camera.Size size : supportedPreviewSizes) {
                    builder.append("[").append(size.width).append("x").append(size.height).append("],");
                }
                if (builder.length() > 0) {
                    builder.deleteCharAt(builder.length() - 1);
                }
                MLog.report(MLog.LogType.CAMERA, "Camera supported PreviewSize:" + builder);
            }

            parameters.setPictureFormat(ImageFormat.JPEG);

            Camera.Size currentSize = parameters.getPreviewSize();
            if (currentSize != null) {
                int initWidth = currentSize.width;
                int initHeight = currentSize.height;
                // Sizes are matched to the current preview size by exact float equality of width
                // divided by height.
                float ratio = (float)currentSize.width / currentSize.height;
                MLog.report(MLog.LogType.CAMERA, "Camera Current PreviewSize:" + currentSize.width + "x" + currentSize.height);

                Camera.Size bestSize = null;
                List<Camera.Size> lowSize = new ArrayList<>();
                if (supportedPreviewSizes != null && !supportedPreviewSizes.isEmpty()) {
                    // Among same-ratio sizes, the first match is taken, and later matches wider
                    // than MAX_RESOLUTION replace it when narrower. Example: current 1920x1080,
                    // list [1920x1080, 1280x720, 640x360]: 1920x1080 first, 1280x720 replaces it
                    // (1280 > 1000 and < 1920), 640x360 goes to lowSize; the result is 1280x720.
                    for (Camera.Size size : supportedPreviewSizes) {
                        if (ratio == (float)size.width / size.height) {
                            if (bestSize == null) {
                                if (size.width < TakePhotoActivity.MAX_RESOLUTION) {
                                    lowSize.add(size);
                                }
                                bestSize = size;
                            } else {
                                if (size.width > TakePhotoActivity.MAX_RESOLUTION) {
                                    if (size.width < bestSize.width) {
                                        bestSize = size;
                                    }
                                }
                                if (size.width < TakePhotoActivity.MAX_RESOLUTION) {
                                    lowSize.add(size);
                                }
                            }
                        }
                    }
                }

                if (bestSize != null) {
                    currentSize = bestSize;
                } else if (!lowSize.isEmpty()) {
                    Camera.Size size1 = lowSize.get(0);
                    if (currentSize.width < size1.width) {
                        currentSize = size1;
                    }
                }

                MLog.report(MLog.LogType.CAMERA, "Camera Best PreviewSize:" + currentSize.width + "x" + currentSize.height
                        + ",initWidth:" + initWidth + ",initHeight:" + initHeight);

                parameters.setPreviewSize(currentSize.width, currentSize.height);
                // Picture size mirrors the chosen preview size, so saved photos have the preview's
                // dimensions before downsampling.
                parameters.setPictureSize(currentSize.width, currentSize.height);

                // Parameters are pushed only when the size actually changed; JPEG format and auto
                // focus reach the camera only through that same call.
                if (initWidth != currentSize.width || initHeight != currentSize.height) {
                    isNeedSet = true;
                }
            }
        } catch (Exception e) {
            MLog.report(MLog.LogType.CAMERA, "startShot fail." + e.getMessage());
        }

        parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
        if (isNeedSet) {
            try {
                camera.setParameters(parameters);
            } catch (Throwable throwable) {
                // A rejected parameter set disables all later calls through the stored flag;
                // success stores true again.
                SharedPreferenceUtil.putData(SP_NAME, SP_ALLOWED, false);
                return;
            }
            SharedPreferenceUtil.putData(SP_NAME, SP_ALLOWED, true);
        }
    }

    /**
     * Returns the decode subsample factor for fitting the image to reqWidth x reqHeight, using the
     * smaller rounded ratio and then mapping 3 to 6 to 4 and 7 to 8. Example: a 4000x3000 JPEG
     * against 720x1280 gives widthRatio round(5.56)=6 and heightRatio round(2.34)=2, so the result
     * is 2.
     */
    public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        // 原始图片的宽高
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        // If neither side exceeds its target, 1 is returned and the image decodes at full size.
        if (height > reqHeight || width > reqWidth) {
            // 计算出实际宽高和目标宽高的比率
            final int heightRatio = Math.round((float) height / (float) reqHeight);
            final int widthRatio = Math.round((float) width / (float) reqWidth);
            // 选择宽和高中最小的比率作为inSampleSize的值
            inSampleSize = heightRatio < widthRatio ? heightRatio : widthRatio;
            if (inSampleSize >= 3) {
                if (inSampleSize < 6.5) {
                    return 4;
                } else if (inSampleSize < 8) {
                    return 8;
                }
            }
        }
        return inSampleSize;
    }

    /**
     * Runs decoding, stamping and writing off the UI thread, then reports the path and closes the
     * activity on the UI thread.
     */
    @SuppressLint("StaticFieldLeak")
    private void asyncTask(final Location location) {
        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... voids) {
                //是否压缩图片
                BitmapFactory.Options options = new BitmapFactory.Options();
                // First pass reads only the dimensions so calculateInSampleSize can choose a
                // factor before any pixels are allocated.
                options.inJustDecodeBounds = true;
                options.inPreferredConfig = Bitmap.Config.RGB_565;
                BitmapFactory.decodeByteArray(mData, 0, mData.length, options);
                options.inSampleSize = calculateInSampleSize(options, 720, 1280);
                options.inJustDecodeBounds = false;
                Bitmap bitmap = BitmapFactory.decodeByteArray(mData, 0, mData.length, options);
                Matrix matrix = new Matrix();
                // Rotation follows the sensor orientation, because the JPEG bytes come unrotated
                // regardless of setDisplayOrientation.
                matrix.postRotate(getCameraDisplayOrientation());
                // createBitmap may return the source itself when no transform applies, which is
                // why the recycling below checks isRecycled first.
                Bitmap bitmap1 = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);

                Bitmap bitmapWaterMark = doWork(bitmap1, location);
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                // Quality 100 keeps the stamped bitmap at the highest JPEG quality; size reduction
                // comes only from inSampleSize.
                bitmapWaterMark.compress(Bitmap.CompressFormat.JPEG, 100, baos);
                InputStream is = null;
                OutputStream os = null;
                //新建一个文件来模拟从输入流那里读取文件数据
                String path = FolderPath + System.currentTimeMillis() + ".jpg";
                File file = new File(path);
                try {
                    if (!file.exists()) {
                        file.createNewFile();
                    }
                    os = new FileOutputStream(file);
                    is = new ByteArrayInputStream(baos.toByteArray());
                    //创建缓冲区
                    byte[] b = new byte[8192];
                    int len;//输出的文件流保存到本地文件
                    // Copies the encoded bytes to the file in 8 KB chunks until the in-memory
                    // stream is exhausted.
                    while ((len = is.read(b)) != -1) {
                        os.write(b, 0, len);
                    }
                    os.flush();
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    try {
                        if (os != null) os.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    try {
                        if(is!=null)is.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    try {
                        baos.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    //释放bitmap
                    if (!bitmap1.isRecycled()) bitmap1.recycle();
                    if (!bitmapWaterMark.isRecycled()) bitmapWaterMark.recycle();
                    if (bitmap != bitmapWaterMark && !bitmap.isRecycled()) bitmap.recycle();
                }

                // The path is returned whether or not the write succeeded; IO errors are only
                // printed.
                return path;
            }

            @Override
            protected void onPostExecute(String s) {
                super.onPostExecute(s);
                loadingDialog.dismiss();
                // Subscribers receive the saved path with type 2 after the dialog closes and
                // before the activity finishes.
                EventBus.getDefault().post(new MediaEvent(2, s));
                finish();
            }
        }.execute();
    }

    /**
     * Saving starts only once a location fix arrives. The service is created once and cleared only
     * on retake, so later calls do nothing. tv_confirm is already disabled by
     * takeSuccess.
     */
    private void saveImage(){
        LogUtils.d("wsh", "saveImage");
        if (loadingDialog == null) loadingDialog = new LoadingDialog(this);
        if (mGPSDataService==null){
            mGPSDataService = new GPSDataService((service, second, location) -> {
                // The service is destroyed after its first fix so only one save starts; the field
                // stays set, so saveImage stays a no-op until retake.
                service.destroy();
                asyncTask(location);
            });
            mGPSDataService.getCurrentLocation();
        }
    }

    /**
     * Returns a mutable copy of srcBmp stamped at the bottom right with the current time and, when
     * location is non-null, a "(longitude, latitude)" line above it.
     */
    private Bitmap doWork(Bitmap srcBmp, final Location location) {
        // The text is sized against the bitmap width, not a height, with the time string aiming at
        // one third of that width.
        int plateBarHeight = srcBmp.getWidth();
        Bitmap bitmap = srcBmp.copy(srcBmp.getConfig(), true);

        int month = Calendar.getInstance().get(Calendar.MONTH) + 1;
        int day = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
        int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
        int min = Calendar.getInstance().get(Calendar.MINUTE);
        int second = Calendar.getInstance().get(Calendar.SECOND);
        // Produces a zero-padded time such as 2/5 at 9:03:07 becoming year/02/05 09:03:07.
        String time = Calendar.getInstance().get(Calendar.YEAR) + "/"
                + (month < 10 ? ("0" + month) : month) + "/"
                + (day < 10 ? ("0" + day) : day) + " "
                + (hour < 10 ? ("0" + hour) : hour) + ":"
                + (min < 10 ? ("0" + min) : min) + ":"
                + (second < 10 ? ("0" + second) : second);
        String loc = null;
        if (null != location) loc = "(" + location.getLongitude() + ", " + location.getLatitude() + ")";

        int padding = 10;
        int textSize = 8;
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(Color.WHITE);
        paint.setFilterBitmap(true);
        paint.setStyle(Paint.Style.FILL);
        paint.setShadowLayer(2, 1.5f, 1.5f, Color.parseColor("#333333"));
        paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, textSize, getApplicationContext().getResources().getDisplayMetrics()));
        float wid = StaticLayout.getDesiredWidth(time, new TextPaint(paint));
        // Starting at 8sp, the size grows one sp at a time until the time text is at least a third
        // of the width, or shrinks until it is at most a third. Example: a 720-pixel-wide bitmap
        // targets 240 pixels.
        if ((int)wid < plateBarHeight / 3) {
            while (true) {
                textSize += 1;
                paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP,
                        textSize, getApplicationContext().getResources().getDisplayMetrics()));
                wid = StaticLayout.getDesiredWidth(time, new TextPaint(paint));
                if ((int) wid >= plateBarHeight / 3) {
                    break;
                }
            }
        } else {
            while (true) {
                textSize -= 1;
                paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP,
                        textSize, getApplicationContext().getResources().getDisplayMetrics()));
                wid = StaticLayout.getDesiredWidth(time, new TextPaint(paint));
                if ((int)wid <= plateBarHeight / 3) {
                    break;
                }
            }
        }
        // Right-aligns the time text, with its baseline padding pixels above the bottom edge.
        float x = canvas.getWidth() - wid - padding;
        int y = canvas.getHeight() - padding;
        canvas.drawText(time, x, y, paint);

        if (loc != null) {
            int widthLoc = (int) StaticLayout.getDesiredWidth(loc, new TextPaint(paint));
            x = (int) (canvas.getWidth() - widthLoc - padding);
            // The location line sits 2 x textSize pixels above the time baseline, using the sp
            // count rather than the scaled paint size; with textSize 20 it is 40 pixels higher.
            y = (int) (canvas.getHeight() - padding - textSize * 2);
            canvas.drawText(loc, x, y, paint);
        }

        return bitmap;
    }

    private void takeSuccess() {
        // Nothing is saved until a picture has arrived. Confirm stays disabled afterwards until a
        // retake, so the save runs once per shot.
        if (mData == null || mData.length <= 0) return;
        tv_confirm.setEnabled(false);
        saveImage();
    }

    /**
     * Degrees to rotate the captured JPEG upright; if getCameraInfo throws, it falls back to 90
     * for the back lens and 270 for the front.
     */
    public int getCameraDisplayOrientation() {
        int rotation = 90;
        if (frontCamera != 0) rotation = 270;
        try {
            Camera.CameraInfo info = new Camera.CameraInfo();
            Camera.getCameraInfo(frontCamera, info);
            int degrees = 0;
            switch (getWindowManager().getDefaultDisplay().getRotation()) {
                case Surface.ROTATION_0:
                    degrees = 0;
                    break;
                case Surface.ROTATION_90:
                    degrees = 90;
                    break;
                case Surface.ROTATION_180:
                    degrees = 180;
                    break;
                case Surface.ROTATION_270:
                    degrees = 270;
                    break;
            }
            if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                rotation = (info.orientation + degrees) % 360;
            } else {
                // Back lens example: sensor orientation 90 at ROTATION_0 gives (90 - 0 + 360) %
                // 360 = 90.
                rotation = (info.orientation - degrees + 360) % 360;
            }
        } catch (Exception ignored) {
        }
        return rotation;
    }

    /**
     * Degrees for setDisplayOrientation, using the same screen rotation as above but compensating
     * for the front preview being mirrored.
     */
    public int cameraDisplayOrientation(Activity activity) {
        int result = 0;
        android.hardware.Camera.CameraInfo info = new android.hardware.Camera.CameraInfo();
        Camera.getCameraInfo(frontCamera, info);
        int screenRotation = activity.getWindowManager().getDefaultDisplay().getRotation();
        int degrees = 0;
        switch (screenRotation) {
            case Surface.ROTATION_0:
                degrees = 0;
                break;
            case Surface.ROTATION_90:
                degrees = 90;
                break;
            case Surface.ROTATION_180:
                degrees = 180;
                break;
            case Surface.ROTATION_270:
                degrees = 270;
                break;
        }

        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            // Front lens example: sensor orientation 270 at ROTATION_0 gives (360 - 270) % 360 =
            // 90, matching the back lens's usual 90.
            result = (360 - (info.orientation + degrees) % 360) % 360;
        } else {
            result = (info.orientation - degrees + 360) % 360;
        }
        LogUtils.d("wsh", "info.orientation= " + info.orientation + ";degrees =" + degrees + ";result=" + result);
        return result;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The camera is reopened only if onPause released it, and the shot button is enabled again
        // in case a capture was interrupted.
        if (mCamera == null) {
            initCamera();
            rl_shot.setEnabled(true);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mCamera != null) {
            // The preview view is removed before release so onResume adds exactly one fresh
            // preview.
            camera_preview.removeAllViews();
            mCamera.stopPreview();
            mCamera.setPreviewCallback(null);
            mCamera.release();
            mCamera = null;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops a pending location request so its callback cannot start a save after the activity
        // is gone.
        if (null != mGPSDataService) mGPSDataService.destroy();
        // Normally already released by onPause, which is why a null check guards this block.
        if (mCamera != null) {
            mCamera.stopPreview();
            mCamera.setPreviewCallback(null);
            mCamera.release();
            mCamera = null;
        }
    }

    /**
     * Preference file and key for the flag that lets initParams change camera parameters.
     */
    private static final String SP_NAME = "TakePhoto";
    private static final String SP_ALLOWED = "allowed";
    /**
     * Width threshold, in pixels, that initParams uses to split preferred sizes from low ones.
     */
    private static final int MAX_RESOLUTION = 1000;
}
