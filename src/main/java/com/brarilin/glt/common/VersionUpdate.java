/*
 * Checks the server for a newer build of this app for the current channel and decides how to offer
 * it. checkUpdateVersion sends the channel key and the local version name, dismisses any attached
 * loading dialog, and parses the JSON reply. On the UI thread it compares dotted version numbers,
 * then uses the last digit of the server version to pick the response. An even digit means a
 * forced update; 1, 5 or 9 means an optional update, both shown through a DownManager dialog.
 * Other digits only post a VersionEvent and set a static flag. In silent mode, failure toasts are
 * suppressed.
 */
package com.brarilin.glt.common;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;

import com.brarilin.glt.CustomUtils;
import com.brarilin.glt.base.BaseApplication;
import com.brarilin.glt.eventbus.VersionEvent;
import com.brarilin.glt.network.HttpService;
import com.brarilin.glt.util.NetUtils;
import com.brarilin.glt.util.toast.ToastUtils;
import com.brarilin.glt.widget.LoadingDialog;
import com.brarilin.glt.widget.update.AppUpdateDownInfo;
import com.brarilin.glt.widget.update.DownManager;

import java.io.File;

import okhttp3.ResponseBody;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * version update (版本更新)
 */
public class VersionUpdate {

    private final AppCompatActivity mActivity;
    private DownManager downManager;
    /**
     * When true, the toasts for failed or rejected checks are suppressed.
     */
    private final boolean Silent;

