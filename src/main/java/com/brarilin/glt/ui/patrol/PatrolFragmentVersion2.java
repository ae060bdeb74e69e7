/*
 * Runs the patrol home screen. It fetches this month's patrol statistics and work-log details
 * through Retrofit, draws them into two progress bars and their labels, and sends taps to the
 * patrol activity, the record list or web pages. A private EventBus subscriber keeps the local
 * upload-task table in step with the patrol-task table, shows how many uploads are pending and
 * starts the upload service, with a cap on automatic starts until the network reconnects. onCreate
 * registers that subscriber and then runs prepare(), which posts the first count refresh. onResume
 * loads data on the first show, and again after the user returns from a work-log page.
 */
package com.brarilin.glt.ui.patrol;

import android.Manifest;
import android.app.AlertDialog;
import android.app.AppOpsManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.provider.Settings;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.OnClick;

import com.brarilin.glt.CustomUtils;
import com.brarilin.glt.R;
import com.brarilin.glt.base.BaseApplication;
import com.brarilin.glt.base.BaseFragment;
import com.brarilin.glt.common.ChannelHelper;
import com.brarilin.glt.db.DBHelper;
import com.brarilin.glt.db.entity.PatrolTask;
import com.brarilin.glt.db.entity.UploadTask;
import com.brarilin.glt.eventbus.ClickTabRefreshEvent;
import com.brarilin.glt.eventbus.NetworkChangedEvent;
import com.brarilin.glt.eventbus.StartNewIntentServiceEvent;
import com.brarilin.glt.eventbus.UploadTaskCompleteEvent;
import com.brarilin.glt.eventbus.UploadTaskCountRefreshEvent;
import com.brarilin.glt.network.HttpService;
import com.brarilin.glt.network.bean.patrol.GetrecordschemeBean;
import com.brarilin.glt.network.bean.patrol.WorkRecordBean;
import com.brarilin.glt.service.UploadTaskService;
import com.brarilin.glt.ui.main.MainActivity;
import com.brarilin.glt.ui.web.CustomWebActivity;
import com.brarilin.glt.util.AmapLocationUtil;
import com.brarilin.glt.util.ClickableUtils;
import com.brarilin.glt.util.GPSHelper;
import com.brarilin.glt.util.LogcatUtils;
import com.brarilin.glt.util.NetUtils;
import com.brarilin.glt.util.NotificationUtil;
import com.brarilin.glt.util.SharedPreferenceUtil;
import com.brarilin.glt.util.toast.ToastUtils;
import com.brarilin.glt.widget.LoadingDialog;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

//巡查
public class PatrolFragmentVersion2 extends BaseFragment {

    /**
     * Tapping this frame goes through startedPtrol(), which checks GPS and notification settings
     * before opening the patrol screen.
     */
    @BindView(R.id.started_patrol)
    FrameLayout started_patrol;
    @BindView(R.id.tv_month_work_log)
    TextView tv_month_work_log;
    @BindView(R.id.ll_work_log)
    LinearLayout ll_work_log;
    @BindView(R.id.patrol_record)
    LinearLayout patrol_record;
    @BindView(R.id.responsibility_zone)
    LinearLayout responsibility_zone;
    /**
     * Shows the pending-upload count. It is hidden when the count is zero, and it is disabled
     * while an upload service start is in progress, until the next count refresh enables it again.
     */
    @BindView(R.id.tv_uploading_info)
    TextView uploadTaskInfo;
    @BindView(R.id.llRecordTime)
    LinearLayout llRecordTime;
    @BindView(R.id.tvRecordTime)
    TextView tvRecordTime;
    @BindView(R.id.llMonthHours)
    LinearLayout llMonthHours;
    @BindView(R.id.tvMonthHours)
    TextView tvMonthHours;
    /**
     * Max is the required number of patrol days and progress is the number of days already
     * patrolled, both set by setComlpetedDayInfo().
     */
    @BindView(R.id.pbarPatrolled)
    ProgressBar pbarPatrolled;
    @BindView(R.id.tvProgress)
    TextView tvProgress;
    /**
     * Max is the monthly hours figure and progress is the recorded hours, each parsed from a
     * string and truncated to an int.
     */
    @BindView(R.id.pbarHours)
    ProgressBar pbarHours;
    @BindView(R.id.tvHoursProgress)
    TextView tvHoursProgress;
    @BindView(R.id.tvPatrolledDay)
    TextView tvPatrolledDay;
    @BindView(R.id.tvRequireDay)
    TextView tvRequireDay;


