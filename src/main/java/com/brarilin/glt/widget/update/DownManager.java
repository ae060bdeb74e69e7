/*
 * Drives an in-app update: it owns the prompt dialog, the progress dialog and a DownUtil
 * downloader, and implements both the download callbacks and the progress dialog's close callback.
 * Callers build it, pass the update details and target file path with setDownInfo, then call
 * showAppUpdateDialog. Choosing update checks storage permission, shows progress and starts the
 * download to that path, and each callback becomes a handler message so the dialog is updated on
 * the handler's thread. On success the saved file goes to the system package installer; closing
 * the progress dialog cancels the download and, when forced, brings the prompt back.
 */
package com.brarilin.glt.widget.update;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AppCompatActivity;

import com.brarilin.glt.util.LogUtils;

import java.io.File;

public class DownManager implements DownListener, DownDialog.DownDialogListener {
    public static final String TAG = "AppDownloadManager";
    /**
     * Message codes for the handler; DOWN_PROGRESS carries the percent in arg1 and the speed as a
     * boxed Long in obj.
     */
    public static final int DOWN_START = 0;
    public static final int DOWN_PROGRESS = 1;
    public static final int DOWN_SUCCESS = 2;
    public static final int DOWN_FAILED = 3;
    private AppCompatActivity activity;
    private AppUpdateDialog appUpdateDialog;
    private String downloadPath;
    private Context context;
    private OnPermissionListener onPermissionListener;

    private DownUtil downUtil;
    private DownDialog downDialog;
    private boolean isForce;

    /**
     * A no-argument Handler binds to the looper of the thread that builds this object, so the
     * manager must be created on the UI thread for these view updates to be valid.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case DOWN_START: {
                    downDialog.updateView(0, "准备下载", 0);
                }
                break;
                case DOWN_PROGRESS: {
                    int percent = msg.arg1;
                    // Unboxes the Long that downProgress placed in obj.
                    long speed = (long) msg.obj;
                    downDialog.updateView(percent, "下载中", speed);
                }
                break;
                case DOWN_FAILED: {
                    downDialog.updateView(0, "下载异常", 0);

                }
                break;
                case DOWN_SUCCESS: {
                    downDialog.updateView(100, "下载完成，等待安装", 0);
                    // Install starts only from here, after the progress dialog has been set to
                    // 100.
                    dealInstallApk();

                }
                break;
            }
        }
    };

    public DownManager(final AppCompatActivity activity, boolean showNextTimeButton) {
        // The application context outlives the activity and is used later to launch the installer.
        context = activity.getApplicationContext();

        this.activity = activity;
        appUpdateDialog = new AppUpdateDialog(activity, showNextTimeButton);
        downDialog = new DownDialog(activity);
        downDialog.setOnDialogClickListener(this);
        downUtil = new DownUtil(this);


        appUpdateDialog.setOnAppUpdateListener(new AppUpdateDialog.OnAppUpdateListener() {
            @Override
            public void toUpdate(String download) {
                // downloadPath comes from setDownInfo, so that call must happen before the user
                // taps update.
                toDownload(download, downloadPath);
                appUpdateDialog.dismiss();
            }
        });
    }

    public void toDownload(final String url, String path) {

        boolean gained = true;
        // Runtime permissions apply from API 23; below that the permission is granted at install
        // time and the download starts directly.
        if (Build.VERSION.SDK_INT >= 23) {
            try {
                int hasReadPermission = ActivityCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE);
                // When permission is denied, the download is not started and no permission request
                // is made here; the listener decides what to do. Any exception during the check is
                // also treated as denied.
                if (hasReadPermission != PackageManager.PERMISSION_GRANTED) {
                    gained = false;
                    if (onPermissionListener != null) {
                        onPermissionListener.noPermission();
                    }
                }
            } catch (Exception e) {
                gained = false;
                e.printStackTrace();
            }
        }
        LogUtils.v("gogogo is Gainted = " + gained);

        if (gained) {
            downDialog.show();
            downUtil.downFile(url, path);
        }
    }

    @Override
    public void downStart() {
        handler.sendEmptyMessage(DOWN_START);
    }

    @Override
    public void downProgress(int persent, long speed) {
        Message message = new Message();
        message.what = DOWN_PROGRESS;
        message.arg1 = persent;
        message.obj = speed;
        handler.sendMessage(message);
    }

    @Override
    public void downSuccess(String path) {
        handler.sendEmptyMessage(DOWN_SUCCESS);
    }

    @Override
    public void downFailed(String text) {
        handler.sendEmptyMessage(DOWN_FAILED);

    }

    @Override
    public void noSure() {
        downUtil.cancelDown();
        // A forced update reopens the prompt, so closing the progress dialog cannot skip the
        // update.
        if (isForce) {
            showAppUpdateDialog();
        }
    }


    /**
     * Must be called before showAppUpdateDialog: the info and force flag go to the prompt, and the
     * path is used both as the download target and as the file to install.
     */
    public void setDownInfo(AppUpdateDownInfo appUpdateDownInfo, String path, boolean isForce) {
        this.downloadPath = path;
        this.isForce = isForce;
        appUpdateDialog.setUpdateInfo(appUpdateDownInfo, isForce);
    }

    /**
     * 显示更新对话框
     */
    public void showAppUpdateDialog() {
        if (appUpdateDialog != null) {
            appUpdateDialog.showDialog();
        }
    }


    /**
     * 处理下载完成
     */
    private void dealInstallApk() {
        Intent intent2 = new Intent();
        // Needed because the intent is started from the application context rather than an
        // activity.
        intent2.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent2.setAction(Intent.ACTION_VIEW);
        Uri uri;
        if (Build.VERSION.SDK_INT <= 23) {
            uri = Uri.fromFile(new File(downloadPath));
        } else {
            // From API 24, passing a file URI to another app throws FileUriExposedException, so a
            // FileProvider content URI is used and the installer is granted read and write access.
            uri = FileProvider.getUriForFile(context, "com.brarilin.forestmanager.fileProvider", new File(downloadPath));
            intent2.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent2.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        }
        // The APK MIME type makes ACTION_VIEW resolve to the package installer.
        intent2.setDataAndType(uri, "application/vnd.android.package-archive");
        context.startActivity(intent2);
    }


    public void setOnPermissionListener(OnPermissionListener listener) {

        this.onPermissionListener = listener;

    }

    public interface OnPermissionListener {
        void noPermission();
    }

}