    private static final int REQUEST_EXTERNAL_STORAGE = 101;
    /**
     * Passed to the permission request that DownManager triggers through its permission listener.
     */
    private static String[] PERMISSIONS_STORAGE = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};

    public VersionUpdate(AppCompatActivity activity, boolean isSlient) {
        this.mActivity = activity;
        this.Silent = isSlient;
    }

    /**
     * Static and only ever set to true here, so it stays true for the rest of the process after
     * any notify-only result.
     */
    public static boolean hasNewVersion = false;
    private LoadingDialog loadingDialog;

    public void setLoadingDialog(LoadingDialog loadingDialog) {
        this.loadingDialog = loadingDialog;
    }

    /**
     * The DownManager is built only once per instance. Its cancelability comes from forceUpdate,
     * and a forced update gets a non-cancelable manager. Later calls reuse the first info and file
     * path and only show the dialog again.
     */
    private void toUpdateVersion(AppUpdateDownInfo downInfo) {
        if (downManager == null) {
            downManager = new DownManager(mActivity, !downInfo.forceUpdate);
            String path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/ForestManager/apk/";
            File file = new File(path);
            if (!file.exists())
                file.mkdirs();
            // For example, version "2.4.6" gives ForestManager_2.4.6.apk in that folder.
            String appFilePath = path + "ForestManager_" + downInfo.version + ".apk";
            downManager.setDownInfo(downInfo, appFilePath, false);
            downManager.setOnPermissionListener(() -> ActivityCompat.requestPermissions(mActivity, PERMISSIONS_STORAGE, REQUEST_EXTERNAL_STORAGE));
        }
        downManager.showAppUpdateDialog();
    }

    private AppUpdateDownInfo dealDownInfo(String version, String url, String desc, boolean forceUpdate) {
        AppUpdateDownInfo downInfo = new AppUpdateDownInfo();
        downInfo.version = version;
        downInfo.downloadUrl = url;
        downInfo.description = desc;
        downInfo.forceUpdate = forceUpdate;
        return downInfo;
    }

    public void checkUpdateVersion() {
        if (!NetUtils.canNetworking(BaseApplication.getApplication())) {
            return;
        }
        // The update key combines a fixed prefix with the channel's port number, so each channel
        // gets its own release line.
        String key = "ForestManager_sj_" + ChannelHelper.getPortNumber();
        HttpService.getInstance().checkSoftUpdate(key, CustomUtils.getAppVersionName(BaseApplication.getApplication())).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                // The dialog is dismissed on the UI thread before parsing, so it closes whatever
                // the reply contains.
                mActivity.runOnUiThread(() -> {
                    if (loadingDialog != null) {
                        loadingDialog.dismiss();
                    }
                });
                if (response.body() != null) {
                    try {
                        String json = response.body().string();
                        if (!TextUtils.isEmpty(json)) {
                            JSONObject jsonObject = new JSONObject(json);
                            int state = jsonObject.optInt("State", 0);
                            String msg = jsonObject.optString("Msg", "");
                            // Only State 1 leads to a version check. Any other state shows Msg, or
                            // a default text when Msg is empty, unless the check is silent.
                            if (state == 1) {
                                String serverVersion = jsonObject.optString("Version", "");
                                String serverDes = jsonObject.optString("Desc", "");
                                mActivity.runOnUiThread(() -> {
                                    if (!TextUtils.isEmpty(serverVersion)) {
                                        boolean display = true;
                                        try {
                                            //判断本地版本是否比服务端的版本号老
                                            String version = BaseApplication.getApplication().getPackageManager().getPackageInfo(BaseApplication.getApplication().getPackageName(), 0).versionName;
                                            // Compares the parts left to right, and the first
                                            // unequal part decides. For local "2.3.4" against
                                            // server "2.4.0": 2 equals 2, then 3 < 4 sets display
                                            // true. For local "2.5.0" against server "2.4.9", 5 >
                                            // 4 leaves it false. Equal versions also end false.
                                            if (serverVersion.contains(".") && version.contains(".")) {
                                                String[] currentVer = version.split("\\.");
                                                String[] finalVer = serverVersion.split("\\.");
                                                // If the part counts differ, or either version has
                                                // no dot, display stays true and the dialog path
                                                // goes on without comparing.
                                                if (currentVer.length == finalVer.length) {
                                                    display = false;
                                                    for (int i = 0; i < currentVer.length; i++) {
                                                        if (Integer.parseInt(currentVer[i]) < Integer.parseInt(finalVer[i])) {
                                                            display = true;
                                                            break;
                                                        } else {
                                                            display = false;
                                                            if (Integer.parseInt(currentVer[i]) > Integer.parseInt(finalVer[i])) {
                                                                break;
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                            if (!display) {
                                                return;
                                            }
                                        } catch (PackageManager.NameNotFoundException e) {
                                            e.printStackTrace();
                                        } catch (NumberFormatException e) {
                                            e.printStackTrace();
                                            return;
                                        }

                                        String lastLetter = serverVersion.substring(serverVersion.length() - 1);
                                        // A server version ending in a non-digit offers no update.
                                        if (!Character.isDigit(lastLetter.charAt(0))) {
                                            return;
                                        }

                                        // For example, "2.4.6" ends in 6, which is even, so the
                                        // update is forced and the dialog is non-cancelable.
                                        if (Integer.parseInt(lastLetter) % 2 == 0) {
                                            String downFile = "http://platform.example/CommSvc/GetValue.aspx?type=getnewestsoft&key=forestmanager_sj_" + ChannelHelper.getPortNumber() + "&version=" + serverVersion;
                                            if (!TextUtils.isEmpty(serverVersion)) {
                                                toUpdateVersion(dealDownInfo(serverVersion, downFile, serverDes, true));
                                            }
                                        } else if (lastLetter.equals("1") || lastLetter.equals("5") || lastLetter.equals("9")) {
                                            String downFile = "http://platform.example/CommSvc/GetValue.aspx?type=getnewestsoft&key=forestmanager_sj_" + ChannelHelper.getPortNumber() + "&version=" + serverVersion;
                                            if (!TextUtils.isEmpty(serverVersion)) {
                                                toUpdateVersion(dealDownInfo(serverVersion, downFile, serverDes, false));
                                            }
                                        } else {
                                            //尾数为其余奇数时，只提示版本有更新
                                            EventBus.getDefault().post(new VersionEvent());
                                            // Digits 3 and 7 land here. Nothing is downloaded;
                                            // listeners are told through EventBus and the static
                                            // flag is raised.
                                            hasNewVersion = true;
                                        }
                                    }
                                });
                            } else {
                                if (!Silent) {
                                    ToastUtils.show(TextUtils.isEmpty(msg) ? "获取版本更新信息失败" : msg);
                                }
                            }
                        }
                    } catch (Exception e) {
                        // A body read or JSON failure is only logged. No toast appears even when
                        // not silent.
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                // A network failure also closes the dialog. The error toast appears only when the
                // check is not silent.
                mActivity.runOnUiThread(() -> {
                    if (loadingDialog != null) {
                        loadingDialog.dismiss();
                    }
                });
                if (!Silent) {
                    ToastUtils.show("获取版本更新信息失败");
                }
            }
        });
    }

}