    /**
     * Passed to NotificationUtil when a patrol starts, and five quick taps on it run aMapMode().
     */
    @BindView(R.id.head_iv)
    ImageView map_view;
    /**
     * Holds the EventBus subscriptions on a separate object, so registration follows onCreate and
     * onDestroy rather than the view lifecycle.
     */
    private final EventBusImpl mEventBus = new EventBusImpl();

    /**
     * Preference file and key that record that the one-time refresh tip dialog has already been
     * shown.
     */
    private static final String SP_FILE_NAME = "RefreshGuide";
    private static final String SP_KEY_GUIDE = "guide";
    /**
     * Kept in a field so onDestroy can dismiss the tip dialog if it is still open.
     */
    private AlertDialog alertDialog;

    /**
     * 是否第一次进入这个页面
     */
    private volatile boolean isFirst = true;
    /**
     * 页面重启返回时，进行一次日志更新
     */
    private boolean isWorkUpdate = false;

    /**
     * LZID，拼接到H5页面地址中
     */
    private int lzid;
    /**
     * Filled from a successful work-record response and appended to the work-log page URL, and it
     * stays 0 until that happens.
     */
    private int workRecordID;
    /**
     * Controls whether the work-log row is visible, and is also passed as the IsShowWorkRecord
     * query value of the calendar page.
     */
    private boolean isShowWorkRecord;
    /**
     * Counts automatic upload-service starts made by onEventUploading. Because the check is
     * uploadNum <= 3 before the increment, starts happen at values 0, 1, 2 and 3, so at most four
     * before a reset. It resets to 0 when nothing is pending or the network reconnects.
     */
    private int uploadNum;
    /**
     * Created on the first resume and dismissed by either callback of the statistics request.
     */
    private LoadingDialog loadingDialog;

    /**
     * Creates the fragment with no arguments, and all state is loaded later from the network and
     * database.
     */
    public static PatrolFragmentVersion2 getInstance() {
        return new PatrolFragmentVersion2();
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registering before prepare() matters, because prepare posts an
        // UploadTaskCountRefreshEvent when its background work ends, and the subscriber must
        // already be listening to receive it.
        mEventBus.register();
        prepare();
    }

    /**
     * 判断权限是否允许
     */
    private boolean isAllowed() {
        AppOpsManager ops = (AppOpsManager) getContext().getSystemService(Context.APP_OPS_SERVICE);
        try {
            // Calls the hidden checkOpNoThrow method by reflection, with a numeric operation code,
            // this process's uid and this package. Any reflection or invocation failure is logged
            // and treated as not allowed.
            Method method = ops.getClass().getMethod("checkOpNoThrow", new Class[]{Integer.TYPE, Integer.TYPE, String.class});
            Integer result = (Integer) method.invoke(ops, 10021, android.os.Process.myUid(), getActivity().getPackageName());
            return result == AppOpsManager.MODE_ALLOWED;
        } catch (Exception e) {
            Log.e("Exception", e.toString());
            return false;
        }
    }


