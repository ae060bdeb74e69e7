/*
 * Shows the patrol home screen with entries for starting a patrol, viewing records and the
 * responsibility zone, plus a banner counting patrol records waiting for upload. onCreate
 * registers an EventBus subscriber, then a background AsyncTask gives each unfinished PatrolTask
 * an UploadTask row and posts a first-launch refresh event. The subscriber recounts UploadTask
 * rows, deletes those whose patrol task is gone, updates the banner on the UI thread and, when
 * online, starts UploadTaskService. Upload-complete and patrol-finished events lead to the same
 * refresh. The record and zone entries need a network connection.
 */
package com.brarilin.glt.ui.patrol;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.brarilin.glt.CustomUtils;
import com.brarilin.glt.R;
import com.brarilin.glt.base.BaseActivity;
import com.brarilin.glt.common.ChannelHelper;
import com.brarilin.glt.db.DBHelper;
import com.brarilin.glt.db.entity.PatrolTask;
import com.brarilin.glt.db.entity.UploadTask;
import com.brarilin.glt.eventbus.StartNewIntentServiceEvent;
import com.brarilin.glt.eventbus.UploadTaskCompleteEvent;
import com.brarilin.glt.eventbus.UploadTaskCountRefreshEvent2;
import com.brarilin.glt.service.UploadTaskService;
import com.brarilin.glt.ui.web.CustomWebActivity;
import com.brarilin.glt.util.ClickableUtils;
import com.brarilin.glt.util.LogcatUtils;
import com.brarilin.glt.util.NetUtils;
import com.brarilin.glt.util.StatusBarColorUtils;
import com.brarilin.glt.util.toast.ToastUtils;

