/*
 * Prepares cached uploads when the network is usable. It starts UploadTaskService twice for
 * "without task" reporting, once with origin 2 and once with origin 1. It then makes sure every
 * unfinished patrol record has a matching upload task row. Finally it posts an upload-count
 * refresh event with firstLaunch set, so listeners can tell this refresh came from preparation.
 */
package com.brarilin.glt.ui.patrol

import android.content.Intent
import com.brarilin.glt.base.BaseApplication
import com.brarilin.glt.db.DBHelper
import com.brarilin.glt.db.entity.UploadTask
import com.brarilin.glt.eventbus.UploadTaskCountRefreshEvent
import com.brarilin.glt.service.UploadTaskService
import com.brarilin.glt.util.NetUtils
import kotlin.jvm.JvmStatic
import org.greenrobot.eventbus.EventBus

/**
 * 缓存相关准备工作
 */
object ReportCache {


    @JvmStatic
    fun prepare() {
        // With no network, nothing runs at all: no service start, no upload-task backfill and no
        // refresh event.
        if (!NetUtils.canNetworking(BaseApplication.getApplication())) {
            return
        }
        //启动后台线程上报无任务信息
        val serviceIntent = Intent(BaseApplication.getApplication(), UploadTaskService::class.java)
        serviceIntent.putExtra("GLT_EXTRA_REPORT_WITHOUT_TASK", true)
        serviceIntent.putExtra("GLT_EXTRA_REPORT_FROM", 2)
        UploadTaskService.startUploadService(serviceIntent)

        val serviceIntent2 = Intent(BaseApplication.getApplication(), UploadTaskService::class.java)
        serviceIntent2.putExtra("GLT_EXTRA_REPORT_WITHOUT_TASK", true)
        serviceIntent2.putExtra("GLT_EXTRA_REPORT_FROM", 1)
        UploadTaskService.startUploadService(serviceIntent2)

        //为未结束的任务补建上传任务
        val task = DBHelper.getInstance().patrolRecordDao.allUnFinishTasks
        if (task.isNotEmpty()) {
            for (item in task) {
                // A record that already has an upload row is skipped, so repeated calls don't add
                // a second row for the same taskId.
                val uploadTask = DBHelper.getInstance().uploadDao.getUploadTask(item.taskId)
                if (uploadTask == null) {
                    val newTask = UploadTask()
                    newTask.taskId = item.taskId
                    DBHelper.getInstance().uploadDao.addNewUploadTask(newTask)
                }
            }
        }

        val refreshEvent = UploadTaskCountRefreshEvent()
        refreshEvent.firstLaunch = true
        EventBus.getDefault().post(refreshEvent)
    }

}