    // 显示无权限的dialog
    private void popAlterDialog(final String msgFlg, String msgInfo) {
        // The negative button closes the dialog and finishes the hosting activity, and the
        // positive button opens the system details page for this app.
        new AlertDialog.Builder(getContext()).setTitle("使用警告").setMessage(msgInfo)
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        getActivity().finish();
                    }
                }).setPositiveButton("设置", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                try {
                    // The package: URI points the settings screen at this app. If no activity can
                    // handle the intent, the exception is caught and a short toast is shown.
                    Uri packageUri = Uri.parse("package:" + getActivity().getPackageName());
                    Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, packageUri);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                } catch (Exception e) {
                    showShortMsg("跳转失败");
                }
                dialog.dismiss();
            }
        }).create().show();
    }

    private void showShortMsg(String msg) {
        Toast.makeText(getContext(), msg, Toast.LENGTH_SHORT).show();
    }
    /**
     * 检测权限是否全部授予，未授予的发起申请
     */
    protected boolean isPermissionsAllGranted(String[] permArray, int questCode) {
        // Below API 23 runtime permissions do not exist, so everything counts as granted and no
        // request is made.
        if (Build.VERSION.SDK_INT < 23) {
            return true;
        }

        List<String> permList = new ArrayList<String>();
        // A null array skips the loop, leaving the list empty, so the method returns true.
        for (int i = 0; permArray != null && i < permArray.length; i++) {
            if (getContext().checkSelfPermission(permArray[i]) != PackageManager.PERMISSION_GRANTED) {
                permList.add(permArray[i]);
            }
        }
        int permCount = permList.size();
        if (permCount != 0) {
            // Only the permissions still missing are requested. The method returns false at once,
            // and the answer arrives later in onRequestPermissionsResult under questCode.
            requestPermissions(permList.toArray(new String[permCount]), questCode);
            return false;
        } else {
            return true;
        }
    }


    /**
     * The permission set this screen needs: fine location only.
     */
    private String[] mPermissions = new String[]{Manifest.permission.ACCESS_FINE_LOCATION};

    /**
     * 权限检测返回
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissons, int[] grantResults) {
        // An empty result array, which happens when the request is interrupted, is ignored.
        if (grantResults.length == 0) {
            return;
        }
        switch (requestCode) {
            // For request code 0 only the first grant result is read. A denial opens the dialog
            // that leads to app settings, and a grant shows a short toast.
            case 0:
                if (grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                    popAlterDialog("位置信息", "位置信息权限被禁止，定位功能无法正常使用。是否开启该权限？(步骤：应用信息->权限->'勾选'位置信息)");
                } else {
                    showShortMsg("定位开启成功！");
                }
                break;
            default:
                // Other request codes go to the default fragment handling.
                super.onRequestPermissionsResult(requestCode, permissons, grantResults);
                break;
        }
    }

    /**
     * 隐藏之前执行的
     */
    @Override
    public void onPause() {
        // Nothing extra runs on pause, so no request or dialog is stopped here.
        super.onPause();
    }


    /**
     * 展示之前执行的
     */
    @Override
    public void onResume() {
        super.onResume();
        // On the first resume, shows the loading dialog and starts both network loads. The dialog
        // is dismissed from the statistics callbacks, not here.
        if (isFirst) {
            isFirst = false;
            if (loadingDialog == null) {
                loadingDialog = new LoadingDialog(getActivity());
            }
            loadingDialog.show();
            initData(false);
            initWorkLogData();

        }

        // isWorkUpdate is set by the two work-log clicks, so coming back from those pages reloads
        // the work-log data once.
        if (isWorkUpdate) {
            isWorkUpdate = false;
            initWorkLogData();
        }
    }

    /**
     * 初始调用：为未完成的巡查任务补建上传任务
     */
    private void prepare() {

        // Runs off the main thread. For each unfinished patrol task that has no upload row, it
        // adds one. For example, with unfinished tasks A and B and an upload row only for A, a row
        // for B is inserted. No new row is added when one already exists.
        new AsyncTask<Void, Void, Void>() {

            @Override
            protected Void doInBackground(Void... params) {

                List<PatrolTask> tasks = DBHelper.getInstance().getPatrolRecordDao().getAllUnFinishTasks();
                if (tasks == null || tasks.isEmpty()) {
                    return null;
                }

                for (PatrolTask task : tasks) {
                    UploadTask uploadTask = DBHelper.getInstance().getUploadDao().getUploadTask(task.taskId);
                    if (uploadTask == null) {
                        uploadTask = new UploadTask();
                        uploadTask.taskId = task.taskId;
                        DBHelper.getInstance().getUploadDao().addNewUploadTask(uploadTask);
                    }
                }

                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                super.onPostExecute(result);
                FragmentActivity activity = getActivity();

                // Skips the event if the fragment is detached or its activity is closing.
                if (activity == null || activity.isFinishing()) {
                    return;
                }
                UploadTaskCountRefreshEvent event = new UploadTaskCountRefreshEvent();
                // firstLaunch makes onEventUploading add the GLT_EXTRA_EXCEPTION_OVER extra to the
                // service start it triggers.
                event.firstLaunch = true;
                EventBus.getDefault().post(event);
            }
        }.execute();
    }


    @Override
    public void onDestroy() {
        // Dismisses the tip dialog before the fragment goes away, so its window is not left
        // attached.
        if (alertDialog != null) {
            alertDialog.dismiss();
        }
        super.onDestroy();
        // Unregisters after super.onDestroy(), so events stop reaching this fragment from then on.
        mEventBus.unRegister();
    }

    /**
     * 初始化弹窗,组件
     */
    @Override
    protected void initView() {

        // The one-time refresh tip is shown only when hosted by MainActivity and the preference
        // flag is still false.
        FragmentActivity activity = getActivity();
        if (activity instanceof MainActivity) {
            boolean show = SharedPreferenceUtil.getBoolean(SP_FILE_NAME, SP_KEY_GUIDE, false);
            if (!show) {
                // Any failure while building or showing the dialog is swallowed. The flag is
                // written either way, so the tip is attempted at most once.
                try {
                    alertDialog = new AlertDialog.Builder(activity)
                            .setNegativeButton("知道了", null).setOnDismissListener(dialog -> {
                            })
                            .setMessage("温馨提示\n\n巡查结束后，点击该页面底部的\"巡查\"按钮可以进行刷新")
                            .create();

                    // Touching outside does not close the tip, but the back key and the button do.
                    alertDialog.setCanceledOnTouchOutside(false);
                    alertDialog.setCancelable(true);
                    alertDialog.show();
                } catch (Throwable throwable) {
                    // no throws.
                }
                //已经弹出过首次引导弹窗
                SharedPreferenceUtil.putData(SP_FILE_NAME, SP_KEY_GUIDE, true);
            }
        }
        // Manual upload. Without a network it only shows a toast. Otherwise the label is disabled
        // and the upload service is started, and the label is enabled again by the next count
        // refresh.
        uploadTaskInfo.setOnClickListener(v -> {
            if (!NetUtils.canNetworking(BaseApplication.getApplication())) {
                ToastUtils.show(R.string.no_network);
                return;
            }
            uploadTaskInfo.setEnabled(false);
            Intent intent = new Intent(BaseApplication.getApplication(), UploadTaskService.class);
            intent.putExtra("GLT_EXTRA_UPLOAD_TASKS", true);
            UploadTaskService.startUploadService(intent);
        });
    }

    // 日志点击  workRecordID    lzid

    private void initWorkLogData() {
        // Loads the work-log data. On code "200" it shows or hides the log row, writes the monthly
        // report count and stores lzid and workRecordID for the log URLs. Any exception while
        // handling the response is caught and printed, leaving the earlier values in place.
        HttpService.getInstance().getWorkRecord().enqueue(new Callback<WorkRecordBean>() {
            @Override
            public void onResponse(
                    Call<WorkRecordBean> call,
                    Response<WorkRecordBean> response) {
                try {
                    Log.e("workRecord", response.body().getData().toString());
                    WorkRecordBean bean = (WorkRecordBean) response.body();
                    if (bean == null) {
                        Log.e("workRecord", "数据请求失败");
                        return;
                    }
                    if (response.body() != null && TextUtils.equals(response.body().getCode(), "200")) {
                        isShowWorkRecord = response.body().getData().getIsShowWorkRecord();
                        if (isShowWorkRecord) {
                            ll_work_log.setVisibility(View.VISIBLE);
                        } else {
                            ll_work_log.setVisibility(View.GONE);
                        }
                        tv_month_work_log.setText("本月日志" + response.body().getData().getReportCount() + "篇");
                        lzid = response.body().getData().getLZID();
                        Log.e("workRecordID", response.body().getData().getWorkRecordID() + "");
                        workRecordID = response.body().getData().getWorkRecordID();
                    } else {
                        // For a non-"200" code the server error text is logged, or a fixed message
                        // when that text is empty.
                        Log.e("workRecord", TextUtils.isEmpty(response.body().getErrorMsg()) ? "数据为空" : response.body().getErrorMsg());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // A failed request changes nothing, so the screen keeps the values from any earlier
            // load.
            @Override
            public void onFailure(
                    Call<WorkRecordBean> call,
                    Throwable t) {
            }
        });

    }

    /**
     * showNetworkToast is true only for a tab refresh. The first resume and the zero-count refresh
     * return silently when offline.
     */
    private void initData(boolean showNetworkToast) {

        if (!NetUtils.canNetworking(BaseApplication.getApplication())) {
            if (showNetworkToast) {
                ToastUtils.show(R.string.no_network);
            }
            return;
        }

        HttpService.getInstance().getrecordscheme().enqueue(
                new Callback<GetrecordschemeBean>()
                {
                    @Override
                    public void onResponse(Call<GetrecordschemeBean> call, Response<GetrecordschemeBean> response) {
                        // Stops if the fragment is detached. runOnUiThread keeps the view updates
                        // on the main thread whichever thread delivered the callback.
                        FragmentActivity activity = getActivity();
                        if (activity == null || activity.isFinishing()) {
                            return;
                        }
                        GetrecordschemeBean bean = response.body();
                        activity.runOnUiThread(() -> {

                            if (loadingDialog!=null){
                                loadingDialog.dismiss();
                            }
                            if (bean == null) {
                                ToastUtils.show("请求结果为空");
                                return;
                            }
                            // On code "200" the counts and hour strings go to
                            // setComlpetedDayInfo(). Otherwise the server error text is toasted,
                            // or an empty string when there is none.
                            if (TextUtils.equals(bean.getCode(), "200")) {
                                int recordCount = bean.getData().getRecordCount();
                                int frequency = bean.getData().getFrequency();
                                String recordTime = bean.getData().getRecordTime();
                                String monthHours = bean.getData().getMonthHours();
                                setComlpetedDayInfo(recordCount, frequency, recordTime, monthHours);

                            } else {
                                ToastUtils.show(TextUtils.isEmpty(bean.getErrorMsg()) ? "" : bean.getErrorMsg());
                            }
                        });
                    }

                    @Override
                    public void onFailure(Call<GetrecordschemeBean> call, Throwable t) {
                        // A failed request still closes the loading dialog, but only while the
                        // activity is alive, and the error is printed.
                        FragmentActivity activity = getActivity();
                        if (activity != null && !activity.isFinishing()) {
                            activity.runOnUiThread(() -> {
                                if (loadingDialog!=null){
                                    loadingDialog.dismiss();
                                }
                            });
                        }
                        t.printStackTrace();
                    }
                }
        );
    }

    /**
     * Fills both bars. For example, completedDay 12 and total 20 set the day bar to 12/20 and show
     * "12天". monthHours "40.5" sets the hours max to 40, and recordTime "10" sets progress to 10
     * and shows "10小时". If a string does not parse, its value stays -1 and the raw text is still
     * shown.
     */
    private void setComlpetedDayInfo(int completedDay, int total, String recordTime, String monthHours) {
        pbarPatrolled.setMax(total);
        pbarPatrolled.setProgress(completedDay);
        if (completedDay > 0) {
            tvProgress.setVisibility(View.VISIBLE);
            tvProgress.setText(String.format("%d天", completedDay));
            calcProgressMargin(completedDay, total);
        } else {
            tvProgress.setVisibility(View.GONE);
        }

        tvPatrolledDay.setText(String.valueOf(completedDay));
        tvRequireDay.setText(String.valueOf(total));
        // -1 marks "no usable monthly hours". calcProgressMargin2 then gets a total that is not
        // positive, so it uses offset 0.
        int monthhour = -1;
        if (!TextUtils.isEmpty(monthHours)) {
            try {
                monthhour = (int) Double.parseDouble(monthHours);
                pbarHours.setMax(monthhour);
            } catch (Exception e) {
            }
            tvMonthHours.setText(monthHours);
            llMonthHours.setVisibility(View.VISIBLE);
        } else {
            // With no monthly hours the hours bar is hidden, but the recorded-hours label can
            // still be filled below.
            pbarHours.setVisibility(View.GONE);
        }
        int hour = -1;
        if (!TextUtils.isEmpty(recordTime)) {
            try {
                hour = (int) Double.parseDouble(recordTime);
                pbarHours.setProgress(hour);
                if (hour > 0) {
                    tvHoursProgress.setVisibility(View.VISIBLE);
                    tvHoursProgress.setText(recordTime + "小时");
                } else {
                    tvHoursProgress.setVisibility(View.GONE);
                }
            } catch (Exception e) {
            }
            tvRecordTime.setText(recordTime);
            llRecordTime.setVisibility(View.VISIBLE);
        }
        // The hours label is positioned only when recordTime parsed to a non-negative value.
        if (hour >= 0) {
            calcProgressMargin2(hour, monthhour);
        }


    }

    private void calcProgressMargin(int progress, int total) {
        // post() defers the work until the bar has been laid out, so getWidth() returns the
        // measured width instead of 0. The offset is the bar width scaled by progress/total, and
        // the label's left margin is half of that minus 10. For example, width 600, progress 12
        // and total 20 give offset 360 and a margin of 170. A total of 0 gives a margin of -10.
        pbarPatrolled.post(new Runnable() {
            @Override
            public void run() {
                int w = pbarPatrolled.getWidth();
                int offset = 0;
                if (total > 0) {
                    offset = w * progress / total;
                }

                ViewGroup.LayoutParams layoutParams = tvProgress.getLayoutParams();
                ViewGroup.MarginLayoutParams margin;
                if (layoutParams instanceof ViewGroup.MarginLayoutParams) {
                    margin = (ViewGroup.MarginLayoutParams) layoutParams;
                } else {
                    // Layout params without margins are wrapped, so leftMargin can still be set.
                    margin = new ViewGroup.MarginLayoutParams(layoutParams);
                }
                margin.leftMargin = offset / 2 - 10;
                tvProgress.setLayoutParams(margin);

            }
        });
    }

    private void calcProgressMargin2(int progress, int total) {
        // Same placement as calcProgressMargin, applied to the hours label over the hours bar, for
        // example width 500, 10 of 40 hours → offset 125 → margin 52.
        pbarHours.post(new Runnable() {
            @Override
            public void run() {
                int w = pbarHours.getWidth();
                int offset = 0;
                if (total > 0) {
                    offset = w * progress / total;
                }

                ViewGroup.LayoutParams layoutParams = tvHoursProgress.getLayoutParams();
                ViewGroup.MarginLayoutParams margin;
                if (layoutParams instanceof ViewGroup.MarginLayoutParams) {
                    margin = (ViewGroup.MarginLayoutParams) layoutParams;
                } else {
                    margin = new ViewGroup.MarginLayoutParams(layoutParams);
                }
                margin.leftMargin = offset / 2 - 10;
                tvHoursProgress.setLayoutParams(margin);

            }
        });
    }

    /**
     * 开始巡查按钮 点击
     */
    @OnClick(R.id.started_patrol)
    public void startedPtrol() {
        // Ignores rapid repeat taps. If GPS is off it opens the location settings instead of
        // starting a patrol.
        if (!ClickableUtils.clickable()) {
            return;
        }
        if (!GPSHelper.isOpen(getActivity())) {
            ToastUtils.show("系统检测到未开启GPS定位服务");
            Intent intent = new Intent();
            intent.setAction(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
            startActivity(intent);
        } else {

            // 检查通知权限后再进入巡查
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                // On API 19 and above, NotificationUtil handles the notification-setting check,
                // and its onNext callback opens PatrolTaskActivity.
                NotificationUtil.OpenNotificationSetting(BaseApplication.getApplication(), new NotificationUtil.OnNextLitener() {
                    @Override
                    public void onNext() {
                        FragmentActivity activity = getActivity();
                        // The callback can run after the fragment has detached, so a null activity
                        // means nothing is opened.
                        if (activity != null) {
                            Intent intent = new Intent(activity, PatrolTaskActivity.class);
                            startActivity(intent);
                        }
                    }
                }, map_view);
            }


        }

    }

    /**
     * 我的日志
     */
    @OnClick(R.id.ll_work_log)
    public void startMyWorkLog() {
        // Sets isWorkUpdate, so onResume reloads the work log after the page closes. The URL
        // carries lzid and workRecordID, which are 0 if no work-record response has arrived yet.
        // CustomUtils.urlAddParams adds further parameters before the URL is passed as the "url"
        // extra.
        if (!ClickableUtils.clickable()) {
            return;
        }
        if (NetUtils.canNetworking(BaseApplication.getApplication())) {
            isWorkUpdate = true;
            String url = ChannelHelper.getUrl() + "h5/Pages/WorkRecordPages/pages/WorkRecordReport.html?LZID=" + lzid + "&WorkRecordID=" + workRecordID;
            Log.e("url", url);
            String nextUrl = CustomUtils.urlAddParams(getActivity(), url);
            Log.e("nextUrl", nextUrl);
            Bundle bundle = new Bundle();
            bundle.putString("url", nextUrl);
            Intent intent = new Intent(getActivity(), CustomWebActivity.class);
            intent.putExtras(bundle);
            startActivity(intent);
        } else {
            ToastUtils.show(R.string.no_network);
        }
    }

    /**
     * 月度日志
     */
    @OnClick(R.id.tv_month_work_log)
    public void startMonthWorkLog() {
        // Opens the calendar page with TimeType=day, lzid and isShowWorkRecord as "true" or
        // "false", and also marks the work log for reload on return.
        if (!ClickableUtils.clickable()) {
            return;
        }
        if (NetUtils.canNetworking(BaseApplication.getApplication())) {
            isWorkUpdate = true;
            String url = ChannelHelper.getUrl() + "h5/Pages/PatrolRecord/pages/PatrolRecordCalendar.html?TimeType=day&LZID=" + lzid + "&IsShowWorkRecord=" + isShowWorkRecord;
            Log.e("url", url);
            String nextUrl = CustomUtils.urlAddParams(getActivity(), url);
            Log.e("nextUrl", nextUrl);
            Bundle bundle = new Bundle();
            bundle.putString("url", nextUrl);
            Intent intent = new Intent(getActivity(), CustomWebActivity.class);
            intent.putExtras(bundle);
            startActivity(intent);
        } else {
            ToastUtils.show(R.string.no_network);
        }
    }

    /**
     * 巡查记录
     */
    @OnClick(R.id.patrol_record)
    public void patrolRecord() {
        // Offline taps only show a toast. Otherwise the patrol record list opens.
        if (!ClickableUtils.clickable()) {
            return;
        }
        if (NetUtils.canNetworking(BaseApplication.getApplication())) {
            Intent intent = new Intent(BaseApplication.getApplication(), PatrolRecordActivity.class);
            startActivity(intent);
        } else {
            ToastUtils.show(R.string.no_network);
        }
    }

    /**
     * 责任区
     */
    @OnClick(R.id.responsibility_zone)
    public void responsibilityZone() {
        // Opens the responsibility-area page. Unlike the log pages, its URL carries no IDs from
        // this fragment.
        if (!ClickableUtils.clickable()) {
            return;
        }
        if (NetUtils.canNetworking(BaseApplication.getApplication())) {
            String url = ChannelHelper.getUrl() + "h5/provincial/responsibilityAreaLZ.html";
            Log.e("url", url);
            String nextUrl = CustomUtils.urlAddParams(getActivity(), url);
            Log.e("nextUrl", nextUrl);
            Bundle bundle = new Bundle();
            bundle.putString("url", nextUrl);
            Intent intent = new Intent(getActivity(), CustomWebActivity.class);
            intent.putExtras(bundle);
            startActivity(intent);
        } else {
            ToastUtils.show(R.string.no_network);
        }
    }

    // test mode event
    long[] mHits = new long[5];

    /**
     * mHits holds the uptimes of the last five taps. Each tap shifts the array left, dropping the
     * oldest, and appends the current time. If the oldest of the five is within 3000 ms of now,
     * test mode is turned on. For example, taps at 0, 500, 1000, 1500 and 2000 ms give 2000 - 0 ≤
     * 3000.
     */
    @OnClick(R.id.head_iv)
    public void aMapMode() {

        //src 为被复制的数组，srcPos 为从 src 的复制起始位置，dst 为目标数组也就是要复制到的数组，dstPos 为从要复制到dst的起始位置，length 为要复制的数组元素的数量，即需要拷贝的数据长度。
        System.arraycopy(mHits, 1, mHits, 0, mHits.length - 1);// mHits是源数组,我这里是复制到自己本身
        mHits[mHits.length - 1] = SystemClock.uptimeMillis();
//SystemClock.uptimeMillis为从系统启动开始的非休眠时间，单位为毫秒
        if (SystemClock.uptimeMillis() - mHits[0] <= 3000) {
            AmapLocationUtil.getInstance().setAMapTestMode(true);
            com.blankj.utilcode.util.ToastUtils.showShort("已切换高德定位测试模式");
        }
    }

    /**
     * Layout resource for this screen, and the source of every view bound above.
     */
    @Override
    protected int getLayoutId() {
        return R.layout.fragment_patrol_version_2;
    }

    /**
     * Subscriber object registered with the default EventBus. Each method below runs on the thread
     * its ThreadMode names.
     */
    private class EventBusImpl {

        public void register() {
            EventBus.getDefault().register(this);
        }

        public void unRegister() {
            EventBus.getDefault().unregister(this);
        }

        /**
         * 巡查结束会触发这个事件
         */
        @Subscribe(threadMode = ThreadMode.POSTING)
        public void onEventService(StartNewIntentServiceEvent event) {
            // Runs on the posting thread. It replaces the finished task's upload row by deleting
            // it and inserting a fresh one, posts a count refresh and shows its toast through
            // runOnUiThread, since the poster may not be on the main thread.
            Log.e("onEventService", "onEventService");
            FragmentActivity activity = getActivity();
            if (activity.isFinishing()) {
                return;
            }

            // An event without a task changes nothing.
            if (event.getTask() == null) {
                return;
            }

            DBHelper.getInstance().getUploadDao().deleteUploadTask(event.getTask().taskId);
            UploadTask uploadTask = new UploadTask();
            uploadTask.taskId = event.getTask().taskId;
            DBHelper.getInstance().getUploadDao().addNewUploadTask(uploadTask);
            EventBus.getDefault().post(new UploadTaskCountRefreshEvent());

            activity.runOnUiThread(() -> ToastUtils.show("巡查结束，已切换到后台进行数据上报"));
        }

        @Subscribe(threadMode = ThreadMode.MAIN)
        public void onEventRefresh(ClickTabRefreshEvent event) {
            // Only a refresh of the tab named "PATROL" reloads statistics, with an offline toast,
            // and the work log.
            if ("PATROL".equals(event.getTabName())) {
                initData(true);
                initWorkLogData();
            }
        }

        /**
         * 在后台线程清理无效的上传任务并刷新待上传数量，必要时启动上传服务
         */
        @Subscribe(threadMode = ThreadMode.BACKGROUND)
        public void onEventUploading(UploadTaskCountRefreshEvent event) {
            // Runs on a background thread. It counts upload rows and deletes each row whose patrol
            // task no longer exists. For example, 3 rows with one orphan leave count 2, shown as
            // "2次巡查记录待上传".
            Log.e("onEventUploading", "onEventUploading");
            int count = 0;
            List<UploadTask> tasks = DBHelper.getInstance().getUploadDao().getUploadTasks();
            if (tasks != null) {
                count = tasks.size();
                if (!tasks.isEmpty()) {
                    Iterator<UploadTask> iter = tasks.iterator();
                    while (iter.hasNext()) {
                        UploadTask task = iter.next();
                        PatrolTask patrolTask = DBHelper.getInstance().getPatrolRecordDao().getPatrolTask(task.taskId);
                        if (patrolTask == null) {
                            DBHelper.getInstance().getUploadDao().deleteUploadTask(task.taskId);
                            iter.remove();
                            --count;
                        }
                    }
                }
            }

            PatrolFragmentVersion2 fragment = PatrolFragmentVersion2.this;
            FragmentActivity activity = fragment.getActivity();
            // The count is not shown once the activity has gone, although the orphan rows have
            // already been deleted.
            if (activity == null || activity.isFinishing()) {
                return;
            }

            final int totalNum = count;
            activity.runOnUiThread(() -> {
                // With nothing pending, it resets the start cap, hides the label and reloads the
                // statistics silently.
                if (totalNum == 0) {
                    uploadNum = 0;
                    uploadTaskInfo.setVisibility(View.GONE);
                    initData(false);
                    return;
                }
                uploadTaskInfo.setText(String.valueOf(totalNum) + "次巡查记录待上传");
                uploadTaskInfo.setVisibility(View.VISIBLE);
                uploadTaskInfo.setEnabled(true);
                // Starts the upload service automatically only while under the uploadNum cap and
                // online. The label stays disabled until the next refresh.
                if (uploadNum <= 3 && NetUtils.canNetworking(BaseApplication.getApplication())) {
                    ++uploadNum;
                    uploadTaskInfo.setEnabled(false);
                    LogcatUtils.writeLog("Start Upload Task Service by UploadTaskCountRefreshEvent ");
                    Intent intent = new Intent(BaseApplication.getApplication(), UploadTaskService.class);
                    intent.putExtra("GLT_EXTRA_UPLOAD_TASKS", true);
                    // Only the event posted by prepare() has firstLaunch set, so only that refresh
                    // adds the GLT_EXTRA_EXCEPTION_OVER extra.
                    if (event.firstLaunch) {
                        intent.putExtra("GLT_EXTRA_EXCEPTION_OVER", true);
                    }
                    UploadTaskService.startUploadService(intent);
                }
            });
        }

        /**
         * 上传任务完成后刷新待上传数量
         */
        @Subscribe(threadMode = ThreadMode.BACKGROUND)
        public void onEventUploading(UploadTaskCompleteEvent event) {

            // A completed upload triggers a count refresh, which prunes orphans again and may
            // start the service again within the cap.
            EventBus.getDefault().post(new UploadTaskCountRefreshEvent());
        }

        /**
         * 网络连接有改动时
         */
        @Subscribe(threadMode = ThreadMode.MAIN)
        public void OnNetworkChanged(NetworkChangedEvent event) {
            // A reconnect clears the start cap and recounts, so pending uploads can restart.
            // Disconnect events are ignored.
            if (event.isConnected()) {
                uploadNum = 0;
                EventBus.getDefault().post(new UploadTaskCountRefreshEvent());
            }
        }
    }


}