import java.util.Iterator;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class PatrolVersion2Activity extends BaseActivity {

    @BindView(R.id.head_iv)
    ImageView map_view;

    @BindView(R.id.started_patrol)
    FrameLayout started_patrol;
    @BindView(R.id.patrol_record)
    LinearLayout patrol_record;
    @BindView(R.id.responsibility_zone)
    LinearLayout responsibility_zone;
    @BindView(R.id.tv_uploading_info)
    TextView uploadTaskInfo;

    private static final String SP_FILE_NAME = "RefreshGuide";
    private static final String SP_KEY_GUIDE = "guide";

    /**
     * One subscriber object for the activity's lifetime. It is registered in onCreate before
     * prepare(), so the refresh event posted at the end of prepare() has a receiver, and it is
     * unregistered in onDestroy.
     */
    private final EventBusImpl mEventBus = new EventBusImpl();

    @Override
    protected int getLayoutId() {
        return R.layout.activity_patrol_version2;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarColorUtils.darkenStatusBar(this, R.color.color_049c53);
        mEventBus.register();
        prepare();
    }

    /**
     * Runs the database work off the main thread, and the refresh is posted from onPostExecute so
     * that it follows the inserts and counts the new rows. Example: two unfinished tasks, one of
     * them already queued, gives one new UploadTask row.
     */
    private void prepare() {
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... voids) {
                // Make sure every unfinished patrol task has an upload task entry
                List<PatrolTask> unFinishTasks = DBHelper.getInstance().getPatrolRecordDao().getAllUnFinishTasks();
                // A null or empty list means nothing to queue; an existing row is looked up first
                // so a task is never queued twice.
                if (unFinishTasks != null && !unFinishTasks.isEmpty()) {
                    for (PatrolTask task : unFinishTasks) {
                        UploadTask uploadTaskDB = DBHelper.getInstance().getUploadDao().getUploadTask(task.taskId);
                        if (uploadTaskDB == null) {
                            UploadTask uploadTask = new UploadTask();
                            uploadTask.taskId = task.taskId;
                            DBHelper.getInstance().getUploadDao().addNewUploadTask(uploadTask);
                        }
                    }
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
                // Skips the refresh if the activity is closing. firstLaunch marks this as the
                // startup refresh, which makes the subscriber add the exception-over extra when it
                // starts the service.
                if (!isFinishing()) {
                    final UploadTaskCountRefreshEvent2 event = new UploadTaskCountRefreshEvent2();
                    event.firstLaunch = true;
                    EventBus.getDefault().post(event);
                }
            }
        }.execute();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mEventBus.unRegister();
    }

    @Override
    protected void initView() {

        // Manual upload. The banner is disabled on tap so repeated taps don't start the service
        // again; only a later refresh that still finds records re-enables it.
        uploadTaskInfo.setOnClickListener((v) -> {
            if (!NetUtils.canNetworking(getApplication())) {
                ToastUtils.show(R.string.no_network);
                return;
            }
            ToastUtils.show("记录上传中...");
            uploadTaskInfo.setEnabled(false);
            Intent service = new Intent(getApplication(), UploadTaskService.class);
            service.putExtra("GLT_EXTRA_UPLOAD_TASKS", true);
            UploadTaskService.startUploadService(service);
        });
    }

    /**
     * Opens PatrolTaskActivity without any network check, returning early unless
     * ClickableUtils.clickable() allows the click.
     */
    @OnClick(R.id.started_patrol)
    public void startedPtrol() {
        if (!ClickableUtils.clickable()) {
            return;
        }
        Intent intent = new Intent(PatrolVersion2Activity.this, PatrolTaskActivity.class);
        startActivity(intent);
    }

    /**
     * Unlike starting a patrol, viewing records needs a network connection; offline, only a
     * no-network toast is shown.
     */
    @OnClick(R.id.patrol_record)
    public void patrolRecord() {
        if (!ClickableUtils.clickable()) {
            return;
        }
        if (NetUtils.canNetworking(getApplication())) {
            Intent intent = new Intent(getApplication(),PatrolRecordActivity.class);
            startActivity(intent);
        } else {
            ToastUtils.show(R.string.no_network);
        }
    }

    /**
     * Builds the page URL by appending the responsibility-area page path to ChannelHelper.getUrl()
     * and passing it through CustomUtils.urlAddParams, then hands it to CustomWebActivity under
     * the "url" extra.
     */
    @OnClick(R.id.responsibility_zone)
    public void responsibilityZone() {
        if (!ClickableUtils.clickable()) {
            return;
        }
        if (NetUtils.canNetworking(getApplication())) {
            String url = ChannelHelper.getUrl();
            url += "h5/provincial/responsibilityAreaLZ.html";
            Log.e("url", url);
            String nextUrl = CustomUtils.urlAddParams(this, url);
            Log.e("nextUrl", nextUrl);
            Bundle bundle = new Bundle();
            bundle.putString("url", nextUrl);
            Intent intent = new Intent(PatrolVersion2Activity.this, CustomWebActivity.class);
            intent.putExtras(bundle);
            startActivity(intent);
        } else {
            ToastUtils.show(R.string.no_network);
        }
    }

    /**
     * Holds the subscriber methods so that EventBus registers this object rather than the
     * activity.
     */
    public class EventBusImpl {
        public void register() {
            EventBus.getDefault().register(this);
        }

        public void unRegister() {
            EventBus.getDefault().unregister(this);
        }

        /**
         * BACKGROUND mode keeps the DAO queries off the main thread. An event posted from the main
         * thread, such as the one from onPostExecute, goes to EventBus's background thread, while
         * an event from another thread runs on that thread.
         */
        @Subscribe(threadMode = ThreadMode.BACKGROUND)
        public void onEventUploading(final UploadTaskCountRefreshEvent2 event) {
            Log.e("onEventUploading","onEventUploading");
            // Drop upload entries whose patrol task no longer exists
            List<UploadTask> uploadTasks = DBHelper.getInstance().getUploadDao().getUploadTasks();
            // count starts at the row total and drops by one for each orphan removed. Example: 3
            // rows, one of whose patrol tasks was deleted, leaves count 2, and the banner shows 2.
            int count = uploadTasks != null ? uploadTasks.size() : 0;
            if (uploadTasks != null && !uploadTasks.isEmpty()) {
                Iterator<UploadTask> iterator = uploadTasks.iterator();
                while (iterator.hasNext()) {
                    UploadTask task = iterator.next();
                    PatrolTask patrolTaskInDB = DBHelper.getInstance().getPatrolRecordDao().getPatrolTask(task.taskId);
                    if (patrolTaskInDB == null) {
                        DBHelper.getInstance().getUploadDao().deleteUploadTask(task.taskId);
                        iterator.remove();
                        count--;
                    }
                }
            }
            // The count is copied into a final local for the lambda, and UI changes go through
            // runOnUiThread because this handler runs off the main thread.
            if (!isFinishing()) {
                final int c = count;
                runOnUiThread(() -> {
                    // Zero hides the banner. Otherwise it shows the count and, when online, starts
                    // the upload at once and disables the banner until the next refresh.
                    if (c == 0) {
                        uploadTaskInfo.setVisibility(View.GONE);
                    } else {
                        uploadTaskInfo.setText(String.valueOf(c).concat("次巡查记录待上传"));
                        uploadTaskInfo.setVisibility(View.VISIBLE);
                        uploadTaskInfo.setEnabled(true);

                        if (NetUtils.canNetworking(getApplication())) {
                            LogcatUtils.writeLog("Start Upload Task Service by UploadTaskCountRefreshEvent ");
                            uploadTaskInfo.setEnabled(false);
                            Intent service = new Intent(getApplication(), UploadTaskService.class);
                            service.putExtra("GLT_EXTRA_UPLOAD_TASKS", true);
                            // Only the startup refresh from prepare() sets firstLaunch, so only
                            // that one adds GLT_EXTRA_EXCEPTION_OVER.
                            if (event.firstLaunch) {
                                service.putExtra("GLT_EXTRA_EXCEPTION_OVER", true);
                            }
                            UploadTaskService.startUploadService(service);
                        }
                    }
                });
            }
        }

        /**
         * Turns each upload-complete event into a fresh count event, so the banner is recomputed
         * after an upload finishes.
         */
        @Subscribe(threadMode = ThreadMode.BACKGROUND)
        public void onEventUploading(final UploadTaskCompleteEvent event) {
            EventBus.getDefault().post(new UploadTaskCountRefreshEvent2());
        }

        /**
         * Replaces any UploadTask row for the finished patrol task with a fresh one, then posts a
         * refresh so the count and upload start follow. The toast goes through runOnUiThread
         * because the poster's thread is not known here.
         */
        @Subscribe(threadMode = ThreadMode.POSTING)//事件的发起和接收都在同一个线程
        public void onEventService(final StartNewIntentServiceEvent event) {
            if (!isFinishing() && event.getTask() != null) {
                DBHelper.getInstance().getUploadDao().deleteUploadTask(event.getTask().taskId);

                UploadTask uploadTask = new UploadTask();
                uploadTask.taskId = event.getTask().taskId;

                DBHelper.getInstance().getUploadDao().addNewUploadTask(uploadTask);
                EventBus.getDefault().post(new UploadTaskCountRefreshEvent2());
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtils.show("巡护结束，后台数据上报中，请等待...");
                    }
                });
            }
        }
    }
}
